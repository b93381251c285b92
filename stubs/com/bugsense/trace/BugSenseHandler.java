// Stand-in for the BugSense crash-report service, which is not reached from here: it logs what it
// is given under the tag "BugSense".
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static final String TAG = "BugSense";

	public static void initAndStartSession(Context context, String apiKey) {
		// apiKey is ignored here, while BugSense uses it to send this app's reports.
		Log.i(TAG, "session started for " + context.getPackageName());
	}

	public static void setLogging(int lines, String filter) {
		Log.i(TAG, "logging " + lines + " lines of " + filter);
	}

	public static void startSession(Context context) {
		Log.i(TAG, "startSession");
	}

	public static void flush(Context context) {
		Log.i(TAG, "flush");
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "closeSession");
	}

	public static void sendException(Exception e) {
		Log.w(TAG, "exception", e);
	}
}

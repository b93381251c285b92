// Stand-in for the analytics service's Tracker: each tracked view is logged under the tag
// "Analytics" as "view: name".
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void trackView(String name) {
		Log.i(EasyTracker.TAG, "view: " + name);
	}
}

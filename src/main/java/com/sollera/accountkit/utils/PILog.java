/*
 * Debug logging gate: logcat writes through Log.d only after init has read FLAG_DEBUGGABLE from
 * the application info.
 */
package com.sollera.accountkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 账号组件的日志，只在可调试的应用里输出
 */
public class PILog {
	/**
	 * False until init runs, so messages sent before init are dropped.
	 */
	private static boolean enabled = false;

	public static void init(Context context) {
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void logcat(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}

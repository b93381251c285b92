/*
 * Static start-up hook that passes the application context to AccountCenterBase and lets PILog
 * switch itself on only when the app is debuggable.
 */
package com.ixlelin.TripleDefense;

import android.app.Application;

import com.sollera.accountkit.AccountCenterBase;
import com.sollera.accountkit.utils.PILog;

/**
 * The kit's start at process start: the account kit and its log get the application context
 * before the first activity.
 */
public class AndroidKit {
	public static void onApplicationCreate(Application application) {
		AccountCenterBase.setContext(application.getApplicationContext());
		PILog.init(application);
	}
}

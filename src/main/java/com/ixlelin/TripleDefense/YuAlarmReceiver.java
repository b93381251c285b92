/*
 * Receives the scheduled alarms and, on each delivery, shows a notification stamped with the
 * current time through the shared YuNotificationManager.
 */
package com.ixlelin.TripleDefense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YuAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YuNotificationManager.instance(context).showNotif(
				System.currentTimeMillis());

	}
}

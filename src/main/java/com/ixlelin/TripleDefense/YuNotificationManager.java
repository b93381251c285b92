/*
 * Posts the game's reminder notification, cycling through texts stored as NoticeText0, NoticeText1
 * and so on in the data preferences. A lazily created single instance keeps the first context it
 * was given. The static notificationSum index lasts between alarms within a process.
 */
package com.ixlelin.TripleDefense;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

public class YuNotificationManager {
	public static Notification n;
	public static NotificationManager nm;
	public static RemoteViews rv;
	private Context context;

	private YuNotificationManager(Context context) {
		this.context = context;
	}

	static YuNotificationManager manager;

	/**
	 * Not synchronized; later calls with other contexts return the first instance unchanged.
	 */
	public static YuNotificationManager instance(Context context) {
		if (manager == null) {
			manager = new YuNotificationManager(context);
		}
		return manager;

	}

	void showNotif(long when) {
		Log.e("123", "##" + String.valueOf(notificationSum));
		SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		CharSequence contentTitle = "塔塔塔防:";
		CharSequence contentText = sharedata.getString("NoticeText" + notificationSum, null);
		// Example: with NoticeText0 and NoticeText1 stored and the index at 2, the lookup misses,
		// the index resets to 0 and NoticeText0 is shown, which leaves the index at 1.
		if (contentTitle == null || contentText == null) {
			notificationSum = 0;
			contentTitle = "塔塔塔防:";
			contentText = sharedata.getString("NoticeText" + notificationSum, null);
		}
		dismissNotif();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = contentTitle.toString() + ":" + contentText.toString();
		Log.e("123", tickerText.toString());
		int icon = R.drawable.app_icon;// 消息弹出时的icon
		n = new Notification(icon, tickerText, when);

		n.defaults = Notification.DEFAULT_ALL;
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context, TripleDefenseActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// A fixed id means each new notification replaces the one already shown; tapping it opens
		// TripleDefenseActivity and auto-cancels it.
		nm.notify(R.string.app_name, n);
		notificationSum++;

	}

	void dismissNotif() {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name + notificationSum);
	}

	static {
		notificationSum = 0;
	}

	public static int notificationSum;

}

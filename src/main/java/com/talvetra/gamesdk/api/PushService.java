/*
 * Runs one background thread per service. Every ten minutes, while AppContextHolder reports the
 * app as inactive, the thread fetches messages from MessageManager and posts a single notification
 * built from the first message. A static partial wake lock is taken on each start command and
 * released in onDestroy or stopPushing. Four MDKException codes end the service through
 * stopPushing, and other errors wait one interval and retry. The volatile stopped flag is shared
 * between the service callbacks and the poller thread.
 */
package com.talvetra.gamesdk.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.talvetra.gamesdk.bean.MDKMessage;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKArrayList;

public class PushService extends BaseService {

	private static Log4Android classLog = new Log4Android("PushService");// 类构造打印

	private static PowerManager powerManager = null;

	/**
	 * WakeLock
	 */
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Volatile because onDestroy writes it on the main thread while the poller thread reads it.
	 */
	private volatile boolean stopped = false;

	private Thread poller = null;

	private Log4Android log = new Log4Android("PushService");

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getWakeLock acquires only when no lock is held, so repeated start commands do not stack
		// locks.
		getWakeLock("push service");

		// Reset here so that a service started again after stopPushing loops once more.
		stopped = false;
		// One loop per service: a later start command keeps the loop that is running.
		if (poller != null && poller.isAlive()) {
			return START_STICKY;
		}
		poller = new Thread() {
			public void run() {
				while (!stopped) {
					try {
						if (!AppContextHolder.isAppActive(AppContextHolder.getInstance()
								.getContext())) {
							log.debug("获取消息====");
							MDKArrayList<MDKMessage> messages = MessageManager
									.getInstance().fetchMessages();
							if (messages != null
									&& messages.size() > 0) {

								// The count of fetched messages goes to showNotification, but only
								// the first message supplies the content and id.
								int clickCount = messages.size();
								// 标题
								String title = "推送消息";
								// 内容
								String ticker = messages.get(0)
										.getContent();

								String contentId = messages
										.get(0).getId();
								showNotification(contentId, title, ticker,
										clickCount);
								log.debug("push service正在打印==========clickCount="
										+ clickCount);
							}
							log.debug("push service正在打印==========");
						}
						// 10 * 60 * 1000L is 600,000 ms. An interrupt is only logged and the loop
						// goes on. After an MDKException that keeps pushing, the loop waits the same
						// interval before the next fetch.
						Thread.sleep(10 * 60 * 1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (MDKException e) {
						e.printStackTrace();

						// These four error codes stop the service for good; any other error code
						// sleeps one interval before the loop fetches again.
						if (e.getErrorCode() == 30002
								|| e.getErrorCode() == 30001
								|| e.getErrorCode() == 40102
								|| e.getErrorCode() == 30101) {
							// This sets stopped, so the while loop exits right after this catch.
							stopPushing();// 直接停服务，停止推送
						} else {
							try {
								Thread.sleep(10 * 60 * 1000L);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
				}

			};
		};
		poller.start();

		return START_STICKY;
	}

	public void onDestroy() {
		log.debug("push  service stop=======");
		stopped = true;
		releaseWakeLock("push service");
		// stopped is set before the interrupt, so a poller woken from its sleep sees the flag and
		// leaves the loop instead of sleeping again.
		if (poller != null) {
			poller.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * notification 内容
	 * 
	 * @param id
	 * @param title
	 * @param content
	 * @param clickCount
	 */
	@SuppressWarnings("deprecation")
	public void showNotification(String id, String title, String content,
			int clickCount) {
		log.debug(MDKMomo.defaultMDKMomo().getScheme()
				+ "://app.example"
				+ "  ======notification Scheme====="
				+ MDKMomo.defaultMDKMomo().getAppid() + "clickCount="
				+ clickCount);

		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Built with the legacy fields and setLatestEventInfo, which is why the deprecation
		// warning is suppressed. Auto-cancel removes the notification when it is tapped.
		Notification notification = new Notification();
		notification.icon = ResourceLoader
				.getResourceId(this, "drawable", "mdk_ic_taskbar_icon");
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = "推送消息";
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;

		// Nothing is posted when the scheme is empty.
		if (!StringUtils.isEmpty(MDKMomo.defaultMDKMomo()
				.getScheme())) {
			Intent momoIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(MDKMomo.defaultMDKMomo().getScheme()
							+ "://app.example"));
			momoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// A tap goes as a broadcast to ClickReceiver, which receives the VIEW intent in
			// "realIntent"; with request code 0 and FLAG_UPDATE_CURRENT, each call updates the
			// extras of the same pending intent.
			Intent i = new Intent(this, ClickReceiver.class);
			i.setAction("com.talvetra.gamesdk.api.CLICKRECEIVER");
			// 绑定实际realIntent
			i.putExtra("realIntent", momoIntent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, content,
					pendingIntent);
			// The notification id is always 0, so each new batch replaces the earlier notification
			// instead of adding another one.
			mNM.notify(0, notification);

			log.debug(i.getIntExtra("count", 1) + "  点击之前");

		}
	}

	/**
	 * Static and synchronized, so there is one lock per process; nothing happens while
	 * AppContextHolder has no context.
	 */
	protected static synchronized void getWakeLock(String tagName) {
		if (AppContextHolder.getInstance().getContext() != null) {
			if (powerManager == null) {
				powerManager = (PowerManager) AppContextHolder
						.getInstance().getContext()
						.getSystemService(Context.POWER_SERVICE);
			}

			if (wakeLock == null) {
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"AsyncTricks");

				wakeLock.acquire();
				classLog.info("++++ Acquired wakelock: " + tagName);
			}
		}
	}

	/**
	 * wakeLock is set to null even when release throws, so the next getWakeLock creates a new
	 * lock.
	 */
	protected static synchronized void releaseWakeLock(String tag) {
		if (wakeLock != null) {
			try {
				if (wakeLock.isHeld()) {
					wakeLock.release();
					classLog.info("---- Released wakelock: " + tag);
				}
			} catch (Exception e) {
				classLog.error("---- Release wakelock error: " + tag, e);
			}
			wakeLock = null;
		}
	}

	/**
	 * Called from the poller thread: it releases the lock, sets stopped to end the loop, and asks
	 * the system to stop the service, which then runs onDestroy.
	 */
	void stopPushing() {
		log.debug("push  service stop====---===");
		releaseWakeLock("push service");
		stopped = true;
		stopSelf();
	}

}

/*
 * Hosts the Unity player view full screen and forwards lifecycle, configuration, focus and key
 * events to it. Static fields expose the live instance, its context, the player and a main-thread
 * Handler driven by PIHandlerCallback, so other code can reach them. The static notification
 * methods go through self, so onCreate must have run before they are called. onResume and onStop
 * work together through the static isActive flag to tell MDKMomo when the whole app enters or
 * leaves the foreground. Alarms scheduled here deliver broadcasts to YuAlarmReceiver.
 */
package com.ixlelin.TripleDefense;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.ixlelin.TripleDefense.tools.PIHandlerCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.talvetra.gamesdk.api.MDKMomo;
import com.sollera.accountkit.utils.PILog;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TripleDefenseActivity extends Activity {

	/**
	 * Assigned in onCreate; SetTargetNotification and SetNotification call through it, so an
	 * instance must exist before either is used.
	 */
	public static TripleDefenseActivity self;

	/**
	 * Starts false, so the first onResume reports the app as active. onStop clears it only when no
	 * process of this package is in the foreground, so moving between the app's own screens does
	 * not toggle it.
	 */
	static boolean isActive;

	public static UnityPlayer mUnityPlayer;
	public static Context context;
	/**
	 * Static, so the launch view is tracked once per process and not on every onStart.
	 */
	public static boolean startTrack = false;
	public static Handler mainhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		self = this;
		PILog.logcat("js", "TripleDefenseActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		BugSenseHandler.setLogging(1000, "*:W");

		// Handler on the main thread's looper; its messages are handled by the PIHandlerCallback
		// obtained for this activity.
		mainhandler = new Handler(PIHandlerCallback._instance(this));

		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// gles_mode defaults to 1 when the player settings lack it, and the true-colour flag is
		// passed as false.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		boolean trueColor8888 = false;

		mUnityPlayer.init(glesMode, trueColor8888);
		// Cleared on each creation of this player activity.
		PIHandlerCallback.couldExit = false;
		View playerView = mUnityPlayer.getView();

		setContentView(playerView);
		playerView.requestFocus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUnityPlayer.quit();

	}

	@Override
	protected void onStart() {
		super.onStart();

		BugSenseHandler.startSession(this);
		EasyTracker.getInstance().activityStart(this);
		if (!startTrack) {
			EasyTracker.getTracker().trackView("应用启动");
			startTrack = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppOnForeground()) {
			isActive = false;
			Log.e("untiyOnStop", "untiyOnStop");
			MDKMomo.defaultMDKMomo().appBecomeBackgroud();
		}
		BugSenseHandler.flush(this);
		BugSenseHandler.closeSession(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		// When the activity is finishing, the player is quit here as well as in onDestroy.
		if (isFinishing()) {
			mUnityPlayer.quit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isActive) {
			isActive = true;
			Log.e("untiyOnResume", "untiyOnResume");
			MDKMomo.defaultMDKMomo().appBecomeActive();
		}
		mUnityPlayer.resume();
		// This message goes to Unity on every resume, not only on the background-to-foreground
		// transition.
		UnityPlayer.UnitySendMessage("XCodeMsgManager", "ApplicationDidBecomeActive", "");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// 应该包含应用启动在前台的判断
	public boolean isAppOnForeground() {
		// Looks for a running process named after the package with IMPORTANCE_FOREGROUND; a null
		// process list or no match gives false. onStop calls this after super.onStop to decide
		// whether the app as a whole has left the foreground.
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return result;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	// pass to unity

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PILog.logcat("TripleDefenseActivity", "jskey onKeyDown:" + keyCode);
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * Static entry point that schedules a one-shot alarm targetTime seconds from now on the live
	 * instance.
	 */
	public static void SetTargetNotification(int targetTime) {
		Log.e("SetNotification", "TripleDefenseActivity"
				);
		self.SetTargetNotificationTime(targetTime);

	}

	private void SetTargetNotificationTime(int targetTime) {
		Intent intent = new Intent(this, YuAlarmReceiver.class);
		// Each call uses a new request code, the app_name id plus the counter, so earlier pending
		// alarms are kept rather than replaced. This counter is separate from
		// YuNotificationManager.notificationSum.
		PendingIntent sender = PendingIntent.getBroadcast(this, R.string.app_name + notificationSum, intent, 0);
		notificationSum++;
		long currenttime = System.currentTimeMillis();
		// Converts seconds to milliseconds: targetTime 60 at current time T gives an alarm at
		// T+60000.
		long targettime = currenttime + targetTime * 1000;
		Log.e("targettime", "targettime:" + (targettime - currenttime));
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, targettime, sender);

	}

	/**
	 * Static entry point that schedules the alarm for a clock time on the live instance.
	 */
	public static void SetNotification(boolean tomorrow, int hour, int min, int sec) {
		Log.e("SetNotification", "TripleDefenseActivity"
				);
		self.setNotificationTime(tomorrow, hour, min, sec);

	}

	private void setNotificationTime(boolean tomorrow, int hour, int min, int sec) {
		Intent intent = new Intent(this, YuAlarmReceiver.class);
		// Request code 0 with the same intent yields the same PendingIntent on each call, so
		// AlarmManager.set replaces the previous alarm from this method instead of adding another.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		long currenttime = System.currentTimeMillis();
		TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
		String pattern = "yyyy年MM月dd日 HH时mm分ss秒";
		SimpleDateFormat stf = new SimpleDateFormat(pattern);
		Calendar rightnow = Calendar.getInstance();
		rightnow.setTimeInMillis(currenttime);
		Log.e("setNotificationTime", "currenttime是：" + stf.format(rightnow.getTime()));

		// Year, month and date come from rightnow in the device's default zone, while hour, minute
		// and second are set in GMT+8. The target is therefore that clock time in GMT+8 on the
		// local calendar date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(tz);
		calendar.set(Calendar.YEAR, rightnow.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, rightnow.get(Calendar.MONTH));
		calendar.set(Calendar.DATE, rightnow.get(Calendar.DATE));

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		long targettime = calendar.getTimeInMillis();

		Log.e("setNotificationTime", "targettime是：" + stf.format(calendar.getTime()));

		Log.e("setNotificationTime", " currenttime:" + currenttime + "\ntargettime:" + targettime);
		// Example: called at 21:00 GMT+8 with 20:00:00, the target is an hour behind now, so it
		// moves to 20:00:00 the next day; Calendar rolls the date forward across month ends.
		if (targettime < currenttime) {
			// the time has already passed today, so fire tomorrow
			calendar.set(Calendar.DATE, rightnow.get(Calendar.DATE) + 1);
			targettime = calendar.getTimeInMillis();
		}
		// The formatter has no zone set, so the toast shows the trigger time in the device's
		// default zone.
		Toast.makeText(this.context, stf.format(calendar.getTime()) + " 触发", Toast.LENGTH_LONG).show();
		Log.e("targettime", "targettime:" + (targettime - currenttime));
		calendar.setTimeInMillis(targettime);

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, targettime, sender);
	}

	static {
		notificationSum = 0;
	}

	/**
	 * Counts target alarms to give each one a distinct request code; it starts at 0 in each
	 * process.
	 */
	public static int notificationSum;

}

/*
 * Launch activity that checks for a newer version off the main thread. It then either shows an
 * update prompt that cannot be cancelled or moves on to the Unity activity. A Handler owned by
 * this activity receives START_DOWNLOAD or START_ACTIVITY from the worker thread and runs the
 * matching step on the main thread. Before launching, stored player preferences are merged into
 * the package-named file if that file is empty. The proxy then finishes itself whether or not the
 * launch succeeded.
 */
package com.ixlelin.TripleDefense;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bugsense.trace.BugSenseHandler;
import com.ixlelin.TripleDefense.tools.PICheckVersion;
import com.sollera.accountkit.utils.PILog;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TripleDefenseProxyActivity extends Activity {

	private static final int START_DOWNLOAD = 1;
	private static final int START_ACTIVITY = 0;
	public static boolean supportsNative ;

	/**
	 * Created during construction on the main thread, so the update dialog and the activity start
	 * both run on the UI thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case START_ACTIVITY: {
				startUnityActivity();
				break;
			}
			case START_DOWNLOAD: {
				showUpdateDialog();
				break;

			}
			}
			return false;
		}
	});

	/**
	 * Lazily caches this activity's Resources in the static global_resources; an empty string
	 * resource comes back as N/A.
	 */
	public String getResString(int id) {
		if (global_resources == null) {
			global_resources = context.getResources();
		}

		String res = global_resources.getString(id);
		if (res == null || res.equals("")) {
			res = "N/A";
		}
		return res;
	}

	private void showUpdateDialog() {
		Builder builder = new Builder(this);
		builder.setPositiveButton(getResString(R.string.update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is indeterminate and cannot be cancelled. The download and
				// install run on a new thread, and this branch does not go on to launch the game
				// activity.
				ProgressDialog.show(context, getResString(R.string.downloading), getResString(R.string.wait), true, false);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						PICheckVersion.downloadAndInstall(context);
					}
				});
				t.start();
			}
		});
		builder.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining the update continues into the normal launch through the same handler.
				handler.sendEmptyMessage(START_ACTIVITY);

			}
		});
		builder.setTitle(getResString(R.string.has_new_version));
		builder.setMessage(getResString(R.string.version_local) + "：" + PICheckVersion.version_local + "\n" + getResString(R.string.version_net) + "：" + PICheckVersion.version_net + "\n"
				+ getResString(R.string.version_suggest));
		builder.setCancelable(false);
		builder.show();
		builder.create();

	}

	private Context context;
	public static Resources global_resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		PILog.init(this);
		PILog.logcat("js", "TripleDefenseProxyActivity onCreate");

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The version check needs the network, so it runs on a worker thread; the update
				// prompt or the launch then runs on the main thread after onCreate returns.
				handler.sendEmptyMessage(PICheckVersion.checkVersion(context) ? START_DOWNLOAD : START_ACTIVITY);

			}
		}).start();
	}

	private void startUnityActivity() {
		String[] activities = new String[] {"com.ixlelin.TripleDefense.TripleDefenseActivity", "com.ixlelin.TripleDefense.TripleDefenseNativeActivity" };
		copyPlayerPrefs(this, activities);

		Class<?> cls;
		try {
			// API 29 (Q) and above picks the native activity at index 1; older versions use the
			// one at index 0.
			supportsNative = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
			cls = Class.forName(activities[(supportsNative) ? 1 : 0]);
			PILog.logcat("js", "start  " +activities[supportsNative? 1 : 0]);
			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// pass on any extras to the new activity
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				intent.putExtras(extras);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		} finally {
			// finish runs even when the class lookup fails, so the proxy closes whether or not the
			// start succeeded.
			finish();
		}
	}

	protected static void copyPlayerPrefs(Context context, String[] activityClassNames) {
		// The target preferences file is named after the package.
		SharedPreferences regularPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		// Runs only when the package-named file has no entries, so existing values there are never
		// overwritten.
		if (regularPrefs.getAll().isEmpty()) {
			// preference file is empty. Copy current state of other manifests
			// version of the activity
			SharedPreferences.Editor regularPrefsEditor = regularPrefs.edit();
			for (String activityClassName : activityClassNames) {
				SharedPreferences otherPrefs = context.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
				Map<String, ?> prefs = otherPrefs.getAll();
				if (prefs.isEmpty())
					continue;

				@SuppressWarnings("unchecked")
				Set<Entry<String, Object>> prefsEntrySet = (Set<Entry<String, Object>>) (Set<?>) prefs.entrySet();

				for (Map.Entry<String, Object> entry : prefsEntrySet) {
					Object value = entry.getValue();
					// Only Integer, Float and String values are copied; other types, such as
					// Boolean or Long, are skipped.
					if (value.getClass() == Integer.class)
						regularPrefsEditor.putInt(entry.getKey(), (Integer) value);
					else if (value.getClass() == Float.class)
						regularPrefsEditor.putFloat(entry.getKey(), (Float) value);
					else if (value.getClass() == String.class)
						regularPrefsEditor.putString(entry.getKey(), (String) value);
				}
				// Commits after each source file. Keys are applied in array order, so a key
				// present in both files ends up with the native activity's value.
				regularPrefsEditor.commit();
			}
		}
	}
}

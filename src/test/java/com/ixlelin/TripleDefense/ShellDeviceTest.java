/*
 * Checks shell behaviour around the game: the update dialog when the version server offers a newer
 * version, the daily notice alarm and its toast, and the memory warning passed to the engine. Each
 * test starts from TestHost.reset and stops the server afterwards.
 */
package com.ixlelin.TripleDefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixlelin.TripleDefense.tools.PICheckVersion;
import com.sollera.accountkit.AccountCenterBase;
import com.talvetra.gamesdk.api.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ShellDeviceTest {

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	/** Launches with a newer version on the server and answers the update dialog with button. */
	private static GameActivity answerUpdate(int button) throws Exception {
		TestHost.startVersionServer(2, new byte[] { 7 });
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		TestHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// (?s) lets . span lines; the message must have a line ending in "：1" followed later by a
		// line ending in "：2".
		assertTrue(shadowOf(dialog).getMessage().toString().matches("(?s).*：1\n.*：2\n.*"));
		dialog.getButton(button).performClick();
		TestHost.idle();
		return game;
	}

	@Test
	public void cancelingTheUpdateGoesOnToTheGame() throws Exception {
		GameActivity game = answerUpdate(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(TripleDefenseNativeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateDownloadsTheApkAndStartsTheInstaller() throws Exception {
		TestHost.Guard guard = new TestHost.Guard();
		// Guard records the exit status of the download step. The test expects the exit to come
		// back as a SecurityException, so the JVM keeps running.
		System.setSecurityManager(guard);
		GameActivity game = answerUpdate(DialogInterface.BUTTON_POSITIVE);
		TestHost.waitFor("the download's exit", () -> guard.exitStatus == 0);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the installer intent's data path must hold exactly the byte the server
		// sent.
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(Paths.get(install.getData().getPath())));

		// A download that cannot connect exits too, and starts no installer.
		guard.exitStatus = -1;
		// An address that refuses connections makes this download fail.
		AccountCenterBase.apkurl = "http://127.0.0.1:1/JS-Release-2.apk";
		assertThrows(SecurityException.class, () -> PICheckVersion.downloadAndInstall(game));
		System.setSecurityManager(null);
		assertEquals(0, guard.exitStatus);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void dailyNoticeIsSetAtItsBeijingTimeTomorrowIfPassed() throws Exception {
		TestHost.launchGame(null);
		TimeZone zone = TimeZone.getDefault();
		// Runs in GMT+8 and restores the old default zone in finally, so other tests keep the
		// JVM's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			Calendar at = Calendar.getInstance();
			at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE), 23, 59, 59);
			assertDailyNotice(at, 23, 59, 59);
			// Calendar is lenient, so day + 1 rolls over the end of a month or year. Midnight
			// today has already passed, so that alarm is expected tomorrow at 00:00:00, while
			// 23:59:59 is still ahead today.
			at.set(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE) + 1, 0, 0, 0);
			assertDailyNotice(at, 0, 0, 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static void assertDailyNotice(Calendar at, int hour, int min, int sec) {
		TripleDefenseActivity.SetNotification(false, hour, min, sec);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Calendar.set leaves the current milliseconds in place, so both times are cut to whole
		// seconds before comparing.
		assertEquals(at.getTimeInMillis() / 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime / 1000);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(at.getTime()) + " 触发", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lowMemoryWarnsTheEngine() {
		RuntimeEnvironment.getApplication().onLowMemory();
		// The message must match exactly, with nothing after the colon and space.
		assertTrue(TestHost.messages().contains("Reciever.MemoryWarning: "));
	}
}

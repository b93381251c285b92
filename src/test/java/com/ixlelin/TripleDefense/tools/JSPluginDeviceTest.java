/*
 * Drives the static JSPlugin calls the engine makes against a launched game and checks their
 * effects. These include dialogs, started activities, engine messages, preferences, alarms,
 * notifications and web views. PostingWebView is installed as a shadow so POSTed pages can be
 * inspected.
 */
package com.ixlelin.TripleDefense.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ixlelin.TripleDefense.R;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.TripleDefenseProxyActivity;
import com.sollera.accountkit.AccountCenterHelpActivity;
import com.talvetra.gamesdk.api.PostingWebView;
import com.talvetra.gamesdk.api.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class JSPluginDeviceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private TripleDefenseActivity player;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		player = TestHost.launchGame(null);
	}

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	/**
	 * Idles the looper first so that posted work has started its activity before the next one is
	 * read.
	 */
	private Intent next() {
		TestHost.idle();
		return shadowOf(player).getNextStartedActivity();
	}

	/**
	 * Idles first so that a dialog posted to the main thread exists; returns null if none was
	 * shown.
	 */
	private static AlertDialog alert() {
		TestHost.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void introVideoPlaysFullScreenAndItsEndOpensLogin() throws Exception {
		TestHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		JSPlugin.opencg();
		TestHost.idle();
		Dialog cg = ShadowDialog.getLatestDialog();
		// The dialog's window must carry the fullscreen flag bit.
		assertTrue((cg.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		VideoView video = (VideoView) ((ViewGroup) cg.findViewById(R.id.relativeLayout)).getChildAt(0);
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.tfcg, shadowOf(video).getVideoURIString());
		// Fires the end of playback by hand. The dialog must then close, and login opens later, so
		// the test waits for a started activity before reading it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(cg.isShowing());
		TestHost.waitFor("login", () -> shadowOf(player).peekNextStartedActivity() != null);
		assertEquals(AccountCenterHelpActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backKeyOffersExitOnlyAfterTheIntro() throws Exception {
		JSPlugin.keyback();
		// Before opencg the back key shows no dialog at all.
		assertNull(alert());
		JSPlugin.opencg();
		JSPlugin.keyback();
		// After the intro, back shows a dialog whose positive button finishes the player.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertTrue(player.isFinishing());
	}

	@Test
	public void forumOpensThePlatformAppOrFailsWithoutIt() throws Exception {
		JSPlugin._MomoLaunchToTieBa();
		// Without the platform app installed, the engine gets a failure whose text names
		// MDKSupportException.
		assertTrue(TestHost.waitForMessage("MomoFailFunction").contains("MDKSupportException"));
		PackageInfo momo = new PackageInfo();
		momo.packageName = "com.talvetra.momo";
		// Installing a package with this name and version code is enough for the forum call to
		// start the app's forum action.
		momo.versionCode = 77;
		shadowOf(app.getPackageManager()).installPackage(momo);
		JSPlugin._MomoLaunchToTieBa();
		assertEquals("com.talvetra.momo.action.FORUM", next().getAction());
	}

	@Test
	public void faqPostsTheFeedbackPage() throws Exception {
		JSPlugin._MomoFAQView();
		TestHost.idle();
		Activity faq = TestHost.startNext(player);
		PostingWebView web = Shadow.extract(((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0));
		// The shadow records what was POSTed, and the body must carry the app id and a token
		// parameter.
		assertEquals("https://feedback.example/feedback/list/?action=gameFaq", web.postedUrl);
		assertTrue(web.postedData.contains("&appid=YOUR_MOMO_APP_KEY&token="));
	}

	@Test
	public void bindSuccessClosesTheHelperAndALaterLoginLogsIn() throws Exception {
		TestHost.startServer().addUser("u1", "Ann", "F", 20, "Beijing", 0, 0);
		JSPlugin._MomoBindAccount();
		TestHost.idle();
		Activity helper = TestHost.startNext(player);
		Activity bind = TestHost.startNext(helper);
		WebView web = (WebView) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
		// The bind page's redirect with action=bind_success ends the bind screen. Its result is
		// passed back to the helper by hand, because Robolectric would not deliver it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.talvetra.com?action=bind_success");
		shadowOf(helper).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
		assertTrue(helper.isFinishing());
		// A later login for the same user must then succeed.
		TestHost.login(player, "u1");
	}

	@Test
	public void serverInfoAlertAnswersOk() throws Exception {
		JSPlugin._ShowServerInfo("维护中");
		AlertDialog info = alert();
		assertEquals("维护中", shadowOf(info).getMessage());
		info.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button answers with ShowInfoOkAction and an empty argument.
		assertEquals("", TestHost.waitForMessage("ShowInfoOkAction"));
	}

	@Test
	public void savedPreferencesGoToDataAndTextThatIsNotJsonIsSkipped() throws Exception {
		JSPlugin._SavePreferences("bestScore=1");
		JSPlugin._SavePreferences("{\"Key\":\"k\",\"Value\":\"v\"}");
		JSPlugin._SavePreferences("{\"Key\":\"k2\",\"Value\":\"v2\"}");
		TestHost.idle();
		assertEquals("v", app.getSharedPreferences("data", 0).getString("k", null));
		// A total of two entries shows that the plain bestScore=1 text stored nothing.
		assertEquals(2, app.getSharedPreferences("data", 0).getAll().size());
	}

	@Test
	public void timedNoticesShowTheNoticeTextsInTurn() throws Exception {
		app.getSharedPreferences("data", 0).edit().putString("NoticeText0", "a").putString("NoticeText1", "b").commit();
		long now = System.currentTimeMillis();
		// Called twice with 60 seconds. The first alarm must fire between 60 and 70 seconds from
		// now, which leaves room for the time the test takes to run.
		JSPlugin._SetNotification(60);
		JSPlugin._SetNotification(60);
		TestHost.idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long in = alarms.peekNextScheduledAlarm().triggerAtTime - now;
		assertTrue(in >= 60000 && in < 70000);
		String texts = "";
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Fires each scheduled alarm in order and reads the notification posted under the
			// app_name id; the texts must come out as NoticeText0 then NoticeText1.
			alarm.operation.send();
			TestHost.idle();
			texts += shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(R.string.app_name)).getContentText();
		}
		assertEquals("ab", texts);
	}

	@Test
	public void trackedViewReachesAnalytics() throws Exception {
		JSPlugin.SendTrackView("商店");
		TestHost.idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Analytics");
		// Only the newest Analytics log line is checked, so earlier logging does not matter.
		assertEquals("view: 商店", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void disconnectRestartsTheGameFromTheProxy() throws Exception {
		JSPlugin.DisconnectMsg("s1", "u1");
		// A disconnect must start the proxy activity and finish the current player.
		assertEquals(TripleDefenseProxyActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(player.isFinishing());
	}

	@Test
	public void machineIsTheModel() throws Exception {
		JSPlugin._GetAndroidMachine();
		assertEquals(Build.MODEL, TestHost.waitForMessage("GetAndroidMachineSuccess"));
	}

	@Test
	public void webDialogLoadsTheLoadingPageFromTheAssets() throws Exception {
		WebView web = (WebView) PIWebDialog.instance(player).findViewById(R.id.webView1);
		assertEquals("file:///android_asset/initWeb.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if initWeb.html is missing from the assets, so the loaded URL
		// is shown to point at a real file.
		app.getAssets().open("initWeb.html").close();
	}
}

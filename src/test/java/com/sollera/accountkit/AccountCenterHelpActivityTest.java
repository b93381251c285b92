/*
 * Covers login through AccountCenterHelpActivity: the network prompt, authorizing through the
 * installed platform app, and quick login on the web page. Each test starts with a fresh server
 * holding user u1, a launched game and a Wi-Fi network.
 */
package com.sollera.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.TestHost;
import com.talvetra.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterHelpActivityTest {
	private PlatformServer server;
	private TripleDefenseActivity player;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		server = TestHost.startServer();
		server.addUser("u1", "小明", "M", 20, "北京", 0, 0);
		player = TestHost.launchGame(null);
		TestHost.setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	/**
	 * Clears the log, asks for login and returns the activity that opened, which is the login
	 * helper.
	 */
	private Activity login() throws Exception {
		ShadowLog.clear();
		JSPlugin._MomoLogin(true);
		TestHost.idle();
		return TestHost.startNext(player);
	}

	/**
	 * Sets the network type, asks for login, then answers the prompt that appears with the given
	 * button.
	 */
	private void clickNetworkDialog(int network, int button) {
		TestHost.setNetwork(network);
		JSPlugin._MomoLogin(true);
		TestHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		TestHost.idle();
	}

	@Test
	public void mobileDataAsksToGoOnAndNoNetworkQuits() throws Exception {
		clickNetworkDialog(ConnectivityManager.TYPE_MOBILE, AlertDialog.BUTTON_POSITIVE);
		assertEquals(AccountCenterHelpActivity.class, TestHost.startNext(player).getClass());
		// With network type -1, the negative answer must finish the player.
		clickNetworkDialog(-1, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(player.isFinishing());
	}

	/** Answers the platform app's auth intent as that app would. */
	private void authorize(Activity help, int result, String token) {
		// The helper must have asked for a result with the authorize action and
		// MDKMomo.REQUEST_AUHT; the reply carries the token in the token extra.
		ShadowActivity.IntentForResult auth = shadowOf(help).getNextStartedActivityForResult();
		assertEquals("com.talvetra.momo.action.AUTHORIZE", auth.intent.getAction());
		assertEquals(MDKMomo.REQUEST_AUHT, auth.requestCode);
		shadowOf(help).receiveResult(auth.intent, result, new Intent().putExtra("token", token));
	}

	@Test
	public void platformAppLoginFailsOnCancelOrRefusedTokenThenLogsInAndKeepsTheToken() throws Exception {
		PackageInfo momo = new PackageInfo();
		momo.packageName = "com.talvetra.momo";
		momo.versionCode = 77;
		shadowOf(player.getPackageManager()).installPackage(momo);
		// A cancelled authorization ends in MomoLoginFail.
		authorize(login(), Activity.RESULT_CANCELED, null);
		TestHost.waitForMessage("MomoLoginFail");
		// An OK result with a token the server never issued also fails and leaves the SDK
		// unauthorized.
		authorize(login(), Activity.RESULT_OK, "refused");
		TestHost.waitForMessage("MomoLoginFail");
		assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
		authorize(login(), Activity.RESULT_OK, server.issueToken("u1"));
		String success = TestHost.waitForMessage("MomoLoginSuccess");
		// The success text must be the user JSON, then 32 word characters, then 1, separated by
		// semicolons.
		assertTrue(success, success.matches("\\{\"Id\":\"u1\",\"Name\":\"小明\".*\\};\\w{32};1"));
		assertEquals("欢迎回来，小明", ShadowToast.getTextOfLatestToast());
		// A further login with no new authorization must still succeed, which shows the token was
		// kept.
		login();
		TestHost.waitForMessage("MomoLoginSuccess");
	}

	/** Makes the quick login page's redirect with code; returns the screen's result code. */
	private int quickLogin(Activity help, String code) throws Exception {
		// Opens the quick login page from the helper and makes its web view redirect with the
		// code. It then waits for the page to finish and hands its result back to the helper by
		// hand.
		final Activity page = TestHost.startNext(help);
		WebView web = TestHost.webView(page.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.talvetra.com?action=quickLogin&code=" + code);
		TestHost.waitFor("the quick login screen to finish", page::isFinishing);
		shadowOf(help).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		return shadowOf(page).getResultCode();
	}

	@Test
	public void quickWebLoginFailsOnABadCodeThenLogsInAQuickUserWithTheNotice() throws Exception {
		// The user's type is set to 1 on the server and a notice is set; the toast must then join
		// the user's name and the notice.
		server.getUser("u1").userType = 1;
		server.setNotice("今晚维护");
		// A bad code must end the page with result code 9999 and MomoLoginFail.
		assertEquals(9999, quickLogin(login(), "bad"));
		TestHost.waitForMessage("MomoLoginFail");
		assertEquals(Activity.RESULT_OK, quickLogin(login(), server.issueCode("u1")));
		// For this user the success text must end in 0, whereas the platform app login ended in 1.
		assertTrue(TestHost.waitForMessage("MomoLoginSuccess").endsWith(";0"));
		assertEquals("小明，今晚维护", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Checks a return from the background. After a logged-in minute of play the app is made to look
 * cached, and onStop then onResume must tell the engine, send one log request and report 60
 * seconds of play time.
 */
package com.ixlelin.TripleDefense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;

import com.talvetra.gamesdk.api.TestHost;
import com.talvetra.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TripleDefenseActivityTest {

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	@Test
	public void comingBackFromTheBackgroundReportsTheLogSyncsPlayTimeAndTellsTheEngine() throws Exception {
		TestHost.reset();
		final PlatformServer server = TestHost.startServer();
		server.addUser("u1", "小明", "M", 20, "北京", 0, 0);
		TripleDefenseActivity player = TestHost.loginAs("u1");
		// Advancing the main looper by 60 seconds is where the expected play_time of "60" comes
		// from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		RunningAppProcessInfo process = new RunningAppProcessInfo(player.getPackageName(), 1, null);
		// Giving the app's own process cached importance makes the app look backgrounded while
		// onStop runs.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) player.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		ShadowLog.clear();

		player.onStop();
		player.onResume();
		TestHost.waitForMessage("ApplicationDidBecomeActive");
		// Both requests may arrive after the engine message, so the test polls until each path has
		// exactly one.
		TestHost.waitFor("the log and play time", () -> server.requests("log").size() == 1 && server.requests("stat/playtime").size() == 1);
		assertEquals("60", server.requests("stat/playtime").get(0).get("play_time"));
	}
}

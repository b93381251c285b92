/*
 * Launches the game through TestHost and checks what startup leaves behind. That covers the SDK
 * app id, the version number, which player activity shows and the launch extras. It also covers
 * the engine view and the preferences moved to the file named after the package.
 */
package com.ixlelin.TripleDefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import com.ixlelin.TripleDefense.tools.PICheckVersion;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.TestHost;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
	}

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	@Test
	public void launchRegistersTheSdkCopiesOldPrefsAndShowsTheEngineWithTheExtras() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds the preferences file named after the old activity with an int, a string and a
		// boolean; commit writes them at once, before the launch.
		app.getSharedPreferences("com.ixlelin.TripleDefense.TripleDefenseActivity", 0).edit()
				.putInt("level", 7).putString("player", "tester").putBoolean("dropped", true).commit();
		Bundle extras = new Bundle();
		extras.putString("source", "push");

		TripleDefenseActivity player = TestHost.launchGame(extras);

		assertEquals("YOUR_MOMO_APP_KEY", MDKMomo.defaultMDKMomo().getAppid());
		assertEquals(1, PICheckVersion.version_net);
		assertEquals(TripleDefenseNativeActivity.class, player.getClass());
		assertEquals("push", player.getIntent().getStringExtra("source"));
		// The engine view held in the static field must be the first child of the content view.
		assertSame(TripleDefenseActivity.mUnityPlayer, ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(true, TripleDefenseActivity.mUnityPlayer instanceof UnityPlayer);
		android.content.SharedPreferences copied = app.getSharedPreferences(app.getPackageName(), 0);
		assertEquals(7, copied.getInt("level", 0));
		assertEquals("tester", copied.getString("player", null));
		// The int and the string are copied, but the boolean key must not appear in the new file.
		assertEquals(false, copied.contains("dropped"));
	}
}

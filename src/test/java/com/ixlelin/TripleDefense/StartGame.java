/*
 * Runs one launch against a fresh platform server and prints the results instead of asserting, so
 * it fails only if a step throws.
 */
package com.ixlelin.TripleDefense;

import com.talvetra.gamesdk.api.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host, Robolectric, as the README says: the platform stand-in server,
 * SdkApplication, GameActivity and the main looper until the player activity shows. It prints
 * where the stand-in listens, which activity shows and every message the engine stand-in was sent.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		TestHost.reset();
		// startServer returns the server, so its address can be printed before the game starts.
		System.out.println("platform stand-in listening on " + TestHost.startServer().getAddress());
		TripleDefenseActivity player = TestHost.launchGame(null);
		System.out.println("showing: " + player.getClass().getName());
		// Prints each recorded engine message on its own line.
		for (String message : TestHost.messages()) {
			System.out.println("engine was sent: " + message);
		}
		TestHost.stopServer();
	}
}

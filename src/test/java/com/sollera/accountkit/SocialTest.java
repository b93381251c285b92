/*
 * Drives the social calls the game engine makes through JSPlugin against a local PlatformServer
 * seeded with three users, then reads back what the SDK sent to the engine. Each test calls one
 * JSPlugin entry point, waits for the engine message named after its success or fail callback, and
 * compares the ids or fields in that message. Location comes from the shadowed LocationManager's
 * last known network fix, which locate sets.
 */
package com.sollera.accountkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.talvetra.gamesdk.api.TestHost;
import com.talvetra.platform.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		server = TestHost.startServer();
		// u1 and u2 sit about 0.01 degrees apart in 北京 while u3 is in 上海, so nearby and area
		// results can tell them apart; u1 is the logged-in player.
		server.addUser("u1", "Ann", "M", 20, "北京", 39.90, 116.40);
		server.addUser("u2", "Eve", "F", 30, "北京", 39.91, 116.41);
		server.addUser("u3", "Cy", "M", 25, "上海", 31.23, 121.47);
		TestHost.loginAs("u1");
	}

	@After
	public void tearDown() {
		TestHost.stopServer();
	}

	@Test
	public void userInfoAnswersTheUsersJson() throws Exception {
		JSPlugin._MomoGetUserInfo("u2");
		JSONObject user = new JSONObject(TestHost.waitForMessage("_MomoGetUserInfoSuccessCallback"));
		assertEquals("u2", user.getString("Id"));
		assertEquals("Eve", user.getString("Name"));
		// The user was added with sex "F", which is expected to arrive as 1.
		assertEquals(1, user.getInt("Sex"));
		assertEquals("北京", user.getString("City"));
		assertEquals("http://" + server.getAddress() + "/photo/u2", user.getString("IconUrl"));
	}

	@Test
	public void usersInfoAnswersBoth() throws Exception {
		JSPlugin._MomoGetUsersInfo("u3;u2");
		assertEquals("u3;u2", ids(TestHost.waitForMessage("_MomoGetUserListSuccessCallback")));
	}

	@Test
	public void nearbyAnswersTheNearestUpToN() throws Exception {
		locate(39.91, 116.41);
		JSPlugin._MomoGetNearbyUserInfo(1);
		// The fix is exactly on u2's coordinates, so with a limit of 1 only u2 is expected.
		assertEquals("u2", ids(TestHost.waitForMessage("MomoSuccessFunction")));
	}

	@Test
	public void friendsAnswersThatRelation() throws Exception {
		server.addFriend("u1", "u2", 0);
		server.addFriend("u1", "u3", 1);
		JSPlugin._MomoGetFriendList(1);
		// Only u3 was added with relation 1, so asking for relation 1 must leave u2 out.
		assertEquals("u3", ids(TestHost.waitForMessage("MomoSuccessFunction")));
	}

	@Test
	public void worldRankThenAreaRankOfTheNearestArea() throws Exception {
		server.setScore(1001, "u1", 50);
		server.setScore(1001, "u2", 80);
		server.setScore(1001, "u3", 100);
		server.addArea("上海", 31.2, 121.5);
		server.addArea("北京", 39.9, 116.4);
		locate(39.95, 116.3);
		JSPlugin._MomoGetRank(1, 2);
		// Scores 100, 80 and 50 rank u3 and u2 as the top two, and the player u1 comes third.
		assertEquals("u3;u2;3", ids(TestHost.waitForMessage("MomoSuccessFunction")));
		// waitForMessage returns as soon as any matching message exists, so without this clear the
		// earlier reply would be read again.
		ShadowLog.clear();
		JSPlugin._MomoGetRank(0, 5);
		// The fix is nearest the 北京 area, whose users rank u2 (80) above u1 (50), putting the
		// player second.
		assertEquals("u2;u1;2;北京", ids(TestHost.waitForMessage("MomoSuccessFunction")));
	}

	@Test
	public void accountCenterFetchesTheFriendList() throws Exception {
		JSPlugin.openAccountCenter();
		TestHost.waitFor("the friend list", () -> !server.requests("friend/list").isEmpty());
		// Opening the account center must request the friend list with relation 0.
		assertEquals("0", server.requests("friend/list").get(0).get("relation"));
	}

	@Test
	public void addFriendStoresTheRequest() throws Exception {
		JSPlugin._MomoAddFriend("u2");
		// Success is an empty text, and the server's stored request carries the target's id.
		assertEquals("", TestHost.waitForMessage("MomoSuccessFunction"));
		assertEquals("u2", server.requests("friend/apply").get(0).get("remoteid"));
	}

	@Test
	public void inviteSharesTheText() throws Exception {
		JSPlugin._MomoInviteFriend("来玩塔塔塔防");
		assertEquals("", TestHost.waitForMessage("MomoSuccessFunction"));
		assertEquals("来玩塔塔塔防", server.requests("share/friends").get(0).get("content"));
	}

	@Test
	public void unknownUserNoLocationAndExpiredTokenAnswerFail() throws Exception {
		JSPlugin._MomoGetUserInfo("nobody");
		assertEquals("获取用户信息失败", TestHost.waitForMessage("MomoFailFunction"));
		ShadowLog.clear();
		// No location fix is set in this test, so the nearby call fails.
		JSPlugin._MomoGetNearbyUserInfo(5);
		assertEquals("获取附近玩家失败", TestHost.waitForMessage("MomoFailFunction"));
		ShadowLog.clear();
		server.addArea("北京", 39.9, 116.4);
		JSPlugin._MomoGetRank(0, 5);
		// An area exists, but with no fix the rank call fails with the user-info message.
		assertEquals("获取用户信息失败", TestHost.waitForMessage("MomoFailFunction"));
		ShadowLog.clear();
		TestHost.stopServer();
		server = TestHost.startServer(); // knows no token: 30001
		JSPlugin._MomoGetFriendList(0);
		assertEquals("获取好友失败", TestHost.waitForMessage("MomoFailFunction"));
		// Exactly one friend/list request reached the new server before the failure was reported.
		assertEquals(1, server.requests("friend/list").size());
	}

	/** The users' ids in the engine's "user;user;…" text; other fields as they are. */
	private static String ids(String text) throws Exception {
		// Example: "{…"Id":"u3"…};{…"Id":"u2"…};3" becomes "u3;u2;3", while non-JSON parts such as
		// ranks and area names are kept unchanged.
		StringBuilder ids = new StringBuilder();
		for (String part : text.split(";")) {
			ids.append(ids.length() > 0 ? ";" : "").append(part.startsWith("{") ? new JSONObject(part).getString("Id") : part);
		}
		return ids.toString();
	}

	private static void locate(double lat, double lng) {
		// The shadowed LocationManager has no fix until this sets the network provider's last
		// known location.
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}
}

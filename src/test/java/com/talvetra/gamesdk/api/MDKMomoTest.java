/*
 * Tests MDKMomo's account life cycle against a local PlatformServer: cancellation reporting play
 * time and revoking the token, the game server upload once logged in, and a login whose verify
 * reply lacks the user's fields. Play time is advanced by idling the Robolectric main looper for a
 * set duration. The server's records are then read back to check what the SDK reported.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.sollera.accountkit.GameServerDemo;
import com.sun.net.httpserver.HttpServer;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.platform.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MDKMomoTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        server = TestHost.startServer();
        server.addUser("u1", "小明", "M", 20, "北京", 0, 0);
        TestHost.loginAs("u1");
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * The revocation arrives only after looper and network work has run, so the test waits for the
     * server to reject the token.
     */
    private void cancel(final String token) throws Exception {
        JSPlugin._MomoCancellation();
        TestHost.waitFor("the token to be revoked", () -> !server.isTokenValid(token));
    }

    @Test
    public void cancellationSendsTheLeavingUsersPlayTimeRevokesTheTokenStopsTheManagersAndKeepsOnlyAQuickUsersAuth() throws Exception {
        // These five seconds of looper time are what the server must record as u1's play time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        cancel(MDKMomo.defaultMDKMomo().getToken());
        assertEquals(5, server.getUser("u1").playTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
        // After cancellation no play time is left in the statistics manager, and AuthManager's
        // timer field, read by reflection, is null.
        assertEquals(0, StatisticsManager.getInstance(null).takePlayTime(false));
        Field timer = AuthManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull(timer.get(AuthManager.getInstance(null)));

        ShadowLog.clear();
        server.addUser("u2", "小红", "F", 19, "上海", 0, 0);
        // A second launch logs u2 in; its three seconds reach the server once appBecomeActive
        // reports them, while u1's recorded 5 stays unchanged.
        TestHost.login(TestHost.launchGame(null), "u2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MDKMomo.defaultMDKMomo().appBecomeActive();
        TestHost.waitFor("u2's play time", () -> server.getUser("u2").playTime > 0);
        assertEquals(3, server.getUser("u2").playTime);
        assertEquals(5, server.getUser("u1").playTime);

        // With a token saved under the quick type, the token is still revoked but isAuthorized
        // must stay true.
        AuthConfig.getInstance().saveToken(server.issueToken("u1"), "quick");
        cancel(MDKMomo.defaultMDKMomo().getToken());
        assertTrue(MDKMomo.defaultMDKMomo().isAuthorized());
    }

    @Test
    public void gameServerIsUploadedWhenLoggedIn() throws Exception {
        MDKMomo.defaultMDKMomo().setGameServer(GameServerDemo.getInstance());
        // The upload is asynchronous, so the test waits until exactly one dc/fake_verify request
        // is stored.
        TestHost.waitFor("the upload", () -> server.requests("dc/fake_verify").size() == 1);
        assertEquals("test1", server.requests("dc/fake_verify").get(0).get("game_server"));
    }

    @Test
    public void aVerifyReplyWithoutTheUsersFieldsFailsTheLoginOnce() throws Exception {
        // A bare server on a free loopback port answers every path with ec 0 and an empty data
        // object, so the verify reply carries none of the user's fields.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{\"ec\":0,\"data\":{}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // This replaces the mapping setUp made, so the SDK's platform requests reach this server.
        HostConfig.hostMap.put(PlatformServer.HOST, "127.0.0.1:" + empty.getAddress().getPort());
        final List<Exception> failures = new CopyOnWriteArrayList<Exception>();
        MDKMomo.defaultMDKMomo().login(new LoginListener() {
            public void onSuccess(MDKPersional persional, String loginCode) {
            }

            public void onCancel() {
            }

            public void onFail(Exception e) {
                failures.add(e);
            }
        }, Robolectric.buildActivity(Activity.class).setup().get());
        // The test waits for an MDKException first; a single failure with code 40104 then shows
        // onFail ran only once.
        TestHost.waitFor("the task's failure", () -> failures.stream().anyMatch(e -> e instanceof MDKException));
        empty.stop(0);
        assertEquals(1, failures.size());
        assertEquals(40104, ((MDKException) failures.get(0)).getErrorCode());
    }
}

/*
 * Shared harness for the Robolectric tests. reset runs first in each test, and stopServer in
 * @After closes both servers. startServer maps PlatformServer.HOST to a new server, and login then
 * saves a token that server issued and drives JSPlugin._MomoLogin until the engine gets
 * MomoLoginSuccess. waitFor and waitForMessage step the main looper while polling a condition or
 * the engine messages logged under UnityPlayer.TAG.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlelin.TripleDefense.GameActivity;
import com.ixlelin.TripleDefense.TripleDefenseActivity;
import com.ixlelin.TripleDefense.TripleDefenseProxyActivity;
import com.ixlelin.TripleDefense.YuNotificationManager;
import com.ixlelin.TripleDefense.tools.JSPlugin;
import com.ixlelin.TripleDefense.tools.PICheckVersion;
import com.ixlelin.TripleDefense.tools.PIHandlerCallback;
import com.ixlelin.TripleDefense.tools.PIWebDialog;
import com.sollera.accountkit.AccountCenter;
import com.sollera.accountkit.AccountCenterBase;
import com.sun.net.httpserver.HttpServer;
import com.talvetra.platform.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the program in Robolectric as its tests and its start need it: the process's statics set
 * back between tests, the platform stand-in server and a version server on 127.0.0.1, the game
 * launched through GameActivity, and the engine stand-in's messages read back.
 */
public class TestHost {
    /**
     * This is null after stopServer, and login uses it to issue tokens, so startServer must run
     * first.
     */
    public static PlatformServer server;
    /**
     * Replaced on each startVersionServer call and closed by stopServer.
     */
    private static HttpServer versionServer;

    /** Puts back the statics an earlier run in this process left behind. */
    public static void reset() throws Exception {
        set(JSPlugin.class, "mainhandler", null);
        set(PIHandlerCallback.class, "callback", null);
        set(PIHandlerCallback.class, "accountCenter", null);
        set(PIHandlerCallback.class, "couldExit", false);
        set(PIHandlerCallback.class, "reCreateAC", false);
        set(TripleDefenseActivity.class, "isActive", false);
        set(TripleDefenseActivity.class, "startTrack", false);
        set(TripleDefenseActivity.class, "notificationSum", 0);
        set(TripleDefenseProxyActivity.class, "global_resources", null);
        set(YuNotificationManager.class, "manager", null);
        set(YuNotificationManager.class, "notificationSum", 0);
        set(PIWebDialog.class, "dialog_", null);
        set(PushService.class, "wakeLock", null);
        set(AccountCenter.class, "buyProductIndex", -1);
        set(AccountCenter.class, "bindAction", -1);
        set(PICheckVersion.class, "version_net", 0);
        set(UserCenterManager.class, "instance", null);
        set(StatisticsManager.class, "instance", null);
        set(MDKMomo.class, "statisticsManager", StatisticsManager.getInstance(AppContextHolder.getInstance().getContext()));
        set(MDKPersionalCenterActivity.class, "destroyed", false);
        set(MDKMomo.defaultMDKMomo(), "loggedIn", false);
        set(MDKMomo.defaultMDKMomo(), "currentUser", null);
        set(AppContextHolder.getInstance(), "gameServer", null);
        // After the statics are put back, SyncManager is initialised again and AuthManager is
        // stopped, so no work from an earlier test carries over.
        SyncManager.getInstance().init();
        AuthManager.getInstance(null).stop();
        // Every test starts with a version server answering version 1 and an empty APK body.
        startVersionServer(1, new byte[0]);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        // owner is a Class for a static field or an instance otherwise; getDeclaredField finds
        // only fields declared on that exact type, and a static field is set with a null target.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }

    /** Starts the platform stand-in and points the SDK at it. */
    public static PlatformServer startServer() throws Exception {
        server = new PlatformServer();
        server.start();
        HostConfig.debugEnabled = true;
        // This replaces any earlier mapping, such as one a test pointed at its own server.
        HostConfig.hostMap.put(PlatformServer.HOST, server.getAddress());
        return server;
    }

    public static void stopServer() {
        // Each field is cleared after stopping, so a second call does nothing; the host mapping
        // stays on the closed port.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (versionServer != null) {
            versionServer.stop(0);
            versionServer = null;
        }
    }

    /** A version server that answers lastrev with version and JS-Release-version.apk with apk; verurl/apkurl point at it. */
    public static void startVersionServer(final int version, final byte[] apk) throws Exception {
        // A previous version server is stopped first, so only one keeps running.
        if (versionServer != null) {
            versionServer.stop(0);
        }
        // Port 0 lets the system pick a free loopback port.
        versionServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versionServer.createContext("/", exchange -> {
            // Paths ending in .apk get the apk bytes and all others get the version as decimal
            // text; version 1, for example, answers "1".
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? apk : String.valueOf(version).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        versionServer.start();
        AccountCenterBase.verurl = "http://127.0.0.1:" + versionServer.getAddress().getPort() + "/lastrev";
        // apkurl is verurl with lastrev replaced by JS-Release-, so a request built as
        // JS-Release-<version>.apk ends in .apk and receives apk.
        AccountCenterBase.apkurl = AccountCenterBase.verurl.replace("lastrev", "JS-Release-");
    }

    /** Launches the game as the launcher does and returns the player activity the proxy started. */
    public static TripleDefenseActivity launchGame(Bundle extras) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (extras != null) {
            launch.putExtras(extras);
        }
        final GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
        // GameActivity finishes after starting the player, and Robolectric doesn't start
        // activities itself, so the recorded intent's class is built here.
        waitFor("the proxy to finish", () -> game.isFinishing());
        Intent started = shadowOf(game).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends TripleDefenseActivity> playerClass = (Class<? extends TripleDefenseActivity>) Class
                .forName(started.getComponent().getClassName());
        TripleDefenseActivity player = Robolectric.buildActivity(playerClass, started).setup().get();
        // Runs the work the player posted during setup.
        idle();
        return player;
    }

    /** Builds and starts the activity that from last started, as the system would. */
    public static Activity startNext(Activity from) throws Exception {
        // Peeking first lets a missing start fail with a message naming from; the get then removes
        // it so the next call sees the following start.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue("no activity was started from " + from, intent != null);
        shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type removes the active network, while any other value makes a connected
        // NetworkInfo of that type active.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Launches the game and logs uid in through the saved-token route, as the engine would with
     * JSPlugin._MomoLogin(true) on Wi-Fi; returns the player activity.
     */
    public static TripleDefenseActivity loginAs(String uid) throws Exception {
        return login(launchGame(null), uid);
    }

    /** Logs uid in as loginAs does, in the game player already shows. */
    public static TripleDefenseActivity login(TripleDefenseActivity player, String uid) throws Exception {
        // The token issued by the running server and an active Wi-Fi network must both be in place
        // before _MomoLogin(true) runs.
        AuthConfig.getInstance().saveToken(server.issueToken(uid), "commom");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        JSPlugin._MomoLogin(true);
        idle();
        // The login starts another activity, which is built here before the success message is
        // awaited.
        startNext(player);
        waitForMessage("MomoLoginSuccess");
        return player;
    }

    /** The first WebView in the view tree under view (such as an activity's decor view). */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The search is depth-first with children in order, and a view that is neither a WebView
        // nor a ViewGroup yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A security manager for tests: refuses the app's System.exit, keeping the status, and
     * connections to any host but 127.0.0.1 (so no name is looked up); allows all else, so a guard
     * a failed test leaves behind does not keep the test run from ending. From Java 18 on it needs
     * -Djava.security.manager=allow (surefire's argLine has it); Java 24 has no security manager.
     */
    public static class Guard extends SecurityManager {
        /**
         * The status of the last refused exit, or -1 if none was refused.
         */
        public volatile int exitStatus = -1;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Exit is refused only when a com.ixlelin. frame is on the call stack, so other
            // callers, such as the test runner, can still exit.
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith("com.ixlelin.")) {
                    exitStatus = status;
                    throw new SecurityException("exit(" + status + ") refused in tests");
                }
            }
        }

        @Override
        public void checkConnect(String host, int port) {
            if (!host.equals("127.0.0.1")) {
                throw new SecurityException("no network in tests: " + host);
            }
        }
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round idles the looper so posted work runs, checks the condition, then sleeps 10 ms
        // so background threads can progress. A last check after ten seconds makes the failure
        // name what.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Every message the engine stand-in was sent, as "object.method: text". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Only lines with these two prefixes count as engine messages.
            if (item.msg.startsWith("XCodeMsgManager.") || item.msg.startsWith("Reciever.")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /** Waits for the engine to be sent method and returns the text of the last such message. */
    public static String waitForMessage(final String method) throws Exception {
        // Example: "XCodeMsgManager.MomoFailFunction: x" yields "x", and the last match wins. The
        // wait ends once any match exists, so callers clear ShadowLog between calls for the same
        // method.
        final String prefix = "XCodeMsgManager." + method + ": ";
        final String[] found = new String[1];
        waitFor(method, () -> {
            for (String message : messages()) {
                if (message.startsWith(prefix)) {
                    found[0] = message.substring(prefix.length());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}

/*
 * Tests device behaviour of the SDK: the question detail screen's posted page and suggestion
 * button, and PushService's polling thread. The push tests set the app's importance through the
 * shadowed ActivityManager, and a notification is expected only when the app is not in the
 * foreground. They find poller threads by class name and step the poll loop with thread states and
 * interrupts. Each push test waits for, or ends, its pollers so threads don't carry over into the
 * next test.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixlelin.TripleDefense.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class SdkDeviceTest {
    /**
     * This is the Robolectric application, whose shadows hold the processes, started services and
     * notifications checked below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void questionDetailPostsItsPageAndSuggestionOpensFeedback() throws Exception {
        // The id contains a space, so the posted body shows it form-encoded as q+7.
        Activity detail = Robolectric.buildActivity(MDKQuestionDetailActivity.class, new Intent().putExtra("id", "q 7"))
                .setup().get();
        PostingWebView web = Shadow.extract(detail.findViewById(ResourceLoader.getResourceId(detail, "id", "mdk_webview_detail")));
        assertEquals("https://feedback.example/feedback/list/?action=gameFaqDetail", web.postedUrl);
        assertTrue(web.postedData.startsWith("&issue_id=q+7&appid=YOUR_MOMO_APP_KEY&token="));
        detail.findViewById(ResourceLoader.getResourceId(detail, "id", "mdk_feedback_detail_suggestion")).performClick();
        assertEquals(MDKFeedbackActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private void setImportance(int importance) {
        // Reports this app as the only running process, at the given importance, which the push
        // service is expected to read.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void pushNotifiesOnlyInTheBackgroundAndItsTapOpensTheGame() throws Exception {
        TestHost.startServer().addUser("u1", "Ann", "F", 20, "Beijing", 0, 0);
        TestHost.loginAs("u1");
        TestHost.server.addMessage("u1", "m1", "来挑战吧");
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        MDKMomo.defaultMDKMomo().startPushService();
        // startPushService only records a start, so the test builds the service from that intent
        // and runs its create and start command.
        PushService push = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1).get();
        Thread poller = pollers().get(0);
        // TIMED_WAITING means the first poll is done and the thread is sleeping; being in the
        // foreground, no notification may exist yet.
        TestHost.waitFor("the first poll", () -> poller.getState() == Thread.State.TIMED_WAITING);
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, notices.size());
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        poller.interrupt(); // ends the ten-minute sleep: the next poll follows at once
        TestHost.waitFor("the notification", () -> notices.size() == 1);
        // stopPushing plus a second interrupt wakes the poller so it can end instead of sleeping
        // on.
        push.stopPushing();
        poller.interrupt();
        Notification notice = notices.getNotification(0);
        assertEquals("来挑战吧", shadowOf(notice).getContentText());
        // Sending the tap intent and idling records a start, which must resolve to GameActivity.
        notice.contentIntent.send();
        TestHost.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }

    private static List<Thread> pollers() {
        // This matches live threads whose class name begins with PushService's, which takes in its
        // nested thread classes.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
                && t.getClass().getName().startsWith(PushService.class.getName())).collect(Collectors.toList());
    }

    @Test
    public void repeatedStartsKeepOnePollerAndDestroyEndsItAndReleasesTheWakeLock() throws Exception {
        // Pollers left by an earlier test would be counted here, so the test first waits for them
        // to end.
        TestHost.waitFor("earlier pollers to end", () -> pollers().isEmpty());
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Start ids 1 and 2 must leave a single poller, and the wake lock is held while it runs.
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        List<Thread> pollers = pollers();
        assertEquals(1, pollers.size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        push.destroy();
        // destroy must end the poller within ten seconds and release the wake lock.
        pollers.get(0).join(10000);
        assertFalse(pollers.get(0).isAlive());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aFailedPollWaitsTheIntervalBeforeTheNext() throws Exception {
        TestHost.waitFor("earlier pollers to end", () -> pollers().isEmpty());
        TestHost.startServer();
        TestHost.stopServer(); // the SDK still points at its closed port: each fetch fails with 40100
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        Thread poller = pollers().get(0);
        // One "获取消息====" line shows that after the failed fetch the poller sleeps rather than
        // fetching again at once.
        TestHost.waitFor("the poller to wait after the failed fetch", () -> poller.getState() == Thread.State.TIMED_WAITING);
        assertEquals(1, ShadowLog.getLogsForTag("PushService").stream().filter(item -> item.msg.equals("获取消息====")).count());
        push.destroy();
        // The poller is ended here so it doesn't run on into later tests.
        poller.join(10000);
    }
}

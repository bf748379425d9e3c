/*
 * Runs the app's background pollers and notification actions against a LocalSite created per test,
 * and reads what was posted through the Robolectric notification shadow. A reply with a newer id
 * and a reachable avatar gives one notification tagged with that id; replies that are old,
 * unsuccessful, empty, truncated or whose avatar returns 404 give none. Polling runs on real
 * threads against the local server, so tests wait with waitFor instead of idling a looper. Static
 * fields such as isVisible, isRunning and lastMsgId persist across tests, so each test sets the
 * ones it relies on.
 */
package com.syvetro.syvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.task.PollingTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    LocalSite site;
    Context app;
    ShadowNotificationManager notifications;

    @Before
    public void start() throws Exception {
        // Every test binds the same port, so stop must release it before the next test starts.
        site = new LocalSite();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // This marks the app as in the background for the pollers.
        MainActivity.isVisible = false;
    }

    @After
    public void stop() {
        site.server.stop(0);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This polls up to 200 times at 50 ms, about 10 seconds, then asserts, so a timeout fails
        // the test instead of letting it continue.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void jobPollsOnceAndPostsTheNewMessage() throws Exception {
        site.pollReply = LocalSite.reply(7, "avatar.png");
        XJobService service = Robolectric.buildService(XJobService.class).create().get();
        // Returning true means the job keeps working on another thread; it finishes later, which
        // waitFor observes.
        assertTrue(service.onStartJob(null));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        // No lastMsgId is stored yet, so the first poll asks for id 0.
        assertEquals("/system/app_notify2.php?id=0", site.nextRequest().split("\n")[0]);

        // The tag is the message id as a string and the notification id is 1.
        Notification notification = notifications.getNotification("7", 1);
        assertEquals("ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_notify, notification.icon);
        // The large icon is fetched from the avatar URL, which LocalSite serves.
        assertNotNull(notification.getLargeIcon());
        assertEquals("Удалить", notification.actions[0].title.toString());
        assertEquals(R.mipmap.ic_delete, notification.actions[0].getIcon().getResId());
        // The delete action goes to XJobService with the deletenotification extra and the open
        // action goes to MainActivity with pushnotification; the last test exercises both.
        Intent delete = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(XJobService.class.getName(), delete.getComponent().getClassName());
        assertTrue(delete.hasExtra("deletenotification"));
        assertEquals("Открыть", notification.actions[1].title.toString());
        assertEquals(R.mipmap.ic_open, notification.actions[1].getIcon().getResId());
        Intent open = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("pushnotification"));
        // The new id 7 is persisted in the "xData" preferences.
        assertEquals(7, app.getSharedPreferences("xData", 0).getLong("lastMsgId", 0));
    }

    @Test
    public void oldEmptyBrokenOrAvatarlessRepliesPostNothing() {
        // A stored id of 5 makes a reply with id 5 count as old.
        app.getSharedPreferences("xData", 0).edit().putLong("lastMsgId", 5).commit();
        XJobService service = Robolectric.buildService(XJobService.class).create().get();
        XJobService.isEnabled = true;
        // The five cases are an equal id, logsres 0, an empty body, cut-off JSON, and a newer id 9
        // whose avatar returns 404.
        for (String reply : new String[]{LocalSite.reply(5, "avatar.png"), "{\"logsres\":0}", "", "{\"logsres\":1,",
                LocalSite.reply(9, "missing.png")}) {
            site.pollReply = reply;
            // run executes on the test thread, so each reply is fully handled before the next one
            // is set.
            new PollingTask(3, service).run();
        }
        assertEquals(0, notifications.size());
        // lastMsgId stays 5, so even id 9 is not recorded when its avatar fails.
        assertEquals(5, XJobService.lastMsgId);
    }

    @Test
    public void serviceKeepsPollingWhileTheAppIsInTheBackground() throws Exception {
        site.pollReply = LocalSite.reply(3, "avatar.png");
        XIntentService service = Robolectric.buildService(XIntentService.class).create().get();
        Thread loop = new Thread(new PollingTask(2, service));
        loop.start();
        waitFor(() -> notifications.size() == 1);
        // The flag is cleared before the interrupt, so the loop can see it should stop once woken;
        // join is capped at 5 seconds.
        XIntentService.isRunning = false;
        loop.interrupt();
        loop.join(5000);
        assertEquals("ann", notifications.getNotification("3", 1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, XIntentService.lastMsgId);
    }

    @Test
    public void bootAndAlarmScheduleTheJobOnce() {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A stale BUILD_TIME and a leftover job with id 5 form the state the receiver is expected
        // to replace.
        app.getSharedPreferences("xData", 0).edit().putString("BUILD_TIME", "older").commit();
        jobs.schedule(new JobInfo.Builder(5, new ComponentName(app, XJobService.class)).build());
        new XBroadcastReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new XBroadcastReciever().onReceive(app, new Intent());
        assertNull(jobs.getPendingJob(5));
        // Two receives, one for boot and one for an empty intent, still leave exactly one pending
        // job, with id 1.
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(XJobService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void deleteAndOpenActionsClearTheNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent delete = new Intent().putExtra("deletenotification", "yes");
        manager.notify("1", 1, new Notification());
        // startCommand delivers the delete intent, which must cancel every notification, not just
        // one tag.
        Robolectric.buildService(XJobService.class, delete).create().startCommand(0, 1);
        assertEquals(0, notifications.size());

        manager.notify("2", 1, new Notification());
        XIntentService service = Robolectric.buildService(XIntentService.class, delete).create().get();
        XIntentService.isRunning = false;
        service.onStartCommand(delete, 0, 1);
        assertEquals(0, notifications.size());

        manager.notify("3", 1, new Notification());
        // create alone must clear notifications when the pushnotification extra is present.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("pushnotification", "yes")).create();
        assertEquals(0, notifications.size());
    }
}

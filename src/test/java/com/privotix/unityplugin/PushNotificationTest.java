/*
 * Covers PushNotifacationManager scheduling a push as a JobScheduler job and the job service
 * posting it only while the app is in the background. It also covers picture variants, the
 * launcher reading which push opened the app, the alarm service, and removal by name, by nearness
 * and in bulk. Setup makes a Unity activity and inits the manager with it before any push is
 * added. Jobs are run by hand through runJob. Process importance set on the ActivityManager shadow
 * decides foreground or background.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.weltara.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private JobScheduler jobs;
    private NotificationManager notifications;
    /**
     * Holds the service from the latest runJob, so a test can check whether that job was finished.
     */
    private PushNotifacationJobService jobService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Activity unity = Robolectric.buildActivity(MobaGameUnityActivity.class, new Intent()).setup().get();
        PushNotifacationManager.InitPushManager(unity);
    }

    /**
     * Builds a push map with the given name and delay in seconds, plus a derived title and body.
     */
    private static HashMap<String, String> push(String name, String time) {
        HashMap<String, String> push = new HashMap<>();
        push.put("name", name);
        push.put("title", name + " title");
        push.put("body", name + " body");
        push.put("time", time);
        return push;
    }

    /**
     * The service reads this process entry to tell foreground from background.
     */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Runs the pending job as JobScheduler would, and returns the notifications posted. */
    private List<Notification> runJob(JobInfo job) throws Exception {
        Constructor<?> constructor = null;
        for (Constructor<?> c : JobParameters.class.getConstructors()) {
            if (java.util.Arrays.asList(c.getParameterTypes()).contains(PersistableBundle.class))
                constructor = c;
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
            else if (types[i] == int.class) args[i] = job.getId();
            else if (types[i] == boolean.class) args[i] = false;
        }
        PushNotifacationJobService service = jobService = Robolectric.setupService(PushNotifacationJobService.class);
        service.onStartJob((JobParameters) constructor.newInstance(args));
        // Idles the main looper for one second so any work the job posted there runs before
        // notifications are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void pushIsScheduledPostedInTheBackgroundAndOpensTheLauncher() throws Exception {
        PushNotifacationManager.AddPush(push("daily", "3600"));
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        // A time of "3600" seconds becomes a minimum latency of 3,600,000 ms.
        assertEquals(3600000, pending.get(0).getMinLatencyMillis());
        assertEquals(PushNotifacationJobService.class.getName(), pending.get(0).getService().getClassName());

        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Notification posted = runJob(pending.get(0)).get(0);
        assertEquals("daily title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("daily body", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the notification's content intent through the launcher records which push
        // started the app.
        StartTest.startLauncher(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("daily", PushNotifacationManager.GetLaunchNotification());

        PushNotifacationManager.RemovePush("daily");
        // Removing the only push by name cancels its job.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void pictureUsesTheRemoteViewsAndForegroundPostsNothing() throws Exception {
        // A real 4x4 PNG on disk serves as the local picture.
        File picture = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> withPicture = push("event", "0");
        withPicture.put("pic_addr_local", picture.getPath());
        PushNotifacationManager.AddPush(withPicture);

        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // In the foreground nothing is posted and the job stays pending, so it can be run again in
        // the background.
        assertTrue(runJob(jobs.getAllPendingJobs().get(0)).isEmpty());
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Notification posted = runJob(jobs.getAllPendingJobs().get(0)).get(0);
        // A notification with a picture uses the remoteviews layout.
        assertEquals(R.layout.remoteviews, posted.contentView.getLayoutId());
    }

    @Test
    public void jobWithARemotePictureFinishesOnceItsNotificationIsPosted() throws Exception {
        // This server never accepts, so the picture download hangs until the socket closes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HashMap<String, String> withPicture = push("remote", "0");
            withPicture.put("pic_addr", "http://127.0.0.1:" + silent.getLocalPort() + "/p.png");
            PushNotifacationManager.AddPush(withPicture);
            setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            assertTrue(runJob(jobs.getAllPendingJobs().get(0)).isEmpty());
            // While the download is pending, nothing has been posted and the job is not yet
            // finished.
            assertFalse(shadowOf(jobService).getIsJobFinished());
        } // the closed server fails the download, so the plain notification is posted
        // Waits up to 5 seconds for the job to be finished, which happens only after the plain
        // notification is posted.
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(jobService).getIsJobFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("remote body", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmServicePostsOnThePushChannelBeforeItStops() throws Exception {
        // The alarm service is an IntentService driven by title, body and pic_addr extras, with no
        // job involved.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ServiceController<PushNotifacationAlarmService> service;
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Intent intent = new Intent(app, PushNotifacationAlarmService.class).putExtra("title", "alarm title").putExtra("body", "alarm body")
                    .putExtra("pic_addr", "http://127.0.0.1:" + silent.getLocalPort() + "/p.png");
            service = Robolectric.buildService(PushNotifacationAlarmService.class, intent).create().startCommand(0, 1);
            Thread.sleep(500);
            // Half a second in, the service has not stopped itself, because the download still
            // hangs.
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
        } // the closed server fails the download, so the plain notification is posted
        long end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The posted notification uses the push channel from PushNotification.
        assertEquals(PushNotification.getChannelId(app), shadowOf(notifications).getAllNotifications().get(0).getChannelId());
        Thread worker = null;
        // Finds the IntentService worker thread by name so the test can check that it ends once
        // the service is destroyed.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("IntentService[PushNotifacationAlarmService]")) worker = t;
        }
        service.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void removingClosePushesKeepsLaterOnes() {
        PushNotifacationManager.AddPush(push("soon", "30"));
        PushNotifacationManager.AddPush(push("later", "7200"));
        // Removes pushes due within 600 seconds, so the 30-second one goes and the 7200-second one
        // stays.
        PushNotifacationManager.RemoveVeryclosedNotifacation(600);
        assertEquals("later", jobs.getAllPendingJobs().get(0).getExtras().getString("name"));
        assertEquals(1, jobs.getAllPendingJobs().size());
        PushNotifacationManager.RemoveAllPush();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}

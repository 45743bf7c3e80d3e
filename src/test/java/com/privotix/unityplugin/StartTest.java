/*
 * Starts the app the way Android would and follows activity starts through their "__ACTIVITY_TAG_"
 * codes. It checks deep links and extras, push commands sent to the launcher, restart and exit
 * round trips, and lifecycle steps after an error dialog. Starts are popped from the application's
 * queue in order, and each step feeds the popped intent to the next activity. Pushes and
 * PushNotificationTest reuse startLauncher and the other helpers.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The manifest's launcher, started with the intent as Android would start it. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> startLauncher(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launchers.get(0).activityInfo.name);
        return Robolectric.buildActivity(launcher, intent.setClassName(app, launcher.getName())).setup();
    }

    /** The next activity start the app asked for. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void assertStarted(Class<?> target, int tag, Intent started) {
        assertEquals(target.getName(), started.getComponent().getClassName());
        // A missing tag reads as 0.
        assertEquals(tag, started.getIntExtra("__ACTIVITY_TAG_", 0));
    }

    @Test
    public void launchStartsUnityWithTheDeepLinkAndExtras() throws Exception {
        String url = "silverblood://event?id=7";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("campaign", "spring");
        ActivityController<Activity> launcher = startLauncher(view);

        Intent started = nextStarted();
        // The launcher passes a deep link on to Unity with tag 400.
        assertStarted(MobaGameUnityActivity.class, 400, started);
        assertEquals(url, started.getStringExtra("__DEEP_LINK_TAG_"));
        assertEquals(url, MobaGameMainActivity.GetDeepLinkUrl());
        // The launcher clears its own intent data after reading the link.
        assertNull(launcher.get().getIntent().getData());
        assertEquals("spring", new JSONObject(PushNotifacationManager.GetLaunchExtras()).getString("campaign"));

        Activity unity = Robolectric.buildActivity(MobaGameUnityActivity.class, started).setup().get();
        assertSame(unity, UnityPlayer.currentActivity);
        assertSame(unity, ActivityInstanceManager.GetCurrentActivity());
        // Both activities end up in sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.get().getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, unity.getRequestedOrientation());
    }

    @Test
    public void tagsRoutePushesRestartAndExit() throws Exception {
        ActivityController<Activity> launcher = startLauncher(new Intent(Intent.ACTION_MAIN));
        ActivityController<MobaGameUnityActivity> unity = Robolectric.buildActivity(MobaGameUnityActivity.class, nextStarted()).setup();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        for (String name : new String[]{"daily", "weekly"}) {
            // Tag 30001 schedules a push from the intent's extras and restarts Unity with tag 700,
            // so two names leave two jobs.
            launcher.newIntent(new Intent().putExtra("__ACTIVITY_TAG_", 30001)
                    .putExtra("name", name).putExtra("title", "t").putExtra("body", "b").putExtra("time", "60"));
            assertStarted(MobaGameUnityActivity.class, 700, nextStarted());
        }
        assertEquals(2, jobs.getAllPendingJobs().size());
        // Tag 30002 removes the named push, leaving "weekly".
        launcher.newIntent(new Intent().putExtra("__ACTIVITY_TAG_", 30002).putExtra("PushName", "daily"));
        assertStarted(MobaGameUnityActivity.class, 700, nextStarted());
        assertEquals("weekly", jobs.getAllPendingJobs().get(0).getExtras().getString("name"));
        // Tag 30003 removes every push.
        launcher.newIntent(new Intent().putExtra("__ACTIVITY_TAG_", 30003));
        assertStarted(MobaGameUnityActivity.class, 700, nextStarted());
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // Restart is a round trip. Unity gets tag 3000 and finishes, the launcher gets tag 2000
        // and starts Unity again with 400.
        AndroidUtile.ReStart(unity.get(), 20);
        Intent restart = nextStarted();
        assertStarted(MobaGameUnityActivity.class, 3000, restart);
        unity.newIntent(restart);
        assertTrue(unity.get().isFinishing());
        Intent destroyed = nextStarted();
        assertStarted(MobaGameMainActivityWithExtractor.class, 2000, destroyed);
        launcher.newIntent(destroyed);
        assertStarted(MobaGameUnityActivity.class, 400, nextStarted());

        unity = Robolectric.buildActivity(MobaGameUnityActivity.class, new Intent()).setup();
        // Exit is also a round trip, with 6000 finishing Unity and 600 finishing the launcher and
        // killing the process.
        AndroidUtile.ExitGame(unity.get());
        Intent kill = nextStarted(), exit = nextStarted(); // the latest start comes first
        assertStarted(MobaGameUnityActivity.class, 6000, exit);
        unity.newIntent(exit);
        assertTrue(unity.get().isFinishing());
        assertStarted(MobaGameMainActivityWithExtractor.class, 600, kill);
        launcher.newIntent(kill);
        assertTrue(launcher.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void lifecycleGoesOnAfterAnErrorDialog() throws Exception {
        ActivityController<Activity> launcher = startLauncher(new Intent(Intent.ACTION_MAIN));
        // The dialog may throw under Robolectric, so that is ignored and only the lifecycle
        // afterwards is checked.
        try {
            ((MobaGameMainActivity) launcher.get()).ShowErrorDialog("broken");
        } catch (RuntimeException shown) {
        }
        launcher.pause().stop().start().resume().pause().stop().destroy();
    }

    @Test
    public void killTagAtLaunchStartsNoUnity() throws Exception {
        // Tag 600 at launch finishes and kills without starting Unity.
        ActivityController<Activity> launcher = startLauncher(new Intent().putExtra("__ACTIVITY_TAG_", 600));
        assertNull(nextStarted());
        assertTrue(launcher.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}

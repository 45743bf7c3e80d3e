/*
 * Covers both location paths that report to Unity. LBSManager uses the platform LocationManager on
 * a background task and reports a reason when it can't. GoogleLocationUtil answers every request
 * until stopped. Fixes are fed through the Robolectric location shadow, and each reply arrives as
 * a "latitude|longitude" Unity message. Messages are cleared before each case so every await sees
 * only that case's answer.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Activity activity;
    /**
     * The shadow lets the test inject fixes and turn providers or location off.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        UnityPlayer.clearMessages();
    }

    private static Location fix(double latitude, double longitude) {
        // The current time is stamped on each fix so it carries a recent time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void platformFixReachesUnityAndMissingProvidersAreTold() throws Exception {
        LBSManager.SetLBSManager("Map", "OnLocation");
        LBSManager.GetLocation(activity, false);
        // GetLocation registers its listener from another thread, so this polls for up to 5
        // seconds before injecting a fix.
        long end = System.currentTimeMillis() + 5000;
        while (locations.getLocationUpdateListeners().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread task = null;
        // Finds the thread that is running LocationRequestTask by scanning every thread's stack
        // frames, so the test can check later that it ends.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals(LocationRequestTask.class.getName())) task = thread.getKey();
            }
        }
        locations.simulateLocation(fix(1.5, 2.5));
        // For example, a fix at 1.5, 2.5 arrives as "1.5|2.5".
        assertEquals("1.5|2.5", UnityMessages.await("Map", "OnLocation"));
        task.join(5000);
        // The task thread must end once it has delivered the fix.
        assertFalse(task.isAlive());

        UnityPlayer.clearMessages();
        // With GPS disabled, the reply is "NoProvider" instead of a location.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LBSManager.GetLocation(activity, true);
        assertEquals("NoProvider", UnityMessages.await("Map", "OnLocation"));

        UnityPlayer.clearMessages();
        // With location off entirely, the reply is an empty string.
        locations.setLocationEnabled(false);
        LBSManager.GetLocation(activity, true);
        assertEquals("", UnityMessages.await("Map", "OnLocation"));
    }

    @Test
    public void playServicesFixReachesUnityForEachRequestUntilStopped() {
        // Clears this LBSManager flag before the Play Services path starts, so each reply below
        // comes from the injected fix.
        LBSManager._bGetLastKnownLocation = false;
        GoogleLocationUtil.InitGoogleLocation(activity, "Map", "OnGoogleLocation");
        for (double latitude : new double[]{3.5, 5.5}) {
            UnityPlayer.clearMessages();
            GoogleLocationUtil.requestLocation();
            // The request is registered through the main looper, so it must be idled before a fix
            // is injected.
            shadowOf(Looper.getMainLooper()).idle();
            locations.simulateLocation(fix(latitude, 4.5));
            assertEquals(latitude + "|4.5", UnityMessages.await("Map", "OnGoogleLocation"));
        }

        UnityPlayer.clearMessages();
        GoogleLocationUtil.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // After stopLocation, a later fix must post nothing, even once the looper has run.
        GoogleLocationUtil.stopLocation();
        locations.simulateLocation(fix(7.5, 6.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.getMessages().isEmpty());
    }
}

/*
 * Checks that ScreenshotManager reports only media whose path contains a registered keyword as a
 * screenshot. It also checks that bad callback parameters are logged when debug is on. Images are
 * inserted through MediaStoreProvider, whose change notice wakes the listener. Every change is
 * first reported as OnMediaContentChanged, and a match also sends OnScreenshot. The callback
 * target, keyword and listening must be in place before images are added.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {
    /**
     * DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so both hold the same moment.
     */
    private static void addImage(Activity activity, String folder, String name) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Counts OnScreenshot messages by method name, the second field of each message.
     */
    private static int screenshots() {
        int count = 0;
        for (String[] m : UnityPlayer.getMessages()) {
            count += m[1].equals("OnScreenshot") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void onlyAnImageWithAKeywordIsAScreenshot() throws Exception {
        // The provider must be registered under the MediaStore authority before anything is
        // inserted, or the inserts have nowhere to go.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ScreenshotManager reaches the activity through UnityPlayer.currentActivity.
        UnityPlayer.currentActivity = activity;
        ScreenshotManager.SetCallback("Shot", "{\"savePath\":\"" + activity.getFilesDir() + "\"}");
        ScreenshotManager.AddKeyword("Snaps");
        ScreenshotManager.StartListen("{}");

        addImage(activity, "DCIM/Camera/", "IMG_1.jpg");
        // A camera image only produces the change message.
        assertEquals("", UnityMessages.await("Shot", "OnMediaContentChanged"));
        Thread.sleep(500); // a change that comes while the last one is handled is dropped

        addImage(activity, "Pictures/Snaps/", "IMG_2.png");
        assertEquals("please_use_unity_screenshot", UnityMessages.await("Shot", "OnScreenshot"));
        // Exactly one OnScreenshot is sent for the matching image.
        assertEquals(1, screenshots());
        ScreenshotManager.StopListen();
    }

    @Test
    public void malformedParametersAreLoggedWhenDebugIsOn() {
        ScreenshotManager.SetDebug(true);
        // The JSON is cut off, so parsing fails and the failure is logged as a warning.
        ScreenshotManager.SetCallback("Shot", "{\"savePath\":");
        ScreenshotManager.SetDebug(false);
        assertTrue(ShadowLog.getLogsForTag("ScreenshotManager").stream().anyMatch(log -> log.type == Log.WARN && log.msg.startsWith("SetCallback, exception")));
    }
}

/*
 * Checks two device queries against a real activity setup. The first is where persistent and asset
 * data live, and how a mini patch config file switches the asset path. The second is whether the
 * APK passes the library check, with a blocking dialog when it fails. Both tests build their own
 * activity, and the config file is written only after the no-patch state is checked.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceEnvironmentTest {
    @Test
    public void pathsFollowTheUnityActivityAndTheMiniPatchConfig() throws Exception {
        // The persistent path is compared with this activity's external files dir, so it must be a
        // set-up MobaGameUnityActivity.
        Activity activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        String base = activity.getExternalFilesDir("").getAbsolutePath();
        assertEquals(base, DeviceEnvironment.GetPersistentDataPath());
        assertEquals(base + "/dragon2019/assets/", DeviceEnvironment.GetFinalPersistentAssetsDataPath());
        // The config file does not exist yet, so the mini patch is off and assets sit directly
        // under dragon2019.
        assertFalse(DeviceEnvironment.IsMiniPatchEnable());

        File config = new File(DeviceEnvironment.GetMiniPatchSOConfigPath());
        assertTrue(config.getParentFile().mkdirs());
        // Writing version "7" turns the patch on and moves assets to mini_patch/7/, as the next
        // assertions check.
        Files.write(config.toPath(), "{\"mini_patch_version\":\"7\"}".getBytes("UTF-8"));
        assertTrue(DeviceEnvironment.IsMiniPatchEnable());
        assertEquals(base + "/dragon2019/mini_patch/7/", DeviceEnvironment.GetFinalPersistentAssetsDataPath());
    }

    @Test
    public void apkIsValidWithItsLibraryAssetAndShowsADialogWithout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getCacheDir();
        // An asset set without the library entry fails the check and raises the error dialog.
        assertFalse(CPUChecker.IsApkValidate(activity, Assets.of(dir, "other.bytes", new byte[]{1})));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please download game from store again!!!", shadowOf(dialog).getMessage().toString());
        // The finish runs only after the click's work on the main looper, so the looper is idled
        // before the finishing check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The only entry is comlibs/armeabi-v7a/libmoba.bytes, which is enough to pass.
        assertTrue(CPUChecker.IsApkValidate(activity, Assets.of(dir, "comlibs/armeabi-v7a/libmoba.bytes", new byte[]{1})));
    }
}

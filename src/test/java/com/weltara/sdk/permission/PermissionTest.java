/*
 * Tests PermissionManager's request paths through what Robolectric records of activity starts and
 * permission requests. A cancelled result with no data must end in RequestFailed for the
 * PermissionManagerPlugin object. Several permissions joined by ';' must be asked for in one
 * request. A write-settings result that arrives after a runtime permission request must still name
 * WRITE_SETTINGS, with -1.
 */
package com.weltara.sdk.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.privotix.unityplugin.MobaGameUnityActivity;
import com.privotix.unityplugin.PermissionManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Test
    public void interruptedRequestIsNotTakenAsGranted() {
        Activity activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        // The request goes through an activity started for a result, so its answer is fed back
        // through receiveResult.
        PermissionManager.RequestUserPermissions(activity, CAMERA);
        ShadowActivity shadow = shadowOf(activity);
        UnityPlayer.clearMessages();
        // An interrupted request comes back with no data, so with empty arrays.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Delivers work that the result handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The first message must be the failure, not a grant.
        String[] sent = UnityPlayer.getMessages().get(0);
        assertEquals("PermissionManagerPlugin", sent[0]);
        assertEquals("RequestFailed", sent[1]);
    }

    @Test
    public void asksForEveryMissingPermissionAtOnce() {
        Activity activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        PermissionManager.RequestUserPermissions(activity, CAMERA + ";" + RECORD_AUDIO);
        // One runtime request holds both permissions, in the order written.
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void writeSettingsResultArrivesAfterAPermissionResult() {
        Activity activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // writing settings is not yet allowed, so the settings screen opens
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionManager.RequestWriteSettingPermission(activity);
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // This second request comes between the settings screen opening and its result, which the
        // check below must not confuse with it.
        PermissionManager.RequestUserPermissions(activity, CAMERA);
        UnityPlayer.clearMessages();
        shadow.receiveResult(settings, Activity.RESULT_OK, null);
        String[] sent = UnityPlayer.getMessages().get(0);
        // The message text is "permission|code"; the test pins -1 for this case.
        assertEquals("android.permission.WRITE_SETTINGS|-1", sent[2]);
    }
}

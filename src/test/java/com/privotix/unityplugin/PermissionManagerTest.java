/*
 * Walks PermissionManager through a runtime request denied, a rationale and then a grant, an empty
 * request, the notification settings screen and the write-settings grant. Each outcome is read
 * from the Unity message that PermissionManagerPlugin receives for one method name. The system's
 * answer is replayed as a result of the permission-request intent, and the steps share one
 * activity in order.
 */
package com.privotix.unityplugin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_SETTINGS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Waits for the reply to the given method, then clears all messages so the next step cannot
     * read a stale one.
     */
    private static String answer(String method) {
        String message = UnityMessages.await("PermissionManagerPlugin", method);
        UnityPlayer.clearMessages();
        return message;
    }

    /** Answers the activity's pending permission request as the system does. */
    private static void answerRequest(Activity activity, int... results) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the permission-request intent the activity started and sends its names back with
        // the given results.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void requestResultsReachUnityThroughTheActivity() {
        Activity activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(PermissionManager.IsPermissionGranted(activity, CAMERA));
        // Permissions are passed as one semicolon-separated string.
        PermissionManager.RequestUserPermissions(activity, CAMERA + ";" + RECORD_AUDIO);
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, shadow.getLastRequestedPermission().requestedPermissions);
        answerRequest(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        // The denied reply names CAMERA with -1.
        assertEquals(CAMERA + "|-1", answer("RequestFailed"));

        PermissionManager.SetShowRationale(true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionManager.RequestUserPermissions(activity, CAMERA);
        // With rationale enabled and the system asking for one, the manager reports ShowRationale
        // instead of the result of a request.
        assertEquals(CAMERA + "|-1", answer("ShowRationale"));
        PermissionManager.RequestPermissionsAfterShowRationale(activity, CAMERA + ";" + RECORD_AUDIO);
        // Granting before the answer makes the later IsPermissionGranted check true.
        shadow.grantPermissions(CAMERA, RECORD_AUDIO);
        answerRequest(activity, 0, 0);
        // Success lists each permission as "name|0", joined by ";".
        assertEquals(CAMERA + "|0;" + RECORD_AUDIO + "|0", answer("RequestSuccess"));
        assertTrue(PermissionManager.IsPermissionGranted(activity, CAMERA));

        PermissionManager.LaunchNotificationSetting(activity);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadow.getNextStartedActivity().getAction());
        PermissionManager.RequestUserPermissions(activity, "");
        // An empty list fails with an empty name, which gives "|-1".
        assertEquals("|-1", answer("RequestFailed"));

        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // The app op is refused before the request so the manager goes to the settings screen,
        // then allowed before the result returns so the check on return succeeds.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        PermissionManager.RequestWriteSettingPermission(activity);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(WRITE_SETTINGS + "|0", answer("RequestSuccess"));
    }
}

package com.weltara.sdk.permission;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
        PermissionManager.RequestUserPermissions(activity, CAMERA);
        ShadowActivity shadow = shadowOf(activity);
        UnityPlayer.clearMessages();
        // An interrupted request comes back with no data, so with empty arrays.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        String[] sent = UnityPlayer.getMessages().get(0);
        assertEquals("PermissionManagerPlugin", sent[0]);
        assertEquals("RequestFailed", sent[1]);
    }
}

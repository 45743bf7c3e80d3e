/*
 * Exercises the route Unity takes into the protection bridge. After a UnityPluginActivity is set
 * up, the bridge is fetched through its private getInstance and given the init object, user,
 * device and risk data, in that order. StartAntiCheat must then send exactly two messages to the
 * object named in init: a token and then a fingerprint, each 64 lowercase hex characters.
 */
package com.velnenia.gameprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtectPluginBridgeTest {
    @Test
    public void startAntiCheatSendsTokenAndFingerprintToTheInitObject() throws Exception {
        Robolectric.buildActivity(UnityPluginActivity.class).setup();
        // Cleared after setup so that anything sent while the activity started does not count
        // toward the expected two.
        UnityPlayer.clearMessages();
        // Unity reaches the bridge through its private static getInstance
        Method getInstance = ProtectPluginBridge.class.getDeclaredMethod("getInstance");
        // Without this, invoke throws IllegalAccessException because the method is private.
        getInstance.setAccessible(true);
        // The receiver is null because the method is static.
        ProtectPluginBridge bridge = (ProtectPluginBridge) getInstance.invoke(null);

        bridge.init("GameProtectObject", "app-1", 2);
        bridge.SetUserInfo(1, "google", 1700000000L, "hero");
        bridge.SetDeviceInfo("oaid", "device-9");
        bridge.ReportRiskInfo("{\"speed\":2}");
        bridge.StartAntiCheat();

        List<String[]> messages = UnityPlayer.getMessages();
        // Exactly two, so init, SetUserInfo, SetDeviceInfo and ReportRiskInfo must send nothing to
        // Unity themselves.
        assertEquals(2, messages.size());
        assertEquals("GameProtectObject", messages.get(0)[0]);
        assertEquals("OnTokenComplete", messages.get(0)[1]);
        // Only lowercase hex digits match, so an uppercase digest would fail here.
        assertTrue(messages.get(0)[2].matches("[0-9a-f]{64}"));
        assertEquals("GameProtectObject", messages.get(1)[0]);
        assertEquals("OnFinglepritComplete", messages.get(1)[1]);
        assertTrue(messages.get(1)[2].matches("[0-9a-f]{64}"));
    }
}

/*
 * Drives AgeSignalsBridge through fake and store requests and checks what lands in the UnityPlayer
 * message list: a success carries the result as JSON under OnRequestSuccess, a failure carries the
 * exception text under OnRequestFailed. Each test starts from a created UnityPluginActivity, an
 * empty message list and a bridge bound to the AgeObject receiver.
 */
package com.lanrevo.nova.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgeSignalsBridgeTest {
    @Before
    public void setUp() {
        Robolectric.buildActivity(UnityPluginActivity.class).setup();
        UnityPlayer.clearMessages();
        AgeSignalsBridge.getInstance().init("AgeObject");
    }

    /**
     * Idles the main looper so any send posted there runs, then requires exactly one message
     * addressed to AgeObject and returns it as receiver, method and payload.
     */
    private String[] onlyMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String[]> messages = UnityPlayer.getMessages();
        assertEquals(1, messages.size());
        assertEquals("AgeObject", messages.get(0)[0]);
        return messages.get(0);
    }

    @Test
    public void fakeResultReachesUnityAsJson() throws Exception {
        // Fake code 3 is expected to yield user status 2, the 13 to 17 age range and an approval
        // date.
        AgeSignalsBridge.getInstance().requestFake(3, "install-7");

        String[] message = onlyMessage();
        assertEquals("OnRequestSuccess", message[1]);
        JSONObject data = new JSONObject(message[2]);
        assertEquals("install-7", data.getString("installId"));
        assertEquals(2, data.getInt("userStatus"));
        assertEquals(13, data.getInt("ageLower"));
        assertEquals(17, data.getInt("ageUpper"));
        // 2025-02-01 00:00 UTC
        assertEquals(new Date(1738368000000L).toString(), data.getString("mostRecentApprovalDate"));
    }

    @Test
    public void resultWithoutApprovalDateStillSendsTheOtherValues() throws Exception {
        // Code 1 has no approval date, so the key is left out of the JSON rather than sent empty.
        AgeSignalsBridge.getInstance().requestFake(1, "install-8");

        JSONObject data = new JSONObject(onlyMessage()[2]);
        assertEquals(1, data.getInt("userStatus"));
        assertEquals("install-8", data.getString("installId"));
        assertFalse(data.has("mostRecentApprovalDate"));
    }

    @Test
    public void fakeExceptionAndTheStoreRequestFail() {
        AgeSignalsBridge.getInstance().requestFake(6, "install-9");
        String[] message = onlyMessage();
        assertEquals("OnRequestFailed", message[1]);
        assertTrue(message[2].contains("AgeSignalsException"));

        // Cleared because onlyMessage accepts exactly one message.
        UnityPlayer.clearMessages();
        AgeSignalsBridge.getInstance().request();
        message = onlyMessage();
        assertEquals("OnRequestFailed", message[1]);
        assertTrue(message[2].contains("AgeSignalsException"));
    }
}

/*
 * Runs one start sequence the way Unity drives MSDKManager: point the config at the shared
 * SdkServer, init on an Activity, set user info and client version, track an event, wait for the
 * DID, then run networkCheck against the server's /ping. It asserts that init reached Unity and
 * that the ping result carries the same DID. It then prints the request paths and native callback
 * info for a reader to inspect.
 */
package com.cynorix.msdk;

import static com.cynorix.msdk.MSDKTestSupport.unityMessage;
import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

import msdkstub.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Start example of the MSDK: starts the SDK server stand-in, points the app config at it and
 * makes the calls Unity makes on MSDKManager.getInstance(); the Unity stand-in prints each
 * message the game receives. Run: mvn -B test -Dtest=MSDKStartExampleTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSDKStartExampleTest {
    @Test
    public void start() throws Exception {
        SdkServer server = MSDKTestSupport.pointConfigAtServer();
        System.out.println("SDK server stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MSDKManager msdk = MSDKManager.getInstance();
        msdk.init(activity);
        HashMap<String, String> user = new HashMap<>();
        user.put("accountId", "100001");
        user.put("roleId", "r1");
        user.put("level", "3");
        msdk.setUserInfo(user);
        msdk.updateClientVersion("1.0.0");
        msdk.trackEvent("tutorial_done", "{\"step\":1}");
        // The DID is awaited before networkCheck because the ping result must carry it, as
        // compared below.
        waitFor(() -> !msdk.getDid().isEmpty());
        // One URL on the test server; 5 and the tag "start" are passed through as given.
        msdk.networkCheck(new String[]{server.url() + "/ping"}, 5, "start");

        waitFor(() -> unityMessage("CallBackPingResult") != null);
        assertNotNull(unityMessage("OnCallbackModuleInit"));
        assertEquals(msdk.getDid(), new JSONObject(unityMessage("CallBackPingResult")).getString("did"));
        System.out.println("server paths so far: " + server.paths());
        System.out.println("native callback info: " + msdk.getCallbackInfo());
    }
}

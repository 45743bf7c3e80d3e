/*
 * One Robolectric test initializes CrashlyticsManager providers by name with JSON configs and
 * checks which of them became available. It then sends setDid, setUserInfo and
 * sendUncaughtException through the manager and reads the results back from Firebase Crashlytics
 * and the GPM CrashService. MSDKManager.initForCrashlytics runs first with a live activity.
 */
package com.cynorix.msdk.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.bytedance.ttgame.module.crash.CrashService;
import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.crashlytics.firebase.ShareCrashlyticsFirebase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashlyticsTest {
    @Test
    public void loadsFirebaseAndGpmAndFansCallsOutToThem() {
        MSDKManager.getInstance().initForCrashlytics(Robolectric.buildActivity(Activity.class).setup().get());
        CrashlyticsManager manager = CrashlyticsManager.getInstance();
        // Configs are JSON strings whose values are read as strings, for example server_region
        // "2".
        manager.init("firebase", "{\"Enabled\":\"1\"}");
        // The provider is initialized as "GPM" and queried as "gpm" below, so the name lookup is
        // expected to ignore case.
        manager.init("GPM", "{\"app_id\":\"42\",\"channel\":\"gp\",\"server_region\":\"2\",\"app_name\":\"Silverblood\"}");
        // "bugly" is expected to fail, staying unavailable and logging an error naming it, while
        // the unknown "nosuch" is only unavailable.
        manager.init("bugly", "{\"app_id\":\"42\"}");
        manager.init("nosuch", "{\"app_id\":\"42\"}");
        assertTrue(manager.isAvailable("firebase"));
        assertTrue(manager.isAvailable("gpm"));
        assertFalse(manager.isAvailable("bugly"));
        assertFalse(manager.isAvailable("nosuch"));
        // ShadowLog keeps every android.util.Log call, so the error can be found by tag and level.
        assertTrue(ShadowLog.getLogsForTag("CrashlyticsManager").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.contains("bugly")));
        // the providers get the application, not the activity current at the first getInstance
        assertSame(RuntimeEnvironment.getApplication(), ShareCrashlyticsFirebase.getInstance().getContext());

        FirebaseCrashlytics firebase = FirebaseCrashlytics.getInstance();
        CrashService gpm = CrashService.getInstance();
        assertEquals(Boolean.TRUE, firebase.isCrashlyticsCollectionEnabled());
        assertSame(RuntimeEnvironment.getApplication(), gpm.getApplication());
        assertEquals("42", gpm.getConfig().getAid());
        // The string "2" from the config is expected to arrive as the integer region 2.
        assertEquals(2, gpm.getConfig().getServerRegion());

        // The device id is expected under the GPM parameter key msdk_did.
        manager.setDid("did-7");
        assertEquals("did-7", gpm.getParams().get("msdk_did"));

        manager.setUserInfo("{\"role_id\":\"r1\",\"server\":\"s9\"}");
        assertEquals("r1", firebase.getCustomKeys().get("role_id"));
        assertEquals("s9", gpm.getCustomParams().get("server"));
        // A second call overwrites role_id, turns the number 7 into "7" and keeps the nested
        // object as its JSON text.
        manager.setUserInfo("{\"role_id\":\"r2\",\"level\":7,\"guild\":{\"id\":3}}");
        assertEquals("r2", firebase.getCustomKeys().get("role_id"));
        assertEquals("7", firebase.getCustomKeys().get("level"));
        assertEquals("{\"id\":3}", firebase.getCustomKeys().get("guild"));

        RuntimeException crash = new RuntimeException("boom");
        // A null thread is passed, and the exception is still expected among Firebase's recorded
        // exceptions.
        manager.sendUncaughtException(null, crash);
        assertTrue(firebase.getRecordedExceptions().contains(crash));
    }
}

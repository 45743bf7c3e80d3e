/*
 * Helpers shared by the MSDK tests: one lazily started SdkServer with the app config pointed at
 * it, a polling wait that keeps the Robolectric main looper running, and a lookup of the last
 * Unity message for an MSDKManager method.
 */
package com.cynorix.msdk;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import msdkstub.SdkServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * One SDK server stand-in per test run, and the app config pointed at it as a config downloaded
 * in an earlier run would be.
 */
public class MSDKTestSupport {
    /**
     * Started on first use and kept for every later test in the run; the synchronized method
     * guards that start.
     */
    private static SdkServer server;

    public static synchronized SdkServer pointConfigAtServer() throws Exception {
        if (server == null) {
            // Seeded with the app config the SDK currently holds.
            server = SdkServer.start(AppConfigManager.getMSDKAppConfig().toString());
        }
        // Runs on every call, so values changed with setConfigValue are written and applied each
        // time a test calls this again.
        AppConfigManager.setAppStringValue(AppConfigManager.CONFIG_FILE_NAME, server.appConfig());
        AppConfigManager.configActionImmediately();
        return server;
    }

    /** Waits up to 20 s for condition, running the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so one already true returns at once; the
        // deadline is 20 s of wall time, and an exception from the condition ends the wait.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the paused main looper by 100 ms and sleeps 100 ms for
            // background threads.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** The last message Unity got for method, or null. */
    public static String unityMessage(String method) {
        String last = null;
        for (String[] message : UnityPlayer.getMessages()) {
            // Only messages to the MSDKManager object count; later matches replace earlier ones,
            // so the newest payload wins.
            if ("MSDKManager".equals(message[0]) && method.equals(message[1])) {
                last = message[2];
            }
        }
        return last;
    }
}

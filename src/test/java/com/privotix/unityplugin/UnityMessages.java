/*
 * Polls the recorded Unity messages for one sent to the given object and method, idling the main
 * looper between polls so that posted work can send it. It returns the first match's message text,
 * or fails the test after ten seconds.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/** Waits for what the plug-in sends to Unity, running the main looper meanwhile. */
final class UnityMessages {
    static String await(String gameObject, String method) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each entry is {object, method, message}, searched from the start, so the earliest
            // match wins.
            for (String[] m : UnityPlayer.getMessages()) {
                if (m[0].equals(gameObject) && m[1].equals(method)) {
                    return m[2];
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no message to " + gameObject + "." + method);
        // fail throws, so this line is never reached; it only satisfies the return type.
        return null;
    }
}

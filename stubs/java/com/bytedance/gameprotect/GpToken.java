/*
 * Stand-in for the ByteDance game protect SDK's com.bytedance.gameprotect.GpToken: only its
 * notify interface, through which GameProtect hands over the token and the device fingerprint.
 */
package com.bytedance.gameprotect;

public class GpToken {
    public interface IGameProtectNotify {
        void onTokenComplete(String token);

        void onFingerPrintComplete(String fingerPrint);
    }
}

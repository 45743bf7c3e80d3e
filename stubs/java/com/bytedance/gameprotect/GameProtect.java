/*
 * Stand-in for the ByteDance game protect SDK's com.bytedance.gameprotect.GameProtect (the
 * anti-cheat service is not rebuilt). It keeps what init, setUserInfo, setDeviceInfo and
 * reportRiskInfo were given; startAntiCheat hands the notify object a token made from the app id,
 * region, user and risk reports, and a fingerprint made from the device info, the device's Android
 * id and build, each as a SHA-256 hex digest. isEmulator answers from the build's hardware name.
 */
package com.bytedance.gameprotect;

import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameProtect {
    private static UserConfig sConfig;
    private static String sUser = "";
    private static final Map<String, String> sDeviceInfo = new TreeMap<>();
    private static final List<String> sRiskInfo = new ArrayList<>();
    private static GpToken.IGameProtectNotify sNotify;

    public static synchronized void init(UserConfig config) {
        sConfig = config;
    }

    public static synchronized void setUserInfo(int type, String channel, long expireAt, String roleName) {
        sUser = type + "|" + channel + "|" + expireAt + "|" + roleName;
    }

    public static synchronized void setDeviceInfo(String key, String value) {
        sDeviceInfo.put(key, value);
    }

    public static synchronized void reportRiskInfo(String info) {
        sRiskInfo.add(info);
    }

    public static synchronized void setNotifyObject(GpToken.IGameProtectNotify notify) {
        sNotify = notify;
    }

    /** Does nothing before init and setNotifyObject, as the service has nothing to report to. */
    public static synchronized void startAntiCheat() {
        if (sConfig == null || sNotify == null) {
            return;
        }
        String androidId = Settings.Secure.getString(sConfig.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sNotify.onTokenComplete(sha256(sConfig.appId + "|" + sConfig.region + "|" + sUser + "|" + sRiskInfo));
        sNotify.onFingerPrintComplete(sha256(sDeviceInfo + "|" + androidId + "|" + Build.FINGERPRINT));
    }

    public static void isEmulator(IEmulatorCallback callback) {
        String hardware = Build.HARDWARE;
        callback.OnSuccess(hardware.contains("goldfish") || hardware.contains("ranchu"), hardware);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

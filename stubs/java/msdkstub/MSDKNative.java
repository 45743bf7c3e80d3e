// Stand-in for the logic of the MSDK's native library libMSDK (stubs/native/MSDK.c forwards each
// JNI method here): the install id kept across runs, a session id per process, the DID, user
// info, client version, device ids, pause state, heartbeat count and attribution events that the
// Java side hands it, and the keyed request signature (HMAC-SHA256, lowercase hex) that the
// server stand-in checks the same way. Later issues add a static method here and a forwarding
// JNI function in MSDK.c for each native method they bring in.
package msdkstub;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynorix.msdk.core.util.BaseUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class MSDKNative {
    private static final String STORE = "msdk_native";
    private static final String SESSION_UUID = UUID.randomUUID().toString();
    private static boolean inited;
    private static boolean paused;
    private static int heartbeats;
    private static String clientVersion = "";
    private static String googleAdId = "";
    private static String googleAsId = "";
    private static boolean didRequestDone;
    private static final Map<String, String> userInfo = new LinkedHashMap<>();
    private static final List<String[]> attributionEvents = new ArrayList<>();

    private static SharedPreferences store() {
        return BaseUtil.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static synchronized void nativeInit() {
        if (store().getString("install_uuid", "").isEmpty()) {
            store().edit().putString("install_uuid", UUID.randomUUID().toString()).commit();
        }
        inited = true;
    }

    public static synchronized String nativeGetInstallUUid() {
        return store().getString("install_uuid", "");
    }

    public static String nativeGetSessionUUid() {
        return SESSION_UUID;
    }

    public static String nativeGetDid() {
        return store().getString("did", "");
    }

    public static void nativeOnGetDidCallback(String did) {
        store().edit().putString("did", did).commit();
    }

    public static void nativeOnUploadDidCallback(String did) {
        nativeOnGetDidCallback(did);
    }

    public static void nativeOnGetDid() {
        didRequestDone = true;
    }

    public static String nativeBlockId() {
        return "";
    }

    public static synchronized void nativeSetUserDefault2(String accountId, String roleId, String zoneId, String level,
                                                          String userCreateTime, String currentDiamond, String gameLanguage,
                                                          String userCreateCountry) {
        String[] keys = {"accountId", "roleId", "zoneId", "level", "userCreateTime", "currentDiamond", "gameLanguage", "userCreateCountry"};
        String[] values = {accountId, roleId, zoneId, level, userCreateTime, currentDiamond, gameLanguage, userCreateCountry};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null && !values[i].isEmpty()) {
                userInfo.put(keys[i], values[i]);
            }
        }
    }

    public static void nativeSetUserDefault(String accountId, String roleId, String zoneId, String level,
                                            String userCreateTime, String currentDiamond, String gameLanguage) {
        nativeSetUserDefault2(accountId, roleId, zoneId, level, userCreateTime, currentDiamond, gameLanguage, "");
    }

    public static void nativeUpdateClientVersion(String version) {
        clientVersion = version;
    }

    public static void nativeTracKEvent(String name, String data) {
        nativeTrackAttributionEvent(name, data);
    }

    public static synchronized void nativeTrackAttributionEvent(String name, String data) {
        attributionEvents.add(new String[]{name, data});
    }

    /**
     * What the native side knows of this install and session: ids, user, client version, state
     * and the last attribution event.
     */
    public static synchronized String nativeGetCallbackInfo() {
        if (!inited) {
            return "";
        }
        JSONObject info = new JSONObject();
        try {
            info.put("install_uuid", nativeGetInstallUUid());
            info.put("session_uuid", SESSION_UUID);
            info.put("did", nativeGetDid());
            info.put("gps_adid", googleAdId);
            info.put("gps_asid", googleAsId);
            info.put("did_requested", didRequestDone);
            info.put("user", new JSONObject(userInfo));
            info.put("client_version", clientVersion);
            info.put("paused", paused);
            info.put("heartbeats", heartbeats);
            if (!attributionEvents.isEmpty()) {
                info.put("last_event", attributionEvents.get(attributionEvents.size() - 1)[0]);
            }
        } catch (Exception e) {
            return "";
        }
        return info.toString();
    }

    public static void nativeOnApplicationPause(boolean isPause) {
        paused = isPause;
    }

    public static synchronized void nativeOnHeartbeat() {
        heartbeats++;
    }

    public static synchronized int getHeartbeats() {
        return heartbeats;
    }

    public static void nativeOnGoogleAdIdRead(String id) {
        googleAdId = id == null ? "" : id;
    }

    public static void nativeOnGoogleAsIdRead(String id) {
        googleAsId = id == null ? "" : id;
    }

    public static String nativeSignature(String key, String text) {
        return sign(key, text);
    }

    /**
     * HMAC-SHA256 of text under key, lowercase hex; the server stand-in signs the same way.
     */
    public static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

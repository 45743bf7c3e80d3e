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
import com.cynorix.msdk.iap.InAppPurchaseManager;
import com.cynorix.msdk.iap.InAppPurchaseNetwork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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

    // Payment: nativeBuy asks the server for an order, then starts the store purchase with the
    // payload {"p": pay id, "z": zone, "r": role}; a purchase event 300 uploads the receipt; a
    // verified receipt consumes the product; its consume event (400) ends the purchase with success
    // and the store order id. Every failure on the way ends it with its code.
    private static String buyingProduct = "";
    private static String buyingSubProduct = "";
    private static final Map<String, String[]> productsByPayId = new HashMap<>();
    private static final Map<String, String> ordersByToken = new HashMap<>();
    private static final Map<String, String> tokensByUploadedOrder = new HashMap<>();
    private static final List<String> iapEvents = new ArrayList<>();

    public static void nativeBuy(String productId, String subProductId) {
        synchronized (MSDKNative.class) {
            buyingProduct = productId;
            buyingSubProduct = subProductId == null ? "" : subProductId;
        }
        InAppPurchaseNetwork.requestBuy(productId);
    }

    public static void nativeOnRequestBuyCallback(String payId) {
        String product;
        JSONObject payload = new JSONObject();
        synchronized (MSDKNative.class) {
            product = buyingProduct;
            productsByPayId.put(payId, new String[]{buyingProduct, buyingSubProduct});
            try {
                payload.put("p", payId);
                payload.put("z", userInfo.getOrDefault("zoneId", ""));
                payload.put("r", userInfo.getOrDefault("roleId", ""));
            } catch (Exception ignored) {
            }
        }
        InAppPurchaseManager.IAB_purchaseProduct(product, payload.toString());
    }

    public static void nativeOnRequestBuyFailedCallback(String result) {
        InAppPurchaseManager.Iab_purchaseCallback(InAppPurchaseManager.Purchase_Code_PurchaseRequestBuyFailed, errorMsg(result));
    }

    public static void nativeInAppPurchaseEvent(int msgTag, int subTag, String msgVal) {
        synchronized (MSDKNative.class) {
            iapEvents.add(msgTag + "/" + subTag);
        }
        try {
            if (msgTag == 300 && subTag == 0) {
                uploadReceipt(new JSONObject(msgVal));
            } else if (msgTag == 300 || msgTag == -300 || msgTag == -400) {
                int code = subTag > 0 ? subTag : msgTag == -400 ? InAppPurchaseManager.Purchase_code_ConsumeFailed
                        : InAppPurchaseManager.Purchase_Code_PurchaseGPError;
                InAppPurchaseManager.Iab_purchaseCallback(code, errorMsg(msgVal));
            } else if (msgTag == 400) {
                String orderId;
                synchronized (MSDKNative.class) {
                    orderId = ordersByToken.remove(msgVal);
                }
                if (orderId != null) {
                    InAppPurchaseManager.Iab_purchaseCallback(300, orderId);
                }
            }
        } catch (Exception e) {
            InAppPurchaseManager.Iab_purchaseCallback(InAppPurchaseManager.Purchase_Code_UndefinedError, String.valueOf(e));
        }
    }

    private static void uploadReceipt(JSONObject purchase) throws Exception {
        String originalJson = purchase.getString("originalJson");
        String payId = new JSONObject(purchase.optString("developerPayload")).optString("p");
        String[] product;
        synchronized (MSDKNative.class) {
            product = productsByPayId.getOrDefault(payId, new String[]{purchase.getString("sku"), ""});
            productsByPayId.put(payId, new String[]{purchase.getString("sku"), product[1]});
            tokensByUploadedOrder.put(purchase.getString("orderId"), new JSONObject(originalJson).getString("purchaseToken"));
        }
        InAppPurchaseNetwork.uploadReceipt(purchase.getString("sku"), product[1], payId, purchase.getString("orderId"),
                purchase.optString("localPrice"), purchase.optString("localCurrency"), originalJson,
                purchase.optString("signature"), purchase.optString("timeStamp"));
    }

    /**
     * The server took the receipt (its "sku" is the pay id): the purchase token's order counts as
     * bought, and the product is consumed.
     */
    public static void nativeOnUploadReceiptCallback(String result) {
        String[] product;
        try {
            synchronized (MSDKNative.class) {
                JSONObject accepted = new JSONObject(result);
                String token = tokensByUploadedOrder.remove(accepted.optString("orderId"));
                if (token != null) {
                    ordersByToken.put(token, accepted.optString("orderId"));
                }
                product = productsByPayId.get(accepted.getString("sku"));
            }
        } catch (Exception e) {
            product = null;
        }
        if (product == null) {
            InAppPurchaseManager.Iab_purchaseCallback(InAppPurchaseManager.Purchase_Code_UndefinedError, result);
        } else {
            InAppPurchaseManager.IAB_consumeProduct(product[0]);
        }
    }

    public static void nativeOnUploadReceiptFailedCallback(String result) {
        InAppPurchaseManager.Iab_purchaseCallback(InAppPurchaseManager.Purchase_Code_PurchaseUploadFailed, errorMsg(result));
    }

    private static String errorMsg(String result) {
        try {
            return new JSONObject(result).getString("errorMsg");
        } catch (Exception e) {
            return result;
        }
    }

    /** The payment events the Java side handed over, as "tag/subTag". */
    public static synchronized List<String> iapEvents() {
        return new ArrayList<>(iapEvents);
    }
}

/*
 * Sends two purchase requests to a payment backend and reports each outcome to native code through
 * JNI callbacks. init must run first to load the domain from app config; before that, requests go
 * out with an empty domain. requestBuy posts the product and current user identity to create an
 * order and hands the returned pay_id to native code. uploadReceipt posts the store receipt, first
 * recovering zone, role, account and client version from the receipt payload and a
 * SharedPreferences entry, falling back to the current user for any that stay empty. Transport
 * failures, unparsable bodies and missing fields are all routed to the matching native failure
 * callback as JSON with Code and errorMsg.
 */
package com.cynorix.msdk.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKUserInfoManager;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.cynorix.msdk.tools.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseNetwork {
    /**
     * Event name sent to trackAttributionEvent with the error message, only from onFailed
     * (transport failures), never when a successful response fails to parse.
     */
    public static final String MSDK_CURL_ERROR = "msdk_curl_error";
    private static final String TAG = "InAppPurchaseNetwork";


    /**
     * Shared by both requests and set only by init.
     */
    private static String IAP_API_DOMAIN = "";
    private static String IAP_API_REQUEST_BUY = "/payment/v1/request-buy";
    private static String IAP_API_UPDATE_RECEIPT = "/payment/v1/upload-receipt";



    /**
     * 该方法用于构造 extendJson
     *
     * @return extendJson 字符串
     */
    public static String generateExtendJson() {
        // Stays empty if building the JSON throws, so the receipt upload then sends an empty
        // "extends" field.
        String result = "";
        JSONObject response = new JSONObject();
        try {
            response.put("firebase_app_instance_id", ShareDeviceUtils.getInstance().GetFirebaseAppId());
            result = response.toString();
            Log.i(TAG, "generateExtendJson: " + result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void init() {
        // If the config lookup returns null, String.valueOf yields the text "null" rather than
        // leaving the domain empty.
        IAP_API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
    }


    /**
     * Receives only the pay_id string from a successful order response.
     */
    private static native void nativeOnRequestBuyCallback(String result);


    /**
     * Receives a JSON object with Code and errorMsg, from both failure paths of requestBuy.
     */
    private static native void nativeOnRequestBuyFailedCallback(String result);

    /**
     * 请求下单
     *
     * @param skuId 购买的商品 ID
     */
    public static void requestBuy(String skuId) {
        // Body for order creation; sub_product_id is always empty here, and timestamp is the send
        // time in milliseconds as a string.
        Map<String, Object> data = new HashMap<>();
        data.put("pay_channel", "GP");
        data.put("product_id", skuId);
        data.put("sub_product_id", "");
        data.put("zone_id", MSDKUserInfoManager.getInstance().getZoneId());
        data.put("role_id", MSDKUserInfoManager.getInstance().getRoleId());
        data.put("account_id", MSDKUserInfoManager.getInstance().getAccountId());
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("store_name", AppConfigManager.getAppConfig("store"));
        data.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
        data.put("client_version", MSDKUserInfoManager.getInstance().getClientVersion());



        // Holds header names only, no values; uploadReceipt builds the identical list, so a change
        // here must be repeated there to keep the two requests consistent.
        List<String> headers = new ArrayList<>();
        headers.add("android_id");
        headers.add("app_id");
        headers.add("brand");
        headers.add("build_serial");
        headers.add("carrier");
        headers.add("drm_id");
        headers.add("gps_adid");
        headers.add("gps_asid");
        headers.add("idfa");
        headers.add("idfv");
        headers.add("imei");
        headers.add("is_emulator");
        headers.add("mac");
        headers.add("manufacturer");
        headers.add("model");
        headers.add("network_type");
        headers.add("oaid");
        headers.add("os");
        headers.add("os_version");
        headers.add("region_id");
        headers.add("store_id");
        headers.add("id_token");
        headers.add("id_token_sign");

        XLogger.d("iap_request_buy","start request");


        // The outcome never returns to the caller; it reaches native code only through the two
        // callbacks below.
        NetworkManager.getInstance().requestPost(data, IAP_API_DOMAIN, IAP_API_REQUEST_BUY, headers, true, new Callback() {
            @Override
            public void onFailed(int errorCode, String errorMsg, String curlCommand, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + errorCode+errorMsg);
                JSONObject response = new JSONObject();
                try {
                    // Code carries the transport error code as given by the network layer.
                    response.put("Code", errorCode);
                    response.put("errorMsg", errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                nativeOnRequestBuyFailedCallback(response.toString());
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, errorMsg);
                XLogger.d("iap_request_buy", "request failed, error code:" + errorCode + " error msg: " + errorMsg, traceId);
            }

            @Override
            public void onSuccess(int statusCode, String errorMsg, String responseBody, String headers, int statusLine, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + responseBody);
                try {
                    // A body that is not JSON or has no pay_id throws into the catch, which
                    // reports Code -1 with the exception message instead of success.
                    JSONObject rootObject = new JSONObject(responseBody);
                    String payId = rootObject.getString("pay_id");
                    nativeOnRequestBuyCallback(payId);
                    XLogger.d("iap_request_buy", "request success");
                } catch (Throwable t) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("Code", -1);
                        response.put("errorMsg", t.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    nativeOnRequestBuyFailedCallback(response.toString());
                    XLogger.d("iap_buy", "request failed, msg: " + t.getMessage(), traceId);
                }
            }
        });


    }

    private static native void nativeOnUploadReceiptCallback(String productDetails);

    private static native void nativeOnUploadReceiptFailedCallback(String errorMsg);


    /**
     * @param productId       购买的商品 ID
     * @param subProductId    商品关联的订阅 ID
     * @param payId           请求下单时返回的 pay id
     * @param thirdPayId      第三方（GP/AS）订单 ID
     * @param localPrice      请求下单返回的价格数字
     * @param localCurrency   请求下单返回的 ISO 4217 币种
     * @param receiptData     GP的原始购买数据
     * @param receiptSignature GP的原始订单数据签名
     * @param timeStamp       发起支付的时间戳
     */
    public static void uploadReceipt(String productId,
                                     String subProductId,
                                     String payId,
                                     String thirdPayId,
                                     String localPrice,
                                     String localCurrency,
                                     String receiptData, String receiptSignature, String timeStamp) {
        String accountId = "";
        String roleId = "";
        String zoneId = "";
        String clientVersion = "";
        // Requires a current activity: this call sits outside the try, so a null activity throws
        // out of uploadReceipt before any request is sent. The preference file is the one
        // TapBillingManager opens.
        SharedPreferences preferences =  ActivityUtil.getInstance().getCurrentActivity().getSharedPreferences("MSDK_PURCHASE_ORDER", Context.MODE_PRIVATE);
        try {
            // Recovers the identity stored with the purchase, so the upload carries the buyer
            // rather than whoever is logged in now.
            if (!TextUtils.isEmpty(receiptData)) { //根据google 内安的playload 找到配置的用户信息
                JSONObject receiptJson = new JSONObject(receiptData);
                String keyObfuscatedStr = "";
                if (receiptData.contains("obfuscatedAccountId")) {
                    keyObfuscatedStr += receiptJson.getString("obfuscatedAccountId");
                }
                if (receiptData.contains("obfuscatedProfileId")) {
                    keyObfuscatedStr += receiptJson.getString("obfuscatedProfileId");
                }
                // If the concatenation is not valid JSON or lacks z or r, the throw skips
                // everything after it, leaving all four values empty so every fallback applies.
                JSONObject obfuscatedAccountId = new JSONObject(keyObfuscatedStr);
                zoneId = obfuscatedAccountId.getString("z");
                roleId = obfuscatedAccountId.getString("r");
                if(preferences != null) {
                    // The same concatenated text is the preferences key; its value must be JSON
                    // with accountId and clientVersion. A missing entry returns "", which fails to
                    // parse, so account and client version fall back while zone and role keep the
                    // receipt values.
                    String keyStr = keyObfuscatedStr;
                    String jsonStr = preferences.getString(keyStr, "");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    accountId = jsonObject.getString("accountId");
                    clientVersion = jsonObject.getString("clientVersion");
                    // Removed only after both fields were read; commit writes synchronously, so a
                    // second upload of the same receipt falls back to the current account and
                    // client version.
                    preferences.edit().remove(keyStr).commit();
                }
            }
        } catch (Throwable ignored) {

        }

        Map<String, Object> data = new HashMap<>();
        data.put("pay_channel", "GP");
        data.put("product_id", productId);
        data.put("sub_product_id", subProductId);
        // Each identity field uses the recovered value when non-empty, otherwise the current
        // user's.
        data.put("zone_id", TextUtils.isEmpty(zoneId)?MSDKUserInfoManager.getInstance().getZoneId():zoneId);
        data.put("role_id",TextUtils.isEmpty(roleId)? MSDKUserInfoManager.getInstance().getRoleId():roleId);
        data.put("account_id", TextUtils.isEmpty(accountId)?MSDKUserInfoManager.getInstance().getAccountId():accountId);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        data.put("store_name", AppConfigManager.getAppConfig("store"));
        data.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
        data.put("client_version", TextUtils.isEmpty(clientVersion)?MSDKUserInfoManager.getInstance().getClientVersion():clientVersion);
        // Null or empty arguments become "", so every key is always present in the body.
        data.put("pay_id", TextUtils.isEmpty(payId) ? "" : payId);
        data.put("local_price", TextUtils.isEmpty(localPrice) ? "" : localPrice);
        data.put("local_currency", TextUtils.isEmpty(localCurrency) ? "" : localCurrency);
        data.put("receipt_data", TextUtils.isEmpty(receiptData) ? "" : receiptData);
        data.put("receipt_signature", TextUtils.isEmpty(receiptSignature) ? "" : receiptSignature);
        data.put("extends", generateExtendJson());
        data.put("third_pay_id", TextUtils.isEmpty(thirdPayId) ? "" : thirdPayId);
        BaseUtil.MSDKLogD(TAG, "uploadReceipt: " + receiptData);

        List<String> headers = new ArrayList<>();
        headers.add("android_id");
        headers.add("app_id");
        headers.add("brand");
        headers.add("build_serial");
        headers.add("carrier");
        headers.add("drm_id");
        headers.add("gps_adid");
        headers.add("gps_asid");
        headers.add("idfa");
        headers.add("idfv");
        headers.add("imei");
        headers.add("is_emulator");
        headers.add("mac");
        headers.add("manufacturer");
        headers.add("model");
        headers.add("network_type");
        headers.add("oaid");
        headers.add("os");
        headers.add("os_version");
        headers.add("region_id");
        headers.add("store_id");
        headers.add("id_token");
        headers.add("id_token_sign");
        XLogger.d("iap_update_receipt","start receipt");


        NetworkManager.getInstance().requestPost(data, IAP_API_DOMAIN, IAP_API_UPDATE_RECEIPT, headers, true, new Callback() {
            @Override
            public void onSuccess(int statusCode, String errorMsg, String responseBody, String headers, int statusLine, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onSuccess: " + responseBody);
                try {
                    JSONObject rootObject = new JSONObject(responseBody);
                    // The response's pay_id is passed to native code under the key "sku"; the
                    // other fields echo this method's arguments, captured by the callback.
                    String sku = rootObject.getString("pay_id");
                    JSONObject response = new JSONObject();
                    response.put("signature", receiptSignature);
                    response.put("sku", sku);
                    response.put("timeStamp", timeStamp);
                    response.put("orderId",thirdPayId);
                    response.put("localPrice",localPrice);
                    response.put("localCurrency",localCurrency);
                    nativeOnUploadReceiptCallback(response.toString());
                    XLogger.d("iap_update_receipt", "request success");

                } catch (Throwable t) {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("Code", -1);
                        response.put("errorMsg", t.getMessage());
                        // timeStamp is the only argument echoed in both failure payloads, letting
                        // native code tie the failure to the payment that started it.
                        response.put("timeStamp", timeStamp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    nativeOnUploadReceiptFailedCallback(response.toString());
                    XLogger.d("iap_update_receipt","request failed, error msg: " + t.getMessage(), traceId);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, String curlCommand, String traceId) {
                BaseUtil.MSDKLogD(TAG, "onFailed: " + errorMsg);
                JSONObject response = new JSONObject();
                try {
                    response.put("Code", errorCode);
                    response.put("errorMsg", errorMsg);
                    response.put("timeStamp", timeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nativeOnUploadReceiptFailedCallback(response.toString());
                // Attribution tracking happens only here, not for parse failures in onSuccess.
                MSDKManager.getInstance().trackAttributionEvent(MSDK_CURL_ERROR, errorMsg);
                XLogger.d("iap_update_receipt", "request failed, error code: " + errorCode + "error msg: " + errorMsg, traceId);
            }
        });
    }




}

/*
 * Builds the encrypted HTTP request bodies, headers and query URLs used by the SDK network layer.
 * The main request path merges the caller's parameters with a map of device, app and account
 * fields from generateCommonParams, optionally signs the sorted String fields through
 * nativeSignature, serialises the merged map with MapToJson, encrypts it with EncryptUtils and
 * wraps the bytes in an octet-stream RequestBody. Every method is static and no state is kept
 * between calls. Failures inside body building are caught and logged, and the caller receives null
 * instead of an exception.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG="HttpUtils";

    /**
     * Copies each entry into a JSONObject and returns its string, or "" for a null or empty map or
     * when building fails as a whole.
     */
    private static String MapToJson(Map<String, Object> map) {
        String result = "";
        try {
            if (map != null && !map.isEmpty()) {
                JSONObject jsonObj = new JSONObject();
                for (Iterator<String> it = map.keySet().iterator(); it
                        .hasNext();) {
                    // Each key has its own try, so one value that JSONObject rejects is logged and
                    // skipped while the other keys are still written.
                    try {
                        String key = String.valueOf(it.next());
                        Object value = map.get(key);
                        // Null values are written as empty strings rather than being left out, so
                        // every key of the map still appears in the JSON.
                        if (null == value) {
                            value = "";
                        }
                        jsonObj.put(key, value);
                    } catch (Throwable t) {
                        BaseUtil.MSDKLogE("JsonUtil", "MapToJson, JSONString "
                                + " Throwable: " + t.toString());
                    }
                }

                result = jsonObj.toString();
            }
        } catch (Throwable t) {
            BaseUtil.MSDKLogE("JsonUtil",
                    "MapToJson, Throwable: " + t.toString());
        }

        if (null == result) {
            return "";
        }

        return result;
    }


    /**
     * Implemented in native code; it receives signatureKey and the sorted "key=value&..." string
     * built in generateRequestBody, and its result is stored under "signature".
     */
    private native  static String nativeSignature(String secretKey, String signature);

    /**
     * Uses addHeader, so a name the builder already has gains a second value rather than replacing
     * the first; null values are skipped, and the same builder is returned so calls can be
     * chained.
     */
    public  static okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder requestBuilder, Map<String, String> params) {
        if(params!=null&&!params.isEmpty()){
            for(String key:params.keySet()){
                String value = params.get(key);
                if(value!=null){
                    requestBuilder.addHeader(key,value);
                }
            }
        }
        return requestBuilder;
    }

    /**
     * Gathers device, app, account and network identifiers into a new map on every call, so the
     * values reflect the current state of ShareDeviceUtils, AppConfigManager and NetworkManager at
     * request time.
     */
    private static  Map<String, Object> generateCommonParams() {
        Map<String, Object> commonParams = new HashMap<>();
        try {
            // androidId
            commonParams.put("android_id",
                    ShareDeviceUtils.getInstance().GetAndroidIDCacheMayEmpty());
            // appId
            commonParams.put("app_id", AppConfigManager.getAppConfig("app_id"));
            // appName
            commonParams.put("app_name",
                    AppConfigManager.getAppConfig("app_name"));
            // appVersion
            commonParams.put("app_version",
                    ShareDeviceUtils.getInstance().GetAppVersion());
            // brand
            commonParams.put("brand", ShareDeviceUtils.getInstance().GetBrand());
            // build_serial
            commonParams.put("build_serial",
                    ShareDeviceUtils.getInstance().GetSerial());
            // carrier
            commonParams.put("carrier",
                    ShareDeviceUtils.getInstance().GetCarrier());
            //did
            commonParams.put("did", NetworkManager.getInstance().getDid());

            // current account id
            try{
                // The account fields have their own try, so a failure here only logs a debug line
                // and the device fields after it are still collected.
                commonParams.put("account_id",
                        ShareDeviceUtils.getInstance().getCurrentAccountID());
                commonParams.put("id_token",
                        ShareDeviceUtils.getInstance().getCurrentAccountToken());
                // ATS Sign
                if(ShareDeviceUtils.getInstance().getATSObject() != null ) {
                    commonParams.put("id_token_sign",
                            ShareDeviceUtils.getInstance().getATSObject().getAccountTokenSign());
                }
            }catch(Exception e){
               //ignore ex
                BaseUtil.MSDKLogD(  TAG,"ATS is empty!");
            }

            // drmId
            commonParams.put("drm_id",
                    ShareDeviceUtils.getInstance().GetDrmId());

            // ProxyStatus
            commonParams.put("proxy_type",
                    ShareDeviceUtils.getInstance().GetProxyStatus());

            // gps_adid
            commonParams.put("gps_adid",
                    ShareDeviceUtils.getInstance().GetGoogleAdidCache());
            // gps_asid
            commonParams.put("gps_asid",
                    ShareDeviceUtils.getInstance().GetGoogleAsidCache());
            //idfa
            commonParams.put("idfa","");
            //idfv
            commonParams.put("idfv","");
            // imei
            commonParams.put("imei", ShareDeviceUtils.getInstance().GetIMEI());
            // is_emulator
            commonParams.put("is_emulator",
                    ShareDeviceUtils.getInstance().GetEmulatorType());
            // mac
            commonParams.put("mac", ShareDeviceUtils.getInstance().GetMac());
            // manufacturer
            commonParams.put("manufacturer",
                    ShareDeviceUtils.getInstance().GetManufacture());
            // model
            commonParams.put("model",
                    ShareDeviceUtils.getInstance().GetDeviceModel());
            // network_type
            commonParams.put("network_type",
                    ShareDeviceUtils.getInstance().GetNetworkType());
            // oaid
            commonParams.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
            // os
            commonParams.put("os", ShareDeviceUtils.getInstance().GetOs());
            // os_version
            commonParams.put("os_version",
                    ShareDeviceUtils.getInstance().GetOsVersion());
            // package_name
            commonParams.put("package_name",
                    AppConfigManager.getAppConfig("package_name"));
            // region_id
            commonParams.put("region_id",
                    AppConfigManager.getAppConfig("region_id"));
            // sdk_version
            commonParams.put("sdk_version",
                    "1.3.0.4");
            // store_id
            commonParams.put("store_id",
                    AppConfigManager.getAppConfig("store_id"));
        } catch (Throwable e) {
            // On any failure the map is returned with only the keys put before the failing call.
            e.printStackTrace();
        }
        return commonParams;
    }

    /**
     * Encrypts a ready-made JSON string for upload; an empty or null string, or a failure during
     * encryption, gives null.
     */
    public static RequestBody generateRequestBody(String jsonStr,String secretKey){
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                // Encryption runs once here, so each call to writeTo sends the same ciphertext.
                final byte[] out = EncryptUtils.encrypt(jsonStr, secretKey);
                BaseUtil.MSDKLogD(TAG,"generateRequestBody: " + jsonStr);

                return new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType
                                .parse("application/octet-stream");
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {
                        try {
                            bufferedSink.write(out);
                            bufferedSink.flush();
                            // The sink is closed right after the bytes are flushed, and a write
                            // failure is printed and then rethrown to the HTTP client.
                            bufferedSink.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                };
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With an empty or null paramsMap nothing is built and null is returned, even though common
     * parameters exist. Example with needSign true, no unsigned keys and two String fields b="2"
     * and a="1": the signed string is "a=1&b=2".
     */
    public static RequestBody generateRequestBody(Map<String,Object> paramsMap, List<String> unSignParams
            , boolean needSign, boolean encodeParam
                      , String secretKey
                      , String signatureKey) {
        RequestBody requestBody=null;

        try {
            Map<String, Object> commonParams=generateCommonParams();
            Map<String, Object> temp=new HashMap<>();

            if(paramsMap != null && !paramsMap.isEmpty()) {
                if (commonParams != null && !commonParams.isEmpty()) {
                    // putAll writes into the caller's map, so the caller sees the common fields
                    // afterwards, and a common key replaces any caller value of the same name.
                    paramsMap.putAll(commonParams);
                }
                for (String key : paramsMap.keySet()) {
                    Object value = paramsMap.get(key);
                    // Only String values are copied into temp, URL-encoded when encodeParam is true
                    // and as they are otherwise.
                    if (value instanceof String) {
                        temp.put(key, encodeParam ? URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8") : value);
                    }
                }
                final byte[] out;
                String jsonStr;
                // A signature is added only when needSign is true.
                if (needSign) {
                    StringBuilder builder = new StringBuilder();
                    // The TreeMap orders keys alphabetically, so the signed string does not depend
                    // on the iteration order of the HashMaps.
                    Map<String, String> map = new TreeMap<>();
                    for (String key : temp.keySet()) {
                        // listed fields are left out of the signature
                        if (unSignParams != null && unSignParams.size() > 0 && unSignParams.contains(key)) {
                            continue;
                        }
                        map.put(key, String.valueOf(temp.get(key)));
                    }
                    for (String key : map.keySet()) {
                        builder.append(key);
                        builder.append("=");
                        builder.append(map.get(key));
                        builder.append("&");
                    }
                    // Drops the final "&". If every key was skipped the builder is empty,
                    // deleteCharAt(-1) throws, and the outer catch makes the method return null.
                    builder.deleteCharAt(builder.length() - 1);
                    String signatureStr = nativeSignature(signatureKey, builder.toString());
                    // The signature is put after the string is built, so it is not part of its own
                    // input.
                    paramsMap.put("signature", signatureStr);

                    // The JSON is made from paramsMap, whose values are never URL-encoded, while
                    // the signature was computed over temp, whose values are encoded when
                    // encodeParam is true.
                    jsonStr = MapToJson(paramsMap);
                    out = EncryptUtils.encrypt(jsonStr, secretKey);
                } else {
                    jsonStr = MapToJson(paramsMap);
                    out = EncryptUtils.encrypt(jsonStr, secretKey);
                }
                BaseUtil.MSDKLogD(TAG,"generateRequestBody: " + jsonStr);
                requestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType
                                .parse("application/octet-stream");
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {
                        try {
                            bufferedSink.write(out);
                            bufferedSink.flush();
                            bufferedSink.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                };
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return requestBody;
    }

    public static String generateRequestUrl(Map<String, Object> paramsMap,String apiDomain,String apiPath) {
        StringBuilder urlBuilder = new StringBuilder();
        if (TextUtils.isEmpty(apiDomain)) {
            return "";
        }
        if (paramsMap != null) {
            urlBuilder.append(apiDomain).append(apiPath).append("?");
            Set<Map.Entry<String, Object>> entrySet = paramsMap.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // Entry order follows the passed map's iteration order, so a HashMap gives no
                // fixed order.
                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        return urlBuilder.toString();
    }

}

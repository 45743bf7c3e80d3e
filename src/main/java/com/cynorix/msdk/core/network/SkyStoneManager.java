/*
 * Sends an app id, device id, Android ID and an advertising or app-set id to a configured
 * "/compliance/encrypt" endpoint and stores the encrypted strings the server returns. A caller
 * gets the singleton and calls skyStonePost or skyStonePostASID. Each builds a JSON body with
 * generateRequestBodyJson, posts it asynchronously on one shared OkHttp client, and reports the
 * outcome through the AWSLogCallback. On a successful reply, each returned item is routed by its
 * data_type to a setter. The setter saves the item in SPHelp under the raw identifier as key and
 * copies it into a ShareDeviceUtils cache field.
 */
package com.cynorix.msdk.core.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.SPHelp;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyStoneManager {
    private static final String TAG = "[MSDK]MSDK_" + SkyStoneManager.class.getSimpleName();

    /**
     * INSTANCE is created only when getInstance first touches SingleHolder, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingleHolder {
        private static SkyStoneManager INSTANCE = new SkyStoneManager();
    }
    /**
     * Rewritten at the start of every post from the current config, so it holds the endpoint of
     * the most recent call rather than a fixed value.
     */
    private String SKY_STONE_URL = "";
    private String ENCRYPT_PATH = "/compliance/encrypt";
    private OkHttpClient client;
    public static final String SKY_STONE  = "SKY_STONE";
    private SharedPreferences preferences;


    /**
     * BaseUtil's context must already be available, because the first getInstance call runs this
     * constructor and opens the SKY_STONE preferences through it.
     */
    private SkyStoneManager() {
        client = new OkHttpClient();
        preferences  = BaseUtil.getContext().getSharedPreferences(SKY_STONE, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
    }
    private Map<String, Object> generateCommonParams() {
        Map<String, Object> params = new HashMap<>();
        return params;
    }

    /**
     * Fills a fixed template by plain string replacement. The "datas" field is itself a JSON
     * string holding an escaped array of two entries: the adid argument tagged data_type 11 and
     * the Android ID tagged 6. The response handlers route results by these same numbers. For
     * example, an appId of "abc" reaches this method as "abc00", so the body starts
     * {"app_id":"abc00",...
     */
    private String generateRequestBodyJson(String appId, String did, String androidId, String adid) {
        String CONTENT = "{\"app_id\":\"_APPID_\",\"did\":\"_DID_\"," +
                "\"datas\":\"[{\\\"raw\\\":\\\"_AXID_\\\",\\\"data_type\\\":11}," +
                "{\\\"raw\\\":\\\"_ANDROID_ID_\\\",\\\"data_type\\\":6}]\"}";
        // String.replace throws on a null replacement, so a null id lands in the empty catch and
        // the method returns "" instead of a body.
        try {
            String requestBodyJson = CONTENT.replace("_APPID_",appId)
                    .replace("_DID_",did)
                    .replace("_AXID_",adid)
                    .replace("_ANDROID_ID_",androidId);
            BaseUtil.MSDKLogD(TAG,"generateRequestBody PARAMS: " + requestBodyJson);
            return requestBodyJson;
        }
        catch (Throwable e) {
        }
        return "";
    }

    /**
     * Produces only the fixed Content-Type header; the body argument does not change the result.
     */
    private Map<String, String> getHeaders(String requestBodyJsonString) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    public static SkyStoneManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The raw Google ad id is the preference key and the encrypted value is stored under it, so a
     * later lookup by that ad id finds its encrypted form; the cache field keeps only the latest
     * value.
     */
    private void setSkyStoneADID(String skystone_adid) {
        Log.d(TAG,"SAVE SKY STONE ADID_US=" + skystone_adid+",ADID:"+ShareDeviceUtils.getInstance().GetGoogleAdId());
        SPHelp.getInstance(BaseUtil.getContext()).setStringValue(ShareDeviceUtils.getInstance().GetGoogleAdId(),skystone_adid);
        ShareDeviceUtils.getInstance().ADIDSkyStoneCache = skystone_adid;
    }

    /**
     * Same scheme as the ad id setter, keyed by the raw app-set id.
     */
    private void setSkyStoneASID(String skystone_asid) {
        Log.d(TAG,"SAVE SKY STONE ASID_US=" + skystone_asid+",ASID:"+ShareDeviceUtils.getInstance().GetGoogleAsId());
        SPHelp.getInstance(BaseUtil.getContext()).setStringValue(ShareDeviceUtils.getInstance().GetGoogleAsId(),skystone_asid);
        ShareDeviceUtils.getInstance().ASIDSkyStoneCache = skystone_asid;
    }

    /**
     * Same scheme, keyed by the raw Android ID.
     */
    private void setSkyStoneAndroidID(String skystone_androidID) {
        Log.d(TAG,"SAVE SKY STONE AndroidID_US=" + skystone_androidID+",AndroidID:"+ShareDeviceUtils.getInstance().GetAndroidId());
        SPHelp.getInstance(BaseUtil.getContext()).setStringValue(ShareDeviceUtils.getInstance().GetAndroidId(),skystone_androidID);
        ShareDeviceUtils.getInstance().AndroidIDSkyStoneCache = skystone_androidID;
    }

    /**
     * Returns at once; the result arrives later on an OkHttp worker thread through callback. When
     * the US config is disabled, onFailed runs synchronously on the caller's thread and no XLogger
     * event is recorded. isRetry changes only the URL, and only if the config marks the backup as
     * valid; otherwise a retry goes to the primary endpoint again.
     */
    public void skyStonePost(String appId, String did, String androidId, String adid, AWSLogCallback callback, boolean isRetry) {
        try {
            String EVENTNAME = "us_encrypt";
            // Taken before the body and request are built, so the logged duration covers building,
            // network time and response parsing.
            long RequestTimeStart = System.currentTimeMillis();
            Log.i(TAG, "skyStonePost:appID=" + appId + " did=" + did + " androidID" + androidId + " adid=" + adid + " isRetry=" + isRetry);
            if (!AppConfigManager.isUsSkyStoneEnable()) {
                Log.e(TAG, "skyStonePost failed: us config error");
                callback.onFailed();
                return;
            }

            SKY_STONE_URL  = AppConfigManager.getUsSkyStoneConfig().getSkyStoneUrl() + ENCRYPT_PATH;
            //隧道失败,使用备用的隧道
            if (isRetry && AppConfigManager.getUsSkyStoneConfig().isBackupValid()) {
                SKY_STONE_URL = AppConfigManager.getUsSkyStoneConfig().getSkyStoneUrlBK() + ENCRYPT_PATH;
            }

            // Every app id gets the "00" suffix before entering the body, so "abc" is sent as
            // "abc00".
            String requestBodyJson = generateRequestBodyJson(appId + "00", did, androidId, adid);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBodyJson);
            BaseUtil.MSDKLogD(TAG, "requestBody: " + requestBodyJson);
            Request request = HttpUtils.appendHeaders(new Request.Builder(), getHeaders(requestBodyJson))
                    .post(requestBody)
                    .url(SKY_STONE_URL)
                    .build();
            // enqueue hands the call to OkHttp's dispatcher; errors after this point surface in
            // the Callback methods, not in the outer catch.
            client.newCall(request).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            BaseUtil.MSDKLogD(TAG, "onFailure: " + e.getMessage());
                            if (callback != null) {
                                callback.onFailed();
                                // Both events are recorded only when a callback is present, since
                                // they sit inside the null check.
                                XLogger.d(new CustomLog(EVENTNAME, "failed"));
                                XLogger.d(new CustomLog(EVENTNAME + "_error", e.getMessage()));
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                // The body is read before the status check, so error responses are
                                // logged in full; string() consumes the body, so it can be read
                                // only once.
                                String responseBody = response.body().string();
                                BaseUtil.MSDKLogD(TAG, "onResponse: " + responseBody);
                                int httpCode = response.code();
                                // Any status other than 200 fails the call even if the body would
                                // parse, for example a 204 or 500.
                                if (httpCode != HttpURLConnection.HTTP_OK) {
                                    callback.onFailed();
                                    XLogger.d(new CustomLog(EVENTNAME, "failed"));
                                    XLogger.d(new CustomLog(EVENTNAME + "_error", "httpCode=" + httpCode));
                                    return;
                                }
                                JSONObject json = new JSONObject(responseBody);
                                int responseCode = json.getInt("code");
                                // Zero is the only success code; any other value, such as 1, takes
                                // the else branch.
                                if (responseCode == 0) {
                                    try {
                                        // Items are handled in array order, and any data_type
                                        // other than 6 or 11 is skipped. A missing "enc" or
                                        // "data_type" throws into the empty catch, while items
                                        // saved before it stay saved.
                                        JSONArray data = json.getJSONObject("data").getJSONArray("datas");

                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject item = data.getJSONObject(i);
                                            String skystone = item.getString("enc");
                                            int dataType = item.getInt("data_type");
                                            if (dataType == 6) {
                                                setSkyStoneAndroidID(skystone);
                                            } else if (dataType == 11) {
                                                setSkyStoneADID(skystone);
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                    // Success is reported whenever code is 0, even if parsing
                                    // "datas" failed and nothing was saved.
                                    callback.onSuccess();
                                    long RequestTimeEnd = System.currentTimeMillis();
                                    long RequestTime = RequestTimeEnd - RequestTimeStart;
                                    // The event value has the form "success:<ms>", e.g.
                                    // "success:240" for a 240 ms round trip.
                                    String userCaseInfo = "success:" + RequestTime;
                                    XLogger.d(new CustomLog(EVENTNAME, userCaseInfo));
                                } else {
                                    callback.onFailed();
                                    XLogger.d(new CustomLog(EVENTNAME, "failed"));
                                    XLogger.d(new CustomLog(EVENTNAME + "_error", "responseCode=" + responseCode));
                                }
                            } catch (Throwable throwable) {
                                // Reached when the body is not JSON or lacks an integer "code",
                                // and the throwable text is logged as the error detail.
                                callback.onFailed();
                                XLogger.d(new CustomLog(EVENTNAME, "failed"));
                                XLogger.d(new CustomLog(EVENTNAME + "_error", "throwable=" + throwable));
                            }
                        }
                    }
            );
        }
        catch (Throwable throwable){
            // Reached when config lookup or request building throws before the call is queued;
            // EVENTNAME is declared again because the try block's local is out of scope here.
            String EVENTNAME = "us_encrypt";
            callback.onFailed();
            XLogger.d(new CustomLog(EVENTNAME, "failed"));
            XLogger.d(new CustomLog(EVENTNAME + "_error", "throwable=" + throwable));
        }
    }

    /**
     * Follows the same flow as skyStonePost, with three differences: there is no retry or backup
     * URL, no XLogger events or timing are recorded, and a data_type 11 result is saved as the
     * app-set id. The asid fills the slot tagged 11 in the request body.
     */
    public void skyStonePostASID(String appId, String did, String androidId, String asid, AWSLogCallback callback) {
        try {
            Log.i(TAG, "skyStonePostASID:appID=" + appId + " did=" + did + " androidID" + androidId + " asid=" + asid);
            if (!AppConfigManager.isUsSkyStoneEnable()) {
                Log.e(TAG, "skyStonePostASID failed: us config error");
                callback.onFailed();
                return;
            }

            SKY_STONE_URL  = AppConfigManager.getUsSkyStoneConfig().getSkyStoneUrl() + ENCRYPT_PATH;

            String requestBodyJson = generateRequestBodyJson(appId + "00", did, androidId, asid);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBodyJson);
            BaseUtil.MSDKLogD(TAG, "requestBody: " + requestBodyJson);
            Request request = HttpUtils.appendHeaders(new Request.Builder(), getHeaders(requestBodyJson))
                    .post(requestBody)
                    .url(SKY_STONE_URL)
                    .build();
            client.newCall(request).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            BaseUtil.MSDKLogD(TAG, "onFailure: " + e.getMessage());
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String responseBody = response.body().string();
                                BaseUtil.MSDKLogD(TAG, "onResponse: " + responseBody);
                                int httpCode = response.code();
                                if (httpCode != HttpURLConnection.HTTP_OK) {
                                    callback.onFailed();
                                    return;
                                }
                                JSONObject json = new JSONObject(responseBody);
                                int responseCode = json.getInt("code");
                                if (responseCode == 0) {
                                    try {
                                        JSONArray data = json.getJSONObject("data").getJSONArray("datas");

                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject item = data.getJSONObject(i);
                                            String skystone = item.getString("enc");
                                            int dataType = item.getInt("data_type");
                                            if (dataType == 6) {
                                                // Android ID results go to the same storage as in
                                                // skyStonePost, so whichever call finishes last
                                                // leaves its value in the cache.
                                                setSkyStoneAndroidID(skystone);
                                            } else if (dataType == 11) {
                                                setSkyStoneASID(skystone);
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                    // As in skyStonePost, success is reported on code 0 even if no
                                    // item could be saved.
                                    callback.onSuccess();
                                } else {
                                    callback.onFailed();
                                }
                            } catch (Throwable throwable) {
                                callback.onFailed();
                            }
                        }
                    }
            );
        }
        catch (Throwable throwable){
            callback.onFailed();
        }
    }
}

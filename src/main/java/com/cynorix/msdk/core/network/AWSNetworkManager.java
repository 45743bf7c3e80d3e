/*
 * Collects log entries and posts them as one signed JSON document to the configured log endpoint.
 * Entries marked as SDK exceptions are kept in a SharedPreferences string set, at most 20, while
 * other entries replace the in-memory list. retry, run by the heartbeat, loads the stored set and
 * posts it, clearing storage only on a success reply. Each body joins the app and device fields
 * from generateCommonParams with a logs array, and the signature header is computed over that
 * exact body string.
 */
package com.cynorix.msdk.core.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.AwsLogConfig;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSNetworkManager {
    public static final String AWS_LOG = "AWS_LOG";
    private static final String TAG = "AWSNetworkManager";
    private OkHttpClient client;
    /**
     * Entries for the next post; addEvent and retry both clear it first, so a post carries either
     * one live event or the whole stored set.
     */
    private ArrayList<JSONObject> logs;
    private AwsLogConfig logConfig;
    private SharedPreferences preferences;
    private Set<String> storeLogs;
    private static final int RETRY_COUNT = 5;
    /**
     * Counts down on every retry call; after five calls retry returns at once for the rest of the
     * process.
     */
    private int retryCount = RETRY_COUNT;

    /**
     * Values are fetched one by one, so if a getter throws, the map comes back holding only the
     * keys added before it.
     */
    private Map<String, Object> generateCommonParams() {
        Map<String, Object> rps = new HashMap<>();
        try {
            rps.put("env", AppConfigManager.getAppConfig("environment"));
            rps.put("app_id", AppConfigManager.getAppConfig("app_id"));
            rps.put("app_name", AppConfigManager.getAppConfig("app_name"));
            rps.put("app_version", ShareDeviceUtils.getInstance().GetAppVersion());
            rps.put("package_name", AppConfigManager.getAppConfig("package_name"));
            rps.put("store", AppConfigManager.getAppConfig("store"));
            rps.put("sdk_version", "1.3.0.4");

            rps.put("os", ShareDeviceUtils.getInstance().GetOs());
            rps.put("os_version", ShareDeviceUtils.getInstance().GetOsVersion());
            rps.put("system_language", ShareDeviceUtils.getInstance().GetSystemLanguage());

            rps.put("brand", ShareDeviceUtils.getInstance().GetBrand());
            rps.put("model", ShareDeviceUtils.getInstance().GetDeviceModel());
            rps.put("screen_height", ShareDeviceUtils.getInstance().GetScreenHeight());
            rps.put("screen_width", ShareDeviceUtils.getInstance().GetScreenWidth());

            rps.put("system_memory", ShareDeviceUtils.getInstance().GetSystemMemory());
            rps.put("system_disk", ShareDeviceUtils.getInstance().GetSystemDisk());
            rps.put("cpu_type", ShareDeviceUtils.getInstance().GetCpuType());
            rps.put("cpu_cores", ShareDeviceUtils.getInstance().GetCpuCores());

            rps.put("is_emulator", ShareDeviceUtils.getInstance().GetEmulatorType());
            rps.put("zone_offset", ShareDeviceUtils.getInstance().GetZoneOffset());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rps;
    }

    private String generateRequestBodyJson() {
        Map<String, Object> rps = generateCommonParams();
        JSONObject jsonObject = new JSONObject(rps);
        try {
            JSONArray array = new JSONArray();
            for (JSONObject log : logs) {
                array.put(log);
            }
            jsonObject.putOpt("logs", array);
            BaseUtil.MSDKLogD(TAG, "generateRequestBody: " + jsonObject.toString());
        } catch (Throwable ignored) {
        }
        return jsonObject.toString();
    }

    /**
     * The timestamp is in whole seconds and the same value goes into both the header text and the
     * signed input, so the header carries every input of the signature except the key.
     */
    private Map<String, String> getHeaders(String json) {
        Map<String, String> rps = new HashMap<>();
        long currentTimestamp = System.currentTimeMillis() / 1000;
        rps.put("X-Content-Secret", "timestamp=" + currentTimestamp + ";;sign="
                + sign(json, String.valueOf(currentTimestamp), logConfig.getSignKey()));
        return rps;
    }

    private static class SingleHolder {
        private static AWSNetworkManager INSTANCE = new AWSNetworkManager();
    }

    public static AWSNetworkManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private AWSNetworkManager() {
        client = new OkHttpClient();
        logs = new ArrayList<>();
        logConfig = AppConfigManager.getAwsLogConfig();
        preferences = BaseUtil.getContext().getSharedPreferences(AWS_LOG, Context.MODE_MULTI_PROCESS);
        storeLogs = new HashSet<>();
    }

    /**
     * Base64 of an HMAC-SHA256, keyed with the config sign key, over the timestamp, a newline and
     * the SHA-256 hash of the body; any change to the body after signing breaks the match, which
     * is why awsPost signs the exact string it sends.
     */
    private String sign(String json, String timestamp, String key) {
        return AWSEncryptUtil.base64Encode(
                AWSEncryptUtil.hmacSHA256(timestamp + "\n" + AWSEncryptUtil.hashSHA256(json), key));
    }

    /**
     * Exception entries are stored as raw strings only while both the stored set and the cached
     * copy hold fewer than 20, e.g. with 19 stored one more is kept and the next is dropped; the
     * stored set is copied before adding because a set returned by getStringSet must not be
     * modified. Other entries are parsed as JSON and replace the list, and invalid JSON leaves it
     * empty.
     */
    public void addEvent(String json, boolean isMsdkException) {
        try {
            if (isMsdkException) {
                if (preferences != null) {
                    Set<String> sets = preferences.getStringSet("aws_log", new HashSet<String>());
                    if (sets.size() < 20 && storeLogs.size() < 20) {
                        storeLogs = new HashSet<>(sets);
                        storeLogs.add(json);
                        preferences.edit().putStringSet("aws_log", storeLogs).apply();
                    }
                }
            } else {
                logs.clear();
                JSONObject jsonObject = new JSONObject(json);
                logs.add(jsonObject);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and signs the body on the calling thread, then sends it with OkHttp's enqueue, so the
     * callback runs on an OkHttp worker thread. Success needs HTTP 200 and a JSON reply whose code
     * field is 0; any other status, code or parse error reports failure.
     */
    public void awsPost(final AWSLogCallback callback) {
        try {
            if (logConfig == null || !logConfig.isEnableLog()) {
                return;
            }
            String json = generateRequestBodyJson();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            BaseUtil.MSDKLogD(TAG, "awsPost: " + json);
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            okhttp3.Request request =
                    HttpUtils.appendHeaders(requestBuilder, getHeaders(json)).post(body).url(
                            logConfig.getLogUrl()).build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override public void onFailure(Call call, IOException e) {
                    BaseUtil.MSDKLogD(TAG, "onFailure: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String result = response.body().string();
                        BaseUtil.MSDKLogD(TAG, "onResponse: " + result);
                        if (response.code() != HttpURLConnection.HTTP_OK) {
                            callback.onFailed();
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    } catch (Throwable e) {
                        callback.onFailed();
                    }

                }
            });
        } catch (Throwable ignored) {

        }
    }

    /**
     * Builds one log entry: log_id is set only when the message contains one of three markers,
     * tested in order so the first match wins, and a null or empty message gets none. The other
     * fields add device identifiers, network state and log_time in milliseconds.
     */
    public Map<String, Object> generateLogDetail(String message) {
        Map<String, Object> rps = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(message) && message.contains("getDid")) {
                rps.put("log_id", "aws_upload_did");
            } else if (!TextUtils.isEmpty(message) && message.contains("account-id")) {
                rps.put("log_id", "aws_upload_account_id");
            } else if (!TextUtils.isEmpty(message) && message.contains("get-did-and-aid")) {
                rps.put("log_id", "aws_upload_did_and_aid");
            }
            rps.put("log_level", "d");
            rps.put("log_time", System.currentTimeMillis());

            rps.put("did", NetworkManager.getInstance().getDid());
            rps.put("idfa", "");
            rps.put("idfv", "");

            rps.put("android_id", ShareDeviceUtils.getInstance().GetAndroidIDCacheMayEmpty());
            rps.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdidCache());
            rps.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsidCache());
            rps.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());

            rps.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
            rps.put("proxy_type", ShareDeviceUtils.getInstance().GetProxyStatus());
            rps.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());

            rps.put("oaid", ShareDeviceUtils.getInstance().GetOaid());

            rps.put("log_msg", message);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rps;
    }

    /**
     * Resolves the instance on every call, via getInstance or the no-arg constructor when that
     * returns null, then calls trackAttributionEvent(String, String) on it; failures are logged,
     * not thrown.
     */
    public void postToMSDKTrackAttributionEvent(String msdkKey, String msdkValue) {
        try {
            Class<?> clazz = Class.forName("com.cynorix.msdk.MSDKManager");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object msdkManager = null;
            if (getInstanceMethod != null) {
                msdkManager = getInstanceMethod.invoke(clazz);
            }
            if (msdkManager == null) {
                msdkManager = clazz.newInstance(); // reflection
            }
            try {
                Method trackAttributionEventMethod =
                        clazz.getMethod("trackAttributionEvent", String.class, String.class);
                if (trackAttributionEventMethod != null) {
                    trackAttributionEventMethod.invoke(msdkManager, msdkKey, msdkValue);
                }
            } catch (Throwable throwable) {
                BaseUtil.MSDKLogE(TAG, "postToMSDKTrackAttributionEvent Throwable: " + throwable.toString());
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "postToMSDKTrackAttributionEvent: " + e.toString());
        }
    }

    public void retry() {
        // Post-decrement lets calls that see 5 down to 1 go on, so at most five attempts run,
        // including ones that find nothing stored.
        if (retryCount-- <= 0) {
            return;
        }
        try {
            if (preferences != null) {
                // Clearing first drops any pending live entry, so only stored ones are sent.
                logs.clear();
                Set<String> sets = preferences.getStringSet("aws_log", new HashSet<String>());
                if (sets.isEmpty()) {
                    return;
                }
                Iterator<String> iterator = sets.iterator();
                while (iterator.hasNext()) {
                    // A stored string that fails to parse ends this attempt through the outer
                    // catch, before anything is posted.
                    JSONObject jsonObject = new JSONObject(iterator.next());
                    logs.add(jsonObject);
                }
                awsPost(new AWSLogCallback() {
                    @Override public void onSuccess() {
                        logs.clear();
                        sets.clear();
                        // Clears every key in the AWS_LOG preferences file, not only aws_log.
                        preferences.edit().clear().apply();
                    }

                    @Override public void onFailed() {

                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

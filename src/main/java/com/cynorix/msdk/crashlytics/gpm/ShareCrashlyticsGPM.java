/*
 * Forwards crash data to CrashService through one lazily created shared instance. init reads
 * optional keys from the params map, builds a CrashInitConfig and starts the service with the
 * Application found by reflection, not with the passed context. Custom params and tags come as
 * JSON strings whose values must already be strings, or as maps handed straight to the service.
 * setUserInfo goes through the JSON path and setDid sends the device id under "msdk_did".
 * SendUncaughtException does nothing and getSDKVersion returns null.
 */
package com.cynorix.msdk.crashlytics.gpm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.module.crash.CrashInitConfig;
import com.bytedance.ttgame.module.crash.CrashService;
import com.cynorix.msdk.crashlytics.base.CrashlyticsBase;
import com.cynorix.msdk.tools.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ShareCrashlyticsGPM extends CrashlyticsBase {
    private WeakReference<Activity> sCurrentActivityWeakRef = null;
    private static final String TAG= "ShareCrashlyticsGPM";
    private static ShareCrashlyticsGPM mInstance = null;

    private ShareCrashlyticsGPM() {
    }

    /**
     * Gets the Application via ActivityThread.currentActivityThread() and its getApplication() by
     * reflection; any failure along the way is swallowed and null is returned.
     */
    private static Application getApplication() {
        Application application = null;

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object object = activityThread.getMethod("currentActivityThread").invoke(null, (Object[])null);
            application = (Application)activityThread.getMethod("getApplication").invoke(object, (Object[])null);
        } catch (Throwable e) {
        }

        return application;
    }

    /**
     * Same double-checked creation as the other crash backends: the inner test stops two racing
     * threads from each building an instance.
     */
    public static ShareCrashlyticsGPM getInstance() {
        if (mInstance == null) {
            synchronized(ShareCrashlyticsGPM.class) {
                if (mInstance == null) {
                    mInstance = new ShareCrashlyticsGPM();
                }
            }
        }

        return mInstance;
    }

    @Override
    public void SendUncaughtException(Thread thread, Throwable ex) {
    }

    public void addCustomParam(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                HashMap<String, Object> org_params = JsonUtil.jsonToHashMap(new JSONObject(params));
                HashMap<String, String> str_params = new HashMap();
                Iterator iterator = org_params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry<String, Object> entry = (Entry)iterator.next();
                    // Values are cast, not converted with String.valueOf: any value that is not a
                    // String makes the cast throw, and the catch discards the whole call, so no
                    // param at all is sent.
                    str_params.put(entry.getKey(), (String)entry.getValue());
                }

                this.addCustomParam(str_params);
            } catch (Throwable e) {
            }

        }
    }

    public void addCustomParam(Map<String, String> params) {
        // A null or empty map is ignored; otherwise the map goes to the service unchanged in one
        // call.
        if (params != null && params.size() > 0) {
            CrashService.getInstance().addCustomParams(params);
        }

    }

    public void addTags(String tags) {
        if (!TextUtils.isEmpty(tags)) {
            try {
                HashMap<String, Object> org_params = JsonUtil.jsonToHashMap(new JSONObject(tags));
                HashMap<String, String> str_params = new HashMap();
                Iterator iterator = org_params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry<String, Object> entry = (Entry)iterator.next();
                    // Same rule as addCustomParam(String): one non-String value drops every tag in
                    // the call.
                    str_params.put(entry.getKey(), (String)entry.getValue());
                }

                this.addTags(str_params);
            } catch (Throwable e) {
            }

        }
    }

    public void addTags(Map<String, String> tags) {
        if (tags != null && tags.size() > 0) {
            // A null or empty map is ignored; otherwise all tags go to the service in one call.
            CrashService.getInstance().addTags(tags);
        }

    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void init(Context context, HashMap<String, Object> params) {
        // A null map skips init with no log, unlike the Firebase backend.
        if (params != null) {
            try {
                // Each missing key keeps its default: an empty string, or region 0.
                String aid = "";
                if (params.containsKey("app_id")) {
                    aid = params.get("app_id").toString();
                }

                String channel = "";
                if (params.containsKey("channel")) {
                    channel = params.get("channel").toString();
                }

                String gameActivityName = "";
                if (params.containsKey("game_activity_name")) {
                    gameActivityName = params.get("game_activity_name").toString();
                }

                int serverRegion = 0;
                if (params.containsKey("server_region")) {
                    // The value must print as a decimal int: "2" or 2 gives 2, but "eu" or a
                    // Double 2.0 (printed "2.0") throws NumberFormatException, the catch below
                    // swallows it and the service is never started.
                    serverRegion = Integer.valueOf(params.get("server_region").toString());
                }

                String appName = "";
                if (params.containsKey("app_name")) {
                    appName = params.get("app_name").toString();
                }

                // useDefaultDeviceId is always true here; the device id can still be added later
                // as a param through setDid.
                CrashInitConfig gameCrashConfig = (new com.bytedance.ttgame.module.crash.CrashInitConfig.Builder()).aid(aid).channel(channel).serverRegion(serverRegion).gameActivityName(gameActivityName).appName(appName).useDefaultDeviceId(true).build();
                // The Application from reflection may be null if that lookup failed.
                CrashService.getInstance().init(getApplication(), gameCrashConfig);
            } catch (Throwable e) {
            }

        }
    }

    @Override
    public void setUserInfo(HashMap<String, Object> parameters) {
        // the user info becomes custom params, under the same rules as addCustomParam(String)
        addCustomParam(new JSONObject(parameters).toString());
    }

    public void setCustomCrash(String type, String name, String strReason) {
        // All three strings must be non-empty; otherwise nothing is reported and no error is
        // raised.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(strReason)) {
            CrashService.getInstance().reportCrash(type, name, strReason);
        }

    }

    @Override
    public void setDid(String did) {
        // The switch has only a default branch, so every non-null did reaches it, while a null did
        // makes the string switch throw NullPointerException.
        switch (did) {
            default:
                HashMap map = new HashMap();
                // Each call sends a new one-entry map under "msdk_did".
                map.put("msdk_did", did);
                CrashService.getInstance().setParams(map);
        }
    }
}

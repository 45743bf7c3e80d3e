/*
 * Forwards crash reporting to Firebase Crashlytics through one lazily created shared instance.
 * init stores the context and turns collection on unless the params map has "Enabled" whose string
 * form is "0"; a null map only logs, and only in debug mode. Custom params arrive either as a JSON
 * string, flattened to string values and passed to the map overload, or as a map whose entries
 * each become a Crashlytics custom key. Exceptions from the param, log and exception-reporting
 * calls are caught and dropped.
 */
package com.cynorix.msdk.crashlytics.firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.crashlytics.base.CrashlyticsBase;
import com.cynorix.msdk.tools.JsonUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ShareCrashlyticsFirebase extends CrashlyticsBase {
    private final String TAG = "ShareCrashlyticsFirebase";
    private static ShareCrashlyticsFirebase mInstance = null;
    private static HashMap<String, String> mInitParameters = new HashMap();

    private ShareCrashlyticsFirebase() {
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static ShareCrashlyticsFirebase getInstance() {
        if (mInstance == null) {
            synchronized(ShareCrashlyticsFirebase.class) {
                if (mInstance == null) {
                    mInstance = new ShareCrashlyticsFirebase();
                }
            }
        }

        return mInstance;
    }

    private void initFirebase() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    public void SendUncaughtException(Thread thread, Throwable ex) {
        try {
            // The throwable is recorded as a non-fatal report; the thread argument is not used.
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            if (this.isDebug()) {
                Log.e("ShareCrashlyticsFirebase", "SendUncaughtException, Exception: " + e.toString());
            }
        }

    }

    public void addCustomParam(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                // Every JSON value is kept in its string form, e.g. 7 as "7" and a nested object as
                // its JSON text.
                HashMap<String, Object> org_params = JsonUtil.jsonToHashMap(new JSONObject(params));
                HashMap<String, String> str_params = new HashMap();
                Iterator iterator = org_params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry<String, Object> entry = (Entry)iterator.next();
                    str_params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }

                // An empty JSON object gives an empty map, which the overload below ignores.
                this.addCustomParam(str_params);
            } catch (Throwable e) {
            }

        }
    }

    public void addCustomParam(Map<String, String> params) {
        try {
            // A null or empty map does nothing; each entry overwrites any custom key of the same
            // name set earlier.
            if (params != null && params.size() > 0) {
                Iterator iterator = params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry<String, String> entry = (Entry)iterator.next();
                    FirebaseCrashlytics.getInstance().setCustomKey(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
        }

    }

    @Override
    public String getSDKVersion() {
        return CrashlyticsCore.getVersion();
    }

    @Override
    public void init(Context context, HashMap<String, Object> params) {
        if (params == null) {
            if (this.isDebug()) {
                Log.e("ShareCrashlyticsFirebase", "init, parameters is null");
            }

        } else {
            // The context is stored before the Enabled check, so it is kept even when collection
            // stays off.
            this.setContext(context);

            try {
                // Collection is enabled when "Enabled" is absent or its string form is anything
                // but "0"; e.g. "1", 1 or "false" enable it, while "0" or 0 skip it. A present key
                // with a null value makes toString throw, and the catch below leaves collection as
                // it was.
                if (!params.containsKey("Enabled") || !params.get("Enabled").toString().equals("0")) {
                    this.initFirebase();
                }
            } catch (Exception e) {
                if (this.isDebug()) {
                    Log.e("ShareCrashlyticsFirebase", "init, Exception" + e.toString());
                }
            }

        }
    }

    @Override
    public void setUserInfo(HashMap<String, Object> parameters) {
        // the user info becomes custom params, under the same rules as addCustomParam(String)
        addCustomParam(new JSONObject(parameters).toString());
    }

    public void setCustomCrash(String param) {
        try {
            // The text goes into the Crashlytics log that is attached to later reports; it does
            // not raise a crash by itself.
            FirebaseCrashlytics.getInstance().log(param);
        } catch (Throwable e) {
        }

    }
}

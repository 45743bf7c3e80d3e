/*
 * Connects Firebase Analytics to the AnalyticsBase interface. init gets the FirebaseAnalytics
 * instance and asks it, asynchronously, for the app instance id. When the id arrives, it is stored
 * in a static field and passed by reflection to ShareDeviceUtils through setFirebaseAppInstanceID.
 * setFirebaseDma and trackEvent both use the instance field that init sets, so init must run
 * first.
 */
package com.cynorix.msdk.analytics.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.analytics.base.AnalyticsBase;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ShareFirebase extends AnalyticsBase {

    private final static String TAG = "ShareFirebase";
    private static volatile ShareFirebase mInstance;
    /**
     * Set only by init; it stays null when init returns early for a null map or a disabled flag.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Empty until the success callback started in init delivers an id.
     */
    private static String mFirebaseAppInstanceId = "";
    /**
     * The cached ShareDeviceUtils object; once it is set, later calls skip the getInstance lookup
     * and call the setter directly.
     */
    private static Object classObject;

    private ShareFirebase() {

    }

    public static String getFirebaseAppInstanceId() {
        return mFirebaseAppInstanceId;
    }

    public static ShareFirebase getInstance() {
        if (mInstance == null) {
            synchronized (ShareFirebase.class) {
                if (mInstance == null) {
                    mInstance = new ShareFirebase();
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses the context passed in, so it works without init having run.
     */
    public void applyAnalytics(Context context, boolean enable) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(enable);
    }

    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void init(Context context, HashMap<String, Object> params) {
        // Unlike the Facebook adapter, an empty map is accepted here; only null stops init.
        if (params == null) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null");
            }
            return;
        }
        setContext(context);
        try {
            // Same rule as the Facebook adapter: "0" or "false" stops init, and a null value is
            // swallowed so init goes on.
            if (params.containsKey("Enabled")) {
                String enabledStr = params.get("Enabled").toString();
                if (enabledStr.equals("0") || enabledStr.equals("false")) {
                    if (isDebug()) {
                        Log.w(TAG, "init, Enabled: " + enabledStr);
                    }
                    return;
                }
            }
        } catch (Throwable e) {}

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The listener runs later and only on success; a failed lookup leaves the stored id empty.
        mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String FID) {
                if (isDebug()) {
                    Log.i("ShareFirebase", "mFirebaseAppInstanceId: " + FID);
                }
                setFirebaseAppInstanceId(FID);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Loads the class by name at run time; if the class or its methods are absent, the error is
     * caught and logged, not thrown.
     */
    public static void setClassInvokeShareDeviceUtils(String mFirebaseAppInstanceId) {
        try {
            Class<?> classType = Class.forName("com.cynorix.msdk.core.platform.ShareDeviceUtils");

            if (classObject == null) {
                Method method = classType.getDeclaredMethod("getInstance");
                if (method != null) {
                    // For a static method, invoke ignores the receiver, so passing the Class
                    // object works.
                    classObject = method.invoke(classType);
                }
                // Falls back to the no-argument constructor when getInstance returned null.
                if (classObject == null) {
                    classObject = classType.newInstance();
                }
            }

            if (classObject != null) {
                // getMethod finds only public methods, while getDeclaredMethod above also finds
                // non-public ones declared in the class.
                Method method = classType.getMethod("setFirebaseAppInstanceID", new Class[]{String.class});

                if (method != null) {
                    method.invoke(classObject, mFirebaseAppInstanceId);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "setClassInvokeShareDeviceUtils:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The id is stored before it is forwarded, so getFirebaseAppInstanceId returns the new id even
     * when forwarding fails.
     */
    public static void setFirebaseAppInstanceId(String FID) {
        mFirebaseAppInstanceId = FID;
        setClassInvokeShareDeviceUtils(mFirebaseAppInstanceId);
    }

    public void setFirebaseDma(String analytics_storage, String ad_storage, String ad_user_data, String ad_personalization) {
        // Each of the four consent kinds is GRANTED only for exactly "1"; null, "", "0" and "true"
        // all give DENIED. For example, ("1", "0", null, "1") grants analytics storage and ad
        // personalization and denies the other two.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, !TextUtils.isEmpty(analytics_storage)
                    && analytics_storage.equals("1") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, !TextUtils.isEmpty(ad_storage)
                    && ad_storage.equals("1") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, !TextUtils.isEmpty(ad_user_data)
                    && ad_user_data.equals("1") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, !TextUtils.isEmpty(ad_personalization)
                    && ad_personalization.equals("1") ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        mFirebaseAnalytics.setConsent(consentSettings);
    }

    @Override
    public void trackEvent(String event_token, HashMap<String, Object> parameters) {
        try {
            if (isDebug()) {
                Log.i(TAG, "trackEvent: " + event_token);
            }
            // Null parameters throw at the first containsKey below, and the catch drops the event.
            Bundle bundle = new Bundle();

            if (parameters.containsKey("revenue")) {
                String value = parameters.get("revenue").toString();
                try {
                    // Revenue "9.99" is stored as the double 9.99 under key value; unparsable text
                    // stores 0.0.
                    double _value = Double.parseDouble(value);
                    bundle.putDouble("value", _value);
                } catch (Throwable e) {
                    e.printStackTrace();
                    bundle.putDouble("value", Double.parseDouble("0"));
                }
                // Removing revenue and currency changes the caller's map and stops the loop below
                // from adding them again as strings.
                parameters.remove("revenue");
            }

            if (parameters.containsKey("currency")) {
                String currency = parameters.get("currency").toString();
                bundle.putString("currency", currency);
                parameters.remove("currency");
            }

            for (String key : parameters.keySet()) {
                // String.valueOf turns a null value into the text "null" instead of throwing.
                bundle.putString(key, String.valueOf(parameters.get(key)));
            }

            if (isDebug()) {
                Log.i(TAG, "trackEvent: " + bundle.toString());
            }

            // When init did not set mFirebaseAnalytics, this call throws and the catch drops the
            // event.
            mFirebaseAnalytics.logEvent(event_token, bundle);

        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "Firebase track event error: " + e.toString());
            }
        }
    }
}

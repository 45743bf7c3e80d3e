/*
 * Connects the Facebook SDK to the AnalyticsBase interface. init reads an enable flag, an app id
 * and a client token from the parameter map, then sets up the SDK and creates one AppEventsLogger.
 * trackEvent sends events through that logger. It takes the purchase path when revenue or currency
 * is present, and logs a plain or bundled event otherwise. The logger field is the state the two
 * methods share, so trackEvent does nothing until init has created it. Failures are caught and
 * logged only when debug is on.
 */
package com.cynorix.msdk.analytics.facebookads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.analytics.base.AnalyticsBase;
import com.cynorix.msdk.analytics.base.IAnalyticsListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class ShareFacebookAds extends AnalyticsBase {

    private final String TAG = "ShareFacebookAds";
    /**
     * A shared instance created lazily by getInstance; the public constructor also lets other
     * instances be created.
     */
    private static ShareFacebookAds mInstance;

    /**
     * Created once in init and reused; while it is null, trackEvent returns without logging
     * anything.
     */
    private AppEventsLogger mAppEventsLogger = null;

    public ShareFacebookAds() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ShareFacebookAds getInstance() {
        if (mInstance == null) {
            synchronized (ShareFacebookAds.class) {
                if (mInstance == null) {
                    mInstance = new ShareFacebookAds();
                }
            }
        }
        return mInstance;
    }

    @Override
    public String getSDKVersion() {
        return FacebookSdk.getSdkVersion();
    }

    @Override
    public void init(Context context, HashMap<String, Object> params) {
        // An empty map returns before setContext, so getContext keeps whatever it held before.
        if (params == null || params.isEmpty()) {
            if (isDebug()) {
                Log.e(TAG, "init, parameters is null or empty");
            }
            return;
        }
        setContext(context);
        try {
            // Enabled given as "0" or "false" disables the adapter; any other text continues. A
            // null value throws inside this try, the throw is swallowed, and init goes on.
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

        try {
            // app_id takes priority over AppId when both are present; with neither key present,
            // init stops before any SDK call.
            String fbAppId = "";
            if (params.containsKey("app_id")) {
                fbAppId = params.get("app_id").toString();
            } else if (params.containsKey("AppId")) {
                fbAppId = params.get("AppId").toString();
            }
            if (TextUtils.isEmpty(fbAppId)) {
                if (isDebug()) {
                    Log.e(TAG, "init, appId is null or empty");
                }
                return;
            }

            String clientToken = "";
            if (params.containsKey("client_token")) {
                clientToken = params.get("client_token").toString();
            } else if (params.containsKey("ClientToken")) {
                clientToken = params.get("ClientToken").toString();
            }
            // A missing client token is only logged, and init continues with an empty token.
            if (TextUtils.isEmpty(clientToken)) {
                if (isDebug()) {
                    Log.e(TAG, "init, client token is null or empty");
                }
            }

            FacebookSdk.setApplicationId(fbAppId);
            FacebookSdk.setClientToken(clientToken);
            // The app id and token are set on every call, but sdkInitialize runs only while the
            // SDK reports itself uninitialized.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getContext());
            }
            // Keeps the first logger, so a later init with a different context still uses the
            // logger built from the earlier context.
            if (mAppEventsLogger == null) {
                mAppEventsLogger = AppEventsLogger.newLogger(getContext());
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
        // This line is also reached after a caught failure, so the log does not prove that init
        // succeeded.
        if (isDebug()) {
            Log.i(TAG, "init: version:" + FacebookSdk.getSdkVersion());
        }
    }

    @Override
    public void trackEvent(String event_token, HashMap<String, Object> parameters) {
        if (TextUtils.isEmpty(event_token)) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, eventToken is null or empty");
            }
            return;
        }

        if (mAppEventsLogger == null) {
            return;
        }

        try {
            // With no parameters, the event is logged by name alone.
            if (parameters == null || parameters.isEmpty()) {
                mAppEventsLogger.logEvent(event_token);
            } else {
                // logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
                String d_currency = "";
                String d_revenue = "";
                double _revenue = 0d;
                String isPurchase = "";

                // Either key alone is enough to take the purchase path.
                if (parameters.containsKey("revenue") || parameters.containsKey("currency")) {
                    isPurchase = "Purchase";
                }

                if (parameters.containsKey("revenue")) {
                    d_revenue = parameters.get("revenue").toString();
                    // Removing revenue and currency changes the caller's map and keeps both keys
                    // out of the bundle built below.
                    parameters.remove("revenue");
                }

                if (parameters.containsKey("currency")) {
                    d_currency = parameters.get("currency").toString();
                    parameters.remove("currency");
                }

                try {
                    // Missing or non-numeric revenue, such as "" or "abc", leaves _revenue at 0;
                    // "12.5" gives 12.5.
                    _revenue = Double.parseDouble(d_revenue);
                } catch (Throwable e) {
                    if (isDebug()) {
                        Log.e(TAG, "trackEvent, Throwable: " + e.toString());
                    }
                }

                // Currency.getInstance needs an ISO 4217 code. An empty or unknown currency, such
                // as revenue sent without currency, throws; the event is then logged under
                // event_token with the revenue as value to sum. On the purchase path event_token is
                // not passed to the SDK.
                if (isPurchase.equals("Purchase")) {
                    if (isDebug()) {
                        Log.i(TAG, "trackEvent: revenue " + BigDecimal.valueOf(_revenue));
                    }

                    Bundle bundle = new Bundle();
                    String key;
                    String value;
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        key = entry.getKey();
                        // A null value throws here, and the outer catch then drops the whole
                        // event.
                        value = entry.getValue().toString();

                        bundle.putString(key, value);

                        if (isDebug()) {
                            Log.d(TAG, "logEvent, key: " + key + ", value: " + value);
                        }
                    }
                    try {
                        mAppEventsLogger.logPurchase(BigDecimal.valueOf(_revenue), Currency.getInstance(d_currency), bundle);
                    } catch (IllegalArgumentException e) {
                        mAppEventsLogger.logEvent(event_token, _revenue, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();

                    String key;
                    String value;
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        key = entry.getKey();
                        value = entry.getValue().toString();

                        bundle.putString(key, value);

                        if (isDebug()) {
                            Log.d(TAG, "logEvent, key: " + key + ", value: " + value);
                        }
                    }
                    if (bundle.isEmpty()) {
                        mAppEventsLogger.logEvent(event_token);
                    } else {
                        mAppEventsLogger.logEvent(event_token, bundle);
                    }
                }
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e(TAG, "trackEvent, Throwable: " + e.toString());
            }
        }
    }

    @Override
    public void setListener(IAnalyticsListener listener) {
        super.setListener(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}

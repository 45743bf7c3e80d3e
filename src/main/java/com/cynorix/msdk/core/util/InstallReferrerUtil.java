/*
 * Each call builds a new referrer client and connects asynchronously. When setup finishes, a
 * non-OK code reports failure; otherwise the details are copied into a JSON object with four keys,
 * the connection is closed and the JSON string goes to the callback.
 */
package com.cynorix.msdk.core.util;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

/**
 * The Play install referrer, handed to the callback as JSON once the store answers.
 */
public class InstallReferrerUtil {
    public static void startConnection(InstallReferrerInfoCallback callback) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(BaseUtil.getContext()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // A non-OK setup code reports failure without reading any details.
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                    callback.onInstallReferrerReadFailed();
                    return;
                }
                try {
                    ReferrerDetails details = client.getInstallReferrer();
                    JSONObject json = new JSONObject();
                    json.put("install_referrer", details.getInstallReferrer());
                    json.put("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds());
                    json.put("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds());
                    json.put("google_play_instant", details.getGooglePlayInstantParam());
                    // The connection is closed only after all four values have been copied into
                    // the JSON.
                    client.endConnection();
                    callback.onInstallReferrerReadSuccess(json.toString());
                } catch (Exception e) {
                    callback.onInstallReferrerReadFailed();
                }
            }

            // A service disconnect calls neither callback method.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}

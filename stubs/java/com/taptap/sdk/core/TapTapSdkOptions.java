// Stand-in for the TapTap SDK's TapTapSdkOptions (TapTap is not served): the client id and token
// and the other start options, as given.
package com.taptap.sdk.core;

import org.json.JSONObject;

public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;

    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel, String gameVersion,
                            boolean autoIAPEventEnabled, boolean overrideBuiltInParameters,
                            JSONObject properties, String oaidCert, boolean enableLog) {
        this.clientId = clientId;
        this.clientToken = clientToken;
    }
}

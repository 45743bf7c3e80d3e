// Stand-in for the TapTap SDK's TapTapSdk (TapTap is not served): keeps the options it was
// started with.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions options;

    public static synchronized void init(Context context, TapTapSdkOptions sdkOptions) {
        options = sdkOptions;
    }
}

/*
 * Reads the advertising id again on every call, with no cache.
 */
package com.cynorix.msdk.core.util;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id, read from Play services; "" where the device has none. Blocking:
 * callers read it off the main thread.
 */
public class GoogleAdIdUtil {
    public static String getPlayAdId() {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(BaseUtil.getContext()).getId();
            return id == null ? "" : id;
        } catch (Throwable e) {
            BaseUtil.MSDKLogD("GoogleAdIdUtil", "getPlayAdId: " + e);
            return "";
        }
    }
}

package com.cynorix.msdk.core.util;

/**
 * The Play install referrer. The build carries no install referrer library, so each read fails.
 */
public class InstallReferrerUtil {
    public static void startConnection(InstallReferrerInfoCallback callback) {
        callback.onInstallReferrerReadFailed();
    }
}

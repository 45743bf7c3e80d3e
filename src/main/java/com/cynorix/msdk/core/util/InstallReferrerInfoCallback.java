/*
 * Reports how one install referrer read from InstallReferrerUtil ended.
 */
package com.cynorix.msdk.core.util;

public interface InstallReferrerInfoCallback {
    void onInstallReferrerReadFailed();

    void onInstallReferrerReadSuccess(String json);
}

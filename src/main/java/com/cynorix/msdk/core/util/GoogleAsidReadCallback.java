/*
 * Reports how one app set id read from GoogleAsidUtil ended.
 */
package com.cynorix.msdk.core.util;

public interface GoogleAsidReadCallback {
    void onGoogleAsidReadCancel();

    void onGoogleAsidReadFailed(Exception e);

    void onGoogleAsidReadSuccess(String appSetId);
}

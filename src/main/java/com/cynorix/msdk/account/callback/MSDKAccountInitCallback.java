/*
 * Receives whether account init worked, with an error code and message when it did not.
 */
package com.cynorix.msdk.account.callback;

/**
 * 账号初始化回调
 */
public interface MSDKAccountInitCallback {
    void initCallbackSuccess();

    void initCallbackFailed(int errCode, String errMsg);
}

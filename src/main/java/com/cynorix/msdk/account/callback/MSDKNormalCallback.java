/*
 * Generic request callback: the response as JSON text on success, an error code and message
 * otherwise.
 */
package com.cynorix.msdk.account.callback;

/**
 * 通用请求回调
 */
public interface MSDKNormalCallback {
    void successCallback(String json);

    void failedCallback(int errCode, String errMsg);
}

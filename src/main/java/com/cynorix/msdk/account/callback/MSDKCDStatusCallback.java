/*
 * Receives the outcomes of three cooldown operations, each with its own success and failure
 * method: requesting the cooldown, cancelling it, and querying its status, which alone carries a
 * result object.
 */
package com.cynorix.msdk.account.callback;

import com.cynorix.msdk.account.bean.MSDKCDStatus;

/**
 * 账号注销冷却（CD）回调
 */
public interface MSDKCDStatusCallback {
    void CDRequestSuccess();

    void CDRequestFailed(int errCode, String errMsg);

    void CDCancelSuccess();

    void CDCancelFailed(int errCode, String errMsg);

    void CDStatusResultSuccess(MSDKCDStatus status);

    void CDStatusResultFailed(int errCode, String errMsg);
}

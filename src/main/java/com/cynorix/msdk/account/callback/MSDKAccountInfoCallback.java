/*
 * Callback for an account-details request: the account on success, or an error code and message.
 */
package com.cynorix.msdk.account.callback;

import com.cynorix.msdk.account.bean.MSDKAccount;

/**
 * 账号详情回调
 */
public interface MSDKAccountInfoCallback {
    void accountInfoSuccess(MSDKAccount account);

    void accountInfoFailed(int errCode, String errMsg);
}

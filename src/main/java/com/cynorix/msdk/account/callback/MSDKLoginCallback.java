/*
 * Receives a third-party login result: the platform name with the account on success, or with an
 * error code and message.
 */
package com.cynorix.msdk.account.callback;

import com.cynorix.msdk.account.bean.MSDKAccountLite;

/**
 * 第三方登录回调
 */
public interface MSDKLoginCallback {
    void loginSuccess(String platform, MSDKAccountLite account);

    void loginFailed(String platform, int errCode, String errMsg);
}

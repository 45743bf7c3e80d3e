/*
 * Receives the outcome of binding or unbinding a third-party platform. Every method names the
 * platform, so one listener can serve several platforms; only a successful bind carries an
 * account.
 */
package com.cynorix.msdk.account.callback;

import com.cynorix.msdk.account.bean.MSDKAccountLite;

/**
 * 第三方绑定与解绑回调
 */
public interface MSDKBindingCallback {
    void bindingSuccess(String thirdParty, MSDKAccountLite account);

    void bindingFailed(String thirdParty, int errCode, String errMsg);

    void unBindingSuccess(String thirdParty);

    void unBindingFailed(String thirdParty, int errCode, String errMsg);
}

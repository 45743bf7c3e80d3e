/*
 * Final outcome of one Facebook or Messenger dialog.
 */
package com.cynorix.msdk.share.facebook;

/**
 * Result of a Facebook or Messenger dialog, set on ShareFacebook by MSDKShareManager.
 */
public interface FacebookShareListener {

    void onShareCancel();

    void onShareError(int errorCode, String errorMsg);

    void onShareSuccess();
}

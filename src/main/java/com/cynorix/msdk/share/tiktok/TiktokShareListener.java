/*
 * Final outcome of one TikTok share, including TikTok's own error codes.
 */
package com.cynorix.msdk.share.tiktok;

/**
 * Result of a TikTok share, set on ShareTiktok by MSDKShareManager.
 */
public interface TiktokShareListener {

    void onShareCancel();

    void onShareFailed(int errorCode, String errorMsg);

    void onShareSuccess();
}

/*
 * Final outcome of one share: cancelled, failed with a code and message, or succeeded.
 */
package com.cynorix.msdk.share;

/**
 * Result of one share, given to the caller of MSDKShareManager and to the per-channel handlers.
 */
public interface MSDKShareListener {

    void onShareCancel();

    void onShareFailed(int errorCode, String errorMsg);

    void onShareSuccess();
}

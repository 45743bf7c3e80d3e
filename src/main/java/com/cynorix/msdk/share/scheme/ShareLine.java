/*
 * share stores the listener and data on the shared ShareBase state and parses the detail. It then
 * passes a bare ACTION_SEND intent and the LINE package to startShare. Being a singleton, each new
 * share replaces the stored listener and data of the previous one.
 */
package com.cynorix.msdk.share.scheme;

import android.content.Intent;

import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;

/**
 * LINE singleton: shares a photo, a video or text through the LINE app's ACTION_SEND.
 */
public class ShareLine extends ShareBase {
    /**
     * startShare gets this package, so the intent goes to the LINE app.
     */
    private static final String PACKAGE_NAME = "jp.naver.line.android";

    private ShareLine() {
    }

    private static class SingletonHolder {
        private static final ShareLine INSTANCE = new ShareLine();
    }

    public static ShareLine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
        setShareListener(listener);
        setShareData(shareData);
        parseShareDataDetail();
        startShare(new Intent(Intent.ACTION_SEND), PACKAGE_NAME, listener);
    }
}

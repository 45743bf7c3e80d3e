/*
 * Same flow as the other ACTION_SEND channels: share stores the listener and data, parses the
 * detail, then hands startShare an empty ACTION_SEND intent and the WhatsApp package. Because the
 * class is a singleton, each share replaces the state of the previous one.
 */
package com.cynorix.msdk.share.scheme;

import android.content.Intent;

import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;

/**
 * WhatsApp singleton: shares a photo, a video or text through the WhatsApp app's ACTION_SEND.
 */
public class ShareWhatsApp extends ShareBase {
    /**
     * The package startShare uses to aim the intent at the WhatsApp app.
     */
    private static final String PACKAGE_NAME = "com.whatsapp";

    private ShareWhatsApp() {
    }

    private static class SingletonHolder {
        private static final ShareWhatsApp INSTANCE = new ShareWhatsApp();
    }

    public static ShareWhatsApp getInstance() {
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

/*
 * share follows the same store-parse-start order as the other scheme channels. The intent is an
 * ACTION_SEND with no app chosen.
 */
package com.cynorix.msdk.share.scheme;

import android.content.Intent;

import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;

/**
 * System singleton: shares a photo, a video or text through the system share sheet (no package).
 */
public class ShareSystem extends ShareBase {
    private ShareSystem() {
    }

    private static class SingletonHolder {
        private static final ShareSystem INSTANCE = new ShareSystem();
    }

    public static ShareSystem getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
        setShareListener(listener);
        setShareData(shareData);
        parseShareDataDetail();
        // null is passed where the other channels pass an app package, so startShare gets no
        // target app.
        startShare(new Intent(Intent.ACTION_SEND), null, listener);
    }
}

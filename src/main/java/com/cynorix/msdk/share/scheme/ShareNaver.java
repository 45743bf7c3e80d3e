/*
 * Builds a Naver Cafe write URI from the parsed detail and passes it, in a VIEW intent with the
 * cafe app's package, to startShare. As in the other channels, share first stores the listener and
 * data and parses the detail.
 */
package com.cynorix.msdk.share.scheme;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;

/**
 * Naver singleton: opens the Naver Cafe app's write scheme (navercafe://write) with the cafe, menu,
 * subject, contents and attachment of the detail; a photo or video goes with it as a content URI.
 */
public class ShareNaver extends ShareBase {
    private static final String PACKAGE_NAME = "com.nhn.android.navercafe";

    private ShareNaver() {
    }

    private static class SingletonHolder {
        private static final ShareNaver INSTANCE = new ShareNaver();
    }

    public static ShareNaver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
        setShareListener(listener);
        setShareData(shareData);
        parseShareDataDetail();
        // The query starts empty; each non-empty detail value is appended in a fixed order.
        Uri.Builder uri = new Uri.Builder().scheme("navercafe").authority("write");
        if (shareDataDetail != null) {
            // Each pair holds a query key and the detail value for it.
            String[][] params = {{"cafeUrl", shareDataDetail.getNaverCafeUrl()},
                    {"menuId", shareDataDetail.getNaverMenuId()},
                    {"subject", shareDataDetail.getNaverSubject()},
                    {"content", shareDataDetail.getContents()},
                    {"attachment", shareDataDetail.getNaverAttachment()}};
            for (String[] param : params) {
                if (!TextUtils.isEmpty(param[1])) {
                    uri.appendQueryParameter(param[0], param[1]);
                }
            }
        }
        // This is ACTION_VIEW with the data URI, unlike the ACTION_SEND used by the other scheme
        // channels.
        startShare(new Intent(Intent.ACTION_VIEW, uri.build()), PACKAGE_NAME, listener);
    }
}

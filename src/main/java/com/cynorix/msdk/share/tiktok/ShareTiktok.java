/*
 * share parses the detail, picks photo or video from the share type and builds a TikTok
 * ShareRequest whose result activity is TiktokShareResultActivity. If the request is accepted, the
 * outcome arrives later as an intent and handleShareResult turns it into success, cancel or
 * failure. Results only ever go to the TiktokShareListener set with setCallbackListener, never to
 * the MSDKShareListener passed to share.
 */
package com.cynorix.msdk.share.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.TikTokConfig;
import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.tools.ActivityUtil;
import com.tiktok.open.sdk.share.ShareApi;
import com.tiktok.open.sdk.share.ShareRequest;
import com.tiktok.open.sdk.share.ShareResponse;
import com.tiktok.open.sdk.share.model.MediaContent;
import com.tiktok.open.sdk.share.model.MediaType;

import java.util.ArrayList;

/**
 * Singleton around TikTok's share API, which takes a photo or a video. init() must run first.
 * TikTok answers by starting TiktokShareResultActivity, which hands the intent on through
 * MSDKShareManager.handleShareResult; results go to the TiktokShareListener, as with
 * ShareFacebook.
 */
public class ShareTiktok extends ShareBase {
    /**
     * Failures found here use the third-party code; TikTok's own codes are passed on, and its -2
     * is a cancel.
     */
    private static final int TT_SHARE_CODE = -4;
    private static final int TT_CANCEL_CODE = -2;
    /**
     * This stays null until init runs; handleShareResult then ignores results, and share fails
     * through the catch below.
     */
    private ShareApi shareApi;
    /**
     * This is separate from the listener given to share; only this one receives TikTok results and
     * failures.
     */
    private TiktokShareListener listener;

    private ShareTiktok() {
    }

    private static class SingletonHolder {
        private static final ShareTiktok INSTANCE = new ShareTiktok();
    }

    public static ShareTiktok getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init() {
        // The API is bound to whichever activity is current when init runs.
        shareApi = new ShareApi(ActivityUtil.getInstance().getCurrentActivity());
    }

    public void setCallbackListener(TiktokShareListener listener) {
        this.listener = listener;
    }

    public void handleShareResult(Intent intent) {
        // When init has not run, or when no response comes out of the intent, nothing is reported.
        ShareResponse response = shareApi == null ? null : shareApi.getShareResponseFromIntent(intent);
        if (response == null || listener == null) {
            return;
        }
        if (response.isSuccess()) {
            listener.onShareSuccess();
        } else if (response.getErrorCode() == TT_CANCEL_CODE) {
            listener.onShareCancel();
        } else {
            listener.onShareFailed(response.getErrorCode(), response.getErrorMsg());
        }
    }

    @Override
    public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
        setShareListener(listener);
        setShareData(shareData);
        parseShareDataDetail();
        if (shareDataDetail == null) {
            onFailed("share params error");
        } else if (mShareData.getShareType() == MSDKShareDataV2.SHARE_TYPE_PHOTO) {
            sharePhoto(shareDataDetail.getMediaPath());
        } else if (mShareData.getShareType() == MSDKShareDataV2.SHARE_TYPE_VIDEO) {
            shareVideo(shareDataDetail.getMediaPath());
        } else {
            onFailed("TikTok does not support share text");
        }
    }

    /**
     * Public entry points that skip detail parsing and go straight to the request.
     */
    public void sharePhoto(String path) {
        share(MediaType.IMAGE, path);
    }

    public void shareVideo(String path) {
        share(MediaType.VIDEO, path);
    }

    private void share(MediaType mediaType, String path) {
        try {
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            // A null URI is reported as a missing file, with the path in the message.
            Uri uri = getFileUri(activity, path);
            if (uri == null) {
                onFailed("media file not found: " + path);
                return;
            }
            ArrayList<String> mediaPaths = new ArrayList<>();
            mediaPaths.add(uri.toString());
            TikTokConfig config = AppConfigManager.getTikTokConfig();
            // With no TikTok config, a null client key goes into the request.
            ShareRequest request = new ShareRequest(config == null ? null : config.clientKey,
                    new MediaContent(mediaType, mediaPaths), activity.getPackageName(),
                    TiktokShareResultActivity.class.getName());
            // false is reported at once; true means the result will come later as an intent.
            if (!shareApi.share(request)) {
                onFailed("TikTok share request failed");
            }
        } catch (Throwable throwable) {
            // A throwable with no message gives a failure message of null.
            onFailed(throwable.getMessage());
        }
    }

    /**
     * All local failures use TT_SHARE_CODE, and they are silently dropped when no listener is set.
     */
    private void onFailed(String msg) {
        if (listener != null) {
            listener.onShareFailed(TT_SHARE_CODE, msg);
        }
    }
}

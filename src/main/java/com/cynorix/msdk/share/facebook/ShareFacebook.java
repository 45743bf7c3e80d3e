/*
 * Singleton that shares photos and videos to Facebook through the Facebook SDK's ShareDialog,
 * shares links there too, and can share photos to Messenger through MessageDialog. init() creates
 * the CallbackManager and both dialogs against the current activity. setCallbackListener then
 * registers one callback on both dialogs, so it must run after init(). share() lets the base class
 * store and parse the request, then picks the photo, video or link path by share type. Dialog
 * outcomes reach the callback only when activity results are passed into handleShareResult, which
 * forwards them to the CallbackManager.
 */
package com.cynorix.msdk.share.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.tools.ActivityUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareFacebook extends ShareBase {
    /**
     * Error code attached to every failure this class reports, whether it comes from the SDK
     * callback or from a dialog that cannot show.
     */
    private static final int FB_SHARE_CODE = -4;
    private CallbackManager callbackManager;
    private MessageDialog messageDialog;
    private ShareDialog shareDialog;
    /**
     * Set by setCallbackListener. The "does not support" errors go to this listener, not to the
     * MSDKShareListener handed to share().
     */
    private FacebookShareListener listener;

    private ShareFacebook() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance() first touches this class, so
     * construction is lazy and happens once.
     */
    private static class SingletonHolder {
        private static ShareFacebook INSTANCE = new ShareFacebook();
    }

    public static ShareFacebook getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Before init() there is no CallbackManager, so results passed in are dropped.
     */
    public void handleShareResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both dialogs are bound to whichever activity is current at this moment. Calling init() again
     * replaces the manager and dialogs, so setCallbackListener must be called again to register on
     * the new ones.
     */
    public void init() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(ActivityUtil.getInstance()
                .getCurrentActivity());
        messageDialog = new MessageDialog(ActivityUtil.getInstance()
                .getCurrentActivity());
    }

    /**
     * Both dialogs report to the listener. They are null until init() runs.
     */
    public void setCallbackListener(final FacebookShareListener listener) {
        this.listener = listener;
        // One callback object serves both dialogs. It reads the listener parameter it captured, so
        // a later call with another listener registers a fresh callback.
        FacebookCallback<Sharer.Result> callback =
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onShareCancel();
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (listener != null) {
                            // The SDK exception's message is passed on with code -4.
                            listener.onShareError(FB_SHARE_CODE, error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (listener != null) {
                            listener.onShareSuccess();
                        }
                    }
                };
        // Registering through callbackManager is what lets handleShareResult deliver results to
        // this callback.
        shareDialog.registerCallback(callbackManager, callback);
        messageDialog.registerCallback(callbackManager, callback);
    }

    @Override
    public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
        setShareListener(listener);
        setShareData(shareData);
        parseShareDataDetail();
        // If parsing produced no detail object, the caller's share listener gets -4 and no dialog
        // is shown.
        if (shareDataDetail == null) {
            listener.onShareFailed(FB_SHARE_CODE, "share params error");
            return;
        }
        // Only the three known types are handled. Any other value falls through and notifies no
        // listener.
        switch (mShareData.getShareType()) {
            case MSDKShareDataV2.SHARE_TYPE_PHOTO:
                sharePhoto(shareDataDetail.getMediaPath());
                break;
            case MSDKShareDataV2.SHARE_TYPE_VIDEO:
                shareVideo(shareDataDetail.getMediaPath());
                break;
            case MSDKShareDataV2.SHARE_TYPE_TEXT:
                // The text type is shared as a link, with the detail's hashtag attached.
                shareLink(shareDataDetail.getLink(), shareDataDetail.getHashTag());
                break;
        }
    }

    /**
     * The link is shared with hashTag as its hashtag.
     */
    public void shareLink(String link, String hashTag) {
        // canShow checks whether ShareDialog can present this content class on this device before
        // any content is built.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setShareHashtag(
                            new ShareHashtag.Builder().setHashtag(hashTag)
                                    .build())
                    .build();
            shareDialog.show(content);
        } else {
            if (listener != null) {
                listener.onShareError(FB_SHARE_CODE, "Facebook does not support share link");
            }
        }
    }

    /**
     * Messenger photos are sent by URL rather than as a decoded bitmap. share() never calls this
     * method.
     */
    public void shareMessengerPhoto(String path) {
        if (MessageDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().
                    setImageUrl(Uri.parse(path)).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                    .build();
            messageDialog.show(content);
        } else {
            if (listener != null) {
                listener.onShareError(FB_SHARE_CODE, "Messenger does not support share photo");
            }
        }
    }

    /**
     * First treats path as a local file and decodes it fully into a Bitmap. If the file cannot be
     * opened, the path is retried as an image URL.
     */
    public void sharePhoto(String path) {
        Bitmap mediaBitmap;
        try {
            FileInputStream in = new FileInputStream(path);
            mediaBitmap = BitmapFactory.decodeStream(in);
            // A failure to close is ignored because the bitmap has already been decoded.
            try {
                in.close();
            } catch (IOException ignored) {
            }

            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(mediaBitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                        .build();
                shareDialog.show(content);
            } else {
                if (listener != null) {
                    listener.onShareError(FB_SHARE_CODE, "Facebook does not support share photo");
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Not a local file: fall back to sharing the path as an image URL
            try {
                // Any Throwable raised while building or showing the URL-based photo is swallowed,
                // so no listener hears of it.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(path))
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo)
                            .build();
                    shareDialog.show(content);
                } else {
                    if (listener != null) {
                        listener.onShareError(FB_SHARE_CODE, "Facebook does not support share photo");
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The path is parsed unchanged into the video's local URL, and this method does no existence
     * check.
     */
    public void shareVideo(String path) {
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(Uri.parse(path)).build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(video).build();
            shareDialog.show(content);
        } else {
            if (listener != null) {
                listener.onShareError(FB_SHARE_CODE, "Facebook does not support share video");
            }
        }
    }
}

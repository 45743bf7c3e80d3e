package com.cynorix.msdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynorix.msdk.share.model.MSDKShareDataDetail;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.tools.ActivityUtil;
import com.privotix.unityplugin.AndroidUtile;

import java.io.File;

/**
 * 分享基类
 */
public abstract class ShareBase {

    public MSDKShareDataV2 mShareData;

    //分享数据解析后的参数
    public MSDKShareDataDetail shareDataDetail;

    /**
     * 解析
     */
    protected void parseShareDataDetail() {
        // The detail is rebuilt from a non-empty share param. Otherwise it is null, so a previous
        // share's detail is never reused.
        shareDataDetail = null;
        if (mShareData != null && !TextUtils.isEmpty(mShareData.getShareParam())) {
            shareDataDetail = new MSDKShareDataDetail(mShareData.getShareParam());
        }
    }

    /**
     * 设置分享信息
     *
     * @param data 分享数据
     */
    protected void setShareData(MSDKShareDataV2 data) {
        this.mShareData = data;
    }

    private MSDKShareListener listener;

    /**
     * 设置分享结果回调
     *
     * @param listener 回调接口
     */
    protected void setShareListener(MSDKShareListener listener) {
        this.listener = listener;
    }

    /**
     * 分享处理
     *
     * @param data     待分享数据
     * @param listener 分享result回调接口
     */
    public abstract void share(MSDKShareDataV2 data, MSDKShareListener listener);

    /**
     * Returns the content:// URI of the app's FileProvider for a media file, or null when the path
     * is no file.
     */
    protected Uri getFileUri(Activity activity, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return AndroidUtile.GetFileUri(activity, new File(path));
    }

    /**
     * Starts the share app with the parsed detail (the scheme shares): the photo or video of the
     * detail as a content:// URI of the app's FileProvider that the app may read, and the text
     * made of contents, hashtag and link. A null package opens the system share sheet. The apps
     * give no result back, so success is reported once the app is started; a missing detail,
     * media file or text, or a failed start, is reported as a third-party error (-4).
     */
    protected void startShare(Intent intent, String packageName, MSDKShareListener listener) {
        try {
            if (shareDataDetail == null) {
                listener.onShareFailed(-4, "share params error");
                return;
            }
            Activity activity = ActivityUtil.getInstance().getCurrentActivity();
            StringBuilder textBuilder = new StringBuilder();
            for (String part : new String[]{shareDataDetail.getContents(),
                    shareDataDetail.getHashTag(), shareDataDetail.getLink()}) {
                if (!TextUtils.isEmpty(part)) {
                    textBuilder.append(textBuilder.length() > 0 ? " " : "").append(part);
                }
            }
            String text = textBuilder.toString();
            String mimeType = "text/plain";
            if (mShareData.getShareType() != MSDKShareDataV2.SHARE_TYPE_TEXT) {
                Uri uri = getFileUri(activity, shareDataDetail.getMediaPath());
                if (uri == null) {
                    listener.onShareFailed(-4, "media file not found: " + shareDataDetail.getMediaPath());
                    return;
                }
                mimeType = mShareData.getShareType() == MSDKShareDataV2.SHARE_TYPE_VIDEO ? "video/*" : "image/*";
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setClipData(ClipData.newRawUri(null, uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (text.isEmpty()) {
                listener.onShareFailed(-4, "nothing to share");
                return;
            }
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                intent.setType(mimeType);
            }
            if (!text.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            activity.startActivity(packageName == null ? Intent.createChooser(intent, null)
                    : intent.setPackage(packageName));
            listener.onShareSuccess();
        } catch (Throwable throwable) {
            listener.onShareFailed(-4, throwable.getMessage());
        }
    }
}

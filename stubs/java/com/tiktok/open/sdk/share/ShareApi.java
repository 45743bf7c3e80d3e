/*
 * Stand-in for TikTok's open SDK share API (the TikTok app and its servers are not rebuilt).
 * share() checks the request and starts the installed TikTok app with it; the app answers by
 * starting the caller's result activity with the extras that resultIntent() writes (success,
 * cancel or error, as the app, or a test, decides), and getShareResponseFromIntent reads them.
 */
package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class ShareApi {
    public static final String ACTION_SHARE = "com.tiktok.open.sdk.share.SHARE";
    private static final String[] TIKTOK_PACKAGES =
            {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill", "com.ss.android.ugc.aweme.mobile"};
    private static final String EXTRA_ERROR_CODE = "tiktok_share_error_code";
    private static final String EXTRA_ERROR_MSG = "tiktok_share_error_msg";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    /** Returns false, starting nothing, when the request is incomplete or TikTok is missing. */
    public boolean share(ShareRequest request) {
        String tiktok = installedTiktok();
        if (tiktok == null || TextUtils.isEmpty(request.clientKey) || request.mediaContent == null
                || request.mediaContent.getMediaType() == null
                || request.mediaContent.getMediaPaths() == null
                || request.mediaContent.getMediaPaths().isEmpty()
                || TextUtils.isEmpty(request.packageName)
                || TextUtils.isEmpty(request.resultActivityFullPath)) {
            return false;
        }
        for (String path : request.mediaContent.getMediaPaths()) {
            if (path == null || !path.startsWith("content://")) {
                return false;
            }
            activity.grantUriPermission(tiktok, Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent = new Intent(ACTION_SHARE).setPackage(tiktok)
                .putExtra("client_key", request.clientKey)
                .putExtra("media_type", request.mediaContent.getMediaType().name())
                .putStringArrayListExtra("media_paths", request.mediaContent.getMediaPaths())
                .putExtra("caller_package", request.packageName)
                .putExtra("caller_result_activity", request.resultActivityFullPath);
        activity.startActivity(intent);
        return true;
    }

    public ShareResponse getShareResponseFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        return new ShareResponse(intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                intent.getStringExtra(EXTRA_ERROR_MSG));
    }

    /** The TikTok app's answer to a share intent, addressed to the caller's result activity. */
    public static Intent resultIntent(Intent shareIntent, int errorCode, String errorMsg) {
        return new Intent().setClassName(shareIntent.getStringExtra("caller_package"),
                        shareIntent.getStringExtra("caller_result_activity"))
                .putExtra(EXTRA_ERROR_CODE, errorCode)
                .putExtra(EXTRA_ERROR_MSG, errorMsg);
    }

    private String installedTiktok() {
        for (String pkg : TIKTOK_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
}

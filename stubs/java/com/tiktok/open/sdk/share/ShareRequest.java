/*
 * Stand-in for TikTok's open SDK share API: a share request, with the app's client key and the
 * activity of the calling app that gets the result.
 */
package com.tiktok.open.sdk.share;

import com.tiktok.open.sdk.share.model.MediaContent;

public class ShareRequest {
    final String clientKey;
    final MediaContent mediaContent;
    final String packageName;
    final String resultActivityFullPath;

    public ShareRequest(String clientKey, MediaContent mediaContent, String packageName,
                        String resultActivityFullPath) {
        this.clientKey = clientKey;
        this.mediaContent = mediaContent;
        this.packageName = packageName;
        this.resultActivityFullPath = resultActivityFullPath;
    }
}

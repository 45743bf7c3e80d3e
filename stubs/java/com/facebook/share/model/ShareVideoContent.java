/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareVideoContent.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookException;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    @Override
    public void putInto(Intent intent) {
        // Any non-empty URL passes here, unlike the SDK, which also wants a content: or file: URI.
        if (video == null || video.localUrl == null || TextUtils.isEmpty(video.localUrl.toString())) {
            throw new FacebookException("ShareVideo does not have a LocalUrl specified");
        }
        intent.putExtra("video", video.localUrl.toString());
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}

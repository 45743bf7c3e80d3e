/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent: a web link, with an
 * optional hashtag.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookException;

public class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final ShareHashtag shareHashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        shareHashtag = builder.shareHashtag;
    }

    @Override
    public void putInto(Intent intent) {
        String scheme = contentUrl == null ? null : contentUrl.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new FacebookException("Content Url must be an http:// or https:// url");
        }
        intent.putExtra("link", contentUrl.toString());
        if (shareHashtag != null) {
            intent.putExtra("hashtag", shareHashtag.getHashtag());
        }
    }

    public static class Builder {
        private Uri contentUrl;
        private ShareHashtag shareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

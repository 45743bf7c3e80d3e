/*
 * Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent: one or more photos.
 */
package com.facebook.share.model;

import android.content.Intent;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
    }

    @Override
    public void putInto(Intent intent) {
        // No upper bound on the count here, unlike the SDK, which refuses more than six photos.
        if (photos.isEmpty()) {
            throw new FacebookException("Must specify at least one Photo in SharePhotoContent.");
        }
        ArrayList<String> urls = new ArrayList<>();
        for (SharePhoto photo : photos) {
            if (photo.bitmap == null && photo.imageUrl == null) {
                throw new FacebookException("SharePhoto does not have a Bitmap or ImageUrl specified");
            }
            urls.add(photo.bitmap != null ? "bitmap:" + photo.bitmap.getWidth() + "x"
                    + photo.bitmap.getHeight() : photo.imageUrl.toString());
        }
        intent.putStringArrayListExtra("photos", urls);
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}

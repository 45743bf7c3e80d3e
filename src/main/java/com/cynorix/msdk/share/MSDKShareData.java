/*
 * Carries one share request: the target platform type, a photo path, a video path, a link with an
 * optional tag, and the listener that hears the result. It can be filled through setters after the
 * no-argument constructor, or through the chained Builder, whose build() copies the six values
 * into a new object. The share manager reads these getters when it dispatches the share and when
 * it routes platform results back.
 */
package com.cynorix.msdk.share;

public class MSDKShareData {

    /**
     * Picks the branch taken by the manager's share(). A null type there ends in a failure
     * callback rather than a share.
     */
    private MSDKShareType shareType;

    private MSDKShareListener listener;

    private String photoPath;

    private String videoPath;

    private String link;
    /**
     * Used only together with the link, when the link is shared to Facebook.
     */
    private String tag;

    public MSDKShareData() {

    }

    /**
     * Copies the builder's values once, so later setter calls on the builder do not change this
     * object.
     */
    private MSDKShareData(Builder builder) {
        shareType = builder.shareType;
        photoPath = builder.photoPath;
        videoPath = builder.videoPath;
        listener = builder.listener;
        link = builder.link;
        tag = builder.tag;
    }

    public String getLink() {
        return link;
    }

    public MSDKShareListener getListener() {
        return listener;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public MSDKShareType getShareType() {
        return shareType;
    }

    public String getTag() {
        return tag;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setListener(final MSDKShareListener listener) {
        this.listener = listener;
    }

    public void setPhotoPath(final String photoPath) {
        this.photoPath = photoPath;
    }

    public void setShareType(final MSDKShareType shareType) {
        this.shareType = shareType;
    }

    public void setTag(final String tag) {
        this.tag = tag;
    }

    public void setVideoPath(final String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        return "MSDKShareData{"
                + "shareType=" + shareType
                + ", photoPath='" + photoPath + '\''
                + ", videoPath='" + videoPath + '\''
                + ", listener=" + listener
                + '}';
    }

    public static class Builder {

        private MSDKShareListener listener;

        private MSDKShareType shareType;

        private String photoPath;

        private String videoPath;

        private String link;

        private String tag;

        public Builder() {

        }

        /**
         * Each call makes a new object, so one builder can produce several requests that share its
         * current values.
         */
        public MSDKShareData build() {
            return new MSDKShareData(this);
        }

        public Builder setLink(final String link) {
            this.link = link;
            return this;
        }

        public Builder setListener(final MSDKShareListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPhotoPath(final String photoPath) {
            this.photoPath = photoPath;
            return this;
        }

        public Builder setShareType(final MSDKShareType shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setTag(final String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setVideoPath(final String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

    }
}

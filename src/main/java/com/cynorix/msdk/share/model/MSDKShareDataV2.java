/*
 * Plain holder for a share request: a channel code, a content-type code and a parameter string.
 */
package com.cynorix.msdk.share.model;

public class MSDKShareDataV2 {

  /**
   * Channel codes run from 0 to 7 but are not declared in numeric order.
   */
  public static final int SHARE_CHANNEL_FACEBOOK = 0;
  public static final int SHARE_CHANNEL_KAKAO = 5;
  public static final int SHARE_CHANNEL_LINE = 6;
  public static final int SHARE_CHANNEL_NAVER = 7;
  public static final int SHARE_CHANNEL_SYSTEM = 4;
  public static final int SHARE_CHANNEL_TIKTOK = 1;
  public static final int SHARE_CHANNEL_TWITTER = 2;
  public static final int SHARE_CHANNEL_WHATSAPP = 3;

  /**
   * Type codes are photo 0, video 1 and text 2. ShareFacebook.share switches on these values.
   */
  public static final int SHARE_TYPE_PHOTO = 0;
  public static final int SHARE_TYPE_TEXT = 2;
  public static final int SHARE_TYPE_VIDEO = 1;

  /**
   * -1 marks a request with no channel set. shareType has no explicit default, so it starts at 0,
   * which is SHARE_TYPE_PHOTO.
   */
  private int shareChannel = -1;
  private int shareType;
  private String shareParam;

  public int getShareChannel() {
    return shareChannel;
  }

  public String getShareParam() {
    return shareParam;
  }

  public int getShareType() {
    return shareType;
  }

  public void setShareChannel(int shareChannel) {
    this.shareChannel = shareChannel;
  }

  public void setShareParam(String shareParams) {
    this.shareParam = shareParams;
  }

  public void setShareType(int shareType) {
    this.shareType = shareType;
  }

  @Override
  public String toString() {
    return "MSDKShareDataV2{"
        + "shareChannel="
        + shareChannel
        + ", shareType="
        + shareType
        + ", shareParam='"
        + shareParam
        + '\''
        + '}';
  }
}

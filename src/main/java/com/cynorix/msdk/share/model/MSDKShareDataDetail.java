/*
 * Holds one share request's details parsed from a JSON string. These are common text, hashtag,
 * link and media path, plus Kakao template values and Naver cafe fields. The constructor lets Gson
 * parse into a temporary instance and copies each field across. Null or empty input, or any parse
 * failure, leaves every field null. Gson matches JSON keys to these field names exactly, for
 * example "mediaPath" or "kakaoFeedTemplate".
 */
package com.cynorix.msdk.share.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

public class MSDKShareDataDetail {
  private String contents;
  private String hashTag;
  private String link;
  private String mediaPath;
  private String kakaoTemplateId;
  private String kakaoFeedTemplate;
  private String naverSubject;
  private String naverCafeUrl;
  private String naverMenuId;
  private String naverAttachment;

  public MSDKShareDataDetail(String data) {
    // Null or empty input returns at once and leaves every field null.
    if (TextUtils.isEmpty(data)) return;
    try {
      // The class has no no-argument constructor, so Gson allocates the temporary instance without
      // running this constructor, and the parse does not recurse.
      MSDKShareDataDetail model = new Gson().fromJson(data, MSDKShareDataDetail.class);
      // Logs every parsed field, template JSON and attachment included.
      Log.i("kakao", "MSDKShareDataDetail: " + model.toString());
      setContents(model.getContents());
      setHashTag(model.getHashTag());
      setLink(model.getLink());
      setMediaPath(model.getMediaPath());
      setKakaoFeedTemplate(model.getKakaoFeedTemplate());
      setKakaoTemplateId(model.getKakaoTemplateId());
      setNaverSubject(model.getNaverSubject());
      setNaverCafeUrl(model.getNaverCafeUrl());
      setNaverMenuId(model.getNaverMenuId());
      setNaverAttachment(model.getNaverAttachment());
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public String getContents() {
    return contents;
  }

  public String getHashTag() {
    return hashTag;
  }

  public String getKakaoFeedTemplate() {
    return kakaoFeedTemplate;
  }

  public String getKakaoTemplateId() {
    return kakaoTemplateId;
  }

  public String getLink() {
    return link;
  }

  public String getMediaPath() {
    return mediaPath;
  }

  public String getNaverAttachment() {
    return naverAttachment;
  }

  public String getNaverCafeUrl() {
    return naverCafeUrl;
  }

  public String getNaverMenuId() {
    return naverMenuId;
  }

  public String getNaverSubject() {
    return naverSubject;
  }

  public void setContents(String contents) {
    this.contents = contents;
  }

  public void setHashTag(String hashTag) {
    this.hashTag = hashTag;
  }

  public void setKakaoFeedTemplate(String kakaoFeedTemplate) {
    this.kakaoFeedTemplate = kakaoFeedTemplate;
  }

  public void setKakaoTemplateId(String kakaoTemplate) {
    this.kakaoTemplateId = kakaoTemplate;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public void setMediaPath(String mediaPath) {
    this.mediaPath = mediaPath;
  }

  public void setNaverAttachment(String naverAttachment) {
    this.naverAttachment = naverAttachment;
  }

  public void setNaverCafeUrl(String naverCafeUrl) {
    this.naverCafeUrl = naverCafeUrl;
  }

  public void setNaverMenuId(String naverMenuId) {
    this.naverMenuId = naverMenuId;
  }

  public void setNaverSubject(String naverSubject) {
    this.naverSubject = naverSubject;
  }

  /**
   * kakaoTemplateId is printed under the label kakaoTemplate.
   */
  @Override
  public String toString() {
    return "MSDKShareDataDetail{"
        + "contents='"
        + contents
        + '\''
        + ", hashTag='"
        + hashTag
        + '\''
        + ", link='"
        + link
        + '\''
        + ", mediaPath='"
        + mediaPath
        + '\''
        + ", kakaoTemplate='"
        + kakaoTemplateId
        + '\''
        + ", kakaoFeedTemplate='"
        + kakaoFeedTemplate
        + '\''
        + ", naverSubject='"
        + naverSubject
        + '\''
        + ", naverCafeUrl='"
        + naverCafeUrl
        + '\''
        + ", naverMenuId='"
        + naverMenuId
        + '\''
        + ", naverAttachment='"
        + naverAttachment
        + '\''
        + '}';
  }
}

/*
 * Singleton that shares to KakaoTalk through the Kakao SDK's ShareClient. Construction initialises
 * KakaoSdk with the app key from AppConfigManager against the current activity and ignores any
 * failure. share() takes one of two paths. If a template JSON is present, its object_type picks a
 * feed or text template, which is deserialised and sent with shareDefault. Otherwise a template id
 * is parsed to a long and sent with shareCustom. In both paths success is reported to the listener
 * and then the Intent returned by the SDK is started from the stored context.
 */
package com.cynorix.msdk.share.kakao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.share.MSDKShareListener;
import com.cynorix.msdk.share.ShareBase;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.tools.ActivityUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.DefaultTemplate;
import com.kakao.sdk.template.model.FeedTemplate;
import com.kakao.sdk.template.model.TextTemplate;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KAKAO singleton.
 */
public class ShareKakao extends ShareBase {
  private static final String TAG = "ShareKakao";
  /**
   * Captured once in the constructor, so every later share uses the activity that was current when
   * the singleton was first created.
   */
  private Context mContext;
  private DefaultTemplate template;

  private ShareKakao() {
    mContext = ActivityUtil.getInstance().getCurrentActivity();
    // Any Throwable, a missing config included, is swallowed so that construction always
    // completes.
    try {
      KakaoSdk.init(mContext, AppConfigManager.getKakaoConfig().getKakaoNatvieAppKey());
    } catch (Throwable throwable) {
    }
  }

  /**
   * The snake_case naming policy maps JSON keys such as item_content and button_title onto the
   * template's camelCase properties. The result is a new FeedTemplate built from the parsed
   * instance's parts.
   */
  private FeedTemplate getFeedTemplate(String templateJson) {
    GsonBuilder builder = new GsonBuilder();
    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

    Gson gson = builder.create();
    FeedTemplate feedTemplate = gson.fromJson(templateJson, FeedTemplate.class);

    return new FeedTemplate(
        feedTemplate.getContent(),
        feedTemplate.getItemContent(),
        feedTemplate.getSocial(),
        feedTemplate.getButtons(),
        feedTemplate.getButtonTitle());
  }

  /** SingletonHolder is loaded on the first execution of Singleton.getInstance()
   * or the first access to SingletonHolder.INSTANCE, not before. */
  private static class SingletonHolder {
    private static final ShareKakao INSTANCE = new ShareKakao();
  }

  public static ShareKakao getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Same parsing as getFeedTemplate, but for text templates, whose parts are text, link, buttons
   * and button title.
   */
  private TextTemplate getTextTemplate(String templateJson) {
    GsonBuilder builder = new GsonBuilder();
    builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

    Gson gson = builder.create();
    TextTemplate textTemplate = gson.fromJson(templateJson, TextTemplate.class);

    return new TextTemplate(
        textTemplate.getText(),
        textTemplate.getLink(),
        textTemplate.getButtons(),
        textTemplate.getButtonTitle());
  }

  @Override
  public void share(MSDKShareDataV2 shareData, MSDKShareListener listener) {
    setShareListener(listener);
    setShareData(shareData);
    parseShareDataDetail();

    if (shareDataDetail == null) {
      // Every failure reported by this class uses code -10000.
      listener.onShareFailed(-10000, "share params error");
      return;
    }

    // When both a feed template and a template id are present, the template JSON wins and the id
    // is ignored.
    if (!TextUtils.isEmpty(shareDataDetail.getKakaoFeedTemplate())) {
      String feedTemp = shareDataDetail.getKakaoFeedTemplate();
      Log.i(TAG, "share: " + feedTemp);

      String objectType = "";

      try {
        JSONObject obj = new JSONObject(feedTemp);
        // A missing "object_type" key notifies the listener and ends the share.
        objectType = obj.getString("object_type");
      } catch (JSONException e) {
        listener.onShareFailed(-10000, e.getMessage());
        return;
      }
      // Any other object type is reported as a failure, and nothing is shared.
      if (objectType.equals("feed")) {
        template = getFeedTemplate(shareDataDetail.getKakaoFeedTemplate());
      } else if (objectType.equals("text")) {
        template = getTextTemplate(shareDataDetail.getKakaoFeedTemplate());
      } else {
        listener.onShareFailed(-10000, "unsupported object_type: " + objectType);
        return;
      }

      // If KakaoTalk sharing is unavailable, nothing is shared and the listener is never called.
      // The template-id branch behaves the same way.
      if (ShareClient.getInstance().isKakaoTalkSharingAvailable(mContext)) {
        ShareClient.getInstance()
            .shareDefault(
                mContext,
                template,
                new Function2<SharingResult, Throwable, Unit>() {
                  @Override
                  public Unit invoke(SharingResult sharingResult, Throwable error) {
                    if (error != null) {
                      Log.i(TAG, "invoke: share failed" + error.getMessage());
                      listener.onShareFailed(-10000, error.getMessage());
                      return null;
                    } else if (sharingResult != null) {
                      Log.i(TAG, "invoke: succeeded in share kakao");
                      // Success is reported before the returned Intent is started, so it is
                      // reported even if starting that activity then fails.
                      listener.onShareSuccess();
                      mContext.startActivity(sharingResult.getIntent());
                    }
                    return null;
                  }
                });
      }
    } else if (!TextUtils.isEmpty(shareDataDetail.getKakaoTemplateId())) {
      if (ShareClient.getInstance().isKakaoTalkSharingAvailable(mContext)) {
        ShareClient.getInstance()
            .shareCustom(
                mContext,
                Long.parseLong(shareDataDetail.getKakaoTemplateId()),
                new Function2<SharingResult, Throwable, Unit>() {
                  @Override
                  public Unit invoke(SharingResult sharingResult, Throwable error) {
                    if (error != null) {
                      Log.i(TAG, "invoke: share failed" + error.getMessage());
                      listener.onShareFailed(-10000, error.getMessage());
                      return null;
                    } else if (sharingResult != null) {
                      Log.i(TAG, "invoke: succeeded in share kakao");
                      listener.onShareSuccess();
                      mContext.startActivity(sharingResult.getIntent());
                    }
                    return null;
                  }
                });
      }
    }
  }
}

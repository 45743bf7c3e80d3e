/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.share.ShareClient (KakaoTalk and Kakao's template
 * server are not rebuilt). It checks the app key and the template, then hands back the intent
 * that opens KakaoTalk with the message as a kakaolink:// URL; or it fails with the reason.
 */
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.DefaultTemplate;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";

    private static final ShareClient INSTANCE = new ShareClient();

    public static ShareClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareDefault(Context context, DefaultTemplate template,
                             Function2<SharingResult, Throwable, Unit> callback) {
        String error = template == null ? "template is null" : template.check();
        if (error != null) {
            callback.invoke(null, new IllegalArgumentException(error));
            return;
        }
        String json = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().toJson(template);
        send(callback, "template_json", json);
    }

    public void shareCustom(Context context, long templateId,
                            Function2<SharingResult, Throwable, Unit> callback) {
        if (templateId <= 0) {
            callback.invoke(null, new IllegalArgumentException("invalid template id " + templateId));
            return;
        }
        send(callback, "template_id", String.valueOf(templateId));
    }

    private void send(Function2<SharingResult, Throwable, Unit> callback, String key, String value) {
        if (TextUtils.isEmpty(KakaoSdk.getAppKey())) {
            callback.invoke(null, new IllegalStateException("KakaoSdk is not initialized"));
            return;
        }
        // Builds the link locally from the app key and the template, while Kakao's ShareClient
        // first has Kakao's server validate the template and builds the intent from its reply.
        Uri uri = new Uri.Builder().scheme("kakaolink").authority("send")
                .appendQueryParameter("appkey", KakaoSdk.getAppKey())
                .appendQueryParameter(key, value).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(KAKAOTALK_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callback.invoke(new SharingResult(intent), null);
    }
}

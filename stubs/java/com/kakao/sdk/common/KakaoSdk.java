/*
 * Stand-in for the Kakao SDK's com.kakao.sdk.common.KakaoSdk (KakaoTalk and Kakao's servers are
 * not rebuilt): keeps the native app key that the share client puts into its links.
 */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    private static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }
}

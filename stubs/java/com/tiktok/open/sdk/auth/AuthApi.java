/*
 * Stand-in for the TikTok OpenSDK's AuthApi (TikTok's login is not rebuilt). authorize starts the
 * TikTok app with the client key, scope, redirect URI, state and the PKCE S256 challenge of the
 * request's code verifier. The app (or a test) answers by opening the redirect URI with "code"
 * (and "state"), or with "error_code", "error" and "error_description";
 * getAuthResponseFromIntent reads that answer, and only from the redirect URI asked for.
 */
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tiktok.open.sdk.auth.utils.PKCEUtils;
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

public class AuthApi {
    public static final String ACTION_AUTHORIZE = "com.tiktok.open.sdk.AUTHORIZE";

    public enum AuthMethod {
        TikTokApp, ChromeTab
    }

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * The method is ignored, so without a TikTok app this returns false even for ChromeTab, which
     * the SDK serves through a browser tab.
     */
    public boolean authorize(AuthRequest request, AuthMethod method) {
        if (!TikTokAppCheckUtil.INSTANCE.isTikTokAppInstalled(activity)) {
            return false;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE)
                .setPackage(TikTokAppCheckUtil.PACKAGES[0])
                .putExtra("client_key", request.clientKey)
                .putExtra("scope", request.scope)
                .putExtra("redirect_uri", request.redirectUri)
                .putExtra("state", request.state)
                .putExtra("code_challenge", PKCEUtils.INSTANCE.generateCodeChallenge(request.codeVerifier))
                .putExtra("code_challenge_method", "S256");
        activity.startActivity(intent);
        return true;
    }

    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || redirectUrl == null || !uri.toString().startsWith(redirectUrl)) {
            return null;
        }
        String errorCode = uri.getQueryParameter("error_code");
        return new AuthResponse(uri.getQueryParameter("code"), errorCode == null ? 0 : Integer.parseInt(errorCode),
                uri.getQueryParameter("error_description"), uri.getQueryParameter("error"), uri.getQueryParameter("error_description"));
    }
}

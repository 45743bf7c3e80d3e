/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook login is not rebuilt).
 * logInWithReadPermissions starts the Facebook app for a result under the login request code; the
 * result the app (or a test) hands back through the activity and CallbackManager ends the login:
 * RESULT_CANCELED cancels it, an EXTRA_ERROR fails it, and EXTRA_USER_ID with EXTRA_ACCESS_TOKEN
 * makes the current AccessToken and Profile (with the permissions asked for) and succeeds.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION = "com.facebook.katana.ProxyAuth";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error_message";
    private static final long DAY = 24L * 3600 * 1000;

    private static LoginManager instance;
    private Collection<String> asked = new ArrayList<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                long now = System.currentTimeMillis();
                // Every permission asked for counts as granted, with expiry fixed at 60 days and
                // data access at 90; the SDK takes all of these from the login result.
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                        new HashSet<>(asked), new Date(now + 60 * DAY), new Date(now + 90 * DAY));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(token.getUserId()));
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        asked = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}

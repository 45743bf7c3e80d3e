/*
 * Stand-in for Play services' GoogleSignIn (Google Sign-In is not rebuilt). The sign-in intent
 * starts the account picker; the result intent it (or a test) hands back carries EXTRA_ID and
 * EXTRA_ID_TOKEN of the account picked, or EXTRA_STATUS with the failure code (12501: cancelled).
 * A missing result fails with status 8 (internal error).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS = "status";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(8)));
        }
        int status = data.getIntExtra(EXTRA_STATUS, 0);
        if (status != 0 || TextUtils.isEmpty(data.getStringExtra(EXTRA_ID))) {
            return Tasks.forException(new ApiException(new Status(status != 0 ? status : 8)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}

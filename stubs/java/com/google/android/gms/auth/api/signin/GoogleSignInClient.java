/*
 * Stand-in for Play services' GoogleSignInClient: the intent that starts the account picker, and
 * sign-out (nothing is kept signed in here).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public Task<Void> signOut() {
        // Completes at once and clears nothing, unlike Play services, whose signOut signs the
        // cached account out.
        return Tasks.forResult(null);
    }
}

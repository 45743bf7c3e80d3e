/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging (the
 * messaging service is not rebuilt). Hands out the registration token made at first use (a real
 * play-services-tasks Task); a test or run may set another one, as the service does when it
 * rotates a token (and then delivers it to the app's service, see FirebaseMessagingService).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Always completes at once with the local token, while Firebase Cloud Messaging fetches the
     * token from its service, and that fetch can fail.
     */
    public synchronized Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** A new token for this install, as the service rotates it. */
    public synchronized void setToken(String token) {
        this.token = token;
    }
}

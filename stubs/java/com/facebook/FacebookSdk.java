/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk (Facebook's services are not rebuilt):
 * the members the app's analytics calls. It keeps the app id and client token it is given and
 * whether it was initialised.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean initialized;

    public static String getSdkVersion() {
        // A fixed string here, unlike the SDK, which returns its own version.
        return "stand-in";
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static String getClientToken() {
        return clientToken;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        // The context is ignored here, unlike the SDK, which reads the app id from the manifest.
        initialized = true;
    }
}

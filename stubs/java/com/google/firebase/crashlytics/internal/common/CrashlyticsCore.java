/*
 * Stand-in for Firebase Crashlytics' internal com.google.firebase.crashlytics.internal.common
 * .CrashlyticsCore: only the version query the app calls.
 */
package com.google.firebase.crashlytics.internal.common;

public class CrashlyticsCore {
    /**
     * Fixed value in this stub; Crashlytics returns its SDK version string.
     */
    public static String getVersion() {
        return "stand-in";
    }
}

/*
 * Caches the Firebase installation id. getFirebaseId only starts an asynchronous read, and its
 * success listener later overwrites the static cache. getFirebaseIdCache returns whatever the
 * cache holds at call time, so a caller must start the read first and may still see "" until the
 * listener has run.
 */
package com.cynorix.msdk.core.util;

import com.google.firebase.installations.FirebaseInstallations;

/**
 * Firebase installation and analytics ids. The reads run in the background and fill the caches;
 * until then, or where Firebase has no id, the caches are "". The build carries no Firebase
 * analytics, so its app instance id stays "".
 */
public class FirebaseUtil {
    private static String firebaseId = "";
    private static String firebaseAppId = "";

    public static void getFirebaseId() {
        try {
            // A failed task is only logged and leaves the cache as it was; the catch covers
            // exceptions thrown while starting the read.
            FirebaseInstallations.getInstance().getId()
                    .addOnSuccessListener(id -> firebaseId = id == null ? "" : id)
                    .addOnFailureListener(e -> BaseUtil.MSDKLogD("FirebaseUtil", "getFirebaseId: " + e));
        } catch (Exception e) {
            BaseUtil.MSDKLogD("FirebaseUtil", "getFirebaseId: " + e);
        }
    }

    public static void getFirebaseAppId() {
        BaseUtil.MSDKLogD("FirebaseUtil", "no Firebase analytics in this build");
    }

    public static String getFirebaseIdCache() {
        return firebaseId;
    }

    public static String getFirebaseAppIdCache() {
        return firebaseAppId;
    }
}

package com.cynorix.msdk.core.util;

/**
 * Firebase installation and analytics ids. The build carries no Firebase, so both reads find no
 * id and the caches stay "".
 */
public class FirebaseUtil {
    private static String firebaseId = "";
    private static String firebaseAppId = "";

    public static void getFirebaseId() {
        BaseUtil.MSDKLogD("FirebaseUtil", "no Firebase installations in this build");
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

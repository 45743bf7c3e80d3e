package com.cynorix.msdk.core.util;

/**
 * The Play services app set id. The build carries no app set library, so each read fails.
 */
public class GoogleAsidUtil {
    public static void getPlayAsid(GoogleAsidReadCallback callback) {
        callback.onGoogleAsidReadFailed(new Exception("no app set service in this build"));
    }
}

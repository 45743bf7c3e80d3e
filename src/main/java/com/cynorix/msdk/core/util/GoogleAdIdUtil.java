package com.cynorix.msdk.core.util;

/**
 * The Google advertising id. The build carries no Play services ads-identifier library, so there
 * is no id to read and the result is "".
 */
public class GoogleAdIdUtil {
    public static String getPlayAdId() {
        return "";
    }
}

/*
 * Small string helpers: formatting that ignores the device locale, and an MD5 hex digest.
 */
package com.weltara.sdk;

import java.security.MessageDigest;
import java.util.Locale;

public class Util {
    public static String formatString(String format, Object... args) {
        // Locale.US keeps number output ASCII, e.g. %.1f of 1.5 gives "1.5" even where the device
        // locale writes "1,5".
        return String.format(Locale.US, format, args);
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // The mask stops negative bytes from sign-extending, so each byte gives exactly two
            // hex digits, 32 characters in all.
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // A null text throws inside the try and so also yields the empty string.
            return "";
        }
    }
}

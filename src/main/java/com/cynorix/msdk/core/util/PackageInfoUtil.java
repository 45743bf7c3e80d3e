/*
 * Reads the app's package name and the fingerprint of its signing certificate from the application
 * context.
 */
package com.cynorix.msdk.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class PackageInfoUtil {
    public static String getPackageName() {
        return BaseUtil.getContext().getPackageName();
    }

    /**
     * SHA-1 of the app's first signing certificate, as colon-separated hex; "" when unsigned.
     */
    public static String getPackageSh1() {
        try {
            Context context = BaseUtil.getContext();
            // GET_SIGNATURES is the flag that fills info.signatures.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray())) {
                // A colon goes before every byte except the first, so bytes 0x0A and 0xFF give
                // "0A:FF"; a 20-byte SHA-1 gives 59 characters.
                hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}

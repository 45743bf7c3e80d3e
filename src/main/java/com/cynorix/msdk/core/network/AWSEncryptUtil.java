/*
 * Every input string is encoded as UTF-8 before it is hashed or signed, and failures are turned
 * into null or an empty string instead of exceptions.
 */
package com.cynorix.msdk.core.network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for the AWS log signature: base64, HMAC-SHA256 and lowercase-hex SHA-256.
 */
public class AWSEncryptUtil {

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline; null input gives "".
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] hmacSHA256(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Null when the algorithm is unavailable or the key or data is null; base64Encode then
            // turns that null into "".
            return null;
        }
    }

    public static String hashSHA256(String data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            // Lowercased so the digest reads the same whatever case bytesToHexString produces; 32
            // digest bytes give 64 hex characters.
            return NetworkManager.bytesToHexString(hash).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Sends one JSON POST over HttpsURLConnection with 5-second connect and read timeouts and optional
 * public-key pinning, and returns the response text through AndroidUtile.getHttpConnectionResult.
 * isPinned compares the Base64 of each server certificate's encoded public key with the given key.
 * Every failure, a pin mismatch included, yields an empty string, so a caller cannot tell a failed
 * call from an empty reply.
 */
package com.privotix.unityplugin;

import android.util.Base64;

import com.weltara.sdk.Utile;

import java.io.OutputStream;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

public class HttpsUtile {
    private static final String TAG = "HttpsUtile";

    /**
     * POSTs the JSON body over HTTPS and returns the response text, "" on any failure. A non-empty
     * key pins the server: one certificate of its chain must have that public key (Base64 of its
     * encoded form), else nothing is sent.
     */
    public static String sendPost(String key, String url, String body) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-type", "application/json");
            // The handshake must be done before getServerCertificates can be read, so the
            // connection is opened explicitly ahead of the pin check and before any body byte is
            // written.
            connection.connect();
            if (key != null && !key.isEmpty() && !isPinned(connection, key))
                return "";
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return AndroidUtile.getHttpConnectionResult(connection, "UTF-8");
        } catch (Throwable e) {
            if (Utile.isDebug())
                Utile.LogWarn(TAG, "sendPost, url: " + url + ", Throwable: " + e.toString());
            return "";
        } finally {
            // disconnect runs on every path, including the early return after a failed pin.
            if (connection != null)
                connection.disconnect();
        }
    }

    private static boolean isPinned(HttpsURLConnection connection, String key) throws Exception {
        for (Certificate certificate : connection.getServerCertificates()) {
            if (key.equals(Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP)))
                return true;
        }
        return false;
    }
}

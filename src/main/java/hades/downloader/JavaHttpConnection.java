/*
 * Implements HttpConnection on top of HttpURLConnection, using GET, caller-supplied headers from a
 * JSONObject and shared static 10-second timeouts. fetchJson is a one-shot helper that reads the
 * whole body as UTF-8 text, wraps it as code 0 plus response, and closes everything in finally.
 * The instance methods follow a connect-then-use order. connect opens the connection and records
 * the status, and then getResponseCode, getHeader and getInputStream read from that stored
 * connection. disconnect and cancel both release it.
 */
package hades.downloader;

import android.util.Log;

import base.hades.downloader.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaHttpConnection implements HttpConnection {

    /**
     * These are static and mutable, so a change applies to every later request from both fetchJson
     * and connect.
     */
    public static int connectTimeout = 10 * 1000;
    public static int readTimeout = 10 * 1000;
    public HttpURLConnection connection;
    public int responseCode;

    public static JSONObject fetchJson(String url, JSONObject headers) throws IOException, JSONException {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            // headers must be non-null. Each key is sent with its optString value, so non-string
            // values go out in their string form.
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                urlConnection.setRequestProperty(name, headers.optString(name));
            }
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // HttpURLConnection throws here for status codes of 400 and above, so fetchJson only
            // returns on success.
            inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            while (true) {
                // readLine strips line terminators, so a multi-line body is joined with no
                // newlines.
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
            }
            String body = buffer.toString();
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("response", body);
            return result;
        } finally {
            IoUtils.safeClose(reader);
            IoUtils.safeClose(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public String getHeader(String name) {
        // Before connect this returns an empty string. After connect, a header the response lacks
        // gives null.
        return this.connection == null ? "" : this.connection.getHeaderField(name);
    }

    @Override
    public void connect(String url, JSONObject headers, String ip) throws IOException {
        try {
            URL requestUrl = new URL(url);
            this.connection = (HttpURLConnection) requestUrl.openConnection();
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                this.connection.setRequestProperty(name, headers.optString(name));
            }
            this.connection.setRequestMethod("GET");
            this.connection.setConnectTimeout(connectTimeout);
            this.connection.setReadTimeout(readTimeout);
            this.connection.setDoInput(true);
            this.connection.connect();
            this.responseCode = this.connection.getResponseCode();
        } catch (SSLHandshakeException e) {
            Log.w("Hades-J-URLRCon", "connect handshakeException " + e);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.connection == null) {
            throw new IOException("connection is null");
        }
        return this.connection.getInputStream();
    }

    @Override
    public void cancel() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }
}

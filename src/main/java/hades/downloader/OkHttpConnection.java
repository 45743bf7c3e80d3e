/*
 * Implements HttpConnection with OkHttp, starting from the shared download client in
 * DownloadComponentManager. connect builds a request with headers from a JSONObject and can pin
 * the URL's host to a supplied IP through a custom Dns. It then runs the call synchronously and
 * keeps both the Call and the Response. getResponseCode, getHeader, getInputStream and cancel use
 * these afterwards. fetchJson is a one-shot helper that returns code 0 plus the body text.
 */
package hades.downloader;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpConnection implements HttpConnection {

    /**
     * Holds up to eight pinned clients, and the least recently used one is evicted beyond that.
     */
    public static LruCache<String, OkHttpClient> clientCache = new LruCache<>(8);
    public Call call;
    public Response response;

    // Returns a client resolving the URL's host to the given IP; clients are cached per host and IP
    public static OkHttpClient clientForResolvedHost(String url, String ip) {
        OkHttpClient clientFromCache;
        // A null or empty ip, a URL with no host, or any exception while building falls back to
        // the shared client.
        if (!TextUtils.isEmpty(ip)) {
            try {
                String host = Uri.parse(url).getHost();
                if (!TextUtils.isEmpty(host)) {
                    // The key joins host and IP, so the same host pinned to a different IP gets
                    // its own client.
                    String cacheKey = host + "_" + ip;
                    synchronized (clientCache) {
                        clientFromCache = clientCache.get(cacheKey);
                    }
                    if (clientFromCache != null) {
                        return clientFromCache;
                    }
                    OkHttpClient clientNew = DownloadComponentManager.getDownloadClient().newBuilder()
                            .dns(hostname -> {
                                // Only the URL's own host is answered with the given IP, and any
                                // other hostname goes to the system resolver.
                                if (TextUtils.equals(host, hostname)) {
                                    return Collections.singletonList(InetAddress.getByName(ip));
                                }
                                return Dns.SYSTEM.lookup(hostname);
                            })
                            .build();
                    synchronized (clientCache) {
                        clientCache.put(cacheKey, clientNew);
                    }
                    return clientNew;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return DownloadComponentManager.getDownloadClient();
    }

    public static JSONObject fetchJson(String url, JSONObject headers) throws IOException, JSONException {
        OkHttpClient downloadClient = DownloadComponentManager.getDownloadClient();
        Request.Builder builder = new Request.Builder().url(url);
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            builder.addHeader(name, headers.optString(name));
        }
        Response singleResponse = downloadClient.newCall(builder.build()).execute();
        JSONObject result = new JSONObject();
        result.put("code", 0);
        // The whole body is read into memory as text. The status is not checked, so code is 0
        // whatever the server returned.
        result.put("response", singleResponse.body().string());
        return result;
    }

    @Override
    public int getResponseCode() {
        if (this.response == null) {
            // 0 means there is no response yet, because connect has not completed.
            return 0;
        }
        return this.response.code();
    }

    @Override
    public String getHeader(String name) {
        return this.response == null ? "" : this.response.headers().get(name);
    }

    @Override
    public void connect(String url, JSONObject headers, String ip) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String name = keys.next();
            builder.addHeader(name, headers.optString(name));
        }
        this.call = clientForResolvedHost(url, ip).newCall(builder.build());
        // This blocks until the response headers arrive. Calling cancel from another thread makes
        // it fail with an IOException.
        this.response = this.call.execute();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.response == null) {
            throw new IOException("response is null");
        }
        return Objects.requireNonNull(this.response.body()).byteStream();
    }

    @Override
    public void cancel() {
        if (this.call != null) {
            this.call.cancel();
        }
    }
}

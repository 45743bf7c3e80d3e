/*
 * HTTP transport contract: connect with a URL, JSON headers and an ip, then read the status,
 * headers and body, and disconnect or cancel.
 */
package hades.downloader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public interface HttpConnection {
    int getResponseCode();

    String getHeader(String name);

    void connect(String url, JSONObject headers, String ip) throws IOException;

    void disconnect();

    InputStream getInputStream() throws IOException;

    void cancel();
}

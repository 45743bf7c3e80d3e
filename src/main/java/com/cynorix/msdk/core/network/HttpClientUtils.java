/*
 * Stateless singleton factory: each doPost, doDataReport or doGet call returns a new request bound
 * to the given host, so no request object is shared between callers.
 */
package com.cynorix.msdk.core.network;

public class HttpClientUtils {
    private HttpClientUtils() {
    }

    private static class SingletonHolder {
        private static HttpClientUtils INSTANCE = new HttpClientUtils();
    }

    public static HttpClientUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public PostRequest doPost(String host) {
        return new PostRequest(host);
    }

    public DataReportRequest doDataReport(String host) {
        return new DataReportRequest(host);
    }

    public GetRequest doGet(String host) {
        return new GetRequest(host);
    }
}

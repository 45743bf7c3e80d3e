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

    public PostRequest doPost(String path) {
        return new PostRequest(path);
    }

    public DataReportRequest doDataReport(String path) {
        return new DataReportRequest(path);
    }

    public GetRequest doGet(String path) {
        return new GetRequest(path);
    }
}

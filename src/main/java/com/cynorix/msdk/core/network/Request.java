/*
 * Builds and sends HTTP calls with OkHttp for subclasses, which supply the query URL or body and
 * the final okhttp3.Request through the abstract generate methods. execute chooses GET or POST by
 * requestType and clones the shared client with a call timeout, no idle connection reuse, HTTP/1.1
 * only and a per-call CustomEventListener. For most URLs it also adds RetryInterceptor, which
 * retries a failed HTTPS attempt once, over plain HTTP against a configured IP when the URL
 * belongs to the config domain or the report URL. Responses are parsed as a JSON envelope of code,
 * msg, data, time and req_id and routed to the Callback. Static counters tally each outcome by
 * transport, and the listener logs per-phase timings to XLogger and, for device and account-id
 * URLs, to the AWS log service; executeForPing skips both the interceptor and the envelope
 * parsing.
 */
package com.cynorix.msdk.core.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.AwsLogConfig;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.LoggerItem;
import com.cynorix.msdk.core.xlog.XLogger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求抽象类
 */
public abstract class Request implements Serializable {

    private static final long serialVersionUID = -660999296633044872L;
    public static final String TAG = "[MSDK]Request";
    /**
     * Category under which CustomEventListener.calcXLogger writes each call's timing record.
     */
    private static final String XLOG_NETWORK_REQUEST_ANALYSIS = "network_request_analysis";

    //普通域名https
    public static int count_network_normal_success = 0;
    /**
     * Counters are only incremented by recordResponse and recordResponseFailed, which classify by
     * URL: HTTPS without a dotted quad is normal, any URL with a dotted quad is ip, and the
     * remaining HTTP URLs are http.
     */
    public static int count_network_normal_fail = 0;

    //ip直连http
    public static int count_network_ip_success = 0;
    public static int count_network_ip_fail = 0;

    //domain直连http
    public static int count_network_http_success = 0;
    public static int count_network_http_fail = 0;

    /**
     * Every counted call bumps this total, so isNeedUploadCount is true after any call and
     * cleanCountOfNetwork sets it back to zero.
     */
    public static int count_network_total = 0;

    private static final String IP_ADDRESS_PATTERN = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
    private static final Pattern pattern;

    static {
        // Compiled once when the class loads and shared by every isValidIPAddress call.
        pattern = Pattern.compile(IP_ADDRESS_PATTERN);
    }

    /**
     * An empty or null host returns early and leaves both mHost and mOkHttpClient null; execute
     * and executeForPing call mOkHttpClient.newBuilder(), so they need a request built with a
     * non-empty host.
     */
    protected Request(String host) {
        if(TextUtils.isEmpty(host)){
            return;
        }
        this.mHost = host;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Zeroes all seven counters, so the next getCountOfNetwork snapshot counts only calls made
     * after this.
     */
    public static void cleanCountOfNetwork() {
        count_network_total = 0;
        count_network_normal_success = 0;
        count_network_ip_success = 0;
        count_network_http_success = 0;
        count_network_normal_fail = 0;
        count_network_ip_fail = 0;
        count_network_http_fail = 0;
    }

    /**
     * Snapshots the seven counters into one JSON string; if building it fails the result is an
     * empty string, never null.
     */
    public static String getCountOfNetwork() {
        JSONObject object = new JSONObject();
        try {
            object.put("network_total", count_network_total);
            object.put("network_normalSucc", count_network_normal_success);
            object.put("network_ipSucc", count_network_ip_success);
            object.put("network_httpSucc", count_network_http_success);
            object.put("network_normalFail", count_network_normal_fail);
            object.put("network_ipFail", count_network_ip_fail);
            object.put("network_httpFail", count_network_http_fail);
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 是否属于配置的domain且开启了ip直连重试
     */
    private static boolean isTryForDomain(String url) {

        if(TextUtils.isEmpty(url)){
            return false;
        }

        IPHost config = NetworkManager.getInstance().getIPHostForDomain();
        if (config == null || !config.isEnable()) {
            return false;
        }

        String configDomain = (String) AppConfigManager.getAppConfig("domain");
        if (TextUtils.isEmpty(configDomain)) {
            return false;
        }

        if (!url.contains(configDomain)) {
            return false;
        }

        return true;
    }

    /**
     * 是否属于上报地址且开启了ip直连重试
     */
    private static boolean isTryForReport(String url) {

        if(TextUtils.isEmpty(url)){
            return false;
        }

        // Same test as isTryForDomain but against the report IP config and the whole report send
        // URL, so the request URL must contain that entire string, scheme and path included.
        IPHost config = NetworkManager.getInstance().getIPHostForReport();
        if (config == null || !config.isEnable()) {
            return false;
        }

        String configDomain = DataReportManager.getInstance().getSendUrl();
        if (TextUtils.isEmpty(configDomain)) {
            return false;
        }

        if (!url.contains(configDomain)) {
            return false;
        }

        return true;
    }

    /**
     * 字符串生成json
     */
    private static JSONObject generateResponseObject(int code, String msg) {
        JSONObject object = new JSONObject();
        try {
            // A null or empty msg becomes an empty string, so target_ret in the log always carries
            // both msg and code.
            if (TextUtils.isEmpty(msg)) {
                msg = "";
            }
            object.put("msg", msg);
            object.put("code", code);
        } catch (Exception e) {
        }
        return object;
    }

    private static JSONObject generateResponseHeader(Headers headers) {
        JSONObject object = new JSONObject();
        try {
            // Headers are copied by name in order; a name that repeats keeps only its last value,
            // because put overwrites.
            for (int i = 0; i < headers.size(); i++) {
                String key = headers.name(i);
                String value = headers.value(i);
                object.put(key, value);
            }
        } catch (Exception e) {
        }
        return object;
    }

    private static String generateErrorString(String url , int code , String errorMsg) {
        JSONObject object = new JSONObject();
        String errString = "";
        try {
            if (!TextUtils.isEmpty(url)) {
                object.put("url", url);
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                object.put("errorMsg", errorMsg);
            }

            object.put("code", code);
            errString = object.toString();
        } catch (Exception e) {
        }
        return errString;
    }

    public static boolean isValidIPAddress(String ip) {
        // find searches anywhere in the input instead of matching all of it, so a full URL with a
        // dotted quad in its host or path returns true; a null argument throws from
        // Pattern.matcher.
        Matcher matcher = pattern.matcher(ip);
        return matcher.find();
    }

    public static boolean isContainIPDomain(String url) {
        // Called with whole URLs by the two record methods to tell IP-addressed retries from
        // domain requests.
        return isValidIPAddress(url);
    }

    private static void recordResponse(okhttp3.Response response) {
        if (response == null) {
            return;
        }
        try {
            String url = response.request().url().toString();
            boolean isHttps = response.request().isHttps();
            boolean isSuccessful = response.isSuccessful();
            boolean isIPDomain = isContainIPDomain(response.request().url().toString());
            BaseUtil.MSDKLogD("recordResponse","url:" + url + " isHttps:" + isHttps + " isSuccessful:" + isSuccessful + " isIPDomain:" + isIPDomain);
            count_network_total++;
            // Branch order matters: an IP URL counts as ip whether it is HTTP or HTTPS, so http
            // only counts plain-HTTP domain URLs. Success means a 2xx code per isSuccessful, so a
            // 400 that execute still parses counts as a failure here.
            if (isSuccessful) {
                if (isHttps && !isIPDomain) {
                    count_network_normal_success++;
                } else if (isIPDomain) {
                    count_network_ip_success++;
                } else if (!isHttps) {
                    count_network_http_success++;
                }
            } else {
                if (isHttps && !isIPDomain) {
                    count_network_normal_fail++;
                } else if (isIPDomain) {
                    count_network_ip_fail++;
                } else if (!isHttps) {
                    count_network_http_fail++;
                }
            }
        }catch (Exception e){
            BaseUtil.MSDKLogE("RetryInterceptor","recordResponse:" + e);
        }
    }

    private static void recordResponseFailed(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        try {
            // Used when OkHttp reports failure without a response, so every call counts as a fail;
            // HTTPS is detected by substring, so a plain-HTTP URL with https in its path is
            // counted as normal.
            boolean isHttps = url.contains("https");
            boolean isIPDomain = isContainIPDomain(url);
            BaseUtil.MSDKLogD("recordResponse","url:" + url + " isHttps:" + isHttps + " isSuccessful:" + false + " isIPDomain:" + isIPDomain);
            count_network_total++;
            if (isHttps && !isIPDomain) {
                count_network_normal_fail++;
            } else if (isIPDomain) {
                count_network_ip_fail++;
            } else if (!isHttps) {
                count_network_http_fail++;
            }
        }catch (Exception e){
            BaseUtil.MSDKLogE("RetryInterceptor","recordResponseFailed:" + e);
        }
    }

    public static boolean isNeedUploadCount() {
        // True once any call has been counted since the last reset.
        return count_network_total != 0;
    }


    public static void postToMSDKTrackAttributionEvent(String eventType, String traceParent) {
        try {
            // Loads MSDKManager by name at run time, uses its getInstance result or a fresh
            // instance when that is null, and invokes trackAttributionEvent(String, String). Any
            // missing class or method, or an exception it throws, is logged and swallowed, so this
            // never throws to the caller.
            final String className = "com.cynorix.msdk.MSDKManager";
            Class<?> clazz = Class.forName(className);

            Method mGetInstance = clazz.getDeclaredMethod("getInstance");
            Object classInstance = mGetInstance != null ? mGetInstance.invoke(clazz) : null;
            if (classInstance == null) {
                classInstance = clazz.newInstance();
            }

            try {
                // The inner try gives method lookup and invocation failures a separate log message
                // from failures to load or create the class.
                Method mTrackAttributionEvent = clazz.getMethod("trackAttributionEvent", new Class[]{String.class, String.class});
                if (mTrackAttributionEvent != null) {
                    mTrackAttributionEvent.invoke(classInstance, eventType, traceParent);
                }
            } catch (Throwable e) {
                BaseUtil.MSDKLogE(TAG, "postToMSDKTrackAttributionEvent Throwable: " + e.toString());
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogE(TAG, "postToMSDKTrackAttributionEvent: " + e.toString());
        }
    }

    /**
     * Base client made in the constructor; execute and executeForPing only derive per-call clients
     * from it with newBuilder, so their timeout, pool and listener settings never change it.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Transient, so it isn't kept when the request is serialized.
     */
    transient Object mTag;
    protected String mHost;
    protected String mPath;
    /**
     * Only POST is checked in execute; any other value, null included, sends through
     * generateGetUrl.
     */
    private RequestType requestType;

    transient RequestBody requestBody;
    private String requestData; //自定义requestData字符串

    /**
     * Holds the mixed value types of the setParams overloads; a later put of the same key replaces
     * the earlier value whatever its type.
     */
    Map<String, Object> mParams = new HashMap<>();
    Map<String, String> mHeaders = new HashMap<>();


    private boolean needSign = false;
    private boolean needEncode = false;

    private String signatureKey;
    private String encryptKey;
    /**
     * Keys to leave out of signing; the varargs setter replaces this list while the List setter
     * appends to it.
     */
    private List<String> unSignParams = new ArrayList<>();

    private transient boolean canCallStart = true;

    /**
     * Seconds; zero or a negative value makes execute and executeForPing use 15.
     */
    private transient long customTimeout;

    /**
     * 设置原始RequestData
     */
    public Request setRequestData(String requestData) {
        this.requestData = requestData;
        return this;
    }

    public String getRequestData() {
        return requestData;
    }

    /**
     * 获取数据加密key
     */
    public String getEncryptKey() {
        return encryptKey;
    }

    /**
     * 设置数据加密key
     */
    public Request setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        return this;
    }

    /**
     * 返回是否需要加密
     */
    public boolean getNeedEncode() {
        return needEncode;
    }

    /**
     * 设置是否需要加密
     */
    public Request setNeedEncode(boolean needEncode) {
        this.needEncode = needEncode;
        return this;
    }

    /**
     * 获取指定参数是否不参与签名
     */
    public List<String> getUnSignParams() {
        return unSignParams;
    }

    /**
     * 指定入参中固定的key为不参与签名参数
     */
    public Request setUnSignParams(String... params) {
        // Replaces the list with a new copy of the arguments; a null or empty call leaves the
        // current list unchanged.
        if (params != null && params.length > 0) {
            unSignParams = new ArrayList<>(Arrays.asList(params));
        }
        return this;
    }

    /**
     * 指定入参中固定的key为不参与签名参数
     */
    public Request setUnSignParams(List<String> params) {
        if (params != null && params.size() > 0) {
            // Appends to the existing list, so keys given twice appear twice.
            unSignParams.addAll(params);
        }
        return this;
    }

    /**
     * 获取签名所需key
     */
    public String getSignatureKey() {
        return signatureKey;
    }

    /**
     * 设置签名所需key
     */
    public Request setSignatureKey(String signatureKey) {
        this.signatureKey = signatureKey;
        return this;
    }

    /**
     * 获取是否需要签名
     */
    public boolean getNeedSign() {
        return needSign;
    }

    /**
     * 设置是否需要签名
     **/
    public Request needSign(boolean needSign) {
        this.needSign = needSign;
        return this;
    }

    /**
     * 获取请求类型
     */
    private RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    /**
     * 设置URL路径
     */
    public Request setRequestPath(String path) {
        // A null or empty path becomes an empty string, so mPath is never null after this call.
        if (TextUtils.isEmpty(path)) {
            this.mPath = "";
            return this;
        }
        this.mPath = path;
        return this;
    }

    /**
     * 设置自定义RequestBody
     */
    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 设置需要附加的参数
     */
    public Request setParams(Map<String, Object> params) {
        // A null or empty map is ignored; keys already present are overwritten by the new values.
        if (params != null) {
            int size =  params.size();
            if(size > 0){
                mParams.putAll(params);
            }
        }
        return this;
    }

    /**
     * 移除需要附加的参数
     */
    public Request removeParams(String key) {
        mParams.remove(key);
        return this;
    }

    /**
     * 移除所有需要附加的参数
     */
    public Request removeAllParams() {
        mParams.clear();
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, Boolean value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, Double value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, Float value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, Integer value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 添加需要附加的参数
     */
    public Request setParams(String key, Long value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 设置请求头
     */
    public Request setHeaders(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * 设置请求头
     */
    public Request setHeaders(Map<String, String> headers) {
        // A null or empty map is ignored; a header name already set is overwritten.
        if(headers != null){
            int size = headers.size();
            if (size > 0) {
                mHeaders.putAll(headers);
            }
        }
        return this;
    }

    /**
     * 移除所有请求头内容
     */
    public Request removeAllHeaders() {
        mHeaders.clear();
        return this;
    }

    public Request tag(Object tag) {
        this.mTag = tag;
        return this;
    }

    /**
     * The value is in seconds, because execute passes it to callTimeout with TimeUnit.SECONDS.
     */
    public Request setTimeout(long timeout) {
        this.customTimeout = timeout;
        return this;
    }

    private boolean isNeedInterceptToIP(okhttp3.Request request) {
        try {
            // URLs containing ping or get-did-and-aid anywhere skip RetryInterceptor, so they get
            // neither the IP fallback nor the HTTPS retry; an exception while reading the URL
            // falls through to true.
            if (request.url().toString().contains("ping") || request.url().toString().contains("get-did-and-aid")) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Catches any exception from the first attempt and, for HTTPS requests, makes exactly one
     * further attempt inside the same call; an exception from that attempt reaches OkHttp's
     * onFailure.
     */
    private static class RetryInterceptor implements Interceptor {

        /**
         * The same instance the client uses as its event listener, so the failed first attempt is
         * logged through it and the retry URL replaces the recorded one.
         */
        private CustomEventListener customEventListener;

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            try {
                return chain.proceed(request);
            } catch (Exception e) {
                BaseUtil.MSDKLogE("RetryInterceptor","error:" + e);

                // 重试，改用ip或http访问
                if (request.isHttps()) {

                    // 回调报错信息
                    if (customEventListener != null) {
                        // The failed first attempt is logged right away with code -3, so one call
                        // can produce two calcXLogger records: this one and the final outcome.
                        customEventListener.setCodeMsg(-3, e.toString());
                        customEventListener.calcXLogger();
                    }

                    // 开始重试
                    okhttp3.Request.Builder builder = request.newBuilder();
                    HttpUrl httpUrl = request.url();
                    URL url = httpUrl.url();
                    String oriUrl = url.toString();

                    // 如果是在domain范围内，尝试用ip请求
                    if (isTryForDomain(oriUrl)) {
                        // NetworkManager.isUseIPV6 chooses the address family; when the chosen
                        // host config is null no retry is built here and control reaches the last
                        // proceed below.
                        if (NetworkManager.isUseIPV6()) {
                            //ipv6
                            String nUrl;
                            IPv6Host ipv6Host = NetworkManager.getInstance().getIPv6HostForDomain();
                            if (ipv6Host != null) {
                                BaseUtil.MSDKLogD("NetworkPingUtils", "down to ipv6");
                                String schemeWithIpv6 = "http://" + "[" + ipv6Host.ip + "]";
                                nUrl = oriUrl.replace(
                                        (String) AppConfigManager.getAppConfig("domain"),
                                        schemeWithIpv6);
                                BaseUtil.MSDKLogD("RetryInterceptor","ipv6 RetryInterceptor:oldUrl=" + oriUrl + " newUrl=" + nUrl);
                                // The Host header keeps the name the server expects while the URL
                                // addresses the IP; addHeader appends rather than replacing a Host
                                // header set earlier.
                                okhttp3.Request newRequest = builder.url(nUrl).addHeader("Host", ipv6Host.host).build();

                                if (customEventListener != null) {
                                    // Makes the next calcXLogger report the retry target instead
                                    // of the first URL.
                                    customEventListener.setRequestUrl(nUrl);
                                }
                                return chain.proceed(newRequest);
                            }
                        } else {
                            //ipv4
                            String nUrl;
                            IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
                            if (ipHost != null) {
                                BaseUtil.MSDKLogD("NetworkPingUtils", "down to ipv4");
                                String schemeWithIpv4 = "http://" + ipHost.ip;
                                nUrl = oriUrl.replace(
                                        (String) AppConfigManager.getAppConfig("domain"),
                                        schemeWithIpv4);
                                BaseUtil.MSDKLogD("RetryInterceptor","ipv4 RetryInterceptor:oldUrl=" + oriUrl + " newUrl=" + nUrl);
                                okhttp3.Request newRequest = builder.url(nUrl).addHeader("Host", ipHost.host).build();

                                if (customEventListener != null) {
                                    customEventListener.setRequestUrl(nUrl);
                                }
                                return chain.proceed(newRequest);
                            }
                        }
                    } else if (isTryForReport(oriUrl)) {

                        if (NetworkManager.isUseIPV6()) {
                            //ipv6
                            String nUrl;
                            IPv6Host ipv6Host = NetworkManager.getInstance().getIPv6HostForReport();
                            if (ipv6Host != null) {

                                String reportUrl = DataReportManager.getInstance().getSendUrl();
                                String httpsStr = "https://";
                                reportUrl = reportUrl.replace(httpsStr, "");
                                String path = reportUrl.substring(reportUrl.indexOf("/"));
                                String schemeWithIpv6 = "http://[" + ipv6Host.ip + "]";
                                nUrl = schemeWithIpv6 + path;
                                BaseUtil.MSDKLogD("RetryInterceptor","ipv6 RetryInterceptor:oldUrl=" + oriUrl + " newUrl=" + nUrl);
                                okhttp3.Request newRequest = builder.url(nUrl).addHeader("Host", ipv6Host.host).build();

                                if (customEventListener != null) {
                                    customEventListener.setRequestUrl(nUrl);
                                }
                                return chain.proceed(newRequest);
                            }
                        } else {
                            //ipv4
                            String nUrl;
                            IPHost ipHost = NetworkManager.getInstance().getIPHostForReport();
                            if (ipHost != null) {
                                String reportUrl = DataReportManager.getInstance().getSendUrl();
                                String httpsStr = "https://";
                                reportUrl = reportUrl.replace(httpsStr, "");
                                String path = reportUrl.substring(reportUrl.indexOf("/"));
                                String schemeWithIpv4 = "http://" + ipHost.ip;
                                nUrl = schemeWithIpv4 + path;
                                BaseUtil.MSDKLogD("RetryInterceptor","ipv4 RetryInterceptor:oldUrl=" + oriUrl + " newUrl=" + nUrl);
                                okhttp3.Request newRequest = builder.url(nUrl).addHeader("Host", ipHost.host).build();

                                if (customEventListener != null) {
                                    customEventListener.setRequestUrl(nUrl);
                                }
                                return chain.proceed(newRequest);
                            }
                        }

                    } else { // 否则，仍通过https协议重试一次，不降级为http
                        // A failed HTTPS URL outside both configs is retried once unchanged, still
                        // over HTTPS.
                        String nUrl = oriUrl;
                        BaseUtil.MSDKLogD("RetryInterceptor","RetryInterceptor:oldUrl=" + oriUrl + " newUrl=" + nUrl);
                        okhttp3.Request newRequest = builder.url(nUrl).build();

                        if (customEventListener != null) {
                            customEventListener.setRequestUrl(nUrl);
                        }
                        return chain.proceed(newRequest);
                    }
                }
            }
            // Reached only when the first attempt failed and no retry returned, that is, a
            // non-HTTPS request or a null IP host; it tries the original request once more and
            // lets its exception propagate.
            return chain.proceed(chain.request());
        }

        public RetryInterceptor setCustomEventListener(CustomEventListener customEventListener) {
            this.customEventListener = customEventListener;
            return this;
        }
    }

    /**
     * One instance per call collects OkHttp phase timings: each start callback stores a timestamp
     * and the matching end callback stores the elapsed milliseconds, so a phase that never starts
     * keeps cost 0.
     */
    private static class CustomEventListener extends EventListener {
        //开始时间
        private long TS_TOTAL = System.currentTimeMillis();
        /**
         * Start stamps default to construction time, so an end event without its start is measured
         * from when the listener was created.
         */
        private long TS_DNS = System.currentTimeMillis();
        private long TS_SECURITY_CONNECT = System.currentTimeMillis();
        private long TS_CONNECT = System.currentTimeMillis();
        private long TS_REQUEST_BODY = System.currentTimeMillis();
        private long TS_RESPONSE_HEAD = System.currentTimeMillis();
        private long TS_RESPONSE_BODY = System.currentTimeMillis();

        private long costDNS = 0;
        private long costSecurityConnect = 0;
        private long costConnect = 0;
        private long costRequestBody = 0;
        private long costResponseHead = 0;
        private long costResponseBody = 0;
        private long costTotal = 0;

        private String requestUrl = "";
        /**
         * Set only from onResponse, so it stays 0 when the call fails without a response.
         */
        private int httpCode = 0;
        private String traceParent;
        private String loginTraceParent;
        /**
         * Set through setCodeMsg: the server or HTTP code, or -1 for a transport failure, -2 for a
         * parse or handling error and -3 for a failed first attempt before retry.
         */
        private int code = 0;
        private String msg = "";
        private JSONObject responseHeaderStr;

        /**
         * Writes one timing record to XLogger, then returns the same map with uuid added as JSON;
         * execute passes that string on as the data of a ping success.
         */
        public String calcXLogger() {
            BaseUtil.MSDKLogD("OkHttpEventListener", "callEnd " + requestUrl);
            BaseUtil.MSDKLogD("OkHttpEventListener", "summary:" +
                    "\ncostDNS:" + costDNS + "ms" +
                    "\ncostSecurityConnect:" + costSecurityConnect + "ms" +
                    "  included in costConnect:" + costConnect + "ms" +
                    "\ncostRequestBody:" + costRequestBody + "ms" +
                    "\ncostResponseHead:" + costResponseHead + "ms" +
                    "\ncostResponseBody:" + costResponseBody + "ms" +
                    "\ncostTotal:" + costTotal //callend - callstart
            );

            HashMap<String, Object> map = new HashMap<>();
            map.put("cost_dns", costDNS);
            map.put("cost_security_connect", costSecurityConnect);
            map.put("cost_connect", costConnect);
            map.put("cost_request_body", costRequestBody);
            map.put("cost_response_head", costResponseHead);
            map.put("cost_response_body", costResponseBody);
            map.put("cost_total", costTotal);
            map.put("request_url", requestUrl);
            map.put("traceparent", traceParent);
            map.put("login_traceparent", loginTraceParent);
            map.put("target_http_code", httpCode);
            map.put("target_ret", generateResponseObject(code, msg));
            map.put("response_header", responseHeaderStr);
            map.put("extends", ShareDeviceUtils.getInstance().GetClientExtJsonObject());
            XLogger.d(XLOG_NETWORK_REQUEST_ANALYSIS, LoggerItem.MapToJson2(map));

            // uuid is added after the XLogger write, so only the returned string and the AWS
            // record carry it.
            map.put("uuid", ShareDeviceUtils.getInstance().GetClientRandomId());
            String logDesc = LoggerItem.MapToJson2(map);
            // did/account-id相关请求上报到AWS日志
            try {
                Map<String, Object> afterProcessMap = AWSNetworkManager.getInstance().generateLogDetail(logDesc);
                final String logDetailStr = new JSONObject(afterProcessMap).toString();
                // Only device-id and account-id URLs go to AWS: the record is queued with false,
                // posted, and queued again with true if the post fails.
                if (requestUrl.contains("getDid") || requestUrl.contains("account-id") || requestUrl.contains("get-did-and-aid")) {
                    AWSNetworkManager.getInstance().addEvent(logDetailStr, false);
                    AWSNetworkManager.getInstance().awsPost(new AWSLogCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            AWSNetworkManager.getInstance().addEvent(logDetailStr, true);
                        }
                    });

                    AwsLogConfig awsLogConfig = AppConfigManager.getAwsLogConfig();
                    if (awsLogConfig != null && awsLogConfig.isEnableLog()) {
                        // The getDid event is posted to the main looper after 2000 ms, while the
                        // other two fire at once on the calling thread; all three need the AWS log
                        // config enabled.
                        if (requestUrl.contains("getDid")) {
                            // 延迟2秒上报
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                postToMSDKTrackAttributionEvent("aws_upload_did", traceParent);
                            }, 2000);
                        } else if (requestUrl.contains("account-id")) {
                            postToMSDKTrackAttributionEvent("aws_upload_account_id", traceParent);
                        } else if (requestUrl.contains("get-did-and-aid")) {
                            postToMSDKTrackAttributionEvent("aws_upload_did_and_aid", traceParent);
                        }
                    }
                }
            } catch (Throwable e) {
            }

            return logDesc;
        }

        @Override
        public void callStart(Call call) {
            super.callStart(call);
            // callStart fires once per call, before RetryInterceptor runs, so the URL and both
            // trace headers come from the request as first issued; a retry later replaces only
            // requestUrl.
            TS_TOTAL = System.currentTimeMillis();

            //获取 Traceparent
            requestUrl = call.request().url().toString();
            traceParent = call.request().header("traceparent");
            loginTraceParent = call.request().header("login_traceparent");
        }

        @Override
        public void callEnd(Call call) {
            super.callEnd(call);
            // Elapsed time from callStart to the end of the whole call, retries included.
            costTotal = System.currentTimeMillis() - TS_TOTAL;
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
            super.connectEnd(call, inetSocketAddress, proxy, protocol);
            // secureConnect events fall between connectStart and connectEnd, so this time includes
            // the TLS handshake, as the summary log notes.
            costConnect = System.currentTimeMillis() - TS_CONNECT;
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            super.connectStart(call, inetSocketAddress, proxy);
            TS_CONNECT = System.currentTimeMillis();
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            super.dnsEnd(call, domainName, inetAddressList);
            // If DNS runs more than once in a call, as after a retry to a new host, the last
            // lookup's time is kept.
            costDNS = System.currentTimeMillis() - TS_DNS;
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            super.dnsStart(call, domainName);
            TS_DNS = System.currentTimeMillis();
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            super.requestBodyEnd(call, byteCount);
            costRequestBody = System.currentTimeMillis() - TS_REQUEST_BODY;
        }

        @Override
        public void requestBodyStart(Call call) {
            super.requestBodyStart(call);
            TS_REQUEST_BODY = System.currentTimeMillis();
        }

        @Override
        public void requestFailed(Call call, IOException ioe) {
            super.requestFailed(call, ioe);
            // A failed request records its total up to the failure, since callEnd may not follow.
            costTotal = System.currentTimeMillis() - TS_TOTAL;

        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            super.responseBodyEnd(call, byteCount);
            costResponseBody = System.currentTimeMillis() - TS_RESPONSE_BODY;
            // Updated here and at body start too, so the total is current even when calcXLogger
            // runs before callEnd.
            costTotal = System.currentTimeMillis() - TS_TOTAL;
        }

        @Override
        public void responseBodyStart(Call call) {
            super.responseBodyStart(call);
            TS_RESPONSE_BODY = System.currentTimeMillis();
            costTotal = System.currentTimeMillis() - TS_TOTAL;
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            super.responseHeadersEnd(call, response);
            costResponseHead = System.currentTimeMillis() - TS_RESPONSE_HEAD;
            // Keeps the headers of the last response head seen, so a retried call logs the retry's
            // headers.
            responseHeaderStr = Request.generateResponseHeader(response.headers());
        }

        @Override
        public void responseHeadersStart(Call call) {
            super.responseHeadersStart(call);
            TS_RESPONSE_HEAD = System.currentTimeMillis();
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            super.secureConnectEnd(call, handshake);
            costSecurityConnect = System.currentTimeMillis() - TS_SECURITY_CONNECT;
        }

        @Override
        public void secureConnectStart(Call call) {
            super.secureConnectStart(call);
            TS_SECURITY_CONNECT = System.currentTimeMillis();
        }

        /**
         * Must come before calcXLogger, which reads code and msg into target_ret.
         */
        public void setCodeMsg(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        /**
         * Called by RetryInterceptor so the log names the URL actually sent.
         */
        public void setRequestUrl(String requestUrl) {
            this.requestUrl = requestUrl;
        }
    }

    public void execute(final Callback callback) {
        String url = "";
        okhttp3.Request request = null;
        // POST builds its body through generateRequestBody; anything else builds through
        // generateGetUrl. The call is enqueued, so the callback runs later on an OkHttp worker
        // thread, not the caller's.
        if (requestType == RequestType.POST) {
            request = generateRequest(generateRequestBody());
        } else {
            url = generateGetUrl();
            request = generateRequest(url);
        }

        boolean needsInterceptIP = isNeedInterceptToIP(request);
        // A new listener and interceptor per call keep the timings and URLs of concurrent calls
        // apart.
        CustomEventListener customEventListener = new CustomEventListener();
        RetryInterceptor retryInterceptor = new RetryInterceptor();

        // Zero or negative means 15 seconds; setTimeout(30) gives 30. callTimeout bounds the whole
        // call, retry attempts included.
        long currentTimeout = customTimeout <= 0 ? 15 : customTimeout;
        // A pool that keeps zero idle connections closes each connection after use, so every call
        // does its own DNS, connect and TLS and each phase is timed.
        OkHttpClient.Builder clientBuilder = mOkHttpClient.newBuilder()
                .callTimeout(currentTimeout, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 60, TimeUnit.SECONDS));

        if (needsInterceptIP) {
            clientBuilder.addInterceptor(retryInterceptor.setCustomEventListener(customEventListener));
        }

        // HTTP/1.1 only; the client never negotiates HTTP/2.
        OkHttpClient client = clientBuilder
                .eventListener(customEventListener)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    String url = call.request().url().toString();
                    recordResponseFailed(url);
                    String traceparent = call.request().header("traceparent");
                    // Reports 401 as the callback code with the real cause in the JSON error text
                    // under code -1; the failure is counted first and logged after the callback
                    // returns.
                    callback.onFailed(401, generateErrorString(url, -1, e.toString()), "", traceparent);
                    if (customEventListener != null) {
                        customEventListener.setCodeMsg(-1, e.toString());
                        customEventListener.calcXLogger();
                    }

                } catch (Exception ex) {
                    BaseUtil.MSDKLogE(TAG, ex.toString());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseData = "";
                String xloggerDesc = "";
                String url = "";
                try {
                    recordResponse(response);

                    int code = response.code();
                    if (customEventListener != null) {
                        customEventListener.setHttpCode(code);
                    }

                    // Only 200 and 400 bodies are parsed as the JSON envelope; other codes go to
                    // onFailed with the HTTP code and status message.
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_BAD_REQUEST) {
                        responseData = response.body().string();
                        BaseUtil.MSDKLogD(TAG, "ResponseString:" + responseData);
                        JSONObject jsonObject = new JSONObject(responseData);
                        // getInt and getString throw when code or msg is missing or the body isn't
                        // JSON, which lands in the catch below as code -2.
                        int serverCode = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        String reqId = "";
                        if(jsonObject.has("req_id")){
                            reqId = jsonObject.getString("req_id");
                        }
                        // A nonzero server code is a failure even under HTTP 200; req_id defaults
                        // to an empty string.
                        if (serverCode != 0) {
                            url = call.request().url().toString();
                            String traceparent = call.request().header("traceparent");
                            if (customEventListener != null) {
                                customEventListener.setCodeMsg(serverCode, msg);
                                xloggerDesc = customEventListener.calcXLogger();
                            }
                            callback.onFailed(serverCode, msg, reqId, traceparent);
                        } else {
                            // data is stringified whatever its JSON type, and a missing time
                            // throws before onSuccess runs, ending in onFailed instead.
                            String data = String.valueOf(jsonObject.get("data"));
                            int serviceTime = jsonObject.getInt("time");
                            String traceparent = call.request().header("traceparent");
                            // Here the callback runs before the log; an exception thrown from
                            // onSuccess is caught below and also reported through onFailed.
                            callback.onSuccess(serverCode, msg, data, reqId, serviceTime, traceparent);

                            if (customEventListener != null) {
                                customEventListener.setCodeMsg(serverCode, msg);
                                xloggerDesc = customEventListener.calcXLogger();
                            }
                        }
                    } else {
                        url = call.request().url().toString();
                        String traceparent = call.request().header("traceparent");
                        callback.onFailed(code, response.message(), "", traceparent);
                        if (customEventListener != null) {
                            customEventListener.setCodeMsg(code, response.message());
                            xloggerDesc = customEventListener.calcXLogger();
                        }
                    }
                } catch (Throwable e) {
                    url = call.request().url().toString();
                    String traceparent = call.request().header("traceparent");
                    // ping处理
                    if (e.getMessage() != null && e.getMessage().contains("pong")) {
                        int code = 0;
                        if (customEventListener != null) {
                            customEventListener.setCodeMsg(code, "success");
                            xloggerDesc = customEventListener.calcXLogger();
                        }
                        callback.onSuccess(code, "ping success", xloggerDesc, "", 0, "");
                        return;
                    }
                    if (customEventListener != null) {
                        customEventListener.setCodeMsg(-2, e.getMessage());
                        xloggerDesc = customEventListener.calcXLogger();
                    }
                    // Other throwables report 401, with code -2 and the raw body appended to the
                    // message in the error text.
                    callback.onFailed(401, generateErrorString(url, -2, e.getMessage() + " responseData:" + responseData), "", traceparent);
                }
            }
        });
    }

    /**
     * Builds the request and client like execute but without RetryInterceptor, and any HTTP 200 is
     * success without parsing the body; the success data is calcXLogger's description.
     */
    public void executeForPing(final Callback callback) {
        okhttp3.Request request = null;
        String url = "";
        if (requestType == RequestType.POST) {
            request = generateRequest(generateRequestBody());
        } else {
            url = generateGetUrl();
            request = generateRequest(url);
        }

        CustomEventListener customEventListener = new CustomEventListener();

        long currentTimeout = customTimeout <= 0 ? 15 : customTimeout;
        OkHttpClient client = mOkHttpClient.newBuilder()
                .callTimeout(currentTimeout, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 60, TimeUnit.SECONDS))
                .eventListener(customEventListener)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    String url = call.request().url().toString();
                    recordResponseFailed(url);
                    String traceparent = call.request().header("traceparent");
                    callback.onFailed(401, generateErrorString(url, -1, e.toString()), "", traceparent);
                    if (customEventListener != null) {
                        customEventListener.setCodeMsg(-1, e.toString());
                        customEventListener.calcXLogger();
                    }
                } catch (Exception ex) {
                    BaseUtil.MSDKLogE(TAG, ex.toString());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseData = "";
                String xloggerDesc = "";
                String url = "";
                try {
                    recordResponse(response);

                    int code = response.code();
                    if (customEventListener != null) {
                        customEventListener.setHttpCode(code);
                    }

                    if (code == HttpURLConnection.HTTP_OK) {
                        // The body is read into responseData only for the error text in the catch;
                        // its content doesn't affect the result.
                        responseData = response.body().string();
                        if (customEventListener != null) {
                            customEventListener.setCodeMsg(200, "success");
                            xloggerDesc = customEventListener.calcXLogger();
                        }
                        callback.onSuccess(code, "success", xloggerDesc, "", 0, "");
                    } else {
                        url = call.request().url().toString();
                        String traceparent = call.request().header("traceparent");
                        // Unlike execute, the failure message here is the JSON error string
                        // carrying the HTTP code, not the bare status message.
                        callback.onFailed(code, generateErrorString(url, code, response.message()), "", traceparent);
                        if (customEventListener != null) {
                            customEventListener.setCodeMsg(code, response.message());
                            xloggerDesc = customEventListener.calcXLogger();
                        }
                    }
                } catch (Throwable e) {
                    url = call.request().url().toString();
                    String traceparent = call.request().header("traceparent");
                    if (customEventListener != null) {
                        customEventListener.setCodeMsg(-2, e.getMessage());
                        xloggerDesc = customEventListener.calcXLogger();
                    }
                    // Any throwable, including a failure to read the body, reports 401 with code
                    // -2 and whatever body was read.
                    callback.onFailed(401, generateErrorString(url, -2, e.getMessage() + " responseData:" + responseData), "", traceparent);
                }
            }
        });
    }

    /**
     * 获取请求参数部分URL
     */
    protected abstract String generateGetUrl();

    /**
     * 获取请求体
     */
    protected abstract RequestBody generateRequestBody();


    /**
     * 根据请求 URL 获取Request
     */
    protected abstract okhttp3.Request generateRequest(String url);

    /**
     * 根据请求体 RequestBody 获取Request
     */
    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);
}

/*
 * Builds and sends the SDK's HTTP requests through HttpClientUtils and keeps the settings they
 * share: app name, encryption and signature keys, and device id. Every request except the ping GET
 * sends the App-Name, os and a fresh traceparent header; the POST and data-report calls also pass
 * the encryption key, and the POSTs can pass the signature key. It also holds IPv4 and IPv6 host
 * lists, which initIPDomain and initIPv6Domain load from domain config or app config, and picks
 * one entry by the clock. Static readiness flags, set by ping callbacks, decide isUseIPV6. appName
 * and encryptKey stay null until init or a setter runs.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.DomainIPConfig;
import com.cynorix.msdk.core.config.DomainIPv6Config;
import com.cynorix.msdk.core.util.BaseUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Shared by all callers because they are static; the defaults make isUseIPV6 false until a
     * ping marks IPv6 ready and IPv4 failed.
     */
    private static boolean isIPV4Ready = true;
    private static boolean isIPV6Ready = false;

    private static final String APP_NAME = "App-Name";
    private String appName;
    private static final String APP_OS = "os";
    private static final String OS_ANDROID = "Android";
    public static final String OS_TRACE_PARENT = "traceparent";
    public static final String OS_LOGIN_TRACE_PARENT = "login_traceparent";
    private String encryptKey;
    private String signatureKey;
    /**
     * Stays null until initIPDomain runs, and getIPHostForDomain returns null until then.
     */
    private ArrayList<IPHost> ipHosts;
    private ArrayList<IPv6Host> ipv6Hosts;
    private String did;

    private static final String TAG = "NetworkManager";

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built
     * lazily and once, with the JVM's class-init locking making that safe across threads.
     */
    private static class SingletonHolder {
        private static NetworkManager INSTANCE = new NetworkManager();
    }

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Null or empty inputs are stored as "", and the signature key is reset to "" even if a setter
     * had set it before.
     */
    public void init(String appName, String encryptKey) {
        this.appName = TextUtils.isEmpty(appName) ? "" : appName;
        this.encryptKey = TextUtils.isEmpty(encryptKey) ? "" : encryptKey;
        this.signatureKey = "";
    }

    /**
     * Same normalisation as the two-argument init, but the signature key is taken from the caller.
     */
    public void init(String appName, String key, String signatureKey) {
        this.appName = TextUtils.isEmpty(appName) ? "" : appName;
        this.encryptKey = TextUtils.isEmpty(key) ? "" : key;
        this.signatureKey = TextUtils.isEmpty(signatureKey) ? "" : signatureKey;
    }

    public IPHost getIPHostForReport() {
        return AppConfigManager.getIPHostForReport();
    }

    /**
     * A missing device id is reported as "" so callers can concatenate it without a null check.
     */
    public String getDid() {
        return did == null ? "" : did;
    }

    /**
     * Index is the current time in milliseconds modulo the list size; with 3 hosts at time ...002
     * the third host is chosen. Returns null when the list is null, empty or an exception occurs.
     */
    public IPHost getIPHostForDomain() {
        try {
            if (ipHosts != null) {
                if (ipHosts.size() > 0) {
                    // pick a host based on the current time
                    return ipHosts.get((int) (System.currentTimeMillis() % ipHosts.size()));
                }
            }
        }catch (Exception e){
        }
        return null;
    }
    /**
     * Same clock-based choice over the IPv6 list, returning null on null or empty list and logging
     * any exception.
     */
    public IPv6Host getIPv6HostForDomain() {
        try {
            if (ipv6Hosts != null) {
                if (ipv6Hosts.size() > 0) {
                    return ipv6Hosts.get((int) (System.currentTimeMillis() % ipv6Hosts.size()));
                }
            }
        }catch (Exception e){
            BaseUtil.MSDKLogD("getIPv6HostForDomain","e:"+e);
        }

        return null;
    }
    public IPv6Host getIPv6HostForReport() {
        return AppConfigManager.getIPv6HostForReport();
    }

    /**
     * Rebuilds the list from scratch on each call: the domain config wins when it is present and
     * valid. Otherwise each JSON object in the "ips" array gives one host, and non-object entries
     * are skipped.
     */
    public void initIPDomain(){

        try {
            ipHosts=new ArrayList<>();
            if (AppConfigManager.getDomainIPConfig()!=null&& AppConfigManager.getDomainIPConfig().isValid()){
                ArrayList<IPHost> ips=AppConfigManager.getDomainIPConfig().getIPHosts();
                // Elements are added one by one, so ipHosts is a separate list from the one the
                // config returns.
                for (int i=0;i<ips.size();i++){
                    ipHosts.add(ips.get(i));
                }

                BaseUtil.isShowLog =true;
                BaseUtil.MSDKLogD(TAG,"initIPDomain read from domainConfig true");
            }else{
                Object ipsObject = AppConfigManager.getAppConfig("ips");
                if (ipsObject != null && ipsObject instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) ipsObject).length(); i++) {
                        Object value = ((JSONArray) ipsObject).get(i);
                        if (value == null || !(value instanceof JSONObject)) {
                            continue;
                        }
                        // getString throws when "ip" or "host" is missing; the catch below then
                        // stops loading, keeping only the entries added before the bad one.
                        String ip = ((JSONObject) value).getString("ip");
                        String host = ((JSONObject) value).getString("host");
                        IPHost ipHost = new IPHost(ip, host);
                        ipHosts.add(ipHost);
                    }
                }
                BaseUtil.isShowLog =true;
                BaseUtil.MSDKLogD(TAG,"initIPDomain read from domainConfig false");
            }
            BaseUtil.MSDKLogD(TAG,"IPHost:"+ipHosts.size());
        }catch (Exception e){
            BaseUtil.MSDKLogD("initIPDomain","e:"+e.toString());
        }

    }
    /**
     * Mirrors initIPDomain for IPv6, falling back to the "ipsv6" app config array.
     */
    public void initIPv6Domain(){

        try {
            ipv6Hosts = new ArrayList<>();
            if (AppConfigManager.getDomainIPv6Config() != null && AppConfigManager.getDomainIPv6Config().isValid()) {
                ArrayList<IPv6Host> ips = AppConfigManager.getDomainIPv6Config().getIPHosts();
                for (int i = 0; i < ips.size(); i++) {
                    ipv6Hosts.add(ips.get(i));
                }
                BaseUtil.isShowLog = true;
                BaseUtil.MSDKLogD(TAG, "initIPv6Domain read from domainConfig true");
            } else {
                Object ipsObject = AppConfigManager.getAppConfig("ipsv6");
                if (ipsObject != null && ipsObject instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) ipsObject).length(); i++) {
                        Object value = ((JSONArray) ipsObject).get(i);
                        if (value == null || !(value instanceof JSONObject)) {
                            continue;
                        }
                        String ip = ((JSONObject) value).getString("ip");
                        String host = ((JSONObject) value).getString("host");
                        // The address is kept without brackets; NetworkPingUtils adds them when it
                        // builds the URL.
                        IPv6Host ipHost = new IPv6Host(ip, host);
                        ipv6Hosts.add(ipHost);
                    }
                }
                BaseUtil.isShowLog = true;
                BaseUtil.MSDKLogD(TAG, "initIPv6Domain read from domainConfig false");
            }
            BaseUtil.MSDKLogD(TAG, "IPHost:" + ipv6Hosts.size());
        }catch (Exception e){
            BaseUtil.MSDKLogD("initIPv6Domain","e:"+e.toString());
        }

    }

    private String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        if (TextUtils.isEmpty(appName)) return;
        this.appName = appName;
    }

    public void setDid(String did) {
        if (TextUtils.isEmpty(did)) return;
        this.did = did;
    }

    private String getEncryptKey() {
        return encryptKey;
    }

    /**
     * IPv6 is chosen only when its ping succeeded and the IPv4 ping failed: ready/ready gives
     * IPv4, ready IPv6 with failed IPv4 gives IPv6.
     */
    public static boolean isUseIPV6(){
        return isIPV6Ready&&!isIPV4Ready;
    }
    public static boolean isUseIPV4(){
        return !isUseIPV6();
    }

    /**
     * Empty values are ignored, so a setter cannot clear a key; only init can reset it to "".
     */
    public void setEncryptKey(String encryptKey) {
        if (TextUtils.isEmpty(encryptKey)) return;
        this.encryptKey = encryptKey;
    }

    private String getSignatureKey() {
        return signatureKey;
    }

    public void setSignatureKey(String signatureKey) {
        if (TextUtils.isEmpty(signatureKey))
            return;
        this.signatureKey = signatureKey;
    }

    public static void setIsIPV6Ready(boolean ready){
         isIPV6Ready = ready;
    }
    public static void setIsIPV4Ready(boolean ready){
        isIPV4Ready =ready;
    }

    /**
     * This POST is always signed with the signatureKey field; the unSignParams list and needEncode
     * flag are handed to the request as given, and the timeout comes from config_report_timeout.
     */
    public void requestPost(Map<String, Object> params, String domain, String path, List<String> unSignParams,
                            boolean needEncode, Callback callback) {
        HttpClientUtils.getInstance().doPost(domain)
                .setRequestPath(path)
                .setParams(params)
                .setTimeout(AppConfigManager.config_report_timeout)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT, generateTraceParent())
                .needSign(true)
                .setSignatureKey(signatureKey)
                .setUnSignParams(unSignParams)
                .setEncryptKey(getEncryptKey())
                .setNeedEncode(needEncode)
                .execute(callback);
    }

    /**
     * Plain GET: sets no timeout, signing or encryption key, so the request uses whatever
     * HttpClientUtils applies by default.
     */
    public void requestGet(Map<String, Object> params, String domain, String path, Callback callback) {
        HttpClientUtils.getInstance().doGet(domain)
                .setRequestPath(path)
                .setParams(params)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT, generateTraceParent())
                .execute(callback);
    }


    /**
     * Bare GET for reachability: empty params, caller's timeout, no app headers, sent with
     * executeForPing.
     */
    public void requestGetPing(String domain, String path, long timeOut, Callback callback) {
        HttpClientUtils.getInstance().doGet(domain)
                .setRequestPath(path)
                .setParams(new HashMap<>())
                .setTimeout(timeOut)
                .executeForPing(callback);
    }


    /**
     * Sends the raw data string with the encryption key but no signing.
     */
    public void requestDataReport(String data, String domain, String path, Callback callback) {
        HttpClientUtils.getInstance().doDataReport(domain)
                .setRequestPath(path)
                .setRequestData(data)
                .setTimeout(AppConfigManager.config_report_timeout)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT, generateTraceParent())
                .setEncryptKey(getEncryptKey())
                .execute(callback);
    }

    /**
     * Caller headers are applied after the default ones; NetworkPingUtils passes a Host header
     * here so it can address a server by IP.
     */
    public void requestGetForPing(String domain, String path, Map<String, String> headers, Callback callback) {
        Request request = HttpClientUtils.getInstance().doGet(domain)
                .setRequestPath(path)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT,generateTraceParent());
        if(headers!=null) {
            Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                request.setHeaders(entry.getKey(), entry.getValue());
            }
        }
        request.execute(callback);
    }
    /**
     * params must be non-null because login_traceparent is read from it, and that value must be a
     * String or null or the cast throws ClassCastException.
     */
    public void requestPost(Map<String, Object> params, String domain, String path, boolean needSign, Callback callback) {
        HttpClientUtils.getInstance().doPost(domain)
                .setRequestPath(path)
                .setParams(params)
                .setTimeout(AppConfigManager.config_report_timeout)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT, generateTraceParent())
                .setHeaders(OS_LOGIN_TRACE_PARENT, (String) params.get(OS_LOGIN_TRACE_PARENT))
                .needSign(needSign)
                .setSignatureKey(getSignatureKey())
                .setEncryptKey(getEncryptKey())
                .execute(callback);
    }

    /**
     * Like the signed POST above, but adds an explicit Host header so domain can be a raw IP
     * address.
     */
    public void requestPostForIP(Map<String, Object> params, String domain, String path, String host, boolean needSign, Callback callback) {
        HttpClientUtils.getInstance().doPost(domain)
                .setRequestPath(path)
                .setParams(params)
                .setTimeout(AppConfigManager.config_report_timeout)
                .setHeaders(APP_NAME, getAppName())
                .setHeaders("Host", host)
                .setHeaders(APP_OS, OS_ANDROID)
                .setHeaders(OS_TRACE_PARENT, generateTraceParent())
                .setHeaders(OS_LOGIN_TRACE_PARENT, (String) params.get(OS_LOGIN_TRACE_PARENT))
                .needSign(needSign)
                .setSignatureKey(getSignatureKey())
                .setEncryptKey(getEncryptKey())
                .execute(callback);
    }

    // Builds a "00-<traceid>-<spanid>-01" trace header value.
    public static String generateTraceParent()  {
        // Traceid is 16 random bytes (32 hex chars) and spanid 8 bytes (16 hex chars), so the
        // result is always 55 characters; the uppercase hex is lowercased at the end.
        SecureRandom random = new SecureRandom();
        byte[] traceIdBytes = new byte[16];
        random.nextBytes(traceIdBytes);
        String traceid = bytesToHexString(traceIdBytes);
        byte[] spanIdBytes = new byte[8];
        random.nextBytes(spanIdBytes);
        String spanid = bytesToHexString(spanIdBytes);
        String traceparent = ("00-"+traceid+"-"+spanid+"-01").toLowerCase();
        BaseUtil.MSDKLogD(TAG,"TraceParent:"+traceparent);
        return traceparent;
    }

    /**
     * Each byte gives two uppercase hex digits, and a negative byte is formatted as unsigned:
     * {0x0A, -1} gives "0AFF". An empty array gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }
}

/*
 * Runs a network diagnostic that pings a list of caller URLs, the SDK's own /ping endpoint on the
 * configured domain and, when NetworkManager supplies one, the same endpoint by IP address. All
 * requests start from one task on a cached thread pool. Their callbacks record results in shared
 * JSON arrays and count down one CountDownLatch, and the task waits on it before building a single
 * JSON report. The report goes to the caller's NetworkCheckCallback and also to DataReportManager
 * as an analytics event. init must run before checkNetworkStatus, because it creates the thread
 * pool and fills in the domain.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkCheckManager {

    /**
     * Read from app config "domain" by init and left unchanged by later init calls once it is
     * non-empty.
     */
    private static String API_DOMAIN = "";
    private static final String TAG = "NetworkCheckManager";
    /**
     * Null until init runs; checkNetworkStatus submits to it directly.
     */
    private ExecutorService pingTask;

    private static class SingletonHolder {
        private static NetworkCheckManager INSTANCE = new NetworkCheckManager();
    }

    private static final String API_PING = "/ping";

    private NetworkCheckManager() {
    }

    public static NetworkCheckManager getInstance() {
        return NetworkCheckManager.SingletonHolder.INSTANCE;
    }

    /**
     * Appends one entry per ping to result. An empty response records cost_total -1 and an empty
     * target_ret. Otherwise cost_total must be present as a string and target_ret as an object. If
     * parsing fails, the exception is swallowed and that ping leaves no entry in the array.
     */
    private void parseRes(JSONArray result, String url, String res) {
        if (result == null) {
            return;
        }
        try {
            JSONObject resJson = new JSONObject();
            if (TextUtils.isEmpty(res)) {
                resJson.put("url", url);
                resJson.put("cost_total", -1);
                resJson.put("target_ret", "");
            } else {
                JSONObject jsonObject = new JSONObject(res);
                String costTotal = jsonObject.getString("cost_total");
                JSONObject targetRet = jsonObject.getJSONObject("target_ret");
                resJson.put("url", url);
                resJson.put("cost_total", costTotal);
                resJson.put("target_ret", targetRet);
            }
            result.put(resJson);
        } catch (Throwable e) {
            //ignore
        }

    }

    /**
     * Returns at once; the report arrives later on a pool thread. With a null or empty urlList the
     * task does nothing and the callback is never called.
     */
    public void checkNetworkStatus(String[] urlList, int timeout, String customInfo, NetworkCheckCallback callback) {
        pingTask.execute(() -> {
            int size = 0;
            if (urlList != null && urlList.length > 0) {
                String traceId = NetworkManager.generateTraceParent();
                JSONObject ret = new JSONObject();

                size = urlList.length;
                // One count per listed URL, plus one for the domain ping and one for the IP ping.
                // For three URLs the latch starts at 5, and every branch below counts down exactly
                // once.
                CountDownLatch countDownLatch = new CountDownLatch(size+2);
                JSONArray customResults = new JSONArray();
                JSONArray sdkResults = new JSONArray();
                for (String url : urlList) {
                    // A URL is pinged only when it is non-empty, matches Patterns.WEB_URL and
                    // contains "http".
                    if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches() && url.contains("http") ) {
                        Log.i(TAG, "checkNetworkStatus: matches: " + url);
                        NetworkManager.getInstance().requestGetPing(url, "", timeout, new Callback() {
                            @Override
                            public void onFailed(int code, String msg, String reqId, String traceId) {
                                Log.i(TAG, "onFailed: " + msg);
                                parseRes(customResults, url, "");
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                                Log.i(TAG, "onSuccess: " + data);
                                parseRes(customResults, url, data);
                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        Log.i(TAG, "checkNetworkStatus:not matches: " + url);
                        // A rejected URL still counts down so the latch can reach zero, but it
                        // adds nothing to customResults.
                        countDownLatch.countDown();
                    }

                }
                Map<String, Object> map = new HashMap<>();
                // The domain ping sends an empty parameter map to API_DOMAIN + "/ping"; its result
                // goes to sdkResults, as does the IP ping's.
                NetworkManager.getInstance().requestGet(map, API_DOMAIN, API_PING, new Callback() {

                    @Override
                    public void onFailed(int code, String msg, String reqId, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "ping failed");

                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping failed"));

                        parseRes(sdkResults, API_DOMAIN +API_PING,"");
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onSuccess(int code, String msg, String data, String reqId,  int serverTime, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "ping success"+data);

                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping success"));
                        parseRes(sdkResults, API_DOMAIN+API_PING,data);
                        countDownLatch.countDown();
                    }
                });

                IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
                if (ipHost == null) {
                    // No IPv4 host is configured, so there is no IP ping to wait for.
                    countDownLatch.countDown();
                } else {
                Map<String, String> header = new HashMap<>();
                // The request goes to the raw IP, so the Host header carries the host name for the
                // server to match.
                header.put("Host", ipHost.host);

                XLogger.d(new CustomLog(CustomLog.CL_PING, "start ping ip"));
                NetworkManager.getInstance().requestGetForPing("http://", ipHost.ip + API_PING, header, new Callback() {

                    @Override
                    public void onFailed(int code, String msg, String reqId, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onFailed: ping ip");

                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping ip failed"));
                        parseRes(sdkResults, "http://" + ipHost.ip + API_PING,"");
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onSuccess: ping ip");

                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping ip success"));
                        parseRes(sdkResults, "http://" + ipHost.ip + API_PING,data);
                        countDownLatch.countDown();
                    }
                });
                }
                Log.i(TAG, "checkNetworkStatus: countdown");
                try {
                    // The wait has no timeout, so the report is built only after every callback
                    // has counted down; an interruption is printed and the report is built from
                    // whatever has arrived.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "checkNetworkStatus: res: " + customResults.toString());
                try {
                    ret.put("did", NetworkManager.getInstance().getDid());
                    ret.put("trace_id", traceId);
                    // result_code is always 1 here, whatever the individual pings returned.
                    ret.put("result_code", 1);
                    ret.put("result_sdk", sdkResults);
                    ret.put("result_custom", customResults);
                    ret.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
                    if (callback != null) {
                        callback.onFinished(ret.toString());
                        // The analytics event is sent only when a callback was given, and it
                        // carries the timeout and customInfo in addition to the results.
                        JSONObject ndjsonObject = new JSONObject();
                        ndjsonObject.put("trace_id",traceId);
                        ndjsonObject.put("result_sdk",sdkResults);
                        ndjsonObject.put("result_custom",customResults);
                        ndjsonObject.put("time_out",timeout);
                        ndjsonObject.put("custom_info",customInfo);
                        DataReportManager.getInstance().trackEvent("__network_analytics__", ndjsonObject.toString());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a new cached thread pool on each call, replacing the previous reference.
     */
    public void init() {
        if (TextUtils.isEmpty(API_DOMAIN)) {
            API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
        }
        pingTask = Executors.newCachedThreadPool();
    }

    public interface NetworkCheckCallback {
        void onFinished(String res);
    }
}

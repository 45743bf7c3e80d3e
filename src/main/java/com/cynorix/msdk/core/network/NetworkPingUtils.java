/*
 * Runs reachability checks and logs their results through BaseUtil and XLogger. msdkPing sends GET
 * /ping to the configured domain, then to one IPv4 and one IPv6 host from NetworkManager,
 * addressing each IP directly and sending the host name in a Host header. Only the IP callbacks
 * change state, setting NetworkManager's readiness flags that isUseIPV6 reads. msdkPingProbes
 * walks the configured probes and pings each by type, changing no flags. The IP pings need
 * initIPDomain and initIPv6Domain to have run first; otherwise the host is null and that step is
 * skipped through its catch.
 */
package com.cynorix.msdk.core.network;

import android.text.TextUtils;
import android.util.Patterns;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.PingProbeConfig;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkPingUtils {
    private static final String TAG = "NetworkPingUtils";
    private static final String API_PING = "/ping";
    /**
     * Read lazily from app config once; it is only re-read while it stays empty.
     */
    private static String API_DOMAIN = "";

    /**
     * Only logs whether each non-empty host matches Patterns.WEB_URL; it sends no request.
     */
    public static void checkNetworkStatus(String[] hosts, int pingCount, String ipVersion) {
        if (hosts != null && hosts.length > 0) {
            for (String host : hosts) {
                if (TextUtils.isEmpty(host) || !Patterns.WEB_URL.matcher(host).matches()) {
                    BaseUtil.MSDKLogD(TAG, "checkNetworkStatus: not matches:" + host);
                } else {
                    BaseUtil.MSDKLogD(TAG, "checkNetworkStatus: matches:" + host);
                }
            }
        }

    }

    /**
     * The three pings sit in separate try blocks, so a failure building one does not skip the
     * others.
     */
    public static void msdkPing() {
        try {
           // String.valueOf turns a missing config value into the text "null", which is non-empty,
           // so it is cached and never re-read.
           if(TextUtils.isEmpty(API_DOMAIN)) API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));

            try{
                XLogger.d(new CustomLog(CustomLog.CL_PING, "start ping"));
                NetworkManager.getInstance().requestGet(new HashMap<String, Object>(), API_DOMAIN,
                        API_PING, new Callback() {
                            @Override
                            public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                                BaseUtil.MSDKLogD(TAG, "ping domain success:" + API_DOMAIN + API_PING);
                                XLogger.d(new CustomLog(CustomLog.CL_PING, "ping domain success:"));
                            }

                            @Override
                            public void onFailed(int code, String message, String requestId, String traceId) {
                                BaseUtil.MSDKLogD(TAG, "ping domain failed:" + API_DOMAIN + API_PING);
                                XLogger.d(new CustomLog(CustomLog.CL_PING, "ping domain failed:"));
                            }

                        });
            }catch (Exception e){
                BaseUtil.MSDKLogD(TAG, "msdkPing: "+e);
                XLogger.d(new CustomLog(CustomLog.CL_PING, "domain ping error:"+e));
            }
            try {
                // With no loaded host, ipHost is null and the next lines throw; the catch skips
                // the IPv4 ping and leaves the readiness flag unchanged.
                IPHost ipHost = NetworkManager.getInstance().getIPHostForDomain();
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Host",ipHost.host);
                XLogger.d(new CustomLog(CustomLog.CL_PING, "start ping ip"));
                NetworkManager.getInstance().requestGetForPing("http://",ipHost.ip + API_PING, headers, new Callback() {
                    @Override
                    public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onSuccess: ping ip:" + "http://" + ipHost.ip + API_PING);
                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping ip success:"));
                        // Success and failure here drive isUseIPV6 through the IPv4 readiness
                        // flag.
                        NetworkManager.setIsIPV4Ready(true);
                    }

                    @Override
                    public void onFailed(int code, String message, String requestId, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onFailed: ping ip:" + "http://" + ipHost.ip + API_PING);
                        XLogger.d(new CustomLog(CustomLog.CL_PING, "ping ip failed:"));
                        NetworkManager.setIsIPV4Ready(false);
                    }
                });
            } catch (Exception e) {
                BaseUtil.MSDKLogD(TAG, "msdkPing: " + e);
                XLogger.d(new CustomLog(CustomLog.CL_PING_V6, "ping error" + e));
            }
            try {

                IPv6Host ipv6Host = NetworkManager.getInstance().getIPv6HostForDomain();
                Map<String,String> headers = new HashMap<String,String>();
                headers.put("Host",ipv6Host.host);
                XLogger.d(new CustomLog(CustomLog.CL_PING_V6, "start ping ipv6"));
                NetworkManager.getInstance().requestGetForPing("http://","[" + ipv6Host.ip + "]" + API_PING, headers, new Callback() {
                    @Override
                    public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onSuccess: ping ipv6:" + "http://[" + ipv6Host.ip + "]" + API_PING);
                        XLogger.d(new CustomLog(CustomLog.CL_PING_V6, "ping ipv6 success:"));
                        NetworkManager.setIsIPV6Ready(true);
                    }

                    @Override
                    public void onFailed(int code, String message, String requestId, String traceId) {
                        BaseUtil.MSDKLogD(TAG, "onFailed: ping ipv6:" +  "http://[" + ipv6Host.ip + "]" + API_PING);
                        XLogger.d(new CustomLog(CustomLog.CL_PING_V6, "ping ipv6 failed:"));
                        // A failed IPv6 ping makes isUseIPV6 false whatever the IPv4 result.
                        NetworkManager.setIsIPV6Ready(false);
                    }
                });
            } catch (Exception e) {
                BaseUtil.MSDKLogD(TAG, "msdkPingv6: " + e);
                XLogger.d(new CustomLog(CustomLog.CL_PING_V6, "ping error" + e));
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogD(TAG, "msdkPing: " + e.getMessage());
            XLogger.d(new CustomLog(CustomLog.CL_PING, "ping error" + e.getMessage()));
        }

    }

    /**
     * A missing probe config throws and is caught below; an invalid one means no probes are sent.
     */
    public static void msdkPingProbes() {
        try {
            if(TextUtils.isEmpty(API_DOMAIN)) API_DOMAIN = String.valueOf(AppConfigManager.getAppConfig("domain"));
            BaseUtil.MSDKLogD(TAG, "msdkPingProbes");
            PingProbeConfig pingProbeConfig=AppConfigManager.getPingProbeConfig();
            if (pingProbeConfig.isValid()==false) return;
            ArrayList<PingProbe> pingProbes=pingProbeConfig.getPingProbes();
            for (int i=0;i<pingProbes.size();i++){
                pingProbe(pingProbes.get(i));
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogD(TAG, "msdkPing: " + e.getMessage());
            XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe error" + e.getMessage()));
        }

    }
    /**
     * Type matching is exact and case-sensitive on "ipv6", "ipv4" and "domain"; any other type
     * sends nothing. Probe results are only logged and never change the readiness flags.
     */
    public static void pingProbe(PingProbe pingProbe) {
        BaseUtil.MSDKLogD(TAG, "pingProbe:"+pingProbe.toString());
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("Host",pingProbe.host);
        XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "start ping probe"));

        String pingTarget=pingProbe.target;
        if ("ipv6".equals(pingProbe.type)){
            // The IPv6 target is wrapped in brackets, with the probe's host sent as the Host
            // header.
            NetworkManager.getInstance().requestGetForPing("http://","[" + pingTarget + "]" + API_PING, headers, new Callback() {
                @Override
                public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: ping probe:" + "http://[" + pingTarget + "]" + API_PING);
                    XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe ipv6 success:"));
                }

                @Override
                public void onFailed(int code, String message, String requestId, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onFailed: ping probe:" +  "http://[" + pingTarget + "]" + API_PING);
                    XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe ipv6 failed:"));
                }
            });
        }else if ("ipv4".equals(pingProbe.type)){
            NetworkManager.getInstance().requestGetForPing("http://",pingTarget + API_PING, headers, new Callback() {
                @Override
                public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onSuccess: ping probe:" + "http://" + pingTarget + API_PING);
                    XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe ipv4 success:"));
                }

                @Override
                public void onFailed(int code, String message, String requestId, String traceId) {
                    BaseUtil.MSDKLogD(TAG, "onFailed: ping probe:" + "http://" + pingTarget + API_PING);
                    XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe ipv4 failed:"));
                }
            });
        }else if ("domain".equals(pingProbe.type)){
            // A domain probe uses the target as the base domain through requestGet, so the Host
            // header built above is not sent.
            NetworkManager.getInstance().requestGet(new HashMap<String, Object>(), pingProbe.target,
                    API_PING, new Callback() {
                        @Override
                        public void onSuccess(int code, String message, String data, String requestId, int serverTime, String traceId) {
                            BaseUtil.MSDKLogD(TAG, "onSuccess: ping probe:" + pingProbe.target + API_PING);
                            XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe domain success:"));
                        }

                        @Override
                        public void onFailed(int code, String message, String requestId, String traceId) {
                            BaseUtil.MSDKLogD(TAG, "onFailed: ping probe:" + pingProbe.target + API_PING);
                            XLogger.d(new CustomLog(CustomLog.CL_PING_PRPBE, "ping probe domain failed:"));
                        }

                    });
        }


    }

}

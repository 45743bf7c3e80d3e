/*
 * Represents one log entry and renders it as a marker-delimited JSON record. The three-argument
 * constructor keeps a message that looks like JSON, and wraps any other message as {"content":
 * message}. The two-argument constructor keeps the message unchanged. toString gathers device and
 * network identifiers at the moment it is called and serializes them with the id, level, message
 * and optional trace parent through MapToJson2. MapToJson2 and isJsonType are static helpers that
 * other code can call too.
 */
package com.cynorix.msdk.core.xlog;

import android.text.TextUtils;

import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.util.BaseUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class LoggerItem {
    public static final  String LEVEL_D = "d";
    public static final  String LEVEL_W = "w";
    public static final  String LEVEL_E = "e";
    public String logID;
    public String logMsg;
    public String logLevel;
    /**
     * Written to the output only when non-empty, so null and "" both omit the trace_parent key.
     */
    private String traceParent;


    /**
     * Unlike the three-argument form, this constructor skips the JSON check and never wraps the
     * message.
     */
    public LoggerItem(String logID,String logMsg){
        this.logID = logID;
        this.logMsg = logMsg;
        this.logLevel  = LEVEL_D;
    }

    public LoggerItem(String logID,String logMsg,String logLevel){
        this.logID = logID;
        // For example, "hello" becomes {"content":"hello"}. A null message also goes down the
        // wrapping path, and since org.json drops null values it ends up as "{}".
        if (isJsonType(logMsg)){
            this.logMsg = logMsg;
        }else {
            HashMap<String,Object> logMap = new HashMap<>();
            logMap.put("content",logMsg);
            this.logMsg = MapToJson2(logMap);
        }
        this.logLevel = logLevel;
    }

    /**
     * Null or empty maps give "". A key whose put throws is logged and skipped, so the rest still
     * serialize. If anything else fails, the method returns "" rather than partial output. Keys
     * come out in HashMap iteration order, which is not fixed.
     */
    public static String MapToJson2(HashMap<String, Object> maps) {
        String result = "";
        try {
            if (null != maps && !maps.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                Iterator<String> iterator = maps.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = String.valueOf(iterator.next());
                        Object value = maps.get(key);
                        jsonObject.put(key, value);
                    } catch (Throwable e) {
                        BaseUtil.MSDKLogE("JsonUtil", "MapToJson, JSONString  Throwable: " + e.toString());
                    }
                }
                result = jsonObject.toString();
            }
        } catch (Throwable e) {
            BaseUtil.MSDKLogE("JsonUtil", "MapToJson, Throwable: " + e.toString());
        }
        return result != null ? result : "";
    }

    /**
     * Trims the text, then checks only the first and last characters. "[1,2]" and "  {x}  " pass
     * even if the content is invalid JSON, while null, "" and "{a" fail.
     */
    public static boolean isJsonType(String content){
        if(!TextUtils.isEmpty(content)) {
            content = content.trim();
            return (content.startsWith("{") && content.endsWith("}")) || (content.startsWith("[") && content.endsWith("]"));
        }
        return false;
    }

    public void setTraceParent(String traceParent) {
        this.traceParent = traceParent;
    }

    @Override
    public String toString(){
        // A new map is built on every call. log_time is therefore the time of rendering, not of
        // construction, and the device identifiers are re-queried each time.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("log_id", logID);
        hashMap.put("func_name", "");
        hashMap.put("did", NetworkManager.getInstance().getDid());
        hashMap.put("log_level", logLevel);
        hashMap.put("log_time", System.currentTimeMillis());
        hashMap.put("android_id", ShareDeviceUtils.getInstance().GetAndroidIDCacheMayEmpty());
        // Stored as a String, so a JSON message is embedded as an escaped string value, not as a
        // nested object.
        hashMap.put("log_msg", logMsg);
        hashMap.put("idfa", "");
        hashMap.put("idfv", "");
        hashMap.put("gps_asid", ShareDeviceUtils.getInstance().GetGoogleAsidCache());
        hashMap.put("oaid", ShareDeviceUtils.getInstance().GetOaid());
        hashMap.put("firebase_instance_id", ShareDeviceUtils.getInstance().GetFirebaseId());
        hashMap.put("drm_id", ShareDeviceUtils.getInstance().GetDrmId());
        hashMap.put("proxy_type", Integer.valueOf(ShareDeviceUtils.getInstance().GetProxyStatus()));
        hashMap.put("network_type", ShareDeviceUtils.getInstance().GetNetworkType());
        hashMap.put("file_name", "");
        hashMap.put("carrier", ShareDeviceUtils.getInstance().GetCarrier());
        hashMap.put("gps_adid", ShareDeviceUtils.getInstance().GetGoogleAdidCache());
        hashMap.put("mac", ShareDeviceUtils.getInstance().GetMac());
        if(!TextUtils.isEmpty(traceParent)){
            hashMap.put("trace_parent", traceParent);
        }
        // The start and end markers surround the JSON. If serialization fails, they surround an
        // empty string.
        return "__MSDK_L_STA__" + MapToJson2(hashMap) + "__MSDK_L_END__";
    }
}

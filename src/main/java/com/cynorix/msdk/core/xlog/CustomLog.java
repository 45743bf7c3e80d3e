/*
 * Holds an event id and a message and turns them into a two-key JSON string. The constants are the
 * event ids that callers pass in.
 */
package com.cynorix.msdk.core.xlog;

import org.json.JSONObject;

/**
 * A custom log entry: an id naming what happened and a message.
 */
public class CustomLog {
    public static final String CL_PING = "ping";
    public static final String CL_PING_V6 = "ping_v6";
    public static final String CL_PING_PRPBE = "ping_probe";
    public static final String CL_GET_DID_ERR = "get_did_error";
    public static final String CL_GET_ACCOUNT_ERR = "get_account_error";

    private final String id;
    private final String msg;

    public CustomLog(String id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    public String convertToJson() {
        JSONObject json = new JSONObject();
        try {
            // On Android, putting a null value removes the key, so a null id or msg leaves that
            // key out of the JSON.
            json.put("log_id", id);
            json.put("content", msg);
        } catch (Exception e) {
        }
        return json.toString();
    }
}

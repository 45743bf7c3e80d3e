/*
 * toJson writes all four public fields under their field names with a new Gson each time.
 */
package com.cynorix.msdk.localpush;

import com.google.gson.Gson;

import java.util.List;

/**
 * What Unity's OnCallbackPush (resultCode, error, identifier) and OnCallbackPushItems (pushItems)
 * receive.
 */
public class PushResult {
    public int resultCode;
    public String error;
    public String identifier;
    public List<LocalPushModel> pushItems;

    public String toJson() {
        // By default Gson leaves null fields out, so an unset error or pushItems is missing from
        // the JSON.
        return new Gson().toJson(this);
    }
}

/*
 * Wraps a push item with the name of the callback it belongs to.
 */
package com.cynorix.msdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Sent to Unity's OnCallbackPushModule: the callback name and the push item it is about.
 */
public class PushResult implements Serializable {
    public String callbackName;
    public PushItemResult pushItem;

    public PushResult(String callbackName, PushItemResult pushItem) {
        this.callbackName = callbackName;
        this.pushItem = pushItem;
    }

    public String toJson() {
        // Gson writes the nested pushItem as an object under "pushItem", so the result is one JSON
        // document with callbackName beside it.
        return new Gson().toJson(this);
    }
}

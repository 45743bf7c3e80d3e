/*
 * Holds a push's task id and its params as one string, ready to serialize with Gson.
 */
package com.cynorix.msdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A clicked push: its task id and the custom params it carried.
 */
public class PushItemResult implements Serializable {
    public String taskId;
    public String params;

    public PushItemResult(String taskId, String params) {
        this.taskId = taskId;
        this.params = params;
    }

    public String toJson() {
        // params goes out as a JSON string value, so any JSON inside it arrives escaped rather
        // than as a nested object.
        return new Gson().toJson(this);
    }
}

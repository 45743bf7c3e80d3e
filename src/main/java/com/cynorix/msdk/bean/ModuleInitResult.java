/*
 * Pairs a module name with a success flag for one init report.
 */
package com.cynorix.msdk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Sent to Unity's OnCallbackModuleInit: which MSDK module finished its init and whether it worked.
 */
public class ModuleInitResult implements Serializable {
    public String module;
    public boolean result;

    public ModuleInitResult(String module, boolean result) {
        this.module = module;
        this.result = result;
    }

    public String toJson() {
        // The boolean is always written, e.g. {"module":"x","result":false}; only a null module
        // name would drop its key.
        return new Gson().toJson(this);
    }
}

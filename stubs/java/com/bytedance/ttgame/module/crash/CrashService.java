/*
 * Stand-in for ByteDance GPM's com.bytedance.ttgame.module.crash.CrashService (the crash service is
 * not rebuilt). Keeps the application and config it is initialised with, the custom params, tags
 * and params it is given and each crash reported, so that a run or a test can read them; nothing
 * is sent.
 */
package com.bytedance.ttgame.module.crash;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashService {
    private static final CrashService sInstance = new CrashService();

    private Application application;
    private CrashInitConfig config;
    private final Map<String, String> customParams = new HashMap<>();
    private final Map<String, String> tags = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();

    public static CrashService getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application, CrashInitConfig config) {
        this.application = application;
        this.config = config;
    }

    public synchronized void addCustomParams(Map<String, String> map) {
        customParams.putAll(map);
    }

    public synchronized void addTags(Map<String, String> map) {
        tags.putAll(map);
    }

    public synchronized void setParams(Map<String, String> map) {
        params.putAll(map);
    }

    public synchronized void reportCrash(String type, String name, String reason) {
        reports.add(new String[]{type, name, reason});
    }

    public synchronized Application getApplication() {
        return application;
    }

    public synchronized CrashInitConfig getConfig() {
        return config;
    }

    public synchronized Map<String, String> getCustomParams() {
        return new HashMap<>(customParams);
    }

    public synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    public synchronized Map<String, String> getParams() {
        return new HashMap<>(params);
    }

    /** Crashes reported so far, each {type, name, reason}. */
    public synchronized List<String[]> getReports() {
        return new ArrayList<>(reports);
    }
}

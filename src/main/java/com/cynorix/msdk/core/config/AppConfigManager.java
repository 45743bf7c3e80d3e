/*
 * Loads the SDK's JSON app config once into a static JSONObject and turns its sections into typed
 * config objects on demand. Text stored in preferences under the file's name is preferred over the
 * copy in the assets. Every getter goes through getMSDKAppConfig, so the first read triggers the
 * load; configActionImmediately reloads the config and points the data report manager at the
 * report host, with the key as a token. Loading copies top-level numbers and lists into public
 * static fields and writes the log-report flags to preferences. A parse failure keeps the previous
 * config; with no config at all, getters return null or empty defaults.
 */
package com.cynorix.msdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.IPHost;
import com.cynorix.msdk.core.network.IPv6Host;
import com.cynorix.msdk.core.network.PingProbe;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app config of the SDK: the file MSDKApp-Config.json shipped in the assets, replaced by the
 * newer copy that UpdateLocalAppConfig downloads and stores under the same name. Its values are
 * read with getAppConfig(key); the report, heartbeat and webview settings are copied into the
 * static config_* fields, and the xlog settings into the preferences that XLogger reads.
 */
public class AppConfigManager {
    private static final String TAG = "[MSDK]AppConfigManager";
    /**
     * Name of the asset, and also the preference key under which a downloaded copy is stored;
     * loadAppConfig checks that key first.
     */
    public static final String CONFIG_FILE_NAME = "MSDKApp-Config.json";
    /**
     * Preference file that holds both the stored config text and the log-report settings written
     * by applySettings.
     */
    private static final String PREFERENCES = "MSDK_APP_CONFIG_SHARED_PREFERENCE";
    /**
     * Returned as it stands by getMSDKSDKVersion.
     */
    private static final String SDK_VERSION = "1.3.0.4";

    /**
     * These defaults hold until a config is loaded, and they stay whenever the config lacks the
     * matching key, because applySettings passes the current value as optInt's fallback.
     */
    public static int config_heartbeat_interval = 60;
    public static int config_report_batch_num = 5;
    public static int config_local_cache_limit = 200;
    public static int config_local_cache_batch_num = 50;
    public static int config_report_timeout = 15;
    /**
     * Set from report_host and report_key; configActionImmediately joins them as host + "?token="
     * + key to form the report URL.
     */
    public static String config_report_host = "";
    public static String config_report_key = "";
    /**
     * Replaced outright on each load rather than kept: a config without report_disable_events
     * leaves an empty list.
     */
    public static List<String> config_report_disable_events = new ArrayList<>();
    public static List<String> config_webview_white_domains = new ArrayList<>();
    /**
     * Kept across loads when the key is absent, like the numeric settings.
     */
    public static int webview_switch = 0;

    /**
     * Null until the first successful parse; only loadAppConfig writes it, and it is only called
     * while holding the class lock.
     */
    private static JSONObject appConfig;

    /**
     * The config in force: the stored download when there is one, else the shipped file. It is
     * read once and then kept until configActionImmediately reads it again.
     */
    public static synchronized JSONObject getMSDKAppConfig() {
        // If a load fails, appConfig stays null and every later call tries loading again.
        if (appConfig == null) {
            loadAppConfig();
        }
        return appConfig;
    }

    /**
     * Returns the raw value of a top-level key, which may be a String, a number, a Boolean, a
     * JSONObject or a JSONArray; returns null when the key or the whole config is missing.
     */
    public static Object getAppConfig(String key) {
        JSONObject config = getMSDKAppConfig();
        return config == null ? null : config.opt(key);
    }

    /**
     * Reads the newly stored config and puts its settings in force at once.
     */
    public static synchronized void configActionImmediately() {
        // Reloads even when a config is already cached, so text just stored under CONFIG_FILE_NAME
        // takes effect.
        loadAppConfig();
        // Built after the reload so it sees the new host and key; it still runs if the reload
        // failed, using the old values.
        DataReportManager.getInstance().setSendUrl(config_report_host + "?token=" + config_report_key);
    }

    /**
     * Only forces the config to load; the returned object is dropped.
     */
    public static void GetLocalAppConfigForCrashlytics() {
        getMSDKAppConfig();
    }

    /**
     * Logs what a broken setup would make fail later: a missing key, or a config made for
     * another package.
     */
    public static void checkMSDKEnvironment() {
        JSONObject config = getMSDKAppConfig();
        if (config == null) {
            XLogger.e(XLogger.XLOG_RUNTIEM_ERROR, "no app config");
            return;
        }
        // Checks presence only: a key that is present but holds an empty or JSON null value
        // passes.
        for (String key : new String[]{"domain", "app_id", "app_name", "msdk_key", "environment"}) {
            if (!config.has(key)) {
                XLogger.e(XLogger.XLOG_RUNTIEM_ERROR, "app config lacks " + key);
            }
        }
        // optString yields the same value for a missing package_name every time, so a config
        // without it always fails the comparison and is logged.
        String packageName = config.optString("package_name");
        if (!packageName.equals(BaseUtil.getContext().getPackageName())) {
            XLogger.e(XLogger.XLOG_RUNTIEM_ERROR, "app config is for package " + packageName);
        }
    }

    /**
     * The downloaded config comes as base64 of its JSON text when it is not plain JSON.
     */
    public static String decodeFileString(String fileString) {
        // trim drops surrounding whitespace and newlines before decoding, and the decoded bytes
        // are read as UTF-8; input that Base64.decode rejects throws, is caught, and comes back
        // unchanged.
        try {
            return new String(Base64.decode(fileString.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "decodeFileString: " + e);
            return fileString;
        }
    }

    /**
     * A missing key reads as "", which loadAppConfig takes to mean no stored config.
     */
    public static String getAppStringValue(String key) {
        return getPreferences().getString(key, "");
    }

    public static void setAppStringValue(String key, String value) {
        // commit writes to disk before returning, on the calling thread.
        getPreferences().edit().putString(key, value).commit();
    }

    public static String getMSDKSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Any failure, such as the package not being found, yields an empty name.
     */
    public static String getAppVersionName() {
        try {
            Context context = BaseUtil.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * False when the config has no ats section; otherwise ATSConfig.isValid decides.
     */
    public static boolean isATSValid() {
        ATSConfig config = getATSConfig();
        return config != null && config.isValid();
    }

    public static boolean isUsSkyStoneEnable() {
        UsSkyStoneConfig config = getUsSkyStoneConfig();
        return config != null && config.isEnable();
    }

    /**
     * Never null: getParallelRequestConfig returns an empty config when the section is missing,
     * and isValid then judges that.
     */
    public static boolean isEnableParallelRequest() {
        return getParallelRequestConfig().isValid();
    }

    /**
     * Null without an ats section; missing fields become "" or 0 through optString and optInt,
     * e.g. a section without atsStatus gives atsStatus 0.
     */
    public static ATSConfig getATSConfig() {
        JSONObject json = section("ats");
        if (json == null) {
            return null;
        }
        ATSConfig config = new ATSConfig();
        config.atsPublicKey = json.optString("atsPublicKey");
        config.atsRefreshTime = json.optInt("atsRefreshTime");
        config.atsStatus = json.optInt("atsStatus");
        return config;
    }

    /**
     * Unlike the ats getter, this always returns an object, so callers need no null check; the
     * interval keeps the config object's own default when the key is absent.
     */
    public static ParallelRequestConfig getParallelRequestConfig() {
        ParallelRequestConfig config = new ParallelRequestConfig();
        JSONObject json = section("parallel_request");
        if (json != null) {
            config.setParallelVersion(json.optString("parallelVersion"));
            config.setParallelIntervalTime(json.optInt("parallelIntervalTime", config.getParallelIntervalTime()));
            config.setParallelHeartBeatTime(json.optInt("parallelHeartBeatTime"));
            JSONArray targets = json.optJSONArray("parallelTargets");
            // The null test in the loop condition makes a missing parallelTargets array mean no
            // targets.
            for (int i = 0; targets != null && i < targets.length(); i++) {
                JSONObject target = targets.optJSONObject(i);
                ArrayList<String> addresses = new ArrayList<>();
                JSONArray list = target.optJSONArray("paralletTarget");
                for (int j = 0; list != null && j < list.length(); j++) {
                    addresses.add(list.optString(j));
                }
                // Each entry becomes one ParallelTarget built from its host, a fresh address list
                // and its type.
                config.getParallelTargets().add(new ParallelTarget(target.optString("paralletHost"), addresses, target.optString("paralletType")));
            }
        }
        return config;
    }

    /**
     * Always returns a config; with no domain_ip section, its domain and IP list are never set.
     */
    public static DomainIPConfig getDomainIPConfig() {
        DomainIPConfig config = new DomainIPConfig();
        JSONObject json = section("domain_ip");
        if (json != null) {
            config.setDomain(json.optString("domain"));
            ArrayList<IPHost> hosts = new ArrayList<>();
            JSONArray ips = json.optJSONArray("ips");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                // Missing ip or host fields become empty strings, so such an entry is still added
                // but its isEnable reports false.
                hosts.add(new IPHost(ips.optJSONObject(i).optString("ip"), ips.optJSONObject(i).optString("host")));
            }
            config.setIPs(hosts);
        }
        return config;
    }

    /**
     * Same layout as domain_ip but read from domain_ipv6, building IPv6Host entries.
     */
    public static DomainIPv6Config getDomainIPv6Config() {
        DomainIPv6Config config = new DomainIPv6Config();
        JSONObject json = section("domain_ipv6");
        if (json != null) {
            config.setDomain(json.optString("domain"));
            ArrayList<IPv6Host> hosts = new ArrayList<>();
            JSONArray ips = json.optJSONArray("ips");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                hosts.add(new IPv6Host(ips.optJSONObject(i).optString("ip"), ips.optJSONObject(i).optString("host")));
            }
            config.setIPs(hosts);
        }
        return config;
    }

    /**
     * Null when the config has no report_ip section; a section with missing fields still yields an
     * IPHost, whose isEnable is then false.
     */
    public static IPHost getIPHostForReport() {
        JSONObject json = section("report_ip");
        return json == null ? null : new IPHost(json.optString("ip"), json.optString("host"));
    }

    public static IPv6Host getIPv6HostForReport() {
        JSONObject json = section("report_ipv6");
        return json == null ? null : new IPv6Host(json.optString("ip"), json.optString("host"));
    }

    /**
     * Null without an aws_log section; absent fields read as false or as empty strings.
     */
    public static AwsLogConfig getAwsLogConfig() {
        JSONObject json = section("aws_log");
        return json == null ? null : new AwsLogConfig(json.optBoolean("enableLog"), json.optString("logUrl"), json.optString("signKey"));
    }

    public static PingProbeConfig getPingProbeConfig() {
        PingProbeConfig config = new PingProbeConfig();
        // Reads the field directly once getMSDKAppConfig has made sure it is loaded; a missing
        // ping_probes array leaves the probe list empty.
        JSONArray probes = getMSDKAppConfig() == null ? null : appConfig.optJSONArray("ping_probes");
        for (int i = 0; probes != null && i < probes.length(); i++) {
            JSONObject probe = probes.optJSONObject(i);
            config.getPingProbes().add(new PingProbe(probe.optString("host"), probe.optString("target"), probe.optString("type")));
        }
        return config;
    }

    /**
     * isUsSkyStoneEnable treats the null returned for a missing section as off.
     */
    public static UsSkyStoneConfig getUsSkyStoneConfig() {
        JSONObject json = section("us_sky_stone");
        return json == null ? null : new UsSkyStoneConfig(json.optBoolean("enable"), json.optString("skyStoneUrl"), json.optString("skyStoneUrlBK"));
    }

    public static AIHelpConfig getAiHelpConfig() {
        JSONObject json = section("aihelp");
        if (json == null) {
            return null;
        }
        AIHelpConfig config = new AIHelpConfig();
        config.setAIHelpAppID(json.optString("AIHelpAppID"));
        config.setAIHelpAppKey(json.optString("AIHelpAppKey"));
        config.setAIHelpAppDomain(json.optString("AIHelpAppDomain"));
        return config;
    }

    /**
     * Parsed by Gson from the section's JSON text, so the field mapping is set by ABTestConfig's
     * fields, not by keys listed here.
     */
    public static ABTestConfig getAbTestConfig() {
        JSONObject json = section("ab_info");
        return json == null ? null : new Gson().fromJson(json.toString(), ABTestConfig.class);
    }

    /**
     * Like the discord and tiktok getters below, this returns null when the section is missing,
     * and absent keys become empty strings.
     */
    public static KakaoConfig getKakaoConfig() {
        JSONObject json = section("kakao");
        return json == null ? null : new KakaoConfig(json.optString("kakaoNatvieAppKey"));
    }

    public static DiscordConfig getDiscordConfig() {
        JSONObject json = section("discord");
        return json == null ? null : new DiscordConfig(json.optString("DiscordAuthUri"));
    }

    public static TikTokConfig getTikTokConfig() {
        JSONObject json = section("tiktok");
        return json == null ? null : new TikTokConfig(json.optString("clientKey"), json.optString("redirectUri"));
    }

    /**
     * Null without the section; otherwise the three values are copied through setters, each
     * defaulting to an empty string.
     */
    public static FacebookWebConfig getFacebookWebConfig() {
        JSONObject json = section("facebook_web");
        if (json == null) {
            return null;
        }
        FacebookWebConfig config = new FacebookWebConfig();
        config.setFacebookWebAuthUri(json.optString("facebookWebAuthUri"));
        config.setFacebookWebClientID(json.optString("facebookWebClientID"));
        config.setFacebookWebRedirectUri(json.optString("facebookWebRedirectUri"));
        return config;
    }

    public static GooglePlayWebConfig getGooglePlayWebConfig() {
        JSONObject json = section("google_play_web");
        if (json == null) {
            return null;
        }
        GooglePlayWebConfig config = new GooglePlayWebConfig();
        config.setGPWebAuthUri(json.optString("gpWebAuthUri"));
        config.setGPWebClientID(json.optString("gpWebClientID"));
        config.setGPWebRedirectUri(json.optString("gpWebRedirectUri"));
        return config;
    }

    /**
     * Shared lookup for every section getter: returns null when the config is missing, when the
     * key is missing, or when the key holds something other than an object.
     */
    private static JSONObject section(String key) {
        JSONObject config = getMSDKAppConfig();
        return config == null ? null : config.optJSONObject(key);
    }

    private static SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS asks the platform to recheck the file when it is opened, so writes
        // from another process can be seen.
        return BaseUtil.getContext().getSharedPreferences(PREFERENCES, Context.MODE_MULTI_PROCESS);
    }

    private static void loadAppConfig() {
        try {
            // A stored download wins over the asset; a missing or empty stored value falls back to
            // the asset file.
            String text = getAppStringValue(CONFIG_FILE_NAME);
            if (TextUtils.isEmpty(text)) {
                InputStream in = BaseUtil.getContext().getAssets().open(CONFIG_FILE_NAME);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the asset in 4 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // Bytes are decoded as UTF-8 only after the whole file is read, so multi-byte
                // characters split across chunks survive.
                text = out.toString("UTF-8");
            }
            // A parse failure lands in the catch and keeps the previous appConfig.
            appConfig = new JSONObject(text);
            // Settings are applied only after a successful parse, so a broken config never resets
            // the static fields.
            applySettings(appConfig);
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, "loadAppConfig: " + e);
        }
    }

    private static void applySettings(JSONObject config) {
        // Each optInt or optString falls back to the field's current value, so a key missing from
        // the new config keeps the last loaded value, not the original default; e.g. a config
        // without heartbeat_interval, loaded after one that set 30, keeps 30.
        config_heartbeat_interval = config.optInt("heartbeat_interval", config_heartbeat_interval);
        config_report_batch_num = config.optInt("report_batch_num", config_report_batch_num);
        config_local_cache_limit = config.optInt("local_cache_limit", config_local_cache_limit);
        config_local_cache_batch_num = config.optInt("local_cache_batch_num", config_local_cache_batch_num);
        config_report_timeout = config.optInt("report_timeout", config_report_timeout);
        config_report_host = config.optString("report_host", config_report_host);
        config_report_key = config.optString("report_key", config_report_key);
        // The lists are rebuilt every time, so for these two a missing key does clear the old
        // values.
        config_report_disable_events = strings(config.optJSONArray("report_disable_events"));
        config_webview_white_domains = strings(config.optJSONArray("webview_white_domains"));
        webview_switch = config.optInt("webview_switch", webview_switch);

        // Only keys actually present are written, so values from an earlier config persist when a
        // newer one omits them.
        SharedPreferences.Editor editor = getPreferences().edit();
        if (config.has("xlog_enable_sdk_log_report")) {
            editor.putBoolean("msdk_xlog_enable_sdk_log_report", config.optBoolean("xlog_enable_sdk_log_report"));
        }
        if (config.has("xlog_sdk_log_report_max_filesize")) {
            editor.putInt("msdk_xlog_sdk_log_report_max_filesize", config.optInt("xlog_sdk_log_report_max_filesize"));
        }
        // commit writes both values in one synchronous step.
        editor.commit();
    }

    /**
     * Converts each element with optString, so numbers become their text; a null array gives an
     * empty list.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}

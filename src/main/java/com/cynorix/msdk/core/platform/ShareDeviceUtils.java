/*
 * Collects device, app and account identifiers on one shared instance and returns them as strings,
 * several of them also passed to native code. The account token sign and the did value are stored
 * in SPHelp under keys ending in the configured "environment" value, and they are kept in fields
 * so that storage is read only while a field is empty. init starts the Firebase lookups, the
 * Google ad id and asid reads and the first-install event; the results of the two reads are kept
 * in fields and passed to the native callbacks. When AppConfigManager turns on US SkyStone, the
 * *Cache getters return stored values looked up by the raw id in place of the raw id. A newly read
 * asid is also posted through SkyStoneManager unless a value is already stored for it.
 */
package com.cynorix.msdk.core.platform;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.core.bean.AccountTokenSign;
import com.cynorix.msdk.core.config.ABTestConfig;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.ClientExt;
import com.cynorix.msdk.core.config.SPHelp;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.AWSLogCallback;
import com.cynorix.msdk.core.network.SkyStoneManager;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.AndroidIdUtil;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.util.DeviceSystemUtil;
import com.cynorix.msdk.core.util.FirebaseUtil;
import com.cynorix.msdk.core.util.GoogleAdIdUtil;
import com.cynorix.msdk.core.util.GoogleAsidReadCallback;
import com.cynorix.msdk.core.util.GoogleAsidUtil;
import com.cynorix.msdk.core.util.InstallReferrerInfoCallback;
import com.cynorix.msdk.core.util.InstallReferrerUtil;
import com.cynorix.msdk.core.util.PackageInfoUtil;
import com.cynorix.msdk.core.util.SystemMemoryUtil;
import com.google.gson.Gson;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every field belongs to the single object created by SingletonHolder, so values written by the
 * background callbacks are the ones the getters return later.
 */
public class ShareDeviceUtils {
    private static final String TAG = "ShareDeviceUtils";
    /**
     * Holds the holder's instance once getInstance has run; it never points at any other object.
     */
    private static volatile ShareDeviceUtils mInstance = null;

    /**
     * Starts empty, and setDidEpoch skips empty input, so once it is set only another non-empty
     * epoch can replace it.
     */
    private String mCurrentDidEpoch = "";

    /**
     * GetDid fills this from storage; while it holds a non-empty value, GetDid returns it without
     * reading storage.
     */
    private String mCurrentDid = "";
    /**
     * Mirrors the fields of mCurrentATSign: saveATSJson and getATSObject set it, and
     * clearAccountAndToken resets it to empty.
     */
    private String mCurrentAccountID = "";
    private String mCurrentAccountToken = "";

    /**
     * Written only through setFirebaseAppInstanceID; the client-ext builders read it through
     * GetFirebaseAppInstanceID, which maps null to an empty string.
     */
    private String mFirebaseAppInstanceID;

    /**
     * Null until an install referrer callback runs; a failed read stores "{}".
     */
    private String mInstallReferrer;
    private String mUserCreateCountry;
    private String mGoogleAdid;

    /**
     * Set by a successful asid read or by setGoogleAsId; a cancelled or failed read leaves it
     * unchanged.
     */
    private String mGoogleAsid;

    /**
     * Cached sign; while it is null, getATSObject reads it again from storage.
     */
    private AccountTokenSign mCurrentATSign;


    /**
     * Private, so the nested SingletonHolder is the only place that creates an instance.
     */
    private ShareDeviceUtils() {
    }

    /**
     * The holder class is initialized on first use, and JVM class initialization runs once, so
     * every call returns the same object even if two threads race to fill mInstance.
     */
    public static ShareDeviceUtils getInstance() {
        if (mInstance == null) {
            mInstance = ShareDeviceUtils.SingletonHolder.INSTANCE;
        }
        return mInstance;
    }

    /**
     * Returns false when no sign can be loaded or when loading throws; otherwise returns the
     * sign's own isValid result.
     */
    public boolean checkATSValid() {
        boolean valid = false;
        try {
            AccountTokenSign sign = getInstance().getATSObject();
            if (sign != null) {
                valid = sign.isValid();
            }
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * Returns an empty string when getATSObject yields null, for example when nothing has been
     * stored for the current environment.
     */
    public String getAccountTokenSign() {
        String tokenSign = "";
        try {
            AccountTokenSign sign = getATSObject();
            if (sign != null) {
                tokenSign = sign.accountTokenSign;
            }
        } catch (Exception e) {
        }
        return tokenSign;
    }

    /**
     * Receives whatever GoogleAdIdUtil returned; this class does not check the value.
     */
    private static native void nativeOnGoogleAdIdRead(String content);

    /**
     * Receives the asid on success and an empty string on cancel or failure.
     */
    private static native void nativeOnGoogleAsIdRead(String content);


    /**
     * The Firebase lookups and the ad id and asid reads start before sendInstallEvent. On a first
     * install, that call sets the first-time flag and reports the referrer held at that moment,
     * which is "{}" unless initInstallReferrer has already finished.
     */
    public void init() {
        FirebaseUtil.getFirebaseId();
        FirebaseUtil.getFirebaseAppId();
        initGoogleAdid();
        initGoogleAsid();
        sendInstallEvent();
    }


    /**
     * Appends "error" to both the id and the token of the current sign and saves it, so an id of
     * "123" becomes "123error" in the cached fields and, if ATS is enabled, in storage too.
     */
    public void mockModifyAccountAndToken() {
        BaseUtil.MSDKLogD(TAG, "mockModifyAccountAndToken...");
        AccountTokenSign sign = ShareDeviceUtils.getInstance().getATSObject();
        if (sign != null) {
            sign.accountID += "error";
            sign.accountToken += "error";
            ShareDeviceUtils.getInstance().saveATSJson(sign);
        }
    }

    /**
     * Storage and the cached sign are cleared only when an environment is configured; the id and
     * token fields are reset in either case, so with no environment the cached sign outlives them.
     */
    public void clearAccountAndToken() {
        BaseUtil.MSDKLogD(TAG, "clearAccountAndToken...");
        String env = (String) AppConfigManager.getAppConfig("environment");
        if (!TextUtils.isEmpty(env)) {
            // With environment "test" the key is "sp_const_ats_test", the same key that
            // saveATSJson and getATSObject use.
            String prefKey = "sp_const_ats_" + env;
            SPHelp.getInstance(BaseUtil.getContext()).setStringValue(prefKey, "");
            mCurrentATSign = null;
            BaseUtil.MSDKLogD(TAG, "clearAccountAndToken success!");
        } else {
            BaseUtil.MSDKLogE(TAG, "clearAccountAndToken failed: evn empty!");
        }
        mCurrentAccountID = "";
        mCurrentAccountToken = "";
    }

    //GoogleAsidUtil Request
    public void initGoogleAsid() {
        // Each of the three callbacks below ends this trace, passing true only on success.
        MSDKTrace.getInstance().startTrace("MSDKGetASID");
        GoogleAsidUtil.getPlayAsid(new GoogleAsidReadCallback() {
            @Override
            public void onGoogleAsidReadCancel() {
                // Cancel and failure are handled the same way: native code gets an empty string
                // and mGoogleAsid keeps its previous value.
                ShareDeviceUtils.nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace("MSDKGetASID", false);
            }

            @Override
            public void onGoogleAsidReadFailed(Exception e) {
                ShareDeviceUtils.nativeOnGoogleAsIdRead("");
                MSDKTrace.getInstance().endTrace("MSDKGetASID", false);
            }

            @Override
            public void onGoogleAsidReadSuccess(String appSetId) {
                ShareDeviceUtils.this.mGoogleAsid = appSetId;
                Log.w(TAG, " ASID = " + appSetId);
                ShareDeviceUtils.nativeOnGoogleAsIdRead(appSetId);
                Log.w(TAG, " ASID Finished");

                MSDKTrace.getInstance().endTrace("MSDKGetASID", true);
                // Passes the value just stored, so the SkyStone check uses the same asid that
                // native code received.
                ShareDeviceUtils.this.startUSKeyStoneEncryptASID(mGoogleAsid);
            }
        });
    }

    public void initInstallReferrer() {
        // The referrer connection starts from a new thread so that the caller does not wait on it.
        Thread getInstallReferrerThread = new Thread(() -> {
            InstallReferrerUtil.startConnection(new InstallReferrerInfoCallback() {
                @Override
                public void onInstallReferrerReadFailed() {
                    // A failed read still stores "{}" and calls sendInstallEvent, so the install
                    // events can be sent with an empty referrer object.
                    ShareDeviceUtils.this.mInstallReferrer = "{}";
                    ShareDeviceUtils.this.sendInstallEvent();
                }

                @Override
                public void onInstallReferrerReadSuccess(String result) {
                    ShareDeviceUtils.this.mInstallReferrer = result;
                    // sendInstallEvent reports only when the first-time flag is still unset, so if
                    // init already sent the install events, this referrer is kept for
                    // GetInstallReferrerJson but is not reported again.
                    ShareDeviceUtils.this.sendInstallEvent();
                }
            });
        });
        getInstallReferrerThread.start();
    }

    //googleAdid
    public void initGoogleAdid() {
        MSDKTrace.getInstance().startTrace("MSDKGetADID");
        // Off the main thread, the id is read on the calling thread, so this method blocks until
        // GoogleAdIdUtil returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {

            Log.d(TAG, formatString("GoogleAdId being read in the background"));
            String id = GoogleAdIdUtil.getPlayAdId();
            Log.d(TAG, formatString("GoogleAdId read " + id));
            // The trace ends as successful whatever id came back, on both this path and the
            // AsyncTask path.
            MSDKTrace.getInstance().endTrace("MSDKGetADID", true);
            this.mGoogleAdid = id;
            nativeOnGoogleAdIdRead(id);
            return;
        }
        // On the main thread the read moves to an AsyncTask; the field and the native callback are
        // updated in onPostExecute, which runs back on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(java.lang.Void... params) {
                String id = GoogleAdIdUtil.getPlayAdId();
                Log.d(TAG, formatString("GoogleAdId read " + id));
                return id;
            }

            @Override
            protected void onPostExecute(String result) {
                MSDKTrace.getInstance().endTrace("MSDKGetADID", true);
                ShareDeviceUtils.this.mGoogleAdid = result;
                nativeOnGoogleAdIdRead(result);
            }
        }.execute();
    }

    /**
     * Uses Locale.US so that numbers and other locale-sensitive parts of the format do not depend
     * on the device language.
     */
    public String formatString(String str, Object... args) {
        return String.format(Locale.US, str, args);
    }

    public void saveATSJson(AccountTokenSign ats) {
        // When the ATS feature is off, the cache and storage stay as they were and the call does
        // nothing.
        if (!AppConfigManager.isATSValid()) {
            //if ats function is invalid,do nothing
            return;
        }
        if (ats != null && AppConfigManager.getATSConfig() != null) {
            BaseUtil.MSDKLogD(TAG, "saveATSJson:" + ats);
            // The cache and the account id and token fields are updated before the environment
            // check, so they change even when nothing can be stored.
            mCurrentATSign = ats;

            //set mCurrentAccountID = ats.accountID
            setCurrentAccountID(mCurrentATSign.getAccountID());
            //set mCurrentAccountToken = ats.accountToken
            setCurrentAccountToken(mCurrentATSign.getAccountToken());

            String env = (String) AppConfigManager.getAppConfig("environment");
            if (!TextUtils.isEmpty(env)) {
                String prefKey = "sp_const_ats_" + env;
                SPHelp.getInstance(BaseUtil.getContext()).setStringValue(prefKey, ats.toJson());
            } else {
                Log.e(TAG, "saveAccountID error: evn empty!");
            }
        }
    }

    /**
     * A cached sign is returned first. Otherwise the JSON stored for the environment is parsed
     * with Gson, which returns null for null or empty input. The getAccountID call after it then
     * throws, the catch returns null and mCurrentATSign stays null. Any parse error takes the same
     * catch.
     */
    public AccountTokenSign getATSObject() {
        try {
            if (mCurrentATSign != null) {
                BaseUtil.MSDKLogD(TAG, "getATSObject cache return:" + mCurrentATSign);
                return mCurrentATSign;
            }
            String env = (String) AppConfigManager.getAppConfig("environment");
            if (!TextUtils.isEmpty(env)) {
                String prefKey = "sp_const_ats_" + env;
                String json = SPHelp.getInstance(BaseUtil.getContext()).getStringValue(prefKey);
                Gson gson = new Gson();
                mCurrentATSign = gson.fromJson(json, AccountTokenSign.class);
                //set mCurrentAccountID = ats.accountID
                setCurrentAccountID(mCurrentATSign.getAccountID());
                //set mCurrentAccountToken = ats.accountToken
                setCurrentAccountToken(mCurrentATSign.getAccountToken());
            } else {
                Log.e(TAG, "getATSObject error: evn empty!");
            }
            // When no environment is configured, storage is skipped and this returns the cached
            // value, which is null at this point.
            return mCurrentATSign;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns the sign's toString text, or an empty string when no sign can be loaded.
     */
    public String getATSCache() {
        BaseUtil.MSDKLogD(TAG, "getATSCache...");
        AccountTokenSign atsObj = getATSObject();
        if (atsObj != null) {
            return atsObj.toString();
        }
        return "";
    }

    //device and system info
    public String GetAppVersion() {
        return DeviceSystemUtil.getAppVersion();
    }

    public String GetAndroidId() {
        return AndroidIdUtil.getAndroidId();
    }

    /**
     * Returns a fixed empty string, as GetMac, GetSerial, GetHardwareInfo and GetOaid do.
     */
    public String GetIMEI() {
        return "";
    }

    public String GetMac() {
        return "";
    }

    public String GetSerial() {
        return "";
    }

    /**
     * An empty result is stored in mCurrentDid, but the isEmpty check above means the next call
     * reads storage again.
     */
    public String GetDid() {
        if (!TextUtils.isEmpty(mCurrentDid)) {
            return mCurrentDid;
        }
        String result = "";


        String env = (String) AppConfigManager.getAppConfig("environment");
        if (!TextUtils.isEmpty(env)) {
            // With environment "test" the key is "sp_const_did_test".
            result = SPHelp.getInstance(BaseUtil.getContext()).getStringValue("sp_const_did_" + env);
        } else {
            Log.e(TAG, "GetDid error: evn empty!");
        }
        mCurrentDid = result;
        return result;
    }

    public void SaveDid(String did) {
        // Null or empty ids are ignored. SaveDid writes storage only and does not change
        // mCurrentDid.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        String env = (String) AppConfigManager.getAppConfig("environment");
        if (!TextUtils.isEmpty(env)) {
            SPHelp.getInstance(BaseUtil.getContext()).setStringValue("sp_const_did_" + env, did);
        } else {
            Log.e(TAG, "SetDid error: evn empty!");
        }
    }

    public String GetGoogleAdId() {
        return this.mGoogleAdid != null ? this.mGoogleAdid : "";
    }

    public void setGoogleAdId(String googleAdId) {
        this.mGoogleAdid = googleAdId;
    }

    public String GetGoogleAsId() {
        return this.mGoogleAsid != null ? this.mGoogleAsid : "";
    }

    public void setGoogleAsId(String googleAsid) {
        this.mGoogleAsid = googleAsid;
    }

    public String GetAndroidIDCache() {
        // The cached value is filled once; with SkyStone on, it is the value stored under the raw
        // Android id as key, and with SkyStone off it is the raw id.
        if (TextUtils.isEmpty(SKY_STONE_CACHE_ANDROID_ID)) {
            if (isEnableUSSkyStone()) {
                SKY_STONE_CACHE_ANDROID_ID = GetAndroidIdForSkyStone();
            } else {
                SKY_STONE_CACHE_ANDROID_ID = GetAndroidId();
            }
        }
        // If no value is stored, the raw Android id is returned but not cached, so the stored
        // lookup is tried again on the next call.
        return TextUtils.isEmpty(SKY_STONE_CACHE_ANDROID_ID) ? GetAndroidId() : SKY_STONE_CACHE_ANDROID_ID;
    }

    public String GetAndroidIDCacheMayEmpty() {
        if (TextUtils.isEmpty(SKY_STONE_CACHE_ANDROID_ID)) {
            if (isEnableUSSkyStone()) {
                SKY_STONE_CACHE_ANDROID_ID = GetAndroidIdForSkyStone();
            } else {
                SKY_STONE_CACHE_ANDROID_ID = GetAndroidId();
            }
        }
        // Unlike GetAndroidIDCache, this returns an empty string when nothing is found, instead of
        // falling back to the raw id.
        return SKY_STONE_CACHE_ANDROID_ID;
    }

    public String GetGoogleAdidCache() {
        // Empty results are not kept, so a call made before the ad id read finishes is looked up
        // again on the next call.
        if (TextUtils.isEmpty(SKY_STONE_CACHE_ADID)) {
            if (isEnableUSSkyStone()) {
                SKY_STONE_CACHE_ADID = GetADIDSkyStoneCache();
            } else {
                SKY_STONE_CACHE_ADID = GetGoogleAdId();
            }
        }
        return SKY_STONE_CACHE_ADID;
    }

    public String GetGoogleAsidCache() {
        // Works like the ad id cache, keyed by the current asid when SkyStone is on.
        if (TextUtils.isEmpty(SKY_STONE_CACHE_ASID)) {
            if (isEnableUSSkyStone()) {
                SKY_STONE_CACHE_ASID = GetASIDSkyStoneCache();
            } else {
                SKY_STONE_CACHE_ASID = GetGoogleAsId();
            }
        }
        return SKY_STONE_CACHE_ASID;
    }

    public String GetCarrier() {
        return DeviceSystemUtil.getCarrier();
    }

    public String GetProxyStatus() {
        return DeviceSystemUtil.getNetworkProxyStatus();
    }

    public String GetHardwareInfo() {
        return "";
    }

    public String GetSystemLanguage() {
        return DeviceSystemUtil.getSystemLanguage();
    }

    public String GetBrand() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    public String GetDeviceModel() {
        return DeviceSystemUtil.getSystemModel();
    }

    public String GetManufacture() {
        return DeviceSystemUtil.getDeviceManufacturer();
    }

    public String GetOsVersion() {
        return DeviceSystemUtil.getSystemVersion();
    }

    public String GetZoneOffset() {
        return DeviceSystemUtil.getZoneOffset();
    }

    public String GetEmulatorType() {
        return DeviceSystemUtil.IsEmulatorX86();
    }

    public String GetFirebaseId() {
        return FirebaseUtil.getFirebaseIdCache();
    }

    public String GetFirebaseAppId() {
        return FirebaseUtil.getFirebaseAppIdCache();
    }

    public String GetCpuType() {
        return DeviceSystemUtil.getCpuType();
    }

    public String GetCpuCores() {
        // Converts the core count to a decimal string, for example 8 becomes "8".
        return String.valueOf(DeviceSystemUtil.getCpuCores());
    }

    public int GetSystemMemory() {
        return SystemMemoryUtil.getSystemMemory();
    }

    public int GetSystemDisk() {
        return SystemMemoryUtil.getSystemDiskMemory();
    }

    public String GetScreenHeight() {
        // Takes the larger dimension as the height and the smaller as the width, so a 2400x1080
        // landscape reading still gives height "2400" and width "1080".
        return String.valueOf(Math.max(DeviceSystemUtil.getDisplayHeight(), DeviceSystemUtil.getDisplayWidth()));
    }

    public String GetScreenWidth() {
        return String.valueOf(Math.min(DeviceSystemUtil.getDisplayWidth(), DeviceSystemUtil.getDisplayHeight()));
    }

    public String GetNetworkType() {
        return DeviceSystemUtil.getNetworkType();
    }

    public String GetOs() {
        return "Android";
    }

    public String GetReadWritePath() {
        return DeviceSystemUtil.getReadWritePath();
    }

    public String GetIsRoot() {
        return DeviceSystemUtil.getIsRoot();
    }

    public String GetDrmId() {
        return DeviceSystemUtil.getDrmId();
    }

    public String GetPackageSh1() {
        return PackageInfoUtil.getPackageSh1();
    }

    public String GetPackageName() {
        return PackageInfoUtil.getPackageName();
    }

    public void setCurrentAccountID(String accountID) {
        this.mCurrentAccountID = accountID;
    }

    public String getCurrentAccountID() {
        return this.mCurrentAccountID;
    }

    public void setCurrentAccountToken(String accountToken) {
        this.mCurrentAccountToken = accountToken;
    }

    public String getCurrentAccountToken() {
        return this.mCurrentAccountToken;
    }

    public void setDidEpoch(String epoch) {
        // TextUtils.isEmpty treats null as empty, so null is ignored as well.
        if (!TextUtils.isEmpty(epoch)) {
            Log.d(TAG, "ShareDeviceUtils.setDidEpoch:" + epoch);
            mCurrentDidEpoch = epoch;
        }
    }

    public String getDidEpoch() {
        return mCurrentDidEpoch == null ? "" : mCurrentDidEpoch;
    }

    public void setUserCreateCountry(String userCreateCountry) {
        this.mUserCreateCountry = userCreateCountry;
    }

    public String getUserCreateCountry() {
        return mUserCreateCountry == null ? "" : mUserCreateCountry;
    }

    public void setFirebaseAppInstanceID(String firebaseAppInstanceID) {
        this.mFirebaseAppInstanceID = firebaseAppInstanceID;
    }

    public String GetFirebaseAppInstanceID() {
        return this.mFirebaseAppInstanceID != null ? this.mFirebaseAppInstanceID : "";
    }

    /**
     * Builds the JSON through ClientExt.toJsonString; any exception is logged and turns into an
     * empty string.
     */
    public String GetClientExt() {
        String result;
        try {
            ClientExt clientExt = new ClientExt();
            clientExt.setFirebaseAppInstanceID(GetFirebaseAppInstanceID());
            ABTestConfig abTestConfig = AppConfigManager.getAbTestConfig();
            clientExt.setAbTestConfig(abTestConfig);
            result = clientExt.toJsonString();
        } catch (Exception e) {
            result = "";
            BaseUtil.MSDKLogE(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Builds the keys by hand instead of through toJsonString. The ab_info object appears only
     * when AppConfigManager returns an AB test config. If a put throws, the keys added so far are
     * still returned.
     */
    public JSONObject GetClientExtJsonObject() {
        JSONObject clientExt = new JSONObject();
        try {
            ClientExt clientExtObj = new ClientExt();
            clientExtObj.setFirebaseAppInstanceID(GetFirebaseAppInstanceID());
            ABTestConfig abTestConfig = AppConfigManager.getAbTestConfig();
            clientExtObj.setAbTestConfig(abTestConfig);
            clientExt.put("firebase_app_instance_id", GetFirebaseAppInstanceID());
            clientExt.put("userCreateCountry", getUserCreateCountry());
            clientExt.put("epoch", getDidEpoch());
            //abt
            if (clientExtObj.getAbTestConfig() != null) {
                JSONObject abTestObj = new JSONObject();
                ABTestConfig abTestCfg = clientExtObj.getAbTestConfig();
                abTestObj.put("status", abTestCfg.getAbtStatus());
                abTestObj.put("eid", abTestCfg.getAbtID());
                abTestObj.put("st", abTestCfg.getAbtStartTime());
                abTestObj.put("subid", abTestCfg.getAbtSubID());
                abTestObj.put("days", abTestCfg.getAbtDays());
                abTestObj.put("et", abTestCfg.getAbtEndTime());
                clientExt.put("ab_info", abTestObj);
            }
        } catch (Exception e) {
            BaseUtil.MSDKLogE(TAG, e.getMessage());
        }
        return clientExt;
    }

    public String GetInstallReferrerJson() {
        BaseUtil.MSDKLogD(TAG, "GetInstallReferrerJson: " + this.mInstallReferrer);
        // Null or empty maps to "{}", so callers always get a JSON object string.
        return !TextUtils.isEmpty(this.mInstallReferrer) ? this.mInstallReferrer : "{}";
    }

    public void sendInstallEvent() {
        BaseUtil.MSDKLogD(TAG, "sendInstallEvent:" + this.mInstallReferrer);

        String key = "__FIRST_TIME__";
        // The flag is stored through AppConfigManager; an unset or empty value marks the first
        // run.
        String firstTimeValue = AppConfigManager.getAppStringValue(key);
        if (TextUtils.isEmpty(firstTimeValue)) {
            BaseUtil.MSDKLogD(TAG, "is first app install");
            // The flag is written before the events are tracked, so a later call, such as the one
            // from the referrer callback, will not send them again.
            AppConfigManager.setAppStringValue(key, "true");
            DataReportManager.getInstance().trackEvent("__install_event__", "");
            DataReportManager.getInstance().trackEvent("__install_referrer__", GetInstallReferrerJson());
        } else {
            BaseUtil.MSDKLogD(TAG, "is not first app install");
        }
    }

    /**
     * Returns a new random UUID on every call without storing it; any throwable gives an empty
     * string.
     */
    public String GetClientRandomId() {
        try {
            return UUID.randomUUID().toString();
        } catch (Throwable t) {
            return "";
        }
    }

    public String GetOaid() {
        return "";
    }

    /**
     * Results of the stored lookups, one per raw id; each stays empty until a non-empty stored
     * value is found.
     */
    public String AndroidIDSkyStoneCache = "";
    public String ADIDSkyStoneCache = "";
    public String ASIDSkyStoneCache = "";

    // us skystone cache
    public String SKY_STONE_CACHE_ANDROID_ID = "";
    public String SKY_STONE_CACHE_ADID = "";
    public String SKY_STONE_CACHE_ASID = "";

    public boolean isEnableUSSkyStone() {
        return AppConfigManager.isUsSkyStoneEnable();
    }

    //get android id from spf function
    public String GetAndroidIdForSkyStone() {
        if (TextUtils.isEmpty(AndroidIDSkyStoneCache)) {
            // The raw Android id is used as the SPHelp key, so a different raw id finds a
            // different stored value.
            AndroidIDSkyStoneCache = SPHelp.getInstance(BaseUtil.getContext()).getStringValue(GetAndroidId());
        }
        return AndroidIDSkyStoneCache;
    }

    //get adid from spf function
    public String GetADIDSkyStoneCache() {
        //初始化为空，从spf里取
        if (TextUtils.isEmpty(ADIDSkyStoneCache)) {
            // The lookup key is whatever GetGoogleAdId returns when this runs, so the result
            // depends on the ad id read having finished.
            ADIDSkyStoneCache = SPHelp.getInstance(BaseUtil.getContext()).getStringValue(GetGoogleAdId());
        }
        return ADIDSkyStoneCache;
    }

    //get asid from spf function
    private String GetASIDSkyStoneCache() {
        //初始化为空，从spf里取
        if (TextUtils.isEmpty(ASIDSkyStoneCache)) {
            // Keyed by the current asid, which stays unset until the asid read succeeds or
            // setGoogleAsId is called.
            ASIDSkyStoneCache = SPHelp.getInstance(BaseUtil.getContext()).getStringValue(GetGoogleAsId());
        }
        return ASIDSkyStoneCache;
    }

    //asid does not exist, execute skyStonePostASID function
    public void startUSKeyStoneEncryptASID(String asid) {
        //get switch of us skystone
        if (AppConfigManager.isUsSkyStoneEnable()) {
            // The stored value is keyed by the raw asid; a non-empty value means the post below is
            // skipped.
            String asidUSSkyStone = SPHelp.getInstance(BaseUtil.getContext()).getStringValue(asid);
            //If asid exists, stop
            if (!TextUtils.isEmpty(asidUSSkyStone)) {
                Log.i(TAG, "startUSKeyStoneEncryptASID stop,asidUSSkyStone is exsit=" + asidUSSkyStone);
            } else {
                //Otherwise skystone starts requesting
                //Parameter 1: app_id
                //Parameter 2: ANDROID_ID+ADID
                //Parameter 3: AndroidId
                //Parameter 4: ASID
                String uniqueId = ShareDeviceUtils.getInstance().GetAndroidId() + ShareDeviceUtils.getInstance().GetGoogleAdId();
                // uniqueId joins the two ids with no separator, so Android id "a1" and ad id "b2"
                // give "a1b2". app_id goes through String.valueOf, so a missing config becomes
                // "null". Both callbacks only log.
                SkyStoneManager.getInstance().skyStonePostASID(String.valueOf(AppConfigManager.getAppConfig("app_id")), uniqueId, ShareDeviceUtils.getInstance().GetAndroidId(), asid, new AWSLogCallback() {
                    @Override
                    public void onSuccess() {
                        //Success
                        Log.i(TAG, "startUSKeyStoneEncryptASID success");
                    }

                    @Override
                    public void onFailed() {
                        //Failed
                        Log.i(TAG, "startUSKeyStoneEncryptASID failed");
                    }
                });
            }
        }

    }

    public boolean isValidSkyStoneParam() {
        // Requires stored values for both the Android id and the ad id; the asid value is only
        // logged and does not affect the result.
        if (TextUtils.isEmpty(GetAndroidIdForSkyStone()) || TextUtils.isEmpty(GetADIDSkyStoneCache())) {
            Log.i(TAG, "isValidSkyStoneParam false");
            return false;
        }

        Log.i(TAG, "isValidSkyStoneParam true, AndroidID_US:" + GetAndroidIdForSkyStone()
                + " ADID_US:" + GetADIDSkyStoneCache() + " ASID_US:" + GetASIDSkyStoneCache());
        return true;
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches this class, not when
     * ShareDeviceUtils itself is loaded.
     */
    private static class SingletonHolder {
        private final static ShareDeviceUtils INSTANCE = new ShareDeviceUtils();
    }
}

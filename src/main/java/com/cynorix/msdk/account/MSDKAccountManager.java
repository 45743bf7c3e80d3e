/*
 * Keeps one shared account identity (account ID and token) and drives third-party authorization
 * through Google Play, Facebook, TikTok and Discord, including browser-based OAuth variants, for
 * login, binding, unbinding and friend-list updates. Each flow sets currentTokenIndex to record
 * why authorization was started. The asynchronous completion then switches on that value to choose
 * a server endpoint: the Facebook callback, a Google activity result, or a redirect intent handed
 * to performIntent. Every outcome goes to the registered Java callback, if any, and also as JSON
 * to Unity through UnityBridge. Browser flows carry a timestamp-based state value and are failed
 * when no redirect arrives within 15 seconds. The 15-second check runs on activity resume and in a
 * one-second polling loop. init must run first, because it stores the Activity and package name
 * that later flows read.
 */
package com.cynorix.msdk.account;

import static com.cynorix.msdk.core.util.BaseUtil.MSDKLogD;
import static com.cynorix.msdk.core.util.BaseUtil.MSDKLogE;
import static com.cynorix.msdk.core.util.BaseUtil.MSDKLogW;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cynorix.msdk.DAInitEventConst;
import com.cynorix.msdk.DidManager;
import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.UnityBridge;
import com.cynorix.msdk.account.bean.MSDKAccount;
import com.cynorix.msdk.account.bean.MSDKAccountLite;
import com.cynorix.msdk.account.bean.MSDKAccountResult;
import com.cynorix.msdk.account.bean.MSDKAccountTransferCode;
import com.cynorix.msdk.account.bean.MSDKBindingResult;
import com.cynorix.msdk.account.bean.MSDKCDStatus;
import com.cynorix.msdk.account.bean.MSDKCDStatusResult;
import com.cynorix.msdk.account.bean.MSDKInfoFriendResult;
import com.cynorix.msdk.account.bean.MSDKLoginResult;
import com.cynorix.msdk.account.bean.MSDKNormalCallbackResult;
import com.cynorix.msdk.account.bean.MSDKTransferCodeResult;
import com.cynorix.msdk.account.callback.MSDKAccountInfoCallback;
import com.cynorix.msdk.account.callback.MSDKAccountInitCallback;
import com.cynorix.msdk.account.callback.MSDKBindingCallback;
import com.cynorix.msdk.account.callback.MSDKCDStatusCallback;
import com.cynorix.msdk.account.callback.MSDKLoginCallback;
import com.cynorix.msdk.account.callback.MSDKNormalCallback;
import com.cynorix.msdk.account.request.MSDKEventConst;
import com.cynorix.msdk.account.request.MSDKNetworkConst;
import com.cynorix.msdk.account.request.MSDKParamConst;
import com.cynorix.msdk.core.bean.AccountTokenSign;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.DiscordConfig;
import com.cynorix.msdk.core.config.FacebookWebConfig;
import com.cynorix.msdk.core.config.GooglePlayWebConfig;
import com.cynorix.msdk.core.config.TikTokConfig;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.util.DeviceSystemUtil;
import com.cynorix.msdk.core.xlog.CustomLog;
import com.cynorix.msdk.core.xlog.XLogger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.tiktok.open.sdk.auth.AuthApi;
import com.tiktok.open.sdk.auth.AuthRequest;
import com.tiktok.open.sdk.auth.AuthResponse;
import com.tiktok.open.sdk.auth.utils.PKCEUtils;
import com.tiktok.open.sdk.core.appcheck.TikTokAppCheckUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：账号管理类
 */
public class MSDKAccountManager {
    public static final String TAG = "MSDKAccountManager";
    /**
     * Used as a log tag for module-initialisation and authorization progress messages, separate
     * from TAG.
     */
    public static final String MSDK_MODULE_INIT = "MSDK_MODULE_INIT";
    /**
     * Purpose codes stored in currentTokenIndex when an authorization is started. Every completion
     * path compares against them to decide whether the token or code it received is used for
     * login, binding, unbinding or a friend update. GET_TOKEN_TO_DO_NULL matches no branch, so a
     * completion that arrives in that state is dropped.
     */
    private static final int GET_TOKEN_TO_DO_NULL = 0;
    private static final int GET_TOKEN_TO_LOGIN = 1;
    private static final int GET_TOKEN_TO_BINDING_GP = 2;
    private static final int GET_TOKEN_TO_UNBINDING_GP = 3;
    private static final int GET_TOKEN_TO_BINDING_FB = 4;
    private static final int GET_TOKEN_TO_UNBINDING_FB = 5;
    private static final int GET_TOKEN_TO_BINDING_TIKTOK = 6;
    private static final int GET_TOKEN_TO_UNBINDING_TIKTOK = 7;
    private static final int GET_TOKEN_TO_BINDING_DISCORD = 8;
    private static final int GET_TOKEN_TO_UNBINDING_DISCORD = 9;
    private static final int GET_TOKEN_TO_BINDING_KAKAO = 9;
    private static final int GET_TOKEN_TO_UNBINDING_KAKAO = 10;
    private static final int GET_TOKEN_TO_FRIEND_FB = 11;
    private static final int GET_TOKEN_TO_LOGIN_FRIENDS = 12;
    private static final int GET_TOKEN_TO_BINDING_FB_FRIEDNS = 13;

    /* 方法名，用于与 Unity 进行通信 */
    public static String MSDK_UNITY_GB_ACCOUNT = "MSDKAccountManager";
    /**
     * Unity method names used with MSDK_UNITY_GB_ACCOUNT as the target object. Binding and
     * unbinding both report through MSDK_UNITY_METHOD_TP_BINDING and are told apart by the
     * isBinding flag in the JSON. Initial account lookup reports through
     * MSDK_UNITY_METHOD_LOGIN_WITH_DID.
     */
    public static String MSDK_UNITY_METHOD_TP_LOGIN = "OnCallbackThirdPartyLogin";
    public static String MSDK_UNITY_METHOD_TP_BINDING = "OnCallbackThirdPartyBinding";
    public static String MSDK_UNITY_METHOD_CD_STATUS = "OnCallbackAccountCDStatus";
    public static String MSDK_UNITY_METHOD_ACCOUNT_INFO = "OnCallbackAccountInfo";
    public static String MSDK_UNITY_METHOD_ACCOUNT_GET_FRIENDS = "OnCallbackGetFriends";
    public static String MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS = "OnCallbackUpdateFriends";
    public static String MSDK_UNITY_METHOD_LOGIN_WITH_DID = "OnCallbackLoginWithDid";
    public static String MSDK_UNITY_METHOD_ACCOUNT_RESET = "OnCallbackAccountReset";
    public static String MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_CREATE = "OnCallbackAccountTransferCodeCreate";
    public static String MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_QUERY = "OnCallbackAccountTransferCodeQuery";
    public static String MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_APPLY = "OnCallbackAccountTransferCodeApply";

    /* 切换账号SDK参数*/
    public static String SCOPE_BASIC = "user.info.basic";
    /**
     * Request code passed to startActivityForResult for Google sign-in. onActivityResult sends
     * results with this code to the Google handler and forwards every other result to the Facebook
     * callback manager.
     */
    private final int RC_SIGN_IN_GP = 65538;
    /**
     * Filled by initTT from TikTokConfig. They are static, so authTiKTok, handleAuthResponse and
     * the TikTok bind/unbind requests all read the same pair. Both stay empty until initTT finds a
     * config.
     */
    public static String CLIENT_KEY = "";
    public static String REDIRECT_URI = "";
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static MSDKAccountManager instance = null;
    /**
     * Built by initGoogle and null until then. accessToGoogle calls it directly, so initGoogle
     * must run before any native Google Play flow.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Replaced with a new AuthApi on every TikTok authorization. performIntent ignores TikTok
     * redirects while it is null, and handleAuthResponse reports failure if it is null.
     */
    private AuthApi authApi;
    /**
     * Created once by initFBRegister. onActivityResult forwards every non-Google activity result
     * to it so the Facebook SDK can finish its login.
     */
    private CallbackManager mFBCallbackManager;


    /**
     * Shared routing state: the purpose of the authorization currently in flight. Only the most
     * recent flow is remembered, so starting a second flow before the first completes changes
     * where the first one's result is sent.
     */
    private int currentTokenIndex = GET_TOKEN_TO_DO_NULL;

    /**
     * Set by init. Used to open browser intents, read the TikTok/Facebook SharedPreferences file
     * and create AuthApi. Its non-null state also gates the web-auth timeout checks.
     */
    private Activity mCurrentActivity = null;
    /* 回调 */
    private MSDKBindingCallback mMSDKBindingCallback;
    /**
     * Each callback is replaced only when a caller passes a non-null instance, so a null argument
     * keeps whichever callback was registered before.
     */
    private MSDKLoginCallback mMSDKLoginCallback;
    private MSDKCDStatusCallback mMSDKCDStatusCallback;
    private MSDKAccountInfoCallback mMSDKAccountInfoCallback;

    /**
     * Lazily filled caches: 0 or an empty string means "not loaded yet", and the matching getter
     * retries AppConfigManager on every call until it gets a non-empty value.
     */
    private int currentAppID = 0;
    private String currentAccountID = "";
    private String currentAccountToken = "";
    private String currentEncryptKey = "";
    private String currentSignatureKey = "";
    private String currentAppName = "";
    private int currentRegionID = 0;
    private int currentStoreID = 0;
    /*SDK传入参数*/
    private boolean isInitGP = false;
    private boolean isInitFB = false;
    private boolean isInitTT = false;

    /**
     * When true, login and binding open a browser OAuth page instead of the native SDK, and the
     * result comes back as a redirect intent handled by performIntent. Set through
     * setFBLoginWithWeb and setGPLoginWithWeb; initFB forces the Facebook flag back to false.
     */
    private boolean isFBWebLogin = false;
    private boolean isGPWebLogin = false;

    private boolean isInitKakao = false;
    /* 判断Discord是否正在授权 */
    public boolean isDiscordAuthing = false;
    /**
     * Wall-clock start of the current Discord browser authorization in milliseconds. The timeout
     * checks compare it with the current time in whole seconds.
     */
    public static long DISCORD_TIMER = System.currentTimeMillis();
    /* 上次发起 Discord 授权的时间戳，用作 state 校验 */
    public long lastDiscordTimeState = System.currentTimeMillis();
    /**
     * Base Discord authorization URL copied from DiscordConfig. authDiscord appends only
     * "&state=…", so the configured URI is expected to already contain a query string.
     */
    public static String DISCORD_AUTH_URL = "";

    /**
     * Facebook browser-flow state, mirroring the Discord fields. The flag marks a pending
     * authorization, the static timer holds its start time, and the timestamp forms the numeric
     * part of the state value.
     */
    public boolean isFacebookWebAuthing = false;
    public static long FACEBOOK_WEB_TIMER = System.currentTimeMillis();
    public long lastFacebookWebTimeState = System.currentTimeMillis();
    /**
     * Remembered from authFacebookWeb so the code submitted after the redirect sends
     * is_update_friends 2 (friends scope requested) or 1 (basic scope).
     */
    public boolean isFacebookWebWithFriends = false;

    /**
     * Google Play browser-flow state, used the same way as the Facebook web fields.
     */
    public boolean isGPWebAuthing = false;
    public static long GP_WEB_TIMER = System.currentTimeMillis();
    public long lastGPWebTimeState = System.currentTimeMillis();

    /**
     * KEY_CODE_VERIFIER is used both as the SharedPreferences file name and as the key of the
     * stored TikTok PKCE verifier. FB_FIRST_SETUP is a boolean in that same file.
     */
    public static String KEY_CODE_VERIFIER = "key_code_verifier";
    public static String FB_FIRST_SETUP = "fb_first_setup";
    /**
     * Package name with dots removed, set in init. For example "a.b.c" becomes "abc". It prefixes
     * the Facebook and Google Play web state values, which have the form "abc_<millis>".
     */
    public static String PACKAGE_NAME = "";


    /* 定时检查网页授权状态用的 Handler */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing. All state comes from field initialisers, and the shared instance is the one
     * returned by getInstance.
     */
    public MSDKAccountManager() {

    }

    /**
     * 获取 MSDKAccountManager 单例对象
     *
     * @return 单例对象
     */
    public static synchronized MSDKAccountManager getInstance() {
        // synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new MSDKAccountManager();
        }
        return instance;
    }

    /**
     * 清空本地缓存的账号
     */
    public void clearLocalCacheAccount() {
        // Clears the cache held by DidManager. The setters below then blank both the in-memory ID
        // and token and the copies kept in ShareDeviceUtils.
        DidManager.getInstance().clearLocalCacheAccount();
        //清空本地缓存的accountID和accountToken
        setAccountID("");
        setAccountToken("");
    }

    /**
     * 分享账户系统初始化
     *
     * @param window 窗口，如 Android 中的 Activity
     * @param did    设备 ID
     * @param call   回调，用于返回初始化结果
     */
    public void init(Activity window, String did, MSDKAccountInitCallback call) {
        // The trace opened here is closed in whichever initAccount callback fires, so its duration
        // covers either the cache hit or the network lookup.
        MSDKTrace.getInstance().startTrace("MSDKInitAccount"); // 开始跟踪账号初始化跟踪
        //拿到Activity
        mCurrentActivity = window;
        //初始化网络模块
        initNetworkManager();
        // Must run before initAccount, because it may replace MSDKNetworkConst.API_DOMAIN, which
        // the account-ID request is sent to.
        initAppDomain();
        //初始化根据did获取分享账号ID的接口
        initAccount(did, new MSDKNormalCallback() {
            // Reached both for a cached account, synchronously, and for a successful server
            // lookup.
            @Override
            public void successCallback(String json) {
                //获取分享账号ID后的回调
                if (call != null) {
                    // The caller's callback receives no data on success. The account ID and token
                    // are already stored through setAccountID and setAccountToken.
                    call.initCallbackSuccess();
                }
                MSDKTrace.getInstance().endTrace("MSDKInitAccount", true); // 结束跟踪账号初始化跟踪，结果为成功
            }

            @Override
            public void failedCallback(int errCode, String errMsg) {
                //获取分享账号ID后的回调
                if (call != null) {
                    // Error code and message come straight from initAccount, for example -1 with
                    // "did is empty" when no device ID was passed.
                    call.initCallbackFailed(errCode, errMsg);
                }
                MSDKTrace.getInstance().endTrace("MSDKInitAccount", false); // 结束跟踪账号初始化跟踪，结果为失败
            }
        });
        // 记录 MSDK 账户初始化成功的 XLogger 事件
        XLogger.d("init_account", "success");
        // 上报 MSDK 账号管理模块初始化结果
        MSDKManager.getInstance().postModuleInitResult("MSDK_MOUDLE_ACCOUNT", true);
        //注册 Activity 生命周期回调
        setActivityLifecycleCallback();

        // Everything from the init_account log onward runs as soon as initAccount returns. For a
        // network lookup that is before its callback fires, so the module result is posted as true
        // regardless of the lookup outcome. PACKAGE_NAME is computed only here, so web
        // authorization must not start before init.
        PACKAGE_NAME = window.getPackageName();
        if (!TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = PACKAGE_NAME.replaceAll("\\.", "");
        }
        MSDKLogD(TAG, "PACKAGE_NAME=" + PACKAGE_NAME);
    }

    /**
     * 根据 did 获取分享账号 ID，如果本地有缓存则直接使用
     *
     * @param did 设备 ID
     * @param cb  回调，用于返回分享账号 ID 及其他信息
     */
    public void initAccount(String did, MSDKNormalCallback cb) {
        // The cached path is used only when the app config enables account-token-sign (ATS)
        // caching and ShareDeviceUtils holds a valid ATS object. Otherwise the device ID is
        // exchanged for an account on the server.
        boolean isValid = AppConfigManager.isATSValid();
        if (isValid) {
            AccountTokenSign atsObject = ShareDeviceUtils.getInstance().getATSObject();
            // A non-null but invalid cached object falls through to the server lookup, exactly as
            // if there were no cache.
            if (atsObject != null && atsObject.isValid()) {
                //账号有本地缓存
                MSDKLogD(TAG, "Account有缓存:" + atsObject);
                setAccountID(atsObject.getAccountID());
                setAccountToken(atsObject.getAccountToken());
                MSDKNormalCallbackResult callbackResult = new MSDKNormalCallbackResult();
                callbackResult.resultCode = 0;
                callbackResult.resultMessage = "success";
                String callbackResultJson = callbackResult.toJson();
                // The cache hit reports success to Unity and returns before the MSDKAccountLogin
                // trace starts. That trace therefore only measures real server lookups.
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_LOGIN_WITH_DID, callbackResultJson);
                DAInitEventConst.trackDAInitAccount(21, 1, "");
                if (cb != null) {
                    cb.successCallback(atsObject.toJson());
                }
                return;
            }
        }
        //开始跟踪账号登录
        MSDKTrace.getInstance().startTrace("MSDKAccountLogin");
        //校验 did
        if (TextUtils.isEmpty(did)) {
            /* 回调响应 */
            if (cb != null) {
                // An empty or null device ID fails with -1 without contacting the server. Both the
                // Java callback and Unity are told.
                cb.failedCallback(-1, "did is empty");
            }
            MSDKNormalCallbackResult callbackResult = new MSDKNormalCallbackResult();
            callbackResult.resultCode = -1;
            callbackResult.resultMessage = "did is empty";
            String callbackResultJson = callbackResult.toJson();
            //方法名，用于与 Unity 进行通信
            UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_LOGIN_WITH_DID, callbackResultJson);
            return;
        }
        // Stores the app ID in the field directly. getAppID already caches it, so this only
        // matters when the config value has just become readable.
        currentAppID = getAppID();

        // Payload of the device-to-account lookup: app, device, region and store identifiers.
        // Region and store fall back to 0 if not configured.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", currentAppID);
        params.put("did", did);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/account-id", false, new com.cynorix.msdk.core.network.Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                /* 回调响应 */
                if (cb != null) {
                    // The Java callback gets the request ID appended to the message, for example
                    // "timeout,abc123", while Unity receives errMsg alone.
                    cb.failedCallback(errCode, errMsg + "," + reqId);
                }
                MSDKNormalCallbackResult callbackResult = new MSDKNormalCallbackResult();
                callbackResult.resultCode = errCode;
                callbackResult.resultMessage = errMsg;
                String callbackResultJson = callbackResult.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_LOGIN_WITH_DID,callbackResultJson);
                // 结束跟踪账号跟踪，结果为失败
                MSDKTrace.getInstance().endTrace("MSDKAccountLogin", false);
                // 输出获取分享账号 ID 失败的 XLogger 事件
                XLogger.d(new CustomLog(CustomLog.CL_GET_ACCOUNT_ERR, "failed:" + errMsg + ",errCode=" + errCode));
                // 数据采集
                DAInitEventConst.trackDAInitAccount(22, 0, "code=" + errCode + " message=" + errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                try {
                    // When parsing yields null or an empty account ID, the stored ID and token are
                    // left unchanged but success is still reported to both sides.
                    MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                    if (result != null && !TextUtils.isEmpty(result.accountID)) {
                        setAccountID(result.accountID);
                        setAccountToken(result.accountToken);
                    }
                    /* 回调响应 */
                    if (cb != null) {
                        // The raw response body is handed to the caller unchanged, not the parsed
                        // object.
                        cb.successCallback(body);
                    }
                    MSDKNormalCallbackResult callbackResult = new MSDKNormalCallbackResult();
                    callbackResult.resultCode = 0;
                    callbackResult.resultMessage = "success";
                    String callbackResultJson = callbackResult.toJson();
                    //方法名，用于与 Unity 进行通信
                    UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_LOGIN_WITH_DID, callbackResultJson);
                    // 结束跟踪账号跟踪，结果为成功
                    MSDKTrace.getInstance().endTrace("MSDKAccountLogin",true);
                    // 数据采集
                    DAInitEventConst.trackDAInitAccount(22, 1, "");
                } catch (Exception e) {
                    // An exception thrown while parsing or inside the callbacks is only logged and
                    // tracked. No failure reaches the caller or Unity, and the trace stays open.
                    XLogger.d(new CustomLog(CustomLog.CL_GET_ACCOUNT_ERR, "failed:" + e.getMessage()));
                    DAInitEventConst.trackDAInitAccount(22, 0, e.getMessage());
                }
            }
        });
    }

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    public String getAppName() {
        // Returns the cached name when non-empty. Otherwise it reads "app_name" from
        // AppConfigManager. If the lookup or the String cast throws, the previous, still empty,
        // value is returned and the next call tries again.
        if (!TextUtils.isEmpty(currentAppName)) {
            return currentAppName;
        }
        try {
            currentAppName = (String) AppConfigManager.getAppConfig("app_name");
            return currentAppName;
        } catch (Exception e) {
            return currentAppName;
        }
    }

    /**
     * 获取配置的加密 key
     *
     * @return 加密 key，读取失败时返回已缓存的值
     */
    public String getEncryptKey() {
        // Same lazy pattern as getAppName for the "msdk_key" config entry. An empty result is
        // retried on each call.
        if (!TextUtils.isEmpty(currentEncryptKey)) {
            return currentEncryptKey;
        }
        try {
            currentEncryptKey = (String) AppConfigManager.getAppConfig("msdk_key");
            return currentEncryptKey;
        } catch (Exception e) {
            return currentEncryptKey;
        }
    }

    /**
     * 获取签名 key
     *
     * @return 签名 key，读取失败时返回已缓存的值
     */
    public String getSignatureKey() {
        // Same lazy pattern for the "payment_sign_key" config entry. The value is passed to
        // NetworkManager as its signing key.
        if (!TextUtils.isEmpty(currentSignatureKey)) {
            return currentSignatureKey;
        }
        try {
            currentSignatureKey = (String) AppConfigManager.getAppConfig("payment_sign_key");
            return currentSignatureKey;
        } catch (Exception e) {
            return currentSignatureKey;
        }
    }

    /**
     * 初始化网络管理器，设置应用名及安全相关的 key
     */
    public void initNetworkManager() {
        // Each getter may still return an empty string if the config lacks the entry.
        // NetworkManager is initialised with whatever values are available at this moment.
        String appName = getAppName(); // 获取应用程序的名称
        String encryptKey = getEncryptKey(); // 获取加密密钥
        String signKey = getSignatureKey(); // 获取签名密钥
        // 初始化网络管理器
        NetworkManager.getInstance().init(appName, encryptKey, signKey);
    }

    public void initAppDomain() {
        try {
            // Only a non-empty "domain" entry replaces the default API domain. A missing entry or
            // a non-String value leaves MSDKNetworkConst.API_DOMAIN as it was.
            String appDomain = (String) AppConfigManager.getAppConfig("domain");
            if (!TextUtils.isEmpty(appDomain)) {
                MSDKNetworkConst.API_DOMAIN = appDomain;
            }
        } catch (Exception e) {
        }
    }

    public boolean isAppInstalled(String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is the only way this method returns false.
        PackageManager pm = BaseUtil.getContext().getApplicationContext().getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean checkValidDiscord() {
        // Discord is usable only when a config exists and carries a non-empty authorization URI.
        // No SDK class is required, because the flow runs in a browser.
        DiscordConfig discordConfig = AppConfigManager.getDiscordConfig();
        if (discordConfig != null && !TextUtils.isEmpty(discordConfig.getDiscordAuthUri())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean checkEvnFB() {
        // In web mode the Facebook SDK classes are not needed, so the reflection probe is skipped.
        // Otherwise Class.forName fails when the SDK is absent from the build.
        if (isFBWebLogin){
            return true;
        }
        try {
            Class.forName("com.facebook.CallbackManager");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkValidFB() {
        // Returns exactly what checkEvnFB returns; the web-mode test here is repeated inside
        // checkEvnFB.
        if (isFBWebLogin) {
            return true;
        }
        return checkEvnFB();
    }


    public boolean checkEvnGP() {
        // Probes only for the Google sign-in class; unlike checkValidGP it does not require
        // initGoogle to have run.
        try {
            Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean checkValidGP() {
        // Native Google Play needs a successful initGoogle, because that is what builds
        // mGoogleSignInClient. Web mode needs only the web config, which authGooglePlayWeb checks
        // itself.
        return isInitGP || isGPWebLogin;
    }


    public boolean checkEvnTT() {
        try {
            // Requires both the TikTok SDK class and an installed TikTok app. Any exception,
            // including a missing class, yields false.
            Class.forName("com.tiktok.open.sdk.auth.AuthApi");
            return TikTokAppCheckUtil.INSTANCE.isTikTokAppInstalled(mCurrentActivity);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean checkValidTT() {
        // Even when initTT succeeded, the config is re-read, and both clientKey and redirectUri
        // must be non-empty for TikTok to count as usable.
        if (isInitTT || checkEvnTT()) {
            TikTokConfig tiktokConfig = AppConfigManager.getTikTokConfig();
            if (tiktokConfig == null) {
                return false;
            }
            if (TextUtils.isEmpty(tiktokConfig.clientKey) || TextUtils.isEmpty(tiktokConfig.redirectUri)) {
                return false;
            }

            return true;
        }
        return false;
    }

    public void initFB(final Activity activity) {
        // Order matters: initFBToken logs out once on first launch, logOutFB registers the login
        // callback, and only then are the flags set. isFBWebLogin is forced to false, so calling
        // setFBLoginWithWeb(true) before initFB has no lasting effect.
        if (checkEvnFB()) {
            initFBToken();
            logOutFB();
            isInitFB = true;
            isFBWebLogin = false;
        } else {
            MSDKLogD(TAG, "init facebook login failed!");
            XLogger.d("init_facebook", "failed by checkEvnFB");
        }
    }


    public void initTT(final Activity activity) {
        // Without the TikTok SDK class or app, TikTok stays disabled and CLIENT_KEY/REDIRECT_URI
        // are left as they were.
        if (!checkEvnTT()) {
            MSDKLogD(TAG, "init tiktok login failed!");
            XLogger.d("init_tiktok", "failed by checkEvnTT");
            isInitTT = false;
            return;
        }
        /* 读取服务器与OAuth有关参数 */
        TikTokConfig tiktokConfig = AppConfigManager.getTikTokConfig();
        // A null config leaves the static key and URI unchanged, so the emptiness check below
        // decides the outcome.
        if (tiktokConfig != null) {
            CLIENT_KEY = tiktokConfig.clientKey;
            REDIRECT_URI = tiktokConfig.redirectUri;
        }

        // Both values must be non-empty; either one missing marks TikTok as not initialised.
        if (TextUtils.isEmpty(CLIENT_KEY) || TextUtils.isEmpty(REDIRECT_URI)) {
            isInitTT = false;
            MSDKLogE(TAG, "init TikTok Param Failed: CLIENT_KEY=" + CLIENT_KEY + " REDIRECT_URI=" + REDIRECT_URI);
        } else {
            MSDKLogD(TAG, "init TikTok Param Success: CLIENT_KEY=" + CLIENT_KEY + " REDIRECT_URI=" + REDIRECT_URI);
            isInitTT = true;
        }
    }

    public void initGoogle(final Activity activity, String inputServerClientId) {
        // isInitGP is set as soon as the class is found, before the client ID is resolved or the
        // client is built.
        if (!checkEvnGP()) {
            MSDKLogD(TAG, "init google play login failed!");
            XLogger.d("init_googleplay", "failed by checkEvnGP");
            return;
        } else {
            isInitGP = true;
        }

        String server_client_id_in_config = "";
        try {
            // Reading or parsing google-services.json can fail. getGPClientID itself returns "" on
            // any parse error, and this catch covers anything else.
            server_client_id_in_config = getGPClientID(activity);
            Log.d(TAG, "read  config:" + server_client_id_in_config);
            Log.d(TAG, "input config:" + inputServerClientId);
        } catch(Exception e){
            Log.d(TAG, "initGoogle error:" + e.toString());
        }

        String server_client_id = "";

        // The client ID found in google-services.json takes priority. The caller's argument is
        // used only when the file yields an empty string.
        if (!TextUtils.isEmpty(server_client_id_in_config)) {
            server_client_id = server_client_id_in_config;
        } else {
            server_client_id = inputServerClientId;
        }
        Log.d(TAG, "in used server_client_id:" + server_client_id);

        // Requests an ID token for the chosen server client ID plus the email scope. The ID token
        // is what switchLoginWithGP and the bind/unbind calls send to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();
        // Built with the given Activity and reused for every later sign-in and sign-out.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        XLogger.d("init_googleplay",
                "start init");

        MSDKLogD(MSDK_MODULE_INIT, "ACCOUNT_INIT_GP" + " server_client_id:" + server_client_id);
    }

    public void initFBRegister() {
        // Idempotent: the callback manager and login callback are created once, and every later
        // call returns immediately.
        if (mFBCallbackManager != null) {
            return;
        }
        mFBCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                mFBCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        XLogger.d("init_facebook",
                                "success");

                        // If a token and profile are already available, the result is processed
                        // immediately. Otherwise a one-shot ProfileTracker waits for the first
                        // profile change, stops itself and then processes it.
                        int isLoginIn = AccessToken.getCurrentAccessToken() != null ? 1 : 0;
                        Profile profile = Profile.getCurrentProfile();
                        if (isLoginIn == 1 && profile != null) {
                            FBProfileChanged(profile);
                        } else {
                            ProfileTracker profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    // Tracking stops on the first change so the result is handled
                                    // once even if the profile changes again.
                                    stopTracking();
                                    Profile.setCurrentProfile(currentProfile);
                                    FBProfileChanged(currentProfile);
                                }
                            };

                            profileTracker.startTracking();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported with code -2, routed by currentTokenIndex. Only
                        // the login branch also records an account-switch event. With no matching
                        // purpose nothing is reported.
                        MSDKLogD(MSDK_MODULE_INIT, "Facebook Auth Canceled");
                        logOutFB();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB || currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) {
                            bindingThirdPartyFailed("FB", 1, -2, "FB Request Canceled");
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                            unBindingThirdPartyFailed("FB", 1, -2, "FB Request Canceled");
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN || currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                            loginFailed("FB", -2, "FB Request Canceled");
                            MSDKEventConst.trackEventAccountSwitch(2, 0, "FB Request Canceled");
                        }else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                            requestUpdateFriendThirdPartyFailed("FB", -2, "FB Request Canceled");
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Same routing as onCancel but with code -1 and the exception text as the
                        // message.
                        if (exception != null) {
                            MSDKLogD(MSDK_MODULE_INIT, "Facebook Auth Failed: " + exception.toString());
                        }
                        logOutFB();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB || currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) {
                            bindingThirdPartyFailed("FB", 1, -1, "FacebookException error:" + exception.toString());
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                            unBindingThirdPartyFailed("FB", 1, -1, "FacebookException error:" + exception.toString());
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN || currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                            loginFailed("FB", -1, "FacebookException error:" + exception.toString());
                        } else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                            requestUpdateFriendThirdPartyFailed("FB", -1, "FB Request Error:" + exception.toString());
                        }
                    }
                });
    }


    /**
     * 确保已注册 Facebook 登录回调
     */
    public void logOutFB() {
        // Despite its name, this only makes sure the Facebook login callback is registered (see
        // initFBRegister); it does not sign anything out. Every Facebook-related entry point calls
        // it first.
        initFBRegister();
    }


    public void logOutGP() {
        // Signs the Google client out if it exists, so the next accessToGoogle starts without a
        // remembered account. Does nothing before initGoogle.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    public void setActivityLifecycleCallback() {
        // Registered on the Application, so these callbacks fire for every Activity, not only
        // mCurrentActivity. Each init call registers another set.
        if (mCurrentActivity != null) {
            mCurrentActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only one pending browser flow is checked per resume, in the order Discord,
                    // Facebook, Google Play.
                    if (isDiscordAuthing && mCurrentActivity != null) { // 当从 Discord 授权页面返回时
                        long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
                        // Elapsed time is truncated to whole seconds. For example 15 999 ms gives
                        // 15 and is not a timeout, while 16 000 ms gives 16 and fails the flow.
                        long timerDiss = (nowTimer - DISCORD_TIMER) / 1000;
                        if (timerDiss > 15) { // 判断回调时间是否大于15秒
                            isDiscordAuthing = false; // 设置 Discord 不在授权状态
                            lastDiscordTimeState = System.currentTimeMillis(); // 重置时间戳
                            // A Discord timeout is reported only for binding and unbinding, the
                            // only purposes Discord is started for.
                            if (currentTokenIndex == GET_TOKEN_TO_BINDING_DISCORD) { // 绑定 Discord 时
                                bindingThirdPartyFailed("DISCORD", 1, -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_DISCORD) {
                                unBindingThirdPartyFailed("DISCORD", 1, -2, "time out");
                            }
                        } else {
                            //未超时，继续定时检查
                            startTimerForWeb();
                        }
                    } else if (isFacebookWebAuthing && mCurrentActivity != null) { // 当从 Facebook web 授权页面返回时
                        long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
                        // Same truncated-seconds rule as the Discord check, measured from
                        // FACEBOOK_WEB_TIMER.
                        long timerDiss = (nowTimer - FACEBOOK_WEB_TIMER) / 1000;
                        if (timerDiss > 15) { // 判断回调时间是否大于15秒
                            MSDKLogD(TAG, "FB授权超时15秒");
                            isFacebookWebAuthing = false; // 设置 FB 不在授权状态
                            lastFacebookWebTimeState = System.currentTimeMillis(); // 重置时间戳
                            // The Facebook time-out is routed to bind, unbind, login or
                            // friend-update failure, all with code -2.
                            if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB || currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) { // 绑定 FB 时
                                bindingThirdPartyFailed("FB", 1, -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                                unBindingThirdPartyFailed("FB", 1, -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN || currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                                loginFailed("FB", -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                                requestUpdateFriendThirdPartyFailed("FB", -2, "time out");
                            }
                        } else {
                            //只取15秒的保留间隙，超过15秒认为授权失败忽略回调
                            startTimerForWeb();
                        }
                    } else if (isGPWebAuthing && mCurrentActivity != null) { // 当从 GP web 授权页面返回时
                        long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
                        // Same rule, measured from GP_WEB_TIMER.
                        long timerDiss = (nowTimer - GP_WEB_TIMER) / 1000;
                        if (timerDiss > 15) { // 判断回调时间是否大于15秒
                            MSDKLogD(TAG, "GP授权超时15秒");
                            isGPWebAuthing = false; // 设置 GP 不在授权状态
                            lastGPWebTimeState = System.currentTimeMillis(); // 重置时间戳
                            MSDKLogD(TAG, "currentTokenIndex=" + currentTokenIndex + " time out!");
                            // Google Play web flows have no friend-update purpose, so only bind,
                            // unbind and plain login are handled.
                            if (currentTokenIndex == GET_TOKEN_TO_BINDING_GP) { // 绑定 GP 时
                                bindingThirdPartyFailed("GP", 1, -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_GP) {
                                unBindingThirdPartyFailed("GP", 1, -2, "time out");
                            } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                                loginFailed("GP", -2, "time out");
                            }
                        } else {
                            //只取15秒的保留间隙，超过15秒认为授权失败忽略回调
                            startTimerForWeb();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Polling stops whenever an activity pauses, stops or is destroyed, so the
                    // 15-second check resumes only after the app returns to the foreground.
                    endTimerForWeb();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    endTimerForWeb();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    endTimerForWeb();
                }

            });
        }
    }

    /**
     * Takes effect for the next login or bind. initFB resets it to false.
     */
    public void setFBLoginWithWeb(boolean isWebLogin) {
        isFBWebLogin = isWebLogin;
    }


    /**
     * Read by loginWithThirdParty, bindingThirdParty and unBindingThirdParty to choose between the
     * browser flow and the native sign-in intent.
     */
    public void setGPLoginWithWeb(boolean isWebLogin) {
        MSDKLogD(TAG, "setGPLoginWithWeb:" + isWebLogin);
        isGPWebLogin = isWebLogin;
    }

    /**
     * Schedules one tick a second later on the current handler. Each tick sends message 0 to
     * whatever handler the field holds then and schedules the next tick. When endTimerForWeb has
     * nulled the field, the pending tick finds null and the chain stops.
     */
    public void sendMessage() {
        try {
            if (handler == null) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 发送检查消息并继续下一轮定时
                    if (handler != null) {
                        // The empty message is handled by the Handler built in startTimerForWeb,
                        // whose handleMessage runs checkWebAuthStatus.
                        handler.sendEmptyMessage(0);
                        sendMessage();
                    }
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    /**
     * 定时检查第三方网页授权Web端回调是否超时
     */
    public void startTimerForWeb() {
        // Clears the previous handler first. The no-argument Handler constructor binds to the
        // calling thread's Looper, which is the main thread when called from onActivityResumed.
        endTimerForWeb();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 执行定时任务
                checkWebAuthStatus();
            }
        };
        sendMessage();
    }

    public void checkWebAuthStatus() {
        // Polling counterpart of the checks in onActivityResumed. On a time-out it also stops the
        // timer, and the Facebook and Google Play login branches record a failed account-switch
        // event.
        MSDKLogD(TAG, "checkWebAuthStatus");
        if (isDiscordAuthing && mCurrentActivity != null) { // 当从 Discord 授权页面返回时
            long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
            long timerDiss = (nowTimer - DISCORD_TIMER) / 1000;
            if (timerDiss > 15) { // 判断回调时间是否大于15秒
                isDiscordAuthing = false; // 设置 Discord 不在授权状态
                endTimerForWeb();
                lastDiscordTimeState = System.currentTimeMillis(); // 重置时间戳
                if (currentTokenIndex == GET_TOKEN_TO_BINDING_DISCORD) { // 绑定 Discord 时
                    bindingThirdPartyFailed("DISCORD", 1, -2, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_DISCORD) {
                    unBindingThirdPartyFailed("DISCORD", 1, -2, "time out");
                }
            }
        } else if (isFacebookWebAuthing && mCurrentActivity != null) { // 当从 Facebook web 授权页面返回时
            long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
            long timerDiss = (nowTimer - FACEBOOK_WEB_TIMER) / 1000;
            if (timerDiss > 15) { // 判断回调时间是否大于15秒
                MSDKLogD(TAG, "FB授权超时15秒");
                isFacebookWebAuthing = false; // 设置 FB 不在授权状态
                endTimerForWeb();
                lastFacebookWebTimeState = System.currentTimeMillis(); // 重置时间戳
                if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB || currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) { // 绑定 FB 时
                    bindingThirdPartyFailed("FB", 1, -2, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                    unBindingThirdPartyFailed("FB", 1, -2, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN || currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                    loginFailed("FB", -2, "time out");
                    MSDKEventConst.trackEventAccountSwitch(2, 0, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                    requestUpdateFriendThirdPartyFailed("FB", -2, "time out");
                }
            }
        } else if (isGPWebAuthing && mCurrentActivity != null) { // 当从 GP web 授权页面返回时
            long nowTimer = System.currentTimeMillis(); // 获取当前时间戳
            long timerDiss = (nowTimer - GP_WEB_TIMER) / 1000;
            if (timerDiss > 15) { // 判断回调时间是否大于15秒
                MSDKLogD(TAG, "GP授权超时15秒");
                isGPWebAuthing = false; // 设置 GP 不在授权状态
                endTimerForWeb();
                lastGPWebTimeState = System.currentTimeMillis(); // 重置时间戳
                if (currentTokenIndex == GET_TOKEN_TO_BINDING_GP) { // 绑定 GP 时
                    bindingThirdPartyFailed("GP", 1, -2, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_GP) {
                    unBindingThirdPartyFailed("GP", 1, -2, "time out");
                } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                    loginFailed("GP", -2, "time out");
                    MSDKEventConst.trackEventAccountSwitch(3, 0, "time out,-2");
                }
            }
        }
    }

    public void endTimerForWeb() {
        // Only drops the reference. Ticks already posted check the field when they run and stop
        // because it is null.
        MSDKLogD(TAG, "endTimerForWeb");
        if (handler != null) {
            handler = null;
        }
    }

    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public  String getGPClientID(Context context) {
        // Looks in the assets copy of google-services.json for the client whose
        // android_client_info.package_name equals this app's package, then returns the client_id
        // of its first oauth_client entry with client_type 3. For example a matching client with
        // oauth_client types [1, 3] yields the second entry's client_id. Missing keys or bad JSON
        // throw inside the try, so the method returns "".
        try {
            String gsonString = getJson("google-services.json", context);
            String package_name = context.getPackageName();
            JSONObject jsonBODY = new JSONObject(gsonString);
            JSONArray json_client = (JSONArray) jsonBODY.get("client");
            if (json_client != null && json_client.length() > 0) {
                for (int i = 0; i < json_client.length(); i++) {
                    JSONObject jobj = json_client.getJSONObject(i);
                    JSONObject client_info = jobj.getJSONObject("client_info");
                    JSONObject androidClientInfo = client_info.getJSONObject("android_client_info");
                    String package_name_for_cur = androidClientInfo.getString("package_name");
                    if (package_name_for_cur.equals(package_name)) {
                        JSONArray oauth_client = json_client.getJSONObject(i).getJSONArray("oauth_client");
                        for (int j = 0; j < oauth_client.length(); j++) {
                            int client_type = oauth_client.getJSONObject(j).getInt("client_type");
                            if (client_type == 3) {
                                return oauth_client.getJSONObject(j).getString("client_id");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    private void accessToGoogle(Activity activity) {
        // The result returns through onActivityResult with RC_SIGN_IN_GP and is handled by
        // handleSignInResult.
        Intent signIn = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signIn, RC_SIGN_IN_GP);
    }

    private void accessToFB(final Activity activity) {
        // With an existing token, its permissions are first revoked through a Graph DELETE. Logout
        // and the new login only happen in that request's completion, so the login dialog appears
        // asynchronously. Without a token, login starts at once.
        if (AccessToken.getCurrentAccessToken() != null) {
            MSDKLogD(TAG, "AccessToken.getCurrentAccessToken() is not null");
            // 先撤销已有授权，再重新登录
            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    MSDKLogD(TAG, "deleteFBAccessToken response" + graphResponse.toString());
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email"));
                }
            });
            graphRequest.executeAsync();
        } else {
            MSDKLogD(TAG, "AccessToken.getCurrentAccessToken() is null");
            Log.d(TAG, "accessToFB public_profile email");
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email"));
        }
    }

    private void accessToFBFriends(final Activity activity) {
        // Same revoke-then-login sequence as accessToFB, but it also asks for the user_friends
        // permission.
        if (AccessToken.getCurrentAccessToken() != null) {
            // 先撤销已有授权，再重新登录
            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    MSDKLogD(TAG, "deleteFBAccessToken response" + graphResponse.toString());
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email", "user_friends"));
                }
            });
            graphRequest.executeAsync();
        } else {
            Log.d(TAG, "accessToFB public_profile email user_friends");
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile","email", "user_friends"));
        }
    }

    private void authTiKTok() {
        // Generates a PKCE code verifier and stores it in preferences. handleAuthResponse reads it
        // back later and sends it to the server with the returned auth code. apply updates the
        // in-memory preferences at once, so the later read sees the new value.
        SharedPreferences.Editor editor = mCurrentActivity
                .getSharedPreferences(KEY_CODE_VERIFIER, Context.MODE_PRIVATE).edit();
        String codeVerifier = PKCEUtils.INSTANCE.generateCodeVerifier();
        editor.putString(KEY_CODE_VERIFIER, codeVerifier);
        editor.apply();
        MSDKLogD(TAG, "codeVerifier generated");

        // The request is built before validation. If the check below fails it is simply discarded.
        AuthRequest request = new AuthRequest(CLIENT_KEY, SCOPE_BASIC, REDIRECT_URI, codeVerifier,null, null);

        // Any empty value among client key, scope, redirect URI or verifier stops the flow with
        // -1, reported to the login callback and to Unity's login method.
        if (TextUtils.isEmpty(CLIENT_KEY) || TextUtils.isEmpty(SCOPE_BASIC)
                || TextUtils.isEmpty(REDIRECT_URI) || TextUtils.isEmpty(codeVerifier)) {

            if (this.mMSDKLoginCallback != null) {
                this.mMSDKLoginCallback.loginFailed("TIKTOK", -1, "param error");
            }

            MSDKLoginResult callbackResult = new MSDKLoginResult();
            callbackResult.resultCode = -1;
            callbackResult.resultMessage = "param error for tiktok!";
            callbackResult.thirdParty = "TIKTOK";
            String callbackResultJson = callbackResult.toJson();
            UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);

            return;
        }

        // Authorization goes through the installed TikTok app, which checkEvnTT requires.
        AuthApi.AuthMethod authMethod = AuthApi.AuthMethod.TikTokApp;

        authApi = new AuthApi(mCurrentActivity);

        // The result comes back as an intent. performIntent hands intents whose URI host is
        // "tiktokoauth" to handleAuthResponse, using this authApi.
        authApi.authorize(request, authMethod);
    }

    public void authDiscord() {
        // Without a usable config nothing happens and no failure is reported; callers check
        // checkValidDiscord first.
        DiscordConfig discordConfig = AppConfigManager.getDiscordConfig();
        if (discordConfig != null && !TextUtils.isEmpty(discordConfig.getDiscordAuthUri())) {
            DISCORD_AUTH_URL = discordConfig.getDiscordAuthUri();
            /*
            取发起授权的时间戳，作为校验码
             */
            lastDiscordTimeState = System.currentTimeMillis();
            // The state is the launch timestamp. For example, if lastDiscordTimeState is 12345 the
            // URL ends in "&state=12345", and performIntent accepts only a redirect whose state is
            // "12345".
            Uri uri = Uri.parse(DISCORD_AUTH_URL + "&state=" + lastDiscordTimeState);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            if (mCurrentActivity != null) {
                mCurrentActivity.startActivity(intent);
            }
            // The pending flag and timer are set even when mCurrentActivity is null and no page
            // was opened; the timeout checks then stay inactive because they also require
            // mCurrentActivity.
            isDiscordAuthing = true;
            DISCORD_TIMER = System.currentTimeMillis();
        }
    }

    public void authFacebookWeb(boolean isForFriends) {
        // An invalid or missing config returns silently, with no failure reported to the caller.
        FacebookWebConfig facebookWebConfig = AppConfigManager.getFacebookWebConfig();
        if (facebookWebConfig == null || !facebookWebConfig.isValid()) {
            return;
        }
        String client_id = "";
        String redirect_uri = "";
        String facebook_web_url = facebookWebConfig.getFacebookWebAuthUri();
        client_id = facebookWebConfig.getFacebookWebClientID();
        redirect_uri = facebookWebConfig.getFacebookWebRedirectUri();
        String scope = "public_profile,email";
        if (isForFriends) {
            scope = "public_profile,email,user_friends";
        }
        // Stored so the later code submission knows whether friends scope was requested.
        isFacebookWebWithFriends = isForFriends;
        if (facebookWebConfig.isValid()) {
            /*
            取发起授权的时间戳，作为校验码
             */
            lastFacebookWebTimeState = System.currentTimeMillis();
            // Builds the query from scratch with "?". For example, with PACKAGE_NAME "abc" and
            // timestamp 12345 the state is "abc_12345", which performIntent rebuilds and compares.
            facebook_web_url = facebook_web_url + "?client_id=" + client_id + "&redirect_uri=" + redirect_uri + "&state=" + PACKAGE_NAME + "_" + lastFacebookWebTimeState + "&scope=" + scope;
            MSDKLogD(TAG, "facebook_web_url=" + facebook_web_url);
            Uri uri = Uri.parse(facebook_web_url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            if (mCurrentActivity != null) {
                mCurrentActivity.startActivity(intent);
            }
            isFacebookWebAuthing = true;
            FACEBOOK_WEB_TIMER = System.currentTimeMillis();
        }
    }

    public void authGooglePlayWeb() {
        // Returns silently when the web config is missing or invalid.
        GooglePlayWebConfig googlePlayWebConfig = AppConfigManager.getGooglePlayWebConfig();
        if (googlePlayWebConfig == null || !googlePlayWebConfig.isValid()) {
            return;
        }
        String client_id = "";
        String redirect_uri = "";
        String googleplay_web_url = googlePlayWebConfig.getGPWebAuthUri();
        client_id = googlePlayWebConfig.getGPClientID();
        redirect_uri = googlePlayWebConfig.getGPWebRedirectUri();
        /*
        取发起授权的时间戳，作为校验码
         */
        lastGPWebTimeState = System.currentTimeMillis();
        // Appends with "&", so the configured URI must already contain a query string. The state
        // has the same "<package>_<millis>" form as the Facebook web flow.
        googleplay_web_url = googleplay_web_url + "&client_id=" + client_id + "&redirect_uri=" + redirect_uri + "&state=" + PACKAGE_NAME + "_" + lastGPWebTimeState;
        MSDKLogD(TAG, "googleplay_web_url=" + googleplay_web_url);
        Uri uri = Uri.parse(googleplay_web_url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        if (mCurrentActivity != null) {
            mCurrentActivity.startActivity(intent);
        }
        // Marks the flow pending and starts its 15-second window.
        isGPWebAuthing = true;
        GP_WEB_TIMER = System.currentTimeMillis();
    }
    /**
     * 解析 TikTok 授权回调结果
     *
     * @param data 结果
     */
    private void handleAuthResponse(Intent data) {
        // Without authApi or an Activity the verifier and response cannot be read, so the
        // purpose-specific failure is reported with -1.
        try {
            if (authApi == null || mCurrentActivity == null) {
                MSDKLogD(TAG, "authApi is null!");
                tiktokAuthFailed(-1, "authApi is null!");
                MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 0, "authApi is null!");
                return;
            }
            // A null intent throws here; the catch below reports it as -3 "unknown error".
            MSDKLogD(TAG, "handleAuthResponse Intent:" + data.toString());
            SharedPreferences sp = mCurrentActivity.getSharedPreferences(KEY_CODE_VERIFIER, Context.MODE_PRIVATE);
            // Defaults to "" when no verifier was stored. The empty value is still sent to the
            // server.
            String codeVerifier = sp.getString(KEY_CODE_VERIFIER, "");
            MSDKLogD(TAG, "handleAuthResponse codeVerifier loaded");
            //接收授权结果
            AuthResponse response = authApi.getAuthResponseFromIntent(data,REDIRECT_URI);
            //获取结果的code
            String tiktokAuthCode = response.getAuthCode();
            MSDKLogD(TAG, "TikTok AuthCode:" + tiktokAuthCode);
            //使用相应的Code请求服务端
            if (!TextUtils.isEmpty(tiktokAuthCode)) {
                // The purpose set before authTiKTok decides the endpoint. Any other purpose is
                // reported as a login failure with -3.
                switch (currentTokenIndex) {
                    case GET_TOKEN_TO_LOGIN:
                        //用于Login接口提交
                        switchLoginWithTikTok(tiktokAuthCode, codeVerifier, CLIENT_KEY, REDIRECT_URI);
                        break;
                    case GET_TOKEN_TO_BINDING_TIKTOK:
                        //用于绑定接口提交
                        MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 1, "");
                        bindingThirdPartyTiktok(tiktokAuthCode, codeVerifier, CLIENT_KEY, REDIRECT_URI);
                        break;
                    case GET_TOKEN_TO_UNBINDING_TIKTOK:
                        //用于解绑接口提交
                        MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 1, "");
                        unBindingThirdPartyTiktok(tiktokAuthCode, codeVerifier, CLIENT_KEY, REDIRECT_URI);
                        break;
                    default:
                        loginFailed("TIKTOK", -3, "unknown error");
                        break;
                }

            } else {// else: 返回错误
                // When there is no auth code and TikTok reports error code 0, nothing is reported
                // at all.
                if (response.getErrorCode() != 0) {
                    int errorCode = response.getErrorCode();
                    MSDKLogD(TAG, "TikTok Error:" + errorCode + "," + response.getAuthError() + "," + response.getAuthErrorDescription());
                    // 将 TikTok 错误码转换为 SDK 错误码
                    int loginErrCode = -10000;
                    switch (errorCode) {
                        case -1:
                            loginErrCode = -3;
                            break;
                        case -2:
                            loginErrCode = -2;
                            break;
                        case -3:
                            loginErrCode = -3;
                            break;
                        case -4:
                            loginErrCode = -4;
                            break;
                        case -5:
                            loginErrCode = -1;
                            break;
                    }
                    MSDKBindingResult resultView;
                    // Login failure goes through loginFailed, so the login callback is notified.
                    // The bind and unbind cases only send JSON to Unity and track events; the
                    // binding callback is not called here.
                    switch (currentTokenIndex) {
                        case GET_TOKEN_TO_LOGIN:
                            loginFailed("TIKTOK", loginErrCode, response.getErrorMsg() + errorCode);
                            MSDKEventConst.trackEventAccountSwitch(4, 0, response.getErrorMsg());
                            break;
                        case GET_TOKEN_TO_BINDING_TIKTOK:
                            resultView = new MSDKBindingResult();
                            resultView.resultCode = loginErrCode;
                            resultView.resultMessage = response.getAuthErrorDescription() + errorCode;
                            resultView.isBinding = true;
                            resultView.thirdParty = "TIKTOK";
                            String callbackResultJson = resultView.toJson();
                            UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                            MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 0, String.valueOf(response.getErrorCode()));
                            break;
                        case GET_TOKEN_TO_UNBINDING_TIKTOK:
                            resultView = new MSDKBindingResult();
                            resultView.resultCode = loginErrCode;
                            resultView.resultMessage = response.getAuthErrorDescription() + errorCode;
                            resultView.isBinding = false;
                            resultView.thirdParty = "TIKTOK";
                            String unbindingResultJson = resultView.toJson();
                            UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, unbindingResultJson);
                            MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 0, String.valueOf(response.getErrorCode()));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in parsing or routing is reported as -3 through tiktokAuthFailed. The
            // event is always tracked as a bind failure, whatever the purpose.
            MSDKLogE(TAG, e.toString());
            tiktokAuthFailed(-3, "unknown error");
            MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("TIKTOK"), 1, 0, "unknown error -2");
        }
    }

    /**
     * TikTok 授权失败，按授权用途回调登录、绑定或解绑失败
     */
    private void tiktokAuthFailed(int errCode, String errMsg) {
        // Anything that is not TikTok bind or unbind, including no purpose at all, is treated as a
        // login failure.
        if (currentTokenIndex == GET_TOKEN_TO_BINDING_TIKTOK) {
            bindingThirdPartyFailed("TIKTOK", 1, errCode, errMsg);
        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_TIKTOK) {
            unBindingThirdPartyFailed("TIKTOK", 1, errCode, errMsg);
        } else {
            loginFailed("TIKTOK", errCode, errMsg);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            MSDKLogD(TAG, "Google LoginSuccess gp_account_id:" + account.getId());
            XLogger.d("init_googleplay",
                    "success");
            MSDKLogD(MSDK_MODULE_INIT, "Google Auth Success");
            // Every handled purpose signs the Google client out before contacting the server, so
            // the next sign-in does not reuse the account. Other purposes ignore the success.
            switch (currentTokenIndex) {
                case GET_TOKEN_TO_LOGIN:
                case GET_TOKEN_TO_LOGIN_FRIENDS:
                    logOutGP();
                    switchLoginWithGP(account.getIdToken(), account.getId());
                    break;
                case GET_TOKEN_TO_BINDING_GP:
                    logOutGP();
                    MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("GP"), 1, 1, "");
                    bindingThirdParty("GP", account.getIdToken(), account.getId());
                    break;
                case GET_TOKEN_TO_UNBINDING_GP:
                    logOutGP();
                    MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt("GP"), 1, 1, "");
                    unBindingThirdParty("GP", account.getIdToken(), account.getId());
                    break;
                default:
                    break;
            }
        } catch (ApiException e) {
            int errorCode = e.getStatusCode();
            MSDKLogD(TAG, "ApiException errorCode=" + errorCode);
            MSDKLogD(MSDK_MODULE_INIT, "ApiException errorCode=" + errorCode);
            // Status 12501 is reported as -2, the same code used for cancellation and time-out
            // elsewhere in this class; every other status becomes -1.
            int loginErrCode = -1;
            if (errorCode == 12501) {
                loginErrCode = -2;
            }
            // Only unbind, bind and plain login are reported. A failure while currentTokenIndex is
            // GET_TOKEN_TO_LOGIN_FRIENDS reaches none of these branches.
            if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_GP) {
                unBindingThirdPartyFailed("GP", 1, loginErrCode, e.toString());
            } else if (currentTokenIndex == GET_TOKEN_TO_BINDING_GP) {
                bindingThirdPartyFailed("GP", 1, loginErrCode, e.toString());
            } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                loginFailed("GP", loginErrCode, "GP Access Failed");
                MSDKEventConst.trackEventAccountSwitch(3, 0, e.toString());
            }
        }
    }

    private void FBProfileChanged(Profile profile) {
        // Reads the token and user ID from the current AccessToken rather than from the profile. A
        // missing token, an empty value or any exception returns silently, leaving the caller with
        // no result.
        String tokenValue = "";
        String openId = "";
        try {
            tokenValue = AccessToken.getCurrentAccessToken().getToken();
            openId = AccessToken.getCurrentAccessToken().getUserId();
            MSDKLogD(TAG, "FB userID:" + openId);
            MSDKLogD(MSDK_MODULE_INIT, "Facebook Auth Success");
            if (TextUtils.isEmpty(tokenValue)) {
                return;
            }

            if (TextUtils.isEmpty(openId)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Routes the Facebook token by purpose. The friends variants pass is_update_friends 2 to
        // the server, and GET_TOKEN_TO_FRIEND_FB only updates the friend list.
        switch (currentTokenIndex) {
            case GET_TOKEN_TO_BINDING_FB:
                MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("FB"), 1, 1, "");
                bindingThirdParty("FB", tokenValue, openId);
                break;
            case GET_TOKEN_TO_BINDING_FB_FRIEDNS:
                MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt("FB"), 1, 1, "");
                bindingThirdPartyFriends("FB", tokenValue, openId);
                break;
            case GET_TOKEN_TO_UNBINDING_FB:
                MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt("FB"), 1, 1, "");
                unBindingThirdParty("FB", tokenValue, openId);
                break;
            case GET_TOKEN_TO_LOGIN:
                switchLoginWithThirdParty("FB", tokenValue, openId);
                break;
            case GET_TOKEN_TO_LOGIN_FRIENDS:
                switchLoginWithThirdPartyFriends("FB", tokenValue, openId);
                break;
            case GET_TOKEN_TO_FRIEND_FB:
                requestUpdateFriendThirdParty("FB", tokenValue, openId);
                break;
            default:
                break;
        }
    }

    /*============================*/
    /* 与 SDK 通信                */
    /*============================*/

    /**
     * 重置分享账户信息
     * 业务服务器接口
     */
    public void accountReset() {
        // Payload identifies the current account and device, plus the system language.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("did", getDID());
        params.put("system_language", DeviceSystemUtil.getSystemLanguage());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/reset", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                /* 回调请求结果*/
                MSDKNormalCallbackResult resultView = new MSDKNormalCallbackResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_RESET, callbackResultJson);
                MSDKLogD(TAG, "accountReset failed, errCode:" + errCode + " errMsg:" + errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                //初始化账号ID
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                // On success a non-empty returned account becomes the stored account, replacing
                // the previous ID and token.
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }

                /* 回调请求结果*/
                MSDKNormalCallbackResult resultView = new MSDKNormalCallbackResult();
                resultView.resultCode = 0;
                resultView.resultMessage = "success";
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_RESET, callbackResultJson);
                MSDKLogD(TAG, "accountReset success");
            }
        });
    }

    /**
     * 创建迁移码
     *
     * @param password
     */
    public void accountTransferCodeCreate(String password) {
        // The password is sent as given; no local validation is done.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("did", getDID());
        params.put("password", password);
        params.put("system_language", DeviceSystemUtil.getSystemLanguage());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/transfer-code/create", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                /* 回调请求结果*/
                MSDKTransferCodeResult resultView = new MSDKTransferCodeResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;
                resultView.msdkAccountTransferCode = null;
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_CREATE, callbackResultJson);
                MSDKLogD(TAG, "accountTransferCodeCreate failed:" + callbackResultJson);
                // Records a failed creation (0) with the server message and no code object.
                MSDKEventConst.trackEventCreateTCode(0, resultView.resultMessage, null);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                // On success the parsed transfer code is passed to Unity inside
                // MSDKTransferCodeResult and recorded in the event.
                MSDKAccountTransferCode result = MSDKAccountTransferCode.convertToObject(body);

                /* 回调请求结果*/
                MSDKTransferCodeResult resultView = new MSDKTransferCodeResult();
                resultView.resultCode = 0;
                resultView.resultMessage = "success";
                resultView.msdkAccountTransferCode = result;
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_CREATE, callbackResultJson);

                MSDKLogD(TAG, "accountTransferCodeCreate Success:" + callbackResultJson);
                MSDKEventConst.trackEventCreateTCode(1, resultView.resultMessage, result);
            }
        });
    }

    public void accountTransferCodeApply(String transferCode, String password) {
        // Sends the code and password the user entered. A successful response replaces the stored
        // account with the one the code points to.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("did", getDID());
        params.put("transfer_code", transferCode);
        params.put("password", password);
        params.put("system_language", DeviceSystemUtil.getSystemLanguage());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/transfer-code/bind", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                /* 回调请求结果*/
                MSDKLoginResult resultView = new MSDKLoginResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;
                resultView.thirdParty = "";
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_APPLY, callbackResultJson);
                // Transfer-code switches are tracked with platform value 100 in the account-switch
                // event.
                MSDKEventConst.trackEventAccountSwitch(100, 0, resultView.resultMessage);
                MSDKLogD(TAG, "accountTransferCodeApply Failed: errCode:" + errCode + " msg:" + errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                // The stored account is replaced only when the response carries a non-empty
                // account ID.
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }

                MSDKLoginResult resultView = new MSDKLoginResult();
                //回调响应
                resultView.resultCode = 0;
                resultView.resultMessage = "success";
                resultView.accoundID = result.accountID;
                resultView.accountToken = result.accountToken;
                // "TCODE" tells Unity the account switch came from a transfer code rather than a
                // third-party login.
                resultView.thirdParty = "TCODE";

                // 账号相关
                resultView.accountAppID = result.accountAppID;
                resultView.accountRegionID = result.accountRegionID;
                resultView.accountStoreID = result.accountStoreID;
                resultView.accountCreateTime = result.accountCreateTime;
                resultView.accountCDState = result.accountCDState;
                resultView.accountTPInfos = result.accountTPInfos;
                resultView.accountCRTimes = result.accountCRTimes;
                resultView.accountCDLeft = result.accountCDLeft;
                resultView.accountRefundTotalPrice = result.accountRefundTotalPrice;
                resultView.accountRefundTotalNum = result.accountRefundTotalNum;

                //回调响应
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_APPLY, callbackResultJson);
                MSDKEventConst.trackEventAccountSwitch(100, 1, resultView.resultMessage);
                MSDKLogD(TAG, "accountTransferCodeApply Success:" + body);
            }
        });
    }

    public void accountTransferCodeQuery() {
        // Queries the transfer code for the current account. Failure reports a null code object to
        // Unity.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("did", getDID());
        params.put("system_language", DeviceSystemUtil.getSystemLanguage());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/transfer-code/get", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                /* 回调请求结果*/
                MSDKTransferCodeResult resultView = new MSDKTransferCodeResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;
                resultView.msdkAccountTransferCode = null;
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_QUERY, callbackResultJson);
                MSDKLogD(TAG, "accountTransferCodeQuery failed:" + callbackResultJson);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountTransferCode result = MSDKAccountTransferCode.convertToObject(body);

                /* 回调请求结果*/
                MSDKTransferCodeResult resultView = new MSDKTransferCodeResult();
                resultView.resultCode = 0;
                resultView.resultMessage = "success";
                resultView.msdkAccountTransferCode = result;
                String callbackResultJson = resultView.toJson();
                //方法名，用于与 Unity 进行通信
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_TRANSFER_CODE_QUERY, callbackResultJson);
                MSDKLogD(TAG, "accountTransferCodeQuery Success:" + callbackResultJson);
            }
        });
    }

    /**
     * 账号登录
     *
     * @param platform 第三方平台，如 GP、FB、TIKTOK
     */
    public void loginWithThirdParty(Activity activity, String platform, MSDKLoginCallback call) {
        // Ensures the Facebook callback exists and keeps the previous login callback if call is
        // null. It then checks platform support, opens the chosen authorization, and lets the
        // asynchronous result pick the endpoint through currentTokenIndex.
        logOutFB();
        //设置回调
        setLoginResultListener(call);
        // An unsupported platform fails immediately with -1, reported to the callback and to
        // Unity, without changing currentTokenIndex.
        if ("GP".equals(platform)) {
            if (!checkValidGP()) {
                if (call != null) {
                    call.loginFailed(platform, -1, "not support login for google play!");
                }
                MSDKLoginResult callbackResult = new MSDKLoginResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support login for google play!";
                callbackResult.thirdParty = platform;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
                return;
            }
            /* 判断是否是WEB授权 */
            if (isGPWebLogin) {
                // Browser flow: the result comes back through performIntent with host
                // "googleplayoauth".
                authGooglePlayWeb();
            } else {
                accessToGoogle(activity);
            }
        } else if ("FB".equals(platform)) {
            // Facebook is accepted in web mode without the SDK; otherwise the SDK classes must be
            // present.
            if (!checkValidFB()) {
                if (call != null) {
                    call.loginFailed(platform, -1, "not support login for facebook!");
                }
                MSDKLoginResult callbackResult = new MSDKLoginResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support login for facebook!";
                callbackResult.thirdParty = platform;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
                return;
            }

            /* 判断是否是WEB授权 */
            if (isFBWebLogin) {
                authFacebookWeb(false);
            } else {
                accessToFB(activity);
            }
        } else if ("TIKTOK".equals(platform)) {
            if (!checkValidTT()) {
                if (call != null) {
                    call.loginFailed(platform, -1, "not support login for tiktok!");
                }
                MSDKLoginResult callbackResult = new MSDKLoginResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support login for tiktok!";
                callbackResult.thirdParty = platform;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
                return;
            }
            // Set before authTiKTok because TikTok may report a parameter error synchronously.
            currentTokenIndex = GET_TOKEN_TO_LOGIN;
            authTiKTok();
        }
        // Runs after every branch, including an unrecognised platform name. For Google Play and
        // Facebook the results arrive through later callbacks that read this value.
        currentTokenIndex = GET_TOKEN_TO_LOGIN;
    }

    /**
     * 账号登录（同时申请好友权限）
     *
     * @param platform 第三方平台，如 GP、FB、TIKTOK
     */
    public void loginWithThirdPartyFriends(Activity activity, String platform, MSDKLoginCallback call) {
        // Only Facebook has a friends-scope login. Every other platform is handed unchanged to
        // loginWithThirdParty.
        if ("FB".equals(platform)) {
            logOutFB();
            //设置回调
            setLoginResultListener(call);

            if (!checkValidFB()) {
                if (call != null) {
                    call.loginFailed(platform, -1, "not support login for facebook!");
                }
                MSDKLoginResult callbackResult = new MSDKLoginResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support login for facebook!";
                callbackResult.thirdParty = platform;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
                return;
            }
            /* 判断是否是WEB授权 */
            if (isFBWebLogin) {
                authFacebookWeb(true);
            } else {
                accessToFBFriends(activity);
            }
            // Set after the flow is launched; the Facebook callback and the "facebookoauth"
            // redirect both read it.
            currentTokenIndex = GET_TOKEN_TO_LOGIN_FRIENDS;
        } else {
            loginWithThirdParty(activity, platform, call);
        }
    }

    /**
     * 第三方登录提交
     *
     * @param thirdParty
     * @param token
     * @param openId
     */
    private void switchLoginWithThirdParty(String thirdParty, String token, String openId) {
        // Only FB and GP tokens are handled here; any other platform name is ignored with no
        // result.
        if ("FB".equals(thirdParty)) {
            switchLoginWithFB(token, openId, false);
        } else if ("GP".equals(thirdParty)) {
            switchLoginWithGP(token, openId);
        }
    }

    /**
     * 第三方登录提交（同时更新好友）
     *
     * @param thirdParty
     * @param token
     * @param openId
     */
    private void switchLoginWithThirdPartyFriends(String thirdParty, String token, String openId) {
        // The GP branch behaves exactly like a plain login, because Google has no friends scope in
        // this class.
        if ("FB".equals(thirdParty)) {
            switchLoginWithFB(token, openId, true);
        } else if ("GP".equals(thirdParty)) {
            switchLoginWithGP(token, openId);
        }
    }

    /**
     * TIKTOK登录提交
     *
     * @param authCode
     * @param codeVerifier
     * @param clientKey
     * @param redirectUri
     */
    private void switchLoginWithTikTok(String authCode, String codeVerifier, String clientKey, String redirectUri) {
        // The server exchanges the auth code, using the PKCE verifier, client key and redirect
        // URI, and switches from_account_id to the TikTok-linked account.
        MSDKLogD(TAG, "switchLoginWithTikTok: authCode=" + authCode + " clientKey=" + clientKey + " redirectUri=" + redirectUri);

        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("auth_code", authCode);
        params.put("code_verifier", codeVerifier);
        params.put("client_key", clientKey);
        params.put("redirect_uri", redirectUri);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/switch-to/tiktok", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                // Failure is reported through loginFailed and tracked with platform value 4.
                loginFailed("TIKTOK", errCode, errMsg);
                MSDKEventConst.trackEventAccountSwitch(4, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                // Only a non-empty returned account replaces the stored one. loginSuccess is
                // called either way.
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("TIKTOK", result);
                MSDKEventConst.trackEventAccountSwitch(4, 1, "");
            }
        });
    }

    /**
     * FB登录提交
     *
     * @param token
     * @param openID
     */
    private void switchLoginWithFB(String token, String openID, boolean isUpdateFriends) {
        // is_update_friends is 2 when the friends variant started the login and 1 otherwise.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("open_id", openID);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("token", token);
        params.put("is_update_friends", isUpdateFriends ? 2 : 1);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/switch-to/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                loginFailed("FB", errCode, errMsg);
                logOutFB();
                MSDKEventConst.trackEventAccountSwitch(2, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);

                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("FB", result);
                logOutFB();

                MSDKEventConst.trackEventAccountSwitch(2, 1, "");
            }
        });
        // Runs right after the request is queued, not in its callback, so the Facebook SDK session
        // is cleared whatever the server answers.
        clearFBAccessTokenNoReason();
    }

    /**
     * FB Web 登录提交
     *
     * @param code
     */
    private void switchLoginWithFacebookWeb(String code) {
        // Submits the browser authorization code. The friends flag comes from the authFacebookWeb
        // call that started the flow.
        MSDKLogD(TAG, "switchLoginWithFacebookWeb: authCode=" + code);

        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("code", code);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("is_update_friends", isFacebookWebWithFriends ? 2 : 1);
        MSDKLogD(TAG, "switchLoginWithFacebookWeb: map=" + params);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/switch-to/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                loginFailed("FB", errCode, errMsg);
                MSDKEventConst.trackEventAccountSwitch(2, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("FB", result);
                MSDKEventConst.trackEventAccountSwitch(2, 1, "");
            }
        });
    }

    /**
     * GP登录提交
     *
     * @param idToken
     * @param accountID
     */
    private void switchLoginWithGP(String idToken, String accountID) {
        // Sends the Google account ID and the ID token obtained in handleSignInResult.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("google_account_id", accountID);
        params.put("identity_token", idToken);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/switch-to/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                loginFailed("GP", errCode, errMsg);
                MSDKEventConst.trackEventAccountSwitch(3, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("GP", result);
                MSDKEventConst.trackEventAccountSwitch(3, 1, "");
            }
        });
    }

    /**
     * GP Web 登录提交
     *
     * @param code
     */
    private void switchLoginWithGPWeb(String code) {
        // Submits the Google browser authorization code to the code-based endpoint; no friends
        // flag exists for Google.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("code", code);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/switch-to/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                loginFailed("GP", errCode, errMsg);
                MSDKEventConst.trackEventAccountSwitch(3, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("GP", result);
                MSDKEventConst.trackEventAccountSwitch(3, 1, "");
            }
        });
    }

    /**
     * Kakao登录提交
     *
     * @param accessToken
     */
    private void switchLoginWithKakao(String accessToken) {
        // Sends a Kakao access token and tracks the result with platform value 6.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("did", getDID());
        params.put("from_account_id", getAccountID());
        params.put("access_token", accessToken);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/switch-to/kakao", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                loginFailed("KAKAO", errCode, errMsg);
                MSDKEventConst.trackEventAccountSwitch(6, 0, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObject(body);
                if (result != null && !TextUtils.isEmpty(result.accountID)) {
                    setAccountID(result.accountID);
                    setAccountToken(result.accountToken);
                }
                loginSuccess("KAKAO", result);
                MSDKEventConst.trackEventAccountSwitch(6, 1, "");
            }
        });
    }

    /**
     * 获取第三方账号好友列表
     *
     * @param platform
     */
    public void getAccountFriends(String platform) {
        // Only "FB" triggers a request. Other platforms produce no request and no Unity message.
        MSDKLogD(TAG, "getAccountFriends:" + platform);
        if ("FB".equals(platform)) {
            requestAccountFriendFB();
        }
    }

    /**
     * 第三方账号好友列表查询
     */
    private void requestAccountFriendFB() {
        // Reads the friend list already stored on the server; no Facebook token is sent.
        // third_type_id 2 is the same value the friend-update requests send.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("account_id", getAccountID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("third_type_id", 2);

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account-support/v3/friends/get", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                MSDKLogD(TAG, "requestAccountFriendFB failed:" + "errCode=" + errCode + " errMsg=" + errMsg + " traceParent=" + traceParent);
                /* 回调请求结果*/
                MSDKInfoFriendResult resultView = new MSDKInfoFriendResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;

                resultView.thirdParty = "FB";

                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_GET_FRIENDS, callbackResultJson);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKLogD(TAG, "requestAccountFriendFB success:" + body);
                // The parsed body becomes the result object, and the fixed fields are then
                // overwritten so Unity always sees code 0 and "FB".
                MSDKInfoFriendResult resultView = MSDKInfoFriendResult.convertToObject(body);
                //回调响应
                resultView.resultCode = 0;
                resultView.resultMessage = "success";

                resultView.thirdParty = "FB";

                //回调响应
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_GET_FRIENDS, callbackResultJson);
            }
        });
    }

    /**
     * 第三方账号好友列表更新
     */
    private void requestUpdateFriendFB(String token, String openId) {
        // Sends the Facebook token and user ID so the server can refresh the friend list.
        MSDKLogD(TAG, "requestUpdateFriendFB:");
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("account_id", getAccountID());
        params.put("open_id", openId);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("access_token", token);
        params.put("third_type_id", 2);

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account-support/v3/friends/update", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                MSDKLogD(TAG, "requestUpdateFriendFB failed:" + "errCode=" + errCode + " errMsg=" + errMsg + " traceParent=" + traceParent);
                /* 回调请求结果*/
                MSDKInfoFriendResult resultView = new MSDKInfoFriendResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;

                resultView.thirdParty = "FB";

                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
                //fb更新好友列表失败，清理本地 FB 登录缓存
                if (errCode == 6001003 || errCode == 6000500) {
                    clearFBAccessTokenNoReason();
                }
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKLogD(TAG, "requestUpdateFriendFB success:" + body);
                MSDKInfoFriendResult resultView = MSDKInfoFriendResult.convertToObject(body);
                //回调响应
                resultView.resultCode = 0;
                resultView.resultMessage = "success";

                resultView.thirdParty = "FB";
                //回调响应
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
            }
        });
    }

    public void requestUpdateFriendFacebookWeb(String code) {
        // Code-based counterpart of requestUpdateFriendFB, used after a Facebook browser
        // authorization whose purpose was a friend update.
        MSDKLogD(TAG, "requestUpdateFriendFacebookWeb:");
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("did", getDID());
        params.put("account_id", getAccountID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("third_type_id", 2);
        params.put("code", code);

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account-support/v1/friends/update-by-code", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                MSDKLogD(TAG, "requestUpdateFriendFacebookWeb failed:" + "errCode=" + errCode + " errMsg=" + errMsg + " traceParent=" + traceParent);
                /* 回调请求结果*/
                MSDKInfoFriendResult resultView = new MSDKInfoFriendResult();
                resultView.resultCode = errCode;
                resultView.resultMessage = errMsg;

                resultView.thirdParty = "FB";

                //回调响应
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKLogD(TAG, "requestUpdateFriendFacebookWeb success:" + body);
                MSDKInfoFriendResult resultView = MSDKInfoFriendResult.convertToObject(body);
                //回调响应
                resultView.resultCode = 0;
                resultView.resultMessage = "success";

                resultView.thirdParty = "FB";

                //回调响应
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
            }
        });
    }

    /**
     * 测试用：模拟 CP 服务端校验当前账号 Token
     */
    public void mockCPLogin() {
        // Re-initialises the network manager and domain so it works even without init. It reads
        // the ID and token from ShareDeviceUtils rather than the cached fields, and the signature
        // is added only when ATS is enabled and an ATS object exists.
        MSDKLogD(TAG, "mockCPLogin");
        initNetworkManager();
        initAppDomain();
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("did", getDID());
        params.put("account_id", ShareDeviceUtils.getInstance().getCurrentAccountID());
        params.put("id_token", ShareDeviceUtils.getInstance().getCurrentAccountToken());
        if (AppConfigManager.isATSValid() && ShareDeviceUtils.getInstance().getATSObject() != null) {
            params.put("id_token_sign", ShareDeviceUtils.getInstance().getATSObject().getAccountTokenSign());
        }
        params.put("sdk_version", AppConfigManager.getMSDKSDKVersion());
        params.put("app_version", AppConfigManager.getAppVersionName());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/token/mock-verify", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                MSDKLogD(TAG, "mockCPLogin failed:errCode=" + errCode + " errMsg=" + errMsg + " traceParent=" + traceParent);
                // Looper.prepare and Looper.loop give the callback thread a message queue so the
                // Toast can be created there.
                Looper.prepare();
                Toast.makeText(BaseUtil.getContext(), "模拟CP登录失败：" + errCode, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKLogD(TAG, "mockCPLogin success:" + body);
                Looper.prepare();
                Toast.makeText(BaseUtil.getContext(), "模拟CP登录成功", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        });
    }

    /**
     * 账号登录成功
     *
     * @param platform  登录平台
     * @param msdkLite 返回Lite结果
     */
    private void loginSuccess(String platform, MSDKAccountLite msdkLite) {
        // The Java callback is notified first, then Unity receives the account ID, token,
        // signature, linked third-party infos and account status fields copied from the server
        // result.
        MSDKLoginResult resultView;
        if (mMSDKLoginCallback != null) {
            mMSDKLoginCallback.loginSuccess(platform, msdkLite);
        }
        /*回调响应*/
        resultView = new MSDKLoginResult();
        resultView.resultCode = 0;
        resultView.resultMessage = "success";
        resultView.accoundID = msdkLite.accountID;
        resultView.accountToken = msdkLite.accountToken;
        resultView.accountTokenSign = msdkLite.accountTokenSign;
        resultView.thirdParty = platform;

        resultView.accountInfoApple = msdkLite.accountInfoApple;
        resultView.accountInfoFB = msdkLite.accountInfoFB;
        resultView.accountInfoGP = msdkLite.accountInfoGP;
        resultView.accountInfoTiktok = msdkLite.accountInfoTiktok;

        resultView.accountAppID = msdkLite.accountAppID;
        resultView.accountRegionID = msdkLite.accountRegionID;
        resultView.accountStoreID = msdkLite.accountStoreID;
        resultView.accountCreateTime = msdkLite.accountCreateTime;
        resultView.accountCDState = msdkLite.accountCDState;
        resultView.accountTPInfos = msdkLite.accountTPInfos;
        resultView.accountCRTimes = msdkLite.accountCRTimes;
        resultView.accountCDLeft = msdkLite.accountCDLeft;
        resultView.accountRefundTotalPrice = msdkLite.accountRefundTotalPrice;
        resultView.accountRefundTotalNum = msdkLite.accountRefundTotalNum;

        //回调响应
        String callbackResultJson = resultView.toJson();
        //方法名，用于与 Unity 进行通信
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
    }

    /**
     * 账号登录失败
     *
     * @param platform 登录平台
     * @param errCode  错误码
     * @param errMsg   错误信息
     */
    private void loginFailed(String platform, int errCode, String errMsg) {
        // Logs an error, notifies the login callback if one is set, then sends Unity a login
        // result carrying only the code, message and platform.
        MSDKLoginResult resultView;
        MSDKLogE(TAG, "Auth Failed:" + platform);
        if (mMSDKLoginCallback != null) {
            mMSDKLoginCallback.loginFailed(platform, errCode, errMsg);
        }
        /*回调响应*/

        resultView = new MSDKLoginResult();
        resultView.resultCode = errCode;
        resultView.resultMessage = errMsg;
        resultView.thirdParty = platform;

        String callbackResultJson = resultView.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_LOGIN, callbackResultJson);
    }

    /**
     * 设置登录的回调，并回调登录结果
     *
     * @param result 登录回调
     */
    private void setLoginResultListener(MSDKLoginCallback result) {
        // A null argument keeps the listener from the previous login rather than clearing it.
        if (result != null) {
            mMSDKLoginCallback = result;
        }
    }

    /*============================*/
    /* 与 Unity 通信              */
    /*============================*/

    /**
     * 执行 intent
     *
     * @param intent intent
     */
    public void performIntent(Intent intent) {
        // Dispatches by the URI host (the local variable is named scheme): "tiktokoauth",
        // "discordoauth", "facebookoauth" or "googleplayoauth". Intents with no data, no host or
        // another host are ignored.
        if (null == intent) {
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            MSDKLogD(TAG, uri.toString());
            String scheme = uri.getHost();
            if (scheme == null) {
                return;
            }
            switch (scheme) {
                // A TikTok redirect is ignored unless authApi exists, which is the case only after
                // authTiKTok has run.
                case "tiktokoauth":
                    //TikTok 授权
                    if (authApi != null) {
                        MSDKLogD(TAG, intent.toString());
                        handleAuthResponse(intent);
                    }
                    break;
                // The pending flag is cleared before validation, so a redirect with a mismatched
                // state also stops the timeout from firing, and nothing is reported for it.
                case "discordoauth":
                    //Discord 授权
                    isDiscordAuthing = false;
                    //取Web端回调中的code
                    String discordAuthCode = uri.getQueryParameter("code");
                    String discordResult = uri.getQueryParameter("result");
                    String discrodState = uri.getQueryParameter("state");
                    MSDKLogD(TAG, "Discord回调: code=" + discordAuthCode + " result=" + discordResult + " state=" + discrodState);
                    // Success needs result "0", a non-empty code and a state equal to the saved
                    // timestamp. For example, with lastDiscordTimeState 12345 only state "12345"
                    // passes. The timestamp is then refreshed so a repeated intent no longer
                    // matches.
                    if ("0".equals(discordResult) && !TextUtils.isEmpty(discordAuthCode)
                            && String.valueOf(lastDiscordTimeState).equals(discrodState)
                    ) {
                        lastDiscordTimeState = System.currentTimeMillis();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_DISCORD) { // 绑定 Discord 时
                            MSDKEventConst.trackEventAccountBind(5, 1, 1, "");
                            bindingThirdPartyDiscord(discordAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_DISCORD) {
                            MSDKEventConst.trackEventAccountUnBind(5, 1, 1, "");
                            unBindingThirdPartyDiscord(discordAuthCode);
                        }
                    } else if (
                            String.valueOf(lastDiscordTimeState).equals(discrodState)
                    ) {
                        /*
                        Discord授权失败，校验码相同
                         */
                        lastDiscordTimeState = System.currentTimeMillis();
                        // The state matches, but the result is not "0" or the code is empty. This
                        // is reported as a -1 authorization failure for bind or unbind.
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_DISCORD) { // 绑定 Discord 时
                            bindingThirdPartyFailed("DISCORD", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_DISCORD) {
                            unBindingThirdPartyFailed("DISCORD", 1, -1, "auth failed");
                        }
                    }
                    break;
                case "facebookoauth":
                    //Facebook 授权
                    isFacebookWebAuthing = false;
                    //取Web端回调中的code
                    String fbAuthCode = uri.getQueryParameter("code");
                    String fbResult = uri.getQueryParameter("result");
                    String fbState = uri.getQueryParameter("state");
                    MSDKLogD(TAG, "FacebookWeb回调: code=" + fbAuthCode + " result=" + fbResult + " state=" + fbState);
                    // Rebuilt exactly as authFacebookWeb built it. For example PACKAGE_NAME "abc"
                    // and timestamp 12345 expect state "abc_12345".
                    String fbExpectedState = PACKAGE_NAME + "_" + lastFacebookWebTimeState;
                    //校验回调中的 state 是否与发起授权时一致
                    if ("0".equals(fbResult) && !TextUtils.isEmpty(fbAuthCode)
                            && fbExpectedState.equals(fbState)) {
                        // The saved timestamp is refreshed before routing, so the same redirect
                        // cannot be accepted twice.
                        MSDKLogD(TAG, "FB WEB 授权成功，currentTokenIndex=" + currentTokenIndex + " code=" + fbAuthCode);
                        lastFacebookWebTimeState = System.currentTimeMillis();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB) { // 绑定 FB 时
                            MSDKEventConst.trackEventAccountBind(2, 1, 1, "");
                            // Plain and friends binding call the same endpoint;
                            // isFacebookWebWithFriends decides is_update_friends.
                            bindingThirdPartyFacebookWeb(fbAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) {
                            MSDKEventConst.trackEventAccountBind(2, 1, 1, "");
                            bindingThirdPartyFacebookWeb(fbAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                            MSDKEventConst.trackEventAccountUnBind(2, 1, 1, "");
                            unBindingThirdPartyFacebookWeb(fbAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                            MSDKLogD(TAG, "FB WEB 授权成功:GET_TOKEN_TO_LOGIN");
                            switchLoginWithFacebookWeb(fbAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                            MSDKLogD(TAG, "FB WEB 授权成功:GET_TOKEN_TO_LOGIN_FRIENDS");
                            switchLoginWithFacebookWeb(fbAuthCode);
                        }else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                            MSDKLogD(TAG, "FB WEB 授权成功:GET_TOKEN_TO_FRIEND_FB");
                            requestUpdateFriendFacebookWeb(fbAuthCode);
                        }
                    } else if (
                            fbExpectedState.equals(fbState)
                    ) {
                        /*
                        FB授权失败
                         */
                        MSDKLogD(TAG, "FB WEB 授权失败，currentTokenIndex=" + currentTokenIndex);
                        // A matching state with a failed result is reported as -1 for whatever
                        // purpose is pending.
                        lastFacebookWebTimeState = System.currentTimeMillis();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB) { // 绑定 FB 时
                            bindingThirdPartyFailed("FB", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_BINDING_FB_FRIEDNS) {
                            bindingThirdPartyFailed("FB", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_FB) {
                            unBindingThirdPartyFailed("FB", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN || currentTokenIndex == GET_TOKEN_TO_LOGIN_FRIENDS) {
                            loginFailed("FB", -1, "auth failed");
                            MSDKEventConst.trackEventAccountSwitch(2, 0, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_FRIEND_FB) {
                            requestUpdateFriendThirdPartyFailed("FB", -1, "auth failed");
                        }
                    }
                    break;
                case "googleplayoauth":
                    //GooglePlay 授权
                    isGPWebAuthing = false;
                    //取Web端回调中的code
                    String gpAuthCode = uri.getQueryParameter("code");
                    String gpResult = uri.getQueryParameter("result");
                    String gpState = uri.getQueryParameter("state");
                    MSDKLogD(TAG, "GooglePlayWeb回调: code=" + gpAuthCode + " result=" + gpResult + " state=" + gpState);
                    // Same state construction as the Facebook web flow, using lastGPWebTimeState.
                    String gpExpectedState = PACKAGE_NAME + "_" + lastGPWebTimeState;
                    //校验回调中的 state 是否与发起授权时一致
                    if ("0".equals(gpResult) && !TextUtils.isEmpty(gpAuthCode)
                            && gpExpectedState.equals(gpState)) {
                        MSDKLogD(TAG, "GP WEB 授权成功，currentTokenIndex=" + currentTokenIndex + " code=" + gpAuthCode);
                        // Refreshing the timestamp first means a second redirect with this state
                        // is ignored.
                        lastGPWebTimeState = System.currentTimeMillis();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_GP) { // 绑定 GP 时
                            MSDKEventConst.trackEventAccountBind(3, 1, 1, "");
                            bindingThirdPartyGPWeb(gpAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_GP) {
                            MSDKEventConst.trackEventAccountUnBind(3, 1, 1, "");
                            unBindingThirdPartyGPWeb(gpAuthCode);
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                            MSDKLogD(TAG, "GP WEB 授权成功:GET_TOKEN_TO_LOGIN");
                            switchLoginWithGPWeb(gpAuthCode);
                        }
                    } else if (
                            gpExpectedState.equals(gpState)
                    ) {
                        /*
                        GP授权失败
                         */
                        MSDKLogD(TAG, "GP WEB 授权失败，currentTokenIndex=" + currentTokenIndex);
                        // A failed Google Play web authorization with a matching state is reported
                        // as -1; a mismatched state is ignored silently.
                        lastGPWebTimeState = System.currentTimeMillis();
                        if (currentTokenIndex == GET_TOKEN_TO_BINDING_GP) { // 绑定 GP 时
                            bindingThirdPartyFailed("GP", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_UNBINDING_GP) {
                            unBindingThirdPartyFailed("GP", 1, -1, "auth failed");
                        } else if (currentTokenIndex == GET_TOKEN_TO_LOGIN) {
                            loginFailed("GP", -1, "auth failed");
                            MSDKEventConst.trackEventAccountSwitch(3, 0, "auth failed");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 执行结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google request code goes to handleSignInResult. Every other result goes to the
        // Facebook callback manager, if initFBRegister has created it.
        if (requestCode == RC_SIGN_IN_GP) {
            //Google 登录结果
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            if (mFBCallbackManager != null) {
                mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 设置账号 ID
     *
     * @param accountID 账号 ID
     */
    public void setAccountID(String accountID) {
        // Every write is mirrored to ShareDeviceUtils, so the account is visible there as well,
        // for example to mockCPLogin.
        currentAccountID = accountID;
        ShareDeviceUtils.getInstance().setCurrentAccountID(currentAccountID);
    }

    /**
     * 获取账号ID
     *
     * @return 账号ID
     */
    public String getAccountID() {
        // Falls back to the ATS cache when the in-memory ID is empty. Without either it returns ""
        // and re-checks the cache on the next call.
        if (!TextUtils.isEmpty(currentAccountID)) {
            return currentAccountID;
        }
        boolean valid = AppConfigManager.isATSValid();
        if (valid && ShareDeviceUtils.getInstance().checkATSValid()){
            AccountTokenSign token = ShareDeviceUtils.getInstance().getATSObject();
            currentAccountID = token.getAccountID();
            return currentAccountID;
        }
        return "";
    }

    /**
     * 设置账号 Token
     *
     * @param accountToken 账号 Token
     */
    public void setAccountToken(String accountToken) {
        MSDKLogD(TAG, "set accountToken");
        // Mirrors the token to ShareDeviceUtils; the token itself is not logged.
        currentAccountToken = accountToken;
        ShareDeviceUtils.getInstance().setCurrentAccountToken(currentAccountToken);
    }

    /**
     * 获取账号 Token
     *
     * @return 账号 Token
     */
    public String getAccountToken() {
        // Same fallback as getAccountID: in-memory value first, then the valid ATS cache,
        // otherwise "".
        if (!TextUtils.isEmpty(currentAccountToken)) {
            return currentAccountToken;
        }
        boolean valid = AppConfigManager.isATSValid();
        if (valid && ShareDeviceUtils.getInstance().checkATSValid()){
            AccountTokenSign token = ShareDeviceUtils.getInstance().getATSObject();
            currentAccountToken = token.getAccountToken();
            return currentAccountToken;
        }
        return "";
    }

    /**
     * 同步外部传入的账号 ID 与 Token
     *
     * @param accountID    账号 ID
     * @param accountToken 账号 Token
     */
    public void syncAccount(String accountID, String accountToken) {
        // Both values must be non-empty. Otherwise the call is ignored and the current account is
        // kept.
        if (!TextUtils.isEmpty(accountID) && !TextUtils.isEmpty(accountToken)) {
            setAccountID(accountID);
            setAccountToken(accountToken);
        }
    }

    /**
     * 获取应用 ID
     *
     * @return 应用 ID
     */
    public int getAppID() {
        // A cached 0 means "not loaded". The config value is unboxed through an int cast; a
        // missing or non-Integer value throws, is ignored, and is retried on the next call.
        if (currentAppID != 0) {
            return currentAppID;
        }
        try {
            currentAppID = (int) AppConfigManager.getAppConfig("app_id");
        } catch (Exception ignored) {
        }
        return currentAppID;
    }

    /**
     * 获取区域 ID
     *
     * @return 区域 ID
     */
    public int getRegionID() {
        // Same lazy load for "region_id". A configured value of 0 is indistinguishable from "not
        // loaded" and is re-read each call.
        if (currentRegionID != 0) {
            return currentRegionID;
        }
        try {
            currentRegionID = (int) AppConfigManager.getAppConfig("region_id");
        } catch (Exception ignored) {
        }
        return currentRegionID;
    }

    /**
     * 获取商店 ID
     *
     * @return 商店 ID
     */
    public int getStoreID() {
        // Same lazy load for "store_id".
        if (currentStoreID != 0) {
            return currentStoreID;
        }
        try {
            currentStoreID = (int) AppConfigManager.getAppConfig("store_id");
        } catch (Exception ignored) {

        }
        return currentStoreID;
    }

    /**
     * 获取设备 ID
     *
     * @return 设备 ID
     */
    public String getDID() {
        // Not cached here; each request reads the current device ID from MSDKManager.
        return MSDKManager.getInstance().getDid();
    }

    /**
     * 首次启动时清理一次 FB 登录状态
     */
    private void initFBToken() {
        // Uses the TikTok verifier preferences file to store a first-launch flag. On the first
        // call only, it logs the Facebook SDK out and records false. mCurrentActivity must already
        // be set by init.
        SharedPreferences sp = mCurrentActivity.getSharedPreferences(KEY_CODE_VERIFIER, Context.MODE_PRIVATE);
        Boolean isFirstCall = sp.getBoolean(FB_FIRST_SETUP, true);
        if (isFirstCall) {
            LoginManager.getInstance().logOut();
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FB_FIRST_SETUP, false);
            editor.apply();
        }
    }

    /**
     * 重置当前授权用途
     */
    private void clearTokenIndex() {
        // Resets the purpose so that any later completion matches no routing branch.
        currentTokenIndex = GET_TOKEN_TO_DO_NULL;
    }


    /**
     * 生成 Facebook 使用的应用签名哈希
     *
     * @param context 上下文
     * @return 签名哈希，无签名时返回 null
     */
    public static String makeFBHashKey(Context context) {
        // Returns the Base64 SHA digest of the first signing certificate. Base64.DEFAULT ends the
        // text with a newline. On any exception it returns the exception text rather than null;
        // null is returned only when there are no signatures.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            if (info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                String hashKeyStamp = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
                MSDKLogW(TAG, hashKeyStamp);
                return hashKeyStamp;
            }
        } catch (Exception e) {
            return e.toString();
        }
        return null;
    }

    /**
     * 绑定 FB 账号到当前账号
     *
     * @param token
     * @param openId
     * @param isUpdateFriends
     */
    public void bindingThirdPartyFB(String token, String openId, boolean isUpdateFriends) {
        // is_update_friends is 2 when called from the friends binding path and 1 otherwise.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("open_id", openId);
        params.put("token", token);
        params.put("region_id", getRegionID());
        params.put("is_update_friends",isUpdateFriends?2:1);
        params.put("store_id", getStoreID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/bind/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("FB", 2, errCode, errMsg);
                logOutFB();
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                // Parsed with convertToObjectClean, unlike the login flows, and passed whole to
                // bindingThirdPartySuccess.
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("FB", result);
                logOutFB();
            }
        });
        // Clears the Facebook SDK session as soon as the request is queued, whatever the outcome.
        clearFBAccessTokenNoReason();
    }

    /**
     * 绑定 FB 账号到当前账号 facebook web
     *
     * @param code
     */
    public void bindingThirdPartyFacebookWeb(String code) {
        // Code-based Facebook binding. The friends flag comes from the browser flow that produced
        // the code.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("code", code);
        params.put("is_update_friends",isFacebookWebWithFriends?2:1);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/bind/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("FB", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("FB", result);
            }
        });
    }

    /**
     * 绑定 GP 账号到当前账号
     *
     * @param token
     * @param openId
     */
    public void bindingThirdPartyGP(String token, String openId) {
        // Sends the same Google ID token and account ID pair that login uses, but binds to the
        // current account.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("google_account_id", openId);
        params.put("identity_token", token);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/bind/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("GP", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("GP", result);
            }
        });
    }

    /**
     * 绑定 GP web 第三方账号到当前账号
     *
     * @param code
     */
    public void bindingThirdPartyGPWeb(String code) {
        // Code-based Google binding used after a Google Play browser authorization.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("code", code);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/bind/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("GP", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("GP", result);
            }
        });
    }

    /**
     * 绑定 Discord 账号到当前账号
     *
     * @param authCode
     */
    public void bindingThirdPartyDiscord(String authCode) {
        // Sends the Discord code from the "discordoauth" redirect. Failures are reported as step
        // 2, the server stage.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("auth_code", authCode);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/bind/discord", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("DISCORD", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("DISCORD", result);
            }
        });
    }

    /**
     * 绑定kakao
     *
     * @param access_token
     */
    public void bindingThirdPartyKakao(String access_token) {
        // Binds with a Kakao access token supplied by the caller.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("access_token", access_token);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/bind/kakao", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("KAKAO", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("KAKAO", result);
            }
        });
    }

    /**
     * 绑定 TikTok 账号到当前账号
     *
     * @param code
     * @param codeVerifier
     * @param clientKey
     * @param redirectUri
     */
    public void bindingThirdPartyTiktok(String code, String codeVerifier, String clientKey, String redirectUri) {
        // Sends the TikTok code together with the PKCE verifier, client key and redirect URI used
        // in authorization, which the server needs to exchange the code.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("auth_code", code);
        params.put("code_verifier", codeVerifier);
        params.put("client_key", clientKey);
        params.put("redirect_uri", redirectUri);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/bind/tiktok", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                bindingThirdPartyFailed("TIKTOK", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccountLite result = MSDKAccountLite.convertToObjectClean(body);
                bindingThirdPartySuccess("TIKTOK", result);
            }
        });
    }

    /**
     * 账号绑定失败，通知 Context
     *
     * @param thirdParty 第三方渠道
     * @param step       步骤
     * @param errCode    错误码
     * @param errMsg     错误信息
     */

    public void bindingThirdPartyFailed(String thirdParty, int step, int errCode, String errMsg) {
        // step is 1 for failures during third-party authorization and 2 for failures of the server
        // request, as passed by the callers. It is recorded in the bind event along with
        // "message,code".
        MSDKBindingResult resultView;
        if (mMSDKBindingCallback != null) {
            mMSDKBindingCallback.bindingFailed(thirdParty, errCode, errMsg);
        }
        resultView = new MSDKBindingResult();
        resultView.resultCode = errCode;
        resultView.resultMessage = errMsg;
        resultView.isBinding = true;
        resultView.thirdParty = thirdParty;

        String callbackResultJson = resultView.toJson();
        MSDKLogD(TAG, MSDK_UNITY_METHOD_TP_BINDING + ":::" + callbackResultJson);
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
        MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt(thirdParty), step, 0, errMsg + "," + errCode);
    }

    /**
     * 账号绑定成功，通知 Context
     *
     * @param thirdParty 第三方标识
     * @param msdkLite  Lite 账户
     */
    public void bindingThirdPartySuccess(String thirdParty, MSDKAccountLite msdkLite) {
        // Always recorded as step 2 with result 1. Unity receives every linked third-party info
        // from the server result.
        MSDKBindingResult resultView;
        if (mMSDKBindingCallback != null) {
            mMSDKBindingCallback.bindingSuccess(thirdParty, msdkLite);
        }
        resultView = new MSDKBindingResult();
        resultView.resultCode = 0;
        resultView.resultMessage = "success";
        resultView.isBinding = true;
        resultView.thirdParty = thirdParty;

        resultView.accountInfoApple = msdkLite.accountInfoApple;
        resultView.accountInfoFB = msdkLite.accountInfoFB;
        resultView.accountInfoGP = msdkLite.accountInfoGP;
        resultView.accountInfoTiktok = msdkLite.accountInfoTiktok;
        resultView.accountInfoDiscord = msdkLite.accountInfoDiscord;
        resultView.accountTPInfo = msdkLite.accountTPInfo;

        String callbackResultJson = resultView.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
        MSDKEventConst.trackEventAccountBind(MSDKParamConst.getThirdPartyInt(thirdParty), 2, 1, "");
    }

    /**
     * 绑定第三方账号到当前账号
     *
     * @param thirdParty
     * @param token
     * @param openId
     */
    public void bindingThirdParty(String thirdParty, String token, String openId) {
        // Only FB and GP are supported by this token overload; other names are ignored with no
        // result.
        if ("FB".equals(thirdParty)) {
            bindingThirdPartyFB(token, openId, false);
        } else if ("GP".equals(thirdParty)) {
            bindingThirdPartyGP(token, openId);
        }
    }

    /**
     * Facebook binding with is_update_friends 2. GP falls back to the plain Google binding.
     */
    public void bindingThirdPartyFriends(String thirdParty, String token, String openId) {
        if ("FB".equals(thirdParty)) {
            bindingThirdPartyFB(token, openId, true);
        } else if ("GP".equals(thirdParty)) {
            bindingThirdPartyGP(token, openId);
        }
    }

    /**
     * 发起第三方授权，绑定到当前账号
     *
     * @param thirdParty
     */
    public void bindingThirdParty(final Activity activity, String thirdParty, MSDKBindingCallback call) {
        // Ensures the Facebook callback exists and clears pending Facebook-web and Discord flags
        // so a stale timeout cannot fail the new binding. Then it validates the platform and
        // starts its authorization.
        logOutFB();
        MSDKLogD(TAG, "bindingThirdParty " + thirdParty);
        setMSDKBindingCallback(call);
        isFacebookWebAuthing = false;
        isDiscordAuthing = false;
        if ("GP".equals(thirdParty)) {
            if (!checkValidGP()) {
                if (call != null) {
                    call.bindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult callbackResult = new MSDKBindingResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support";
                callbackResult.isBinding = true;
                callbackResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Unlike login, the purpose is set before the authorization starts.
            currentTokenIndex = GET_TOKEN_TO_BINDING_GP;
            /* 判断是否是WEB授权 */
            if (isGPWebLogin) {
                authGooglePlayWeb();
            } else {
                accessToGoogle(activity);
            }
        } else if ("FB".equals(thirdParty)) {
            if (!checkValidFB()) {
                if (call != null) {
                    call.bindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult callbackResult = new MSDKBindingResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support";
                callbackResult.isBinding = true;
                callbackResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            currentTokenIndex = GET_TOKEN_TO_BINDING_FB;
            /* 判断是否是WEB授权 */
            if (isFBWebLogin) {
                authFacebookWeb(false);
            } else {
                accessToFB(activity);
            }
        } else if ("TIKTOK".equals(thirdParty)) {
            if (!checkValidTT()) {
                if (call != null) {
                    call.bindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult callbackResult = new MSDKBindingResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support";
                callbackResult.isBinding = true;
                callbackResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Set before authTiKTok, which may report a parameter error synchronously.
            currentTokenIndex = GET_TOKEN_TO_BINDING_TIKTOK;
            authTiKTok();
        } else if ("DISCORD".equals(thirdParty)) {
            if (!checkValidDiscord()) {
                if (call != null) {
                    call.bindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult callbackResult = new MSDKBindingResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support";
                callbackResult.isBinding = true;
                callbackResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Discord binding runs only through the browser; the redirect arrives at performIntent
            // with host "discordoauth".
            currentTokenIndex = GET_TOKEN_TO_BINDING_DISCORD;
            authDiscord();
        }
    }

    public void bindingThirdPartyFriends(final Activity activity, String thirdParty, MSDKBindingCallback call) {
        // Only Facebook has a friends-scope binding. Other platforms go through the plain
        // bindingThirdParty.
        if ("FB".equals(thirdParty)) {
            logOutFB();
            MSDKLogD(TAG, "bindingThirdParty " + thirdParty);
            setMSDKBindingCallback(call);
            isFacebookWebAuthing = false;
            isDiscordAuthing = false;
            if (!checkValidFB()) {
                if (call != null) {
                    call.bindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult callbackResult = new MSDKBindingResult();
                callbackResult.resultCode = -1;
                callbackResult.resultMessage = "not support";
                callbackResult.isBinding = true;
                callbackResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Routes the Facebook result to bindingThirdPartyFriends, or, for web, to the same
            // code endpoint with the friends flag set.
            currentTokenIndex = GET_TOKEN_TO_BINDING_FB_FRIEDNS;
            /* 判断是否是WEB授权 */
            if (isFBWebLogin) {
                authFacebookWeb(true);
            } else {
                accessToFBFriends(activity);
            }
        } else {
            bindingThirdParty(activity, thirdParty, call);
        }
    }

    /**
     * 从当前账号解绑第三方账号
     *
     * @param thirdParty
     * @param token
     * @param openId
     */
    public void unBindingThirdParty(String thirdParty, String token, String openId) {
        // Only FB and GP are handled by this token overload; other names are ignored.
        if ("FB".equals(thirdParty)) {
            unBindingThirdPartyFB(token, openId);
        } else if ("GP".equals(thirdParty)) {
            unBindingThirdPartyGP(token, openId);
        }
    }

    /**
     * 从当前账号解绑 FB 账号
     *
     * @param token
     * @param openId
     */
    public void unBindingThirdPartyFB(String token, String openId) {
        // Sends the Facebook token and user ID to unbind them from the current account.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("open_id", openId);
        params.put("app_id", getAppID());
        params.put("token", token);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/unbind/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("FB", 2, errCode, errMsg);
                logOutFB();
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("FB");
                logOutFB();
            }
        });
        // As with binding, the Facebook SDK session is cleared right after the request is queued.
        clearFBAccessTokenNoReason();
    }

    /**
     * 从当前账号解绑 FB 账号 Facebook web
     *
     * @param code
     */
    public void unBindingThirdPartyFacebookWeb(String code) {
        // Code-based Facebook unbinding after a browser authorization.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("code", code);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/unbind/facebook", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("FB", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("FB");
            }
        });
    }

    /**
     * 从当前账号解绑 GP 账号
     *
     * @param token
     * @param openId
     */
    public void unBindingThirdPartyGP(String token, String openId) {
        // Google unbinding with the ID token and account ID obtained in handleSignInResult.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("google_account_id", openId);
        params.put("identity_token", token);
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/unbind/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("GP", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("GP");
            }
        });
    }

    /**
     * 从当前账号解绑 GP 账号 GP web
     *
     * @param code
     */
    public void unBindingThirdPartyGPWeb(String code) {
        // Code-based Google unbinding after a browser authorization.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("account_id", getAccountID());
        params.put("code", code);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/oauth-by-code/unbind/google", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("GP", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("GP");
            }
        });
    }

    /**
     * 从当前账号解绑 discord 账号
     *
     * @param code
     */
    public void unBindingThirdPartyDiscord(String code) {
        // Sends the Discord code from the redirect as auth_code.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("auth_code", code);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/unbind/discord", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("DISCORD", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("DISCORD");
            }
        });
    }

    /**
     * 从当前账号解绑 kakao 账号
     *
     * @param access_token
     */
    public void unBindingThirdPartyKakao(String access_token) {
        // Unbinds using a caller-supplied Kakao access token.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("access_token", access_token);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/unbind/kakao", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("KAKAO", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("KAKAO");
            }
        });
    }

    /**
     * 从当前账号解绑 TikTok 账号
     *
     * @param authCode
     * @param codeVerifier
     * @param clientKey
     * @param redirectUri
     */
    public void unBindingThirdPartyTiktok(String authCode, String codeVerifier, String clientKey, String redirectUri) {
        // Same parameter set as TikTok binding, sent to the unbind endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        params.put("app_id", getAppID());
        params.put("region_id", getRegionID());
        params.put("store_id", getStoreID());
        params.put("auth_code", authCode);
        params.put("code_verifier", codeVerifier);
        params.put("client_key", clientKey);
        params.put("redirect_uri", redirectUri);
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/unbind/tiktok", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                unBindingThirdPartyFailed("TIKTOK", 2, errCode, errMsg);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                unBindingThirdPartySuccess("TIKTOK");
            }
        });
    }


    /**
     * 发起第三方授权，从当前账号解绑
     *
     * @param thirdParty 解绑第三方账号
     * @param call       回调
     */
    public void unBindingThirdParty(final Activity activity, String thirdParty, MSDKBindingCallback call) {
        // Mirrors bindingThirdParty. Unsupported platforms are reported through unBindingFailed
        // with isBinding false, and each supported platform sets an UNBINDING purpose before
        // starting authorization.
        logOutFB();
        MSDKLogD(TAG, "unBindingThirdParty" + thirdParty);
        setMSDKBindingCallback(call);
        isFacebookWebAuthing = false;
        isDiscordAuthing = false;
        if ("GP".equals(thirdParty)) {
            if (!checkValidGP()) {
                if (call != null) {
                    call.unBindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult resultView = new MSDKBindingResult();
                resultView.resultCode = -1;
                resultView.resultMessage = "not support";
                resultView.isBinding = false;
                resultView.thirdParty = thirdParty;
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Google unbinding needs a fresh sign-in so the server receives a current ID token.
            currentTokenIndex = GET_TOKEN_TO_UNBINDING_GP;
            /* 判断是否是WEB授权 */
            if (isGPWebLogin) {
                authGooglePlayWeb();
            } else {
                accessToGoogle(activity);
            }
        } else if ("FB".equals(thirdParty)) {
            if (!checkValidFB()) {
                if (call != null) {
                    call.unBindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult resultView = new MSDKBindingResult();
                resultView.resultCode = -1;
                resultView.resultMessage = "not support";
                resultView.isBinding = false;
                resultView.thirdParty = thirdParty;
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            currentTokenIndex = GET_TOKEN_TO_UNBINDING_FB;
            /* 判断是否是WEB授权 */
            if (isFBWebLogin) {
                authFacebookWeb(false);
            } else {
                accessToFB(activity);
            }
        } else if ("TIKTOK".equals(thirdParty)) {
            if (!checkValidTT()) {
                if (call != null) {
                    call.unBindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult resultView = new MSDKBindingResult();
                resultView.resultCode = -1;
                resultView.resultMessage = "not support";
                resultView.isBinding = false;
                resultView.thirdParty = thirdParty;
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // TikTok unbinding also needs a fresh auth code; handleAuthResponse routes it by this
            // purpose.
            currentTokenIndex = GET_TOKEN_TO_UNBINDING_TIKTOK;
            authTiKTok();
        } else if ("DISCORD".equals(thirdParty)) {
            if (!checkValidDiscord()) {
                if (call != null) {
                    call.unBindingFailed(thirdParty, -1, "not support");
                }
                MSDKBindingResult resultView = new MSDKBindingResult();
                resultView.resultCode = -1;
                resultView.resultMessage = "not support";
                resultView.isBinding = false;
                resultView.thirdParty = thirdParty;
                String callbackResultJson = resultView.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
                return;
            }
            // Discord unbinding reuses the browser authorization and state check used for binding.
            currentTokenIndex = GET_TOKEN_TO_UNBINDING_DISCORD;
            authDiscord();
        }
    }

    /**
     * 账号解绑成功，通知 Context
     *
     * @param thirdParty 第三方标识
     */
    public void unBindingThirdPartySuccess(String thirdParty) {
        // Notifies the binding callback, then Unity with isBinding false. It is recorded as step 2
        // with result 1.
        MSDKBindingResult resultView;
        if (mMSDKBindingCallback != null) {
            mMSDKBindingCallback.unBindingSuccess(thirdParty);
        }

        resultView = new MSDKBindingResult();
        resultView.resultCode = 0;
        resultView.resultMessage = "success";
        resultView.isBinding = false;
        resultView.thirdParty = thirdParty;

        String callbackResultJson = resultView.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
        MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt(thirdParty), 2, 1, "");
    }

    /**
     * 账号解绑失败，通知 Context
     *
     * @param thirdParty 第三方渠道
     * @param step       步骤
     * @param errCode    错误码
     * @param errMsg     错误信息
     */
    public void unBindingThirdPartyFailed(String thirdParty, int step, int errCode, String errMsg) {
        // Same reporting as bindingThirdPartyFailed but with isBinding false and the unbind event.
        MSDKBindingResult resultView;
        if (mMSDKBindingCallback != null) {
            mMSDKBindingCallback.unBindingFailed(thirdParty, errCode, errMsg);
        }
        resultView = new MSDKBindingResult();
        resultView.resultCode = errCode;
        resultView.resultMessage = errMsg;
        resultView.isBinding = false;
        resultView.thirdParty = thirdParty;

        String callbackResultJson = resultView.toJson();
        UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_TP_BINDING, callbackResultJson);
        MSDKEventConst.trackEventAccountUnBind(MSDKParamConst.getThirdPartyInt(thirdParty), step, 0, errMsg + "," + errCode);
    }

    /**
     * 设置绑定的回调，并回调绑定或解绑结果
     *
     * @param result 绑定或解绑回调
     */
    private void setMSDKBindingCallback(MSDKBindingCallback result) {
        // A null argument keeps the previously registered callback.
        if (result != null) {
            mMSDKBindingCallback = result;
        }
    }

    /**
     * 设置 CD 状态的回调，并回调 CD 状态
     *
     * @param result CD 状态回调
     */
    private void setMSDKCDStatusCallback(MSDKCDStatusCallback result) {
        // A null argument keeps the previous CD status callback, which all three CD requests
        // share.
        if (result != null) {
            mMSDKCDStatusCallback = result;
        }
    }

    /**
     * 设置账户信息的回调，并回调账户信息
     *
     * @param result 账户信息回调
     */
    private void setMSDKAccountInfoCallback(MSDKAccountInfoCallback result) {
        // A null argument keeps the previous account-info callback.
        if (result != null) {
            mMSDKAccountInfoCallback = result;
        }
    }

    /**
     * 申请 CD
     *
     * @param call 回调
     */
    public void requestAccountToCD(MSDKCDStatusCallback call) {
        // Only the account ID is sent. The CD result JSON uses ACTION_REQUEST_CD so Unity can tell
        // it apart from cancel and status replies on the same method.
        setMSDKCDStatusCallback(call);

        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/submit-cancelation", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                // Registers its callback in the shared field, so the reply goes to whichever
                // callback was set most recently.
                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDRequestFailed(errCode, errMsg);
                }
                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = errCode;
                msdkCdStatusResult.resultMessage = errMsg;
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_REQUEST_CD;
                msdkCdStatusResult.msdkAccountCDStatus = null;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);
                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_REQUEST, MSDKEventConst.RESULT_FAILED, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDRequestSuccess();
                }
                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = 0;
                msdkCdStatusResult.resultMessage = "success";
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_REQUEST_CD;
                msdkCdStatusResult.msdkAccountCDStatus = null;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);
                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_REQUEST, MSDKEventConst.RESULT_SUCCESS, "");
            }
        });
    }

    /**
     * 撤销 CD 申请
     *
     * @param call 回调
     */
    public void requestAccountCancelCD(MSDKCDStatusCallback call) {
        // Revokes a pending CD request. Replies are tagged ACTION_CANCEL_CD.
        setMSDKCDStatusCallback(call);

        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());
        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/revoke-cancelation", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDCancelFailed(errCode, errMsg);
                }
                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = errCode;
                msdkCdStatusResult.resultMessage = errMsg;
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_CANCEL_CD;
                msdkCdStatusResult.msdkAccountCDStatus = null;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);
                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_CANCEL, MSDKEventConst.RESULT_FAILED, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDCancelSuccess();
                }
                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = 0;
                msdkCdStatusResult.resultMessage = "success";
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_CANCEL_CD;
                msdkCdStatusResult.msdkAccountCDStatus = null;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);
                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_CANCEL, MSDKEventConst.RESULT_SUCCESS, "");
            }
        });
    }

    /**
     * 获取 CD 申请状态
     *
     * @param call 回调
     */
    public void requestAccountCDStatus(MSDKCDStatusCallback call) {
        // Queries the current CD status. Only this request returns status data to the callback and
        // to Unity.
        setMSDKCDStatusCallback(call);

        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/cooling-status", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDStatusResultFailed(errCode, errMsg);
                }
                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = errCode;
                msdkCdStatusResult.resultMessage = errMsg;
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_REQUEST_STATUS;
                msdkCdStatusResult.msdkAccountCDStatus = null;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);
                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_QUERY, MSDKEventConst.RESULT_FAILED, errMsg + "," + errCode);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                // The parsed status goes to the Java callback first, then the event is tracked,
                // then Unity receives it inside MSDKCDStatusResult.
                MSDKCDStatus msdkCDStatus = MSDKCDStatus.convertToObject(body);

                if (mMSDKCDStatusCallback != null) {
                    mMSDKCDStatusCallback.CDStatusResultSuccess(msdkCDStatus);
                }

                //数据采集
                MSDKEventConst.trackEventCancellation(MSDKEventConst.CONST_CANCELLATION_STEP_QUERY, MSDKEventConst.RESULT_SUCCESS, "");

                MSDKCDStatusResult msdkCdStatusResult = new MSDKCDStatusResult();
                msdkCdStatusResult.resultCode = 0;
                msdkCdStatusResult.resultMessage = "success";
                msdkCdStatusResult.resultAction = MSDKCDStatusResult.ACTION_REQUEST_STATUS;
                msdkCdStatusResult.msdkAccountCDStatus = msdkCDStatus;
                String callbackResultJson = msdkCdStatusResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_CD_STATUS, callbackResultJson);

            }
        });
    }

    /**
     * 请求账户信息
     *
     * @param call 回调
     */
    public void requestAccountInfo(MSDKAccountInfoCallback call) {
        // Fetches the full account detail for the current account ID. Unity receives it wrapped in
        // MSDKAccountResult.
        setMSDKAccountInfoCallback(call);

        Map<String, Object> params = new HashMap<>();
        params.put("account_id", getAccountID());

        NetworkManager.getInstance().requestPost(params, MSDKNetworkConst.API_DOMAIN, "/account/v3/detail", false, new Callback() {
            @Override
            public void onFailed(int errCode, String errMsg, String reqId, String traceParent) {
                if (mMSDKAccountInfoCallback != null) {
                    mMSDKAccountInfoCallback.accountInfoFailed(errCode, errMsg);
                }
                MSDKAccountResult msdkAccountResult = new MSDKAccountResult();
                msdkAccountResult.resultCode = errCode;
                msdkAccountResult.resultMessage = errMsg;
                String callbackResultJson = msdkAccountResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_INFO, callbackResultJson);
                XLogger.d("account_info",
                        "failed:errCode=" + errCode + "errMsg=" + errMsg, traceParent);
            }

            @Override
            public void onSuccess(int code, String msg, String body, String reqId, int serverTime, String traceParent) {
                MSDKAccount msdkAccount = MSDKAccount.convertToObject(body);

                if (mMSDKAccountInfoCallback != null) {
                    mMSDKAccountInfoCallback.accountInfoSuccess(msdkAccount);
                }

                MSDKAccountResult msdkAccountResult = new MSDKAccountResult();
                msdkAccountResult.resultCode = 0;
                msdkAccountResult.resultMessage = "success";
                msdkAccountResult.msdkAccount = msdkAccount;
                String callbackResultJson = msdkAccountResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_INFO, callbackResultJson);
                XLogger.d("account_info",
                        "success", traceParent);
            }
        });
    }

    public void updateAccountFriends(final Activity activity, String thirdParty) {
        // Only "FB" is handled; any other platform returns with no result.
        MSDKLogD(TAG, "updateFriendThirdParty: thirdParty=" + thirdParty);
        if ("FB".equals(thirdParty)) {
            if (!checkValidFB()) {
                MSDKInfoFriendResult callbackResultInfoFriendResult = new MSDKInfoFriendResult();
                callbackResultInfoFriendResult.resultCode = -1;
                callbackResultInfoFriendResult.resultMessage = "not support";
                callbackResultInfoFriendResult.thirdParty = thirdParty;
                String callbackResultJson = callbackResultInfoFriendResult.toJson();
                UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
                return;
            }
            // Set before any branch so that the token, web code or failure that follows is routed
            // to a friend update.
            currentTokenIndex = GET_TOKEN_TO_FRIEND_FB;
            /* 本地有带好友权限且未过期的 AccessToken 时直接使用 */
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired() && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                if (isFBWebLogin) {
                    authFacebookWeb(true);
                } else {
                    String tokenValue = AccessToken.getCurrentAccessToken().getToken();
                    String openId = AccessToken.getCurrentAccessToken().getUserId();
                    MSDKLogD(TAG, "本地有FB AccessToken缓存");
                    requestUpdateFriendThirdParty("FB", tokenValue, openId);
                }
            } else {
                MSDKLogD(TAG, "本地无FB AccessToken缓存");
                if (isFBWebLogin) {
                    authFacebookWeb(true);
                } else {
                    accessToFBFriends(activity);
                }
            }
        }
    }

    /**
     * 第三方账号好友列表更新
     */
    private void requestUpdateFriendThirdParty(String thirdParty, String token, String openId) {
        // Only Facebook friend updates are sent; other platforms are ignored.
        MSDKLogD(TAG, "requestUpdateFriendThirdParty:" + thirdParty + " userID:" + openId);
        if ("FB".equals(thirdParty)) {
            requestUpdateFriendFB(token, openId);
        }
    }

    /**
     * 第三方账号好友列表更新失败
     */
    private void requestUpdateFriendThirdPartyFailed(String thirdParty, int errCode, String errMsg) {
        // Reports a friend-update failure to Unity for Facebook only. No Java callback exists for
        // friend updates.
        MSDKLogD(TAG, "requestUpdateFriendThirdPartyFailed:" + thirdParty + "code:" + errCode + " msg:" + errMsg);
        if ("FB".equals(thirdParty)) {
            MSDKLogD(TAG, "requestUpdateFriendThirdParty:" + thirdParty);
            MSDKInfoFriendResult callbackResultInfoFriendResult = new MSDKInfoFriendResult();
            callbackResultInfoFriendResult.resultCode = errCode;
            callbackResultInfoFriendResult.resultMessage = errMsg;
            callbackResultInfoFriendResult.thirdParty = thirdParty;
            String callbackResultJson = callbackResultInfoFriendResult.toJson();
            UnityBridge.UnitySendMessage(MSDK_UNITY_GB_ACCOUNT, MSDK_UNITY_METHOD_ACCOUNT_UPDATE_FRIENDS, callbackResultJson);
        }
    }

    /**
     * 获取当前带好友权限的 FB AccessToken 的数据访问过期时间
     *
     * @return 过期时间戳，不满足条件时返回 0
     */
    public static long getFacebookAccessTokenDateTime() {
        // Returns the data-access expiration in epoch milliseconds for a current, unexpired token
        // that includes user_friends. For example a token without that permission returns 0, as
        // does a token with no data-access expiration.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        long expirationTime = 0L;
        if (accessToken != null && !AccessToken.getCurrentAccessToken().isExpired()
                && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
            Date dataAccessExpirationTime = AccessToken.getCurrentAccessToken().getDataAccessExpirationTime();
            if (dataAccessExpirationTime != null) {
                expirationTime = dataAccessExpirationTime.getTime();
            }
        }
        return expirationTime;
    }

    /**
     * 清理不含好友权限的 FB 登录缓存
     */
    private void clearFBAccessToken() {
        // 清理FB登录缓存
        MSDKLogD(TAG, "clearFBAccessToken");
        // Logs out only when the current token lacks user_friends. With no current token the call
        // throws and the catch leaves the session untouched.
        try {
            if (!AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
                LoginManager.getInstance().logOut();
                MSDKLogD(TAG, "clearFBAccessToken success");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Logs the Facebook SDK out unconditionally, whatever permissions the token holds.
     */
    private void clearFBAccessTokenNoReason() {
        // 清理FB登录缓存
        LoginManager.getInstance().logOut();
        MSDKLogD(TAG, "clearFBAccessToken clearFBAccessTokenNoReason success");
    }
}

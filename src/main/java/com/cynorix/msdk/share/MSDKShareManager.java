/*
 * Routes share requests from the game to platform share helpers and reports every outcome twice:
 * as a JSON message to a Unity object and as a tracked analytics event. The older path needs
 * setShareData first, which stores the request and installs result callbacks for Facebook,
 * Messenger or TikTok. Then share() fills the shared reportData map and calls the helper, and
 * platform results come back through onActivityResult or handleShareResult. The newer
 * share(MSDKShareDataV2) checks that the target app is installed, then hands the data to the
 * channel's helper with a fresh listener from getShareListener. One instance serves the whole app.
 */
package com.cynorix.msdk.share;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cynorix.msdk.UnityBridge;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.share.facebook.FacebookShareListener;
import com.cynorix.msdk.share.facebook.ShareFacebook;
import com.cynorix.msdk.share.kakao.ShareKakao;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.share.scheme.ShareLine;
import com.cynorix.msdk.share.scheme.ShareNaver;
import com.cynorix.msdk.share.scheme.ShareSystem;
import com.cynorix.msdk.share.scheme.ShareTwitter;
import com.cynorix.msdk.share.scheme.ShareWhatsApp;
import com.cynorix.msdk.share.tiktok.ShareTiktok;
import com.cynorix.msdk.share.tiktok.TiktokShareListener;
import com.cynorix.msdk.tools.ActivityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MSDKShareManager {

    /**
     * Name of the Unity object that receives every result message. Together with the method name
     * below, it is the target of each UnitySendMessage call here. Both fields are public and not
     * final, so other code can change them.
     */
    public static String MSDK_UNITY_GB_SHARE = "MSDKShareManager";

    public static String MSDK_UNITY_METHOD_SHARE_RESULT = "OnCallbackShareResult";

    private static final String PACKAGE_FB = "com.facebook.katana";

    private static final String PACKAGE_TT = "com.ss.android.ugc.aweme.mobile";

    private static final String PACKAGE_FB_LITE = "com.facebook.lite";

    private static final String PACKAGE_TWITTER = "com.twitter.android";

    private static final String PACKAGE_WHATSAPP = "com.whatsapp";

    private static final String PACKAGE_KAKAO = "com.kakao.talk";

    private static final String PACKAGE_LINE = "jp.naver.line.android";

    private static final String PACKAGE_NAVER = "com.nhn.android.navercafe";

    /**
     * Maps each known package name to the label listed by getInstalledApps. The map is static but
     * filled only by the private constructor, which the singleton runs once.
     */
    private static final HashMap<String, String> packages = new HashMap<>();

    /**
     * Result codes written as errorCode to Unity and as share_result in reports; the callbacks
     * translate most platform codes into these.
     */
    private static final int REPORT_CODE_CANCEL = -2;//取消

    private static final int REPORT_CODE_NO_INSTALL = -1;//未安装

    private static final int REPORT_CODE_SUCCESS = 0;//成功

    private static final int REPORT_CODE_SYSTEM_ERROR = -3;//内部错误

    private static final int REPORT_CODE_THIRD_ERROR = -4;//第三方错误

    public static String SHARE_DATA_REPORT_KEY = "__msdk_share_event__";//分享数据报送key

    /**
     * Request stored by setShareData. share(), onActivityResult and handleShareResult read it, and
     * share(MSDKShareDataV2) replaces it for Facebook and TikTok.
     */
    private MSDKShareData shareData;

    /**
     * Event fields of the current share. share() and share(MSDKShareDataV2) clear and refill it,
     * and the callbacks installed by setShareData add share_result and share_result_message before
     * reporting the whole map. A result arriving after a newer share has started is therefore
     * reported with the newer share's fields.
     */
    private Map<String, Object> reportData = new HashMap<>();

    private MSDKShareManager() {
        packages.put(PACKAGE_FB, "facebook");
        packages.put(PACKAGE_FB_LITE, "facebook lite");
        packages.put(PACKAGE_TWITTER, "twitter");
        packages.put(PACKAGE_WHATSAPP, "whatsApp");
        packages.put(PACKAGE_KAKAO, "kakao");
        packages.put(PACKAGE_TT, "tiktok");
        packages.put(PACKAGE_LINE, "line");
        packages.put(PACKAGE_NAVER, "naver");
    }

    /**
     * Collects every installed package name into a key set and looks up the single package of the
     * given channel. The system channel needs no app and always gives true. An unknown channel, or
     * any failure such as having no current activity, gives false, which share(MSDKShareDataV2)
     * reports as not installed.
     */
    private boolean checkInstalled(int shareChannel) {
        HashMap<String, String> installedPackages = new HashMap<>();
        try {
            // Flag 0 asks for no extra package details; only the package names are used.
            List<PackageInfo> packageList =
                    ActivityUtil.getInstance().getCurrentActivity().getPackageManager().getInstalledPackages(
                            0
                    );
            for (PackageInfo packageInfo : packageList) {
                installedPackages.put(packageInfo.packageName, "");
            }
            // For example, a Kakao request is true only when com.kakao.talk is listed. Facebook
            // Lite is not checked here, so only the full Facebook app counts.
            switch (shareChannel) {
                case MSDKShareDataV2.SHARE_CHANNEL_FACEBOOK:
                    return installedPackages.containsKey(PACKAGE_FB);
                case MSDKShareDataV2.SHARE_CHANNEL_TIKTOK:
                    return installedPackages.containsKey(PACKAGE_TT);
                case MSDKShareDataV2.SHARE_CHANNEL_TWITTER:
                    return installedPackages.containsKey(PACKAGE_TWITTER);
                case MSDKShareDataV2.SHARE_CHANNEL_WHATSAPP:
                    return installedPackages.containsKey(PACKAGE_WHATSAPP);
                case MSDKShareDataV2.SHARE_CHANNEL_SYSTEM:
                    return true;
                case MSDKShareDataV2.SHARE_CHANNEL_KAKAO:
                    return installedPackages.containsKey(PACKAGE_KAKAO);
                case MSDKShareDataV2.SHARE_CHANNEL_LINE:
                    return installedPackages.containsKey(PACKAGE_LINE);
                case MSDKShareDataV2.SHARE_CHANNEL_NAVER:
                    return installedPackages.containsKey(PACKAGE_NAVER);
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The instance is created when SingletonHolder is first loaded, which happens on the first
     * call here.
     */
    public static MSDKShareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a result listener for one V2 request. Its report map is seeded with the request's
     * share_type and share_channel and belongs to this listener alone, so reportData is not
     * touched. Each callback first sends {errorCode, msg} to Unity, printing any JSON failure, and
     * then tracks the event, ignoring any failure there.
     */
    private MSDKShareListener getShareListener(final MSDKShareDataV2 data) {
        final HashMap<String, Object> reportDataV2 = new HashMap<>();
        reportDataV2.put("share_type", data.getShareType());
        reportDataV2.put("share_channel", data.getShareChannel());
        return new MSDKShareListener() {

            @Override
            public void onShareCancel() {
                JSONObject result = new JSONObject();
                try {
                    result.put("errorCode", REPORT_CODE_CANCEL);
                    result.put("msg", "cancel");
                    UnityBridge.UnitySendMessage(
                            MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    reportDataV2.put("share_result_message", "user cancel");
                    reportDataV2.put("share_result", REPORT_CODE_CANCEL);
                    DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportDataV2).toString());
                } catch (Throwable ignore) {
                }
            }

            // Unity receives errorCode unchanged, but the report keeps only two outcomes: -1 stays
            // -1 and any other code becomes -4. For example, a channel failing with 301 gives
            // Unity 301 and share_result -4.
            @Override
            public void onShareFailed(int errorCode, String errorMsg) {
                JSONObject result = new JSONObject();
                try {
                    result.put("errorCode", errorCode);
                    result.put("msg", errorMsg);
                    UnityBridge.UnitySendMessage(
                            MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    reportDataV2.put("share_result_message", errorMsg);
                    reportDataV2.put("share_result", errorCode == REPORT_CODE_NO_INSTALL ?
                            REPORT_CODE_NO_INSTALL :
                            REPORT_CODE_THIRD_ERROR);
                    DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportDataV2).toString());
                } catch (Throwable ignore) {
                }
            }

            @Override
            public void onShareSuccess() {
                JSONObject result = new JSONObject();
                try {
                    result.put("errorCode", REPORT_CODE_SUCCESS);
                    result.put("msg", "success");
                    UnityBridge.UnitySendMessage(
                            MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    reportDataV2.put("share_result_message", "success");
                    reportDataV2.put("share_result", REPORT_CODE_SUCCESS);
                    DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportDataV2).toString());
                } catch (Throwable ignore) {
                }
            }
        };
    }

    /**
     * Returns true without any check.
     */
    public static boolean isSupportLink() {
        return true;
    }

    /**
     * Returns JSON such as {"installed_app":["facebook","line"]}, holding the label of each known
     * package that is installed, in the HashMap's iteration order, which is not fixed. Any
     * failure, for example having no current activity, returns the empty string rather than an
     * empty array.
     */
    public String getInstalledApps() {
        String installedApp = "";
        HashMap<String, String> installedPackages = new HashMap<>();
        try {
            List<PackageInfo> packageList =
                    ActivityUtil.getInstance().getCurrentActivity().getPackageManager().getInstalledPackages(
                            0
                    );
            for (PackageInfo packageInfo : packageList) {
                installedPackages.put(packageInfo.packageName, "");
                // Logs every installed package, not only the known ones.
                Log.i("packageTag", "getInstalledApps: " + packageInfo.packageName);
            }
            JSONObject appInfo = new JSONObject();
            JSONArray pkgArray = new JSONArray();
            for (Map.Entry<String, String> entry : packages.entrySet()) {
                if (installedPackages.containsKey(entry.getKey())) {
                    pkgArray.put(entry.getValue());
                }
            }
            appInfo.put("installed_app", pkgArray);
            installedApp = appInfo.toString();
        } catch (Throwable ignored) {
        }
        return installedApp;
    }

    /**
     * Passes a returned Intent to the TikTok helper only while the stored request is a TikTok
     * share. With no request, another type, or a thrown failure, it does nothing.
     */
    public void handleShareResult(final Intent data) {
        try {
            if (shareData != null && shareData.getShareType() != null) {
                if (shareData.getShareType() == MSDKShareType.TIKTOK) {
                    ShareTiktok.getInstance().handleShareResult(data);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With no stored request or no type, the result is dropped.
        if (shareData != null && shareData.getShareType() != null) {
            // TikTok results arrive through handleShareResult instead, so only Facebook and
            // Messenger results are forwarded from here.
            if (shareData.getShareType() == MSDKShareType.TIKTOK) {
                return;
            }
            if (shareData.getShareType() == MSDKShareType.FACEBOOK
                    || shareData.getShareType() == MSDKShareType.MESSENGER) {
                ShareFacebook.getInstance().handleShareResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Stores the data. For Facebook, Messenger or TikTok it also initialises that channel and
     * installs a callback that sends the result to Unity, reports it from reportData, then
     * notifies the data's own listener. Other types are only stored. share() reads the stored data, so call
     * this first. Any exception goes to the data's listener as code 301 if one is set. With a null
     * argument nobody is notified.
     */
    public MSDKShareManager setShareData(MSDKShareData shareData) {
        try {
            this.shareData = shareData;
            if (shareData.getShareType() == MSDKShareType.FACEBOOK
                    || shareData.getShareType() == MSDKShareType.MESSENGER) {
                ShareFacebook.getInstance().init();
                // The callbacks capture the shareData parameter, not the field, so they notify the
                // listener of the request passed here even after the field is replaced by a
                // request of another type.
                ShareFacebook.getInstance().setCallbackListener(new FacebookShareListener() {
                    @Override
                    public void onShareCancel() {
                        /**
                         * 回调unity分享取消的数据
                         */
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errorCode", REPORT_CODE_CANCEL);
                            result.put("msg", "cancel");
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            reportData.put("share_result_message", "user cancel");
                            reportData.put("share_result", REPORT_CODE_CANCEL);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }
                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareCancel();
                        }
                    }

                    @Override
                    public void onShareError(int errorCode, String errorMsg) {
                        /**
                         * 回调unity分享失败的数据
                         */
                        JSONObject result = new JSONObject();
                        try {
                            // Unity and the report always get -4 here, while the request's own
                            // listener gets the platform's errorCode and message unchanged.
                            result.put("errorCode", REPORT_CODE_THIRD_ERROR);
                            result.put("msg", errorMsg);
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            reportData.put("share_result_message", errorMsg);
                            reportData.put("share_result", REPORT_CODE_THIRD_ERROR);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }
                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onShareSuccess() {
                        /**
                         * 回调unity分享成功的数据
                         */
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errorCode", REPORT_CODE_SUCCESS);
                            result.put("msg", "success");
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            reportData.put("share_result_message", "success");
                            reportData.put("share_result", REPORT_CODE_SUCCESS);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }

                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareSuccess();
                        }
                    }
                });
            } else if (shareData.getShareType() == MSDKShareType.TIKTOK) {
                // TikTok gets the same three steps: a Unity message, a report of reportData, then
                // the request's listener. A failure is likewise sent and reported as -4.
                ShareTiktok.getInstance().init();
                ShareTiktok.getInstance().setCallbackListener(new TiktokShareListener() {
                    @Override
                    public void onShareCancel() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errorCode", REPORT_CODE_CANCEL);
                            result.put("msg", "cancel");
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            reportData.put("share_result_message", "user cancel");
                            reportData.put("share_result", REPORT_CODE_CANCEL);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }
                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareCancel();
                        }
                    }

                    @Override
                    public void onShareFailed(int errorCode, String errorMsg) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errorCode", REPORT_CODE_THIRD_ERROR);
                            result.put("msg", errorMsg);
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            reportData.put("share_result_message", errorMsg);
                            reportData.put("share_result", REPORT_CODE_THIRD_ERROR);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }
                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onShareSuccess() {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("errorCode", REPORT_CODE_SUCCESS);
                            result.put("msg", "success");
                            UnityBridge.UnitySendMessage(
                                    MSDK_UNITY_GB_SHARE, MSDK_UNITY_METHOD_SHARE_RESULT, result.toString()
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            reportData.put("share_result_message", "success");
                            reportData.put("share_result", REPORT_CODE_SUCCESS);
                            DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                        } catch (Throwable ignore) {
                        }
                        if (shareData.getListener() != null) {
                            shareData.getListener().onShareSuccess();
                        }
                    }
                });
            }
        } catch (Throwable throwable) {
            if (shareData != null && shareData.getListener() != null) {
                shareData.getListener().onShareFailed(301, throwable.getMessage());
            }
        }
        return this;
    }

    /**
     * Shares the stored request through its platform helper. reportData is cleared and refilled
     * with share_type (1 for Facebook and Messenger, 2 for TikTok) and share_content (1 photo, 2
     * video, 3 link). Each non-empty value is shared on its own, so a Facebook request with both a
     * photo and a link starts two shares and reports share_content 3. Types outside the three
     * cases start nothing and report nothing.
     */
    public void share() {
        try {
            reportData.clear();
            MSDKShareType shareType = shareData.getShareType();
            switch (shareType) {
                case FACEBOOK:
                    reportData.put("share_type", 1);
                    //判断分享内容
                    if (!TextUtils.isEmpty(shareData.getPhotoPath())) {
                        reportData.put("share_content", 1);
                        ShareFacebook.getInstance().sharePhoto(shareData.getPhotoPath());
                    }
                    if (!TextUtils.isEmpty(shareData.getVideoPath())) {
                        reportData.put("share_content", 2);
                        ShareFacebook.getInstance().shareVideo(shareData.getVideoPath());
                    }
                    if (!TextUtils.isEmpty(shareData.getLink())) {
                        reportData.put("share_content", 3);
                        ShareFacebook.getInstance().shareLink(shareData.getLink(), shareData.getTag());
                    }
                    break;
                // TikTok ignores the link and tag.
                case TIKTOK:
                    reportData.put("share_type", 2);
                    //判断分享内容
                    if (!TextUtils.isEmpty(shareData.getPhotoPath())) {
                        reportData.put("share_content", 1);
                        ShareTiktok.getInstance().sharePhoto(shareData.getPhotoPath());
                    }
                    if (!TextUtils.isEmpty(shareData.getVideoPath())) {
                        reportData.put("share_content", 2);
                        ShareTiktok.getInstance().shareVideo(shareData.getVideoPath());
                    }
                    break;
                // With no photo, no share starts and no callback fires.
                case MESSENGER:
                    reportData.put("share_type", 1);
                    //Messenger只处理图片
                    if (!TextUtils.isEmpty(shareData.getPhotoPath())) {
                        reportData.put("share_content", 1);
                        ShareFacebook.getInstance().shareMessengerPhoto(shareData.getPhotoPath());
                    }
                    break;
            }
        } catch (Throwable tr) {
            // Also reached with a null request or a null type. The listener hears 301 while the
            // report records -3, and nothing is reported when there is no listener.
            if (shareData != null && shareData.getListener() != null) {
                shareData.getListener().onShareFailed(301, tr.getMessage());
                reportData.put("share_result", REPORT_CODE_SYSTEM_ERROR);
                reportData.put("share_result_message", tr.getMessage());
                try {
                    DataReportManager.getInstance().trackEvent(SHARE_DATA_REPORT_KEY, new JSONObject(reportData).toString());
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * Newer entry point. It returns silently on null, and otherwise fails early with -1 through a
     * fresh listener when the channel's app is missing. reportData is refilled here, but the
     * helpers get their own listener from getShareListener, which reports its own copy of the same
     * fields.
     */
    public void share(MSDKShareDataV2 data) {
        if (data == null) {
            return;
        }
        //检测是否安装
        if (!checkInstalled(data.getShareChannel())) {
            getShareListener(data).onShareFailed(
                    REPORT_CODE_NO_INSTALL, "app not installed"
            );
            return;
        }
        reportData.clear();
        reportData.put("share_type", data.getShareType());
        reportData.put("share_channel", data.getShareChannel());
        BaseUtil.MSDKLogD("shareTag", "share: " + data.toString());
        // Every channel reaching this switch has a case, because checkInstalled gives false for
        // any other channel and the method has already returned.
        switch (data.getShareChannel()) {
            case MSDKShareDataV2.SHARE_CHANNEL_FACEBOOK:
                // Stores a request carrying only the type and no listener. setShareData then
                // initialises the Facebook helper, and onActivityResult forwards the platform
                // result to it.
                MSDKShareData facebookData = new MSDKShareData();
                facebookData.setShareType(MSDKShareType.FACEBOOK);
                setShareData(facebookData);
                ShareFacebook.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_TIKTOK:
                // Same for TikTok, so that handleShareResult forwards the returned Intent.
                MSDKShareData tiktokData = new MSDKShareData();
                tiktokData.setShareType(MSDKShareType.TIKTOK);
                setShareData(tiktokData);
                ShareTiktok.getInstance().share(data, getShareListener(data));
                break;
            // The remaining channels need no stored request; they get the data and a fresh
            // listener directly.
            case MSDKShareDataV2.SHARE_CHANNEL_TWITTER:
                ShareTwitter.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_WHATSAPP:
                ShareWhatsApp.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_SYSTEM:
                ShareSystem.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_KAKAO:
                ShareKakao.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_LINE:
                ShareLine.getInstance().share(data, getShareListener(data));
                break;
            case MSDKShareDataV2.SHARE_CHANNEL_NAVER:
                ShareNaver.getInstance().share(data, getShareListener(data));
                break;
        }
    }

    /**
     * Holder class, so the instance is created lazily and once, by class initialisation.
     */
    private static class SingletonHolder {
        private static MSDKShareManager INSTANCE = new MSDKShareManager();
    }
}

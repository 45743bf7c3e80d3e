package com.cynorix.msdk.share;

import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.cynorix.msdk.MSDKManager;
import com.cynorix.msdk.MSDKTestSupport;
import com.cynorix.msdk.share.model.MSDKShareDataV2;
import com.cynorix.msdk.share.tiktok.TiktokShareResultActivity;
import com.tiktok.open.sdk.share.ShareApi;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import msdkstub.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSDKShareTest {
    /** The app of each V2 channel 0-7; the system sheet (4) needs none. */
    private static final String[] APPS = {"com.facebook.katana", "com.ss.android.ugc.aweme.mobile",
            "com.twitter.android", "com.whatsapp", null, "com.kakao.talk", "jp.naver.line.android",
            "com.nhn.android.navercafe"};
    private static final int PHOTO = 0, VIDEO = 1, TEXT = 2;

    private SdkServer server;
    private Activity activity;
    private Application app;
    private final List<String> heard = new ArrayList<>();
    private final MSDKShareListener listener = new MSDKShareListener() {
        @Override
        public void onShareCancel() {
            heard.add("cancel");
        }

        @Override
        public void onShareFailed(int errorCode, String errorMsg) {
            heard.add("failed " + errorCode);
        }

        @Override
        public void onShareSuccess() {
            heard.add("success");
        }
    };

    @Before
    public void initAgainstServer() throws Exception {
        server = MSDKTestSupport.pointConfigAtServer();
        server.setConfigValue("kakao", new JSONObject().put("kakaoNatvieAppKey", "kakao-test-key"));
        server.setConfigValue("tiktok", new JSONObject().put("clientKey", "tiktok-test-key"));
        MSDKTestSupport.pointConfigAtServer();
        UnityPlayer.clearMessages();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKManager.getInstance().init(activity);
        // FileProvider keeps the roots of the first test's folders; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void aFailedV1ShareReachesTheListenerAndIsReportedAsAnInternalError() throws Exception {
        MSDKShareManager.getInstance().setShareData(new MSDKShareData.Builder().setListener(listener)
                .build()).share();
        assertEquals(Arrays.asList("failed 301"), heard);
        waitFor(() -> {
            MSDKManager.getInstance().flushRecords();
            return shareReports().contains("0:0:-3");
        });
    }

    @Test
    public void installedAppsListsTheLabelsOfTheInstalledShareApps() throws Exception {
        install("com.facebook.katana");
        install("jp.naver.line.android");
        install("com.example.other");
        JSONArray apps = new JSONObject(MSDKShareManager.getInstance().getInstalledApps())
                .getJSONArray("installed_app");
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < apps.length(); i++) {
            labels.add(apps.getString(i));
        }
        assertEquals(new HashSet<>(Arrays.asList("facebook", "line")), labels);
    }

    private void shareV2(int channel, int type, String params) {
        MSDKShareDataV2 data = new MSDKShareDataV2();
        data.setShareChannel(channel);
        data.setShareType(type);
        data.setShareParam(params);
        MSDKShareManager.getInstance().share(data);
    }

    private void install(String pkg) {
        if (pkg != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private String media(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private JSONObject lastResult() throws Exception {
        List<String[]> messages = UnityPlayer.getMessages();
        String[] last = messages.get(messages.size() - 1);
        assertEquals("MSDKShareManager", last[0]);
        assertEquals("OnCallbackShareResult", last[1]);
        return new JSONObject(last[2]);
    }

    /** channel:type:result of each share event the server got. */
    private Set<String> shareReports() throws Exception {
        Set<String> reports = new HashSet<>();
        for (JSONObject event : server.reports()) {
            if (MSDKShareManager.SHARE_DATA_REPORT_KEY.equals(event.getString("event"))) {
                JSONObject desc = new JSONObject(event.getString("event_desc"));
                reports.add(desc.optInt("share_channel") + ":" + desc.optInt("share_type") + ":"
                        + desc.getInt("share_result"));
            }
        }
        return reports;
    }
}

/*
 * Checks MSDKShareManager's V1 and V2 share paths under Robolectric, with a MobaGameUnityActivity
 * host and the stub SDK server. Target apps exist only as shadow-installed packages. After a share
 * starts an activity, the test plays the target's answer back, either as an activity result on the
 * host or by building TiktokShareResultActivity from the result intent. It then reads the
 * OnCallbackShareResult message Unity got last and the share events the server got. V2 channels
 * are numbered 0-7, and APPS is indexed by channel to install the targets and check the started
 * package. Setup empties FileProvider's static root cache so that each test's own files folder
 * resolves.
 */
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
import com.privotix.unityplugin.MobaGameUnityActivity;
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

@RunWith(RobolectricTestRunner.class)
public class MSDKShareTest {
    /** The app of each V2 channel 0-7; the system sheet (4) needs none. */
    private static final String[] APPS = {"com.facebook.katana", "com.ss.android.ugc.aweme.mobile",
            "com.twitter.android", "com.whatsapp", null, "com.kakao.talk", "jp.naver.line.android",
            "com.nhn.android.navercafe"};
    /**
     * Share type codes passed to setShareType for V2 shares.
     */
    private static final int PHOTO = 0, VIDEO = 1, TEXT = 2;

    private SdkServer server;
    private Activity activity;
    private Application app;
    /**
     * Listener calls in arrival order, compared as a whole in the V1 tests.
     */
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
        UnityPlayer.clearMessages();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        MSDKManager.getInstance().init(activity);
        // FileProvider keeps the roots of the first test's folders; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection reaches the private static field; each test's external files folder has a new
        // path, which the cached roots of an earlier test would not cover.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void shareV2OnEachChannelAndTypeReachesUnityAndTheReport() throws Exception {
        String photo = media("photo.png"), video = media("clip.mp4");
        String text = "{\"contents\":\"come play\",\"hashTag\":\"#silverblood\",\"link\":\"https://game.test/s\"}";
        // Before any app is installed, every app-backed channel answers -1 and starts nothing;
        // channel 4 is left out because it needs no app.
        for (int channel : new int[]{0, 1, 2, 3, 5, 6, 7}) {
            shareV2(channel, TEXT, text);
            assertEquals(-1, lastResult().getInt("errorCode"));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        for (String pkg : APPS) {
            install(pkg);
        }
        // Each row is a channel, a type and either a media path or a full JSON param; the channel
        // 7 text row and the channel 5 rows use their own param keys.
        Object[][] cases = {{0, PHOTO, photo}, {0, VIDEO, video}, {0, TEXT, text}, {1, PHOTO, photo},
                {1, VIDEO, video}, {2, PHOTO, photo}, {2, VIDEO, video}, {2, TEXT, text},
                {3, PHOTO, photo}, {3, VIDEO, video}, {3, TEXT, text}, {4, PHOTO, photo},
                {4, VIDEO, video}, {4, TEXT, text}, {6, PHOTO, photo}, {6, VIDEO, video},
                {6, TEXT, text}, {7, PHOTO, photo}, {7, VIDEO, video},
                {7, TEXT, "{\"contents\":\"come play\",\"naverCafeUrl\":\"silverblood\",\"naverMenuId\":\"3\"}"},
                {5, TEXT, "{\"kakaoFeedTemplate\":\"{\\\"object_type\\\":\\\"text\\\",\\\"text\\\":\\\"come play\\\","
                        + "\\\"link\\\":{\\\"web_url\\\":\\\"https://game.test\\\"}}\"}"},
                {5, PHOTO, "{\"kakaoTemplateId\":\"1234\"}"}};
        // The failed text shares of channels 0, 1, 5 and 7 above must be among the reports;
        // containsAll lets other reports appear as well.
        Set<String> expectedReports = new HashSet<>(Arrays.asList("0:2:-1", "1:2:-1", "5:2:-1", "7:2:-1"));
        for (Object[] c : cases) {
            int channel = (int) c[0], type = (int) c[1];
            // A media path is wrapped as a mediaPath param, e.g. photo becomes
            // {"mediaPath":"<folder>/photo.png"}.
            String params = ((String) c[2]).startsWith("{") ? (String) c[2] : "{\"mediaPath\":\"" + c[2] + "\"}";
            // Channels 0 and 1 are also tried with answer -2, played back as a cancel; the other
            // channels report 0 once their app starts, with no answer played back.
            for (int answer : channel < 2 ? new int[]{0, -2} : new int[]{0}) {
                UnityPlayer.clearMessages();
                shareV2(channel, type, params);
                Intent started = shadowOf(app).getNextStartedActivity();
                assertNotNull("channel " + channel + " type " + type, started);
                // Channel 4 goes through the system chooser; the others target their own app's
                // package.
                if (channel == 4) {
                    assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                } else {
                    assertEquals(APPS[channel], started.getPackage());
                }
                if (channel == 0) {
                    // Only the text share carries the hashtag extra, taken from hashTag in the
                    // param.
                    assertEquals(type == TEXT ? "#silverblood" : null, started.getStringExtra("hashtag"));
                    // RESULT_OK must come back as 0 and RESULT_CANCELED as -2.
                    shadowOf(activity).receiveResult(started,
                            answer == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                } else if (channel == 1) {
                    // Channel 1's answer arrives through its result activity, built from the
                    // started intent and the answer code.
                    Robolectric.buildActivity(TiktokShareResultActivity.class,
                            ShareApi.resultIntent(started, answer, "")).create();
                }
                assertEquals("channel " + channel + " type " + type, answer, lastResult().getInt("errorCode"));
                // Every played-back case adds its channel:type:answer to the reports the server
                // must get.
                expectedReports.add(channel + ":" + type + ":" + answer);
            }
        }
        // an empty param or an unusable Kakao template fails, and nothing of an earlier share goes
        for (Object[] c : new Object[][]{{0, ""}, {2, ""}, {5, ""},
                {5, "{\"kakaoFeedTemplate\":\"{\\\"object_type\\\":\\\"list\\\"}\"}"},
                {5, "{\"kakaoFeedTemplate\":\"{\\\"text\\\":\\\"come play\\\"}\"}"}}) {
            // A bad param starts nothing and answers -10000 on channel 5 and -4 on the others, as
            // asserted after.
            shareV2((int) c[0], TEXT, (String) c[1]);
            assertNull("channel " + c[0] + " param " + c[1], shadowOf(app).getNextStartedActivity());
            assertEquals((int) c[0] == 5 ? -10000 : -4, lastResult().getInt("errorCode"));
        }
        // an app uninstalled with its data kept is not installed
        shadowOf(app.getPackageManager()).deletePackage(APPS[0]);
        shareV2(0, TEXT, text);
        assertEquals(-1, lastResult().getInt("errorCode"));
        // Reports go out asynchronously, so records are flushed on each poll until every expected
        // channel:type:result is on the server.
        waitFor(() -> {
            MSDKManager.getInstance().flushRecords();
            return shareReports().containsAll(expectedReports);
        });
    }

    @Test
    public void shareV1ForFacebookTiktokAndMessengerReachesUnityAndTheDataListener() throws Exception {
        String photo = media("v1.png");
        install("com.ss.android.ugc.aweme.mobile");
        // MSDKShareType has three values here, matching the three success calls asserted at the
        // end.
        for (MSDKShareType type : MSDKShareType.values()) {
            UnityPlayer.clearMessages();
            // setShareData returns the manager, so share() runs on the data just set.
            MSDKShareManager.getInstance().setShareData(new MSDKShareData.Builder().setShareType(type)
                    .setPhotoPath(photo).setListener(listener).build()).share();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(type.name(), started);
            // The TIKTOK type is answered through its result activity; the other types are
            // answered through an activity result on the host.
            if (type == MSDKShareType.TIKTOK) {
                Robolectric.buildActivity(TiktokShareResultActivity.class,
                        ShareApi.resultIntent(started, 0, "")).create();
            } else {
                shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
            }
            // Each V1 success answers Unity with 0 as well as calling onShareSuccess.
            assertEquals(type.name(), 0, lastResult().getInt("errorCode"));
        }
        assertEquals(Arrays.asList("success", "success", "success"), heard);
    }

    @Test
    public void aFailedV1ShareReachesTheListenerAndIsReportedAsAnInternalError() throws Exception {
        // Data built with no type or photo fails at once: the listener hears 301 and the report
        // records channel 0, type 0, result -3.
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
        // Only known share apps count, so the unknown package and the removed one are left out and
        // two labels remain.
        install("com.example.other");
        install("com.whatsapp");
        shadowOf(app.getPackageManager()).deletePackage("com.whatsapp");
        // getInstalledApps returns JSON whose installed_app array holds short labels rather than
        // package names.
        JSONArray apps = new JSONObject(MSDKShareManager.getInstance().getInstalledApps())
                .getJSONArray("installed_app");
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < apps.length(); i++) {
            labels.add(apps.getString(i));
        }
        assertEquals(new HashSet<>(Arrays.asList("facebook", "line")), labels);
    }

    private void shareV2(int channel, int type, String params) {
        // Builds V2 data from the channel, the type code and the JSON param, and shares it at
        // once.
        MSDKShareDataV2 data = new MSDKShareDataV2();
        data.setShareChannel(channel);
        data.setShareType(type);
        data.setShareParam(params);
        MSDKShareManager.getInstance().share(data);
    }

    private void install(String pkg) {
        // A null entry stands for channel 4, which has no app to install.
        if (pkg != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private String media(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 8x8 PNG, so the shared file exists and decodes.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private JSONObject lastResult() throws Exception {
        List<String[]> messages = UnityPlayer.getMessages();
        // Fails unless the last Unity message is the share result, so a stale or unrelated message
        // is never read as the answer.
        String[] last = messages.get(messages.size() - 1);
        assertEquals("MSDKShareManager", last[0]);
        assertEquals("OnCallbackShareResult", last[1]);
        return new JSONObject(last[2]);
    }

    /** channel:type:result of each share event the server got. */
    private Set<String> shareReports() throws Exception {
        Set<String> reports = new HashSet<>();
        for (JSONObject event : server.reports()) {
            // share_channel and share_type are read with optInt, so a missing field counts as 0,
            // while share_result must be present.
            if (MSDKShareManager.SHARE_DATA_REPORT_KEY.equals(event.getString("event"))) {
                JSONObject desc = new JSONObject(event.getString("event_desc"));
                reports.add(desc.optInt("share_channel") + ":" + desc.optInt("share_type") + ":"
                        + desc.getInt("share_result"));
            }
        }
        return reports;
    }
}

/*
 * Robolectric tests for MSDKManager and its network, config, log and report parts, run against a
 * local SdkServer stub. Before each test MSDKTestSupport points the config at the server, the
 * recorded UnityPlayer messages are cleared, and the SDK is initialized on a fresh Activity. Tests
 * then trigger calls and use waitFor to poll for server paths, reported events or player messages.
 * Several tests swap a server route and restore it in a finally block, and one resets
 * isInitDidAccount, because the manager is a singleton shared across tests.
 */
package com.cynorix.msdk;

import static com.cynorix.msdk.MSDKTestSupport.unityMessage;
import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.network.AWSLogCallback;
import com.cynorix.msdk.core.network.AWSNetworkManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.network.Request;
import com.cynorix.msdk.core.trace.MSDKTrace;
import com.cynorix.msdk.core.xlog.XLogger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import msdkstub.MSDKNative;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSDKCoreTest {
    private SdkServer server;

    @Before
    public void initAgainstServer() throws Exception {
        // The config must point at the stub before init, because init itself reaches the server
        // (the first test waits for /ping).
        server = MSDKTestSupport.pointConfigAtServer();
        // Cleared so that messages from an earlier test can't satisfy this test's checks.
        UnityPlayer.clearMessages();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKManager.getInstance().init(activity);
    }

    @Test
    public void initRunsBothStagesAndTellsUnityTheDataReportModuleIsUp() throws Exception {
        JSONObject result = new JSONObject(unityMessage("OnCallbackModuleInit"));
        assertEquals("MSDK_MOUDLE_DATA_REPORT", result.getString("module"));
        assertTrue(result.getBoolean("result"));
        assertFalse(MSDKNative.nativeGetInstallUUid().isEmpty());
        // Init must also reach the server's /ping path.
        waitFor(() -> server.paths().contains("/ping"));
    }

    @Test
    public void initWithAccountHandsUnityTheDidAndAccountFromTheServer() throws Exception {
        try {
            MSDKManager.getInstance().initWithAccount();
            waitFor(() -> unityMessage("OnCallbackRequestDidAccount") != null);
            JSONObject account = new JSONObject(unityMessage("OnCallbackRequestDidAccount"));
            assertFalse(account.getString("did").isEmpty());
            assertFalse(account.getString("accountId").isEmpty());
        } finally {
            // Reset in finally so the flag on the shared manager doesn't carry into later tests.
            MSDKManager.getInstance().isInitDidAccount = false;
        }
    }

    @Test
    public void updateAppConfigAppliesTheServersNewValueAndReportsIt() throws Exception {
        // The server now serves 1 for webview_switch; the update must change the static field and
        // store the full config string under MSDKApp-Config.json.
        server.setConfigValue("webview_switch", 1);
        MSDKManager.getInstance().updateAppConfig();
        waitFor(() -> AppConfigManager.webview_switch == 1);
        assertEquals(server.appConfig(), AppConfigManager.getAppStringValue("MSDKApp-Config.json"));
        // Each poll flushes buffered records to the server, until the configuration event shows up
        // among the reports.
        waitFor(() -> {
            MSDKManager.getInstance().flushRecords();
            return reportedEvents().contains("__get_configuration_event__");
        });
    }

    @Test
    public void networkCheckSendsPingResultsToUnityWithNoIpHostConfigured() throws Exception {
        // One reachable URL and one malformed one: result_custom must list only the reachable URL,
        // and result_sdk must time it.
        MSDKManager.getInstance().networkCheck(new String[]{server.url() + "/ping", "not a url"}, 5, "check");
        waitFor(() -> unityMessage("CallBackPingResult") != null);
        JSONObject result = new JSONObject(unityMessage("CallBackPingResult"));
        assertEquals(1, result.getInt("result_code"));
        JSONArray custom = result.getJSONArray("result_custom");
        assertEquals(1, custom.length());
        assertEquals(server.url() + "/ping", custom.getJSONObject(0).getString("url"));
        JSONObject sdk = result.getJSONArray("result_sdk").getJSONObject(0);
        assertEquals(server.url() + "/ping", sdk.getString("url"));
        assertTrue(sdk.getLong("cost_total") >= 0);
    }

    @Test
    public void aFailedHttpsRequestIsNotResentOverHttpAndCountsAsANormalFailure() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        server.route("/probe", call -> SdkServer.ok("probe"));
        // Counters are reset so that the single normal failure counted below belongs to this
        // request.
        Request.cleanCountOfNetwork();
        NetworkManager.getInstance().requestGet(new HashMap<>(), server.url().replace("http://127.0.0.1", "https://localhost"), "/probe", recordTo(results));
        waitFor(() -> !results.isEmpty());
        assertEquals("failed", results.get(0));
        assertFalse(server.paths().contains("/probe"));
        assertEquals(1, new JSONObject(Request.getCountOfNetwork()).getInt("network_normalFail"));
    }

    @Test
    public void aSignedPostWithoutEncodingIsSentWithItsSignature() throws Exception {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        server.route("/probe/signed", call -> {
            got.add(call.json());
            return SdkServer.ok("signed");
        });
        Map<String, Object> params = new HashMap<>();
        params.put("name", "value");
        // The route records the JSON body, which must keep the name parameter and carry a nonempty
        // signature.
        NetworkManager.getInstance().requestPost(params, server.url(), "/probe/signed", true, recordTo(new ArrayList<>()));
        waitFor(() -> !got.isEmpty());
        assertEquals("value", got.get(0).getString("name"));
        assertFalse(got.get(0).getString("signature").isEmpty());
    }

    @Test
    public void heartbeatTicksAtTheConfiguredIntervalAndReuploadsPendingEvents() throws Exception {
        MSDKManager.getInstance().trackEvent("heartbeat_probe", "{\"n\":1}");
        // Each poll advances the main looper by one heartbeat interval, so scheduled heartbeats
        // fire without real waiting; the count must grow and the tracked event must reach the
        // reports.
        int before = MSDKNative.getHeartbeats();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(AppConfigManager.config_heartbeat_interval, TimeUnit.SECONDS);
            return reportedEvents().contains("heartbeat_probe");
        });
        assertTrue(MSDKNative.getHeartbeats() > before);
    }

    @Test
    public void logsAreWrittenAndTheHeartbeatUploadsAndDeletesOldOnes() throws Exception {
        File logDir = new File(XLogger.getInstance().getCachePath(RuntimeEnvironment.getApplication()) + "/files/log");
        XLogger.d("custom_log", "hello from the test");
        MSDKTrace.getInstance().uploadToXlogger();
        StringBuilder today = new StringBuilder();
        for (File file : XLogger.getAllFiles(logDir.getPath(), ".xlog")) {
            // Only files whose names carry today's date are read, so older logs can't satisfy the
            // check.
            if (file.getName().contains(XLogger.getNowDateFileName())) {
                today.append(new String(Files.readAllBytes(file.toPath())));
            }
        }
        assertTrue(today.toString().contains("hello from the test"));
        // The init_log entry comes from the init run in the setup.
        assertTrue(today.toString().contains("init_log"));

        // A log file with an old date in its name must be uploaded by the heartbeat and then
        // deleted.
        File old = new File(logDir, "MSDKLog_And_20200101.xlog");
        Files.write(old.toPath(), "old log".getBytes());
        waitFor(() -> {
            ShadowLooper.idleMainLooper(AppConfigManager.config_heartbeat_interval, TimeUnit.SECONDS);
            return !old.exists();
        });
        assertTrue(server.uploads().keySet().stream().anyMatch(key -> key.endsWith("20200101.xlog")));

        // getDidNormal must lead to an AWS log that mentions aws_upload_did.
        DidManager.getInstance().getDidNormal();
        waitFor(() -> server.awsLogs().stream().anyMatch(log -> log.toString().contains("aws_upload_did")));
    }

    @Test
    public void logsGoToTheInternalCacheWhenThereIsNoExternalOne() {
        Context app = RuntimeEnvironment.getApplication();
        // With no external cache dir the cache path must fall back to the app's internal cache.
        Context noExternal = new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        assertEquals(app.getCacheDir().getAbsolutePath(), XLogger.getInstance().getCachePath(noExternal));
    }

    @Test
    public void awsPostReportsAnHttpErrorOnceAsAFailure() throws Exception {
        // Index 0 counts failures and index 1 successes; an array lets the anonymous callback
        // update them.
        int[] failedAndSucceeded = new int[2];
        server.route("/aws/v1/logs", call -> new SdkServer.Reply(500, "application/json", "{\"code\":0}"));
        try {
            AWSNetworkManager.getInstance().awsPost(new AWSLogCallback() {
                @Override
                public void onSuccess() {
                    failedAndSucceeded[1]++;
                }

                @Override
                public void onFailed() {
                    failedAndSucceeded[0]++;
                }
            });
            waitFor(() -> failedAndSucceeded[0] > 0);
            // The extra 300 ms leaves time for a second callback, so exactly one failure and no
            // success shows that the 500 is reported once and never as a success.
            Thread.sleep(300);
            assertEquals(1, failedAndSucceeded[0]);
            assertEquals(0, failedAndSucceeded[1]);
        } finally {
            // The route for this test is cleared in finally so it can't leak into later tests.
            server.route("/aws/v1/logs", null);
        }
    }

    @Test
    public void awsPostReportsAReplyThatIsNotJsonAsAFailure() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        // A 200 reply with an HTML body must still be reported as a failure.
        server.route("/aws/v1/logs", call -> new SdkServer.Reply(200, "text/html", "<html>gateway</html>"));
        try {
            AWSNetworkManager.getInstance().awsPost(new AWSLogCallback() {
                @Override
                public void onSuccess() {
                    results.add("ok");
                }

                @Override
                public void onFailed() {
                    results.add("failed");
                }
            });
            waitFor(() -> results.contains("failed"));
        } finally {
            server.route("/aws/v1/logs", null);
        }
    }

    @Test
    public void aFailedAwsLogIsKeptWithTheLogsSavedBeforeARestart() throws Exception {
        // Seeds the saved set under aws_log with one entry, as an earlier process would have left
        // it.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(AWSNetworkManager.AWS_LOG, Context.MODE_MULTI_PROCESS);
        saved.edit().putStringSet("aws_log", Set.of("{\"log_id\":\"before_restart\"}")).commit();
        // The private constructor is called by reflection to get a fresh manager outside the
        // singleton, as after a restart.
        Constructor<AWSNetworkManager> restart = AWSNetworkManager.class.getDeclaredConstructor();
        restart.setAccessible(true);
        restart.newInstance().addEvent("{\"log_id\":\"after_restart\"}", true);
        // Adding one failed log must keep the seeded entry, which gives 2 and not 1.
        assertEquals(2, saved.getStringSet("aws_log", Set.of()).size());
    }

    /**
     * A callback that only appends "ok" or "failed" and ignores codes and payloads.
     */
    private static Callback recordTo(List<String> results) {
        return new Callback() {
            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int serverTime, String traceparent) {
                results.add("ok");
            }

            @Override
            public void onFailed(int code, String msg, String reqId, String traceparent) {
                results.add("failed");
            }
        };
    }

    /**
     * Collects the event name of every report the server holds, in the server's order.
     */
    private List<String> reportedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONObject event : server.reports()) {
            events.add(event.getString("event"));
        }
        return events;
    }
}

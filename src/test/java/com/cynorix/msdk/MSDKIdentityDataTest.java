/*
 * Robolectric tests of the SDK's identity and data paths against the shared SdkServer. They cover
 * fetching, saving and reusing the DID and account, checking and refreshing the account token
 * signature, and queuing report events in MSDKReportDatabase and resending them after failures.
 * They also cover device-info values, SkyStone id encryption, user info, recent orders and push
 * clicks. Each test begins from @Before, which re-applies the server config, clears the Unity
 * message log and runs init on a fresh Activity; @After clears the account, AID token and device
 * ids held by the singletons so no test inherits them. Results are read from server.paths(),
 * server.reports(), the Unity messages, SPHelp values and the native callback info.
 */
package com.cynorix.msdk;

import static com.cynorix.msdk.MSDKTestSupport.unityMessage;
import static com.cynorix.msdk.MSDKTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.cynorix.msdk.bridge.IapQueryHelper;
import com.cynorix.msdk.bridge.PurchaseOrder;
import com.cynorix.msdk.core.bean.AccountTokenSign;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.config.SPHelp;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.datareport.database.MSDKReportDatabase;
import com.cynorix.msdk.core.network.AWSLogCallback;
import com.cynorix.msdk.core.network.SkyStoneManager;
import com.cynorix.msdk.core.platform.DeviceUtilsManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.firebase.installations.FirebaseInstallations;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import msdkstub.MSDKNative;
import msdkstub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSDKIdentityDataTest {
    /**
     * Shared SdkServer returned by pointConfigAtServer; tests change its routes and config values
     * and undo them in finally blocks.
     */
    private SdkServer server;
    private Activity activity;
    private final MSDKManager msdk = MSDKManager.getInstance();

    @Before
    public void initAgainstServer() throws Exception {
        // Re-applying the config on every start also brings in values that an earlier test removed
        // from the server without re-applying afterwards.
        server = MSDKTestSupport.pointConfigAtServer();
        // Cleared before init so unityMessage only sees callbacks sent from this test's init
        // onward.
        UnityPlayer.clearMessages();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        msdk.init(activity);
    }

    @After
    public void forgetAccountAndDeviceIds() {
        // Cleared together with the AID token and the cached account, so the next test's
        // initWithAccount starts without this test's account.
        msdk.isInitDidAccount = false;
        DidManager.getInstance().setAIDToken("", "");
        DidManager.getInstance().clearLocalCacheAccount();
        // Null clears the ids that the device-info test sets on these library classes, so other
        // tests read no ad id, app set id, referrer or installation id.
        AdvertisingIdClient.setDeviceId(null);
        AppSet.setDeviceId(null);
        InstallReferrerClient.setDeviceReferrer(null, 0, 0);
        FirebaseInstallations.setInstallationId(null);
        // Empty strings clear the GAID and the SkyStone caches that the SkyStone and uploadDid
        // steps fill.
        ShareDeviceUtils.getInstance().setGoogleAdId("");
        ShareDeviceUtils.getInstance().SKY_STONE_CACHE_ANDROID_ID = "";
        ShareDeviceUtils.getInstance().SKY_STONE_CACHE_ADID = "";
    }

    @Test
    public void didAndAccountAreFetchedSavedAndReusedAndDeviceInfoIsUploaded() throws Exception {
        // An empty AID token makes initWithAccount get the DID and account from the server, which
        // the /api/v3/get-did-and-aid count below relies on.
        DidManager.getInstance().setAIDToken("", "");
        msdk.initWithAccount();
        // Both callbacks are awaited: the init callback carries the token and epoch, the request
        // callback the DID.
        waitFor(() -> unityMessage("OnCallbackInitDidAccount") != null && unityMessage("OnCallbackRequestDidAccount") != null);
        JSONObject account = new JSONObject(unityMessage("OnCallbackInitDidAccount"));
        assertFalse(account.getString("token").isEmpty());
        assertFalse(account.getString("epoch").isEmpty());
        assertFalse(new JSONObject(unityMessage("OnCallbackRequestDidAccount")).getString("did").isEmpty());
        // The fetched DID is persisted under sp_const_did_test and must match what the native side
        // reports.
        String saved = SPHelp.getInstance(activity).getStringValue("sp_const_did_test");
        assertFalse(saved.isEmpty());
        assertEquals(saved, MSDKNative.nativeGetDid());

        // Requests so far; the count must not grow across requestParallel, showing the second
        // request reuses the saved DID and account instead of asking again.
        int asked = count(server.paths(), "/api/v3/get-did-and-aid");
        // Cleared so the awaited OnCallbackRequestDidAccount is the one from requestParallel, not
        // the earlier one from initWithAccount.
        UnityPlayer.clearMessages();
        msdk.requestParallel();
        waitFor(() -> unityMessage("OnCallbackRequestDidAccount") != null);
        JSONObject again = new JSONObject(unityMessage("OnCallbackRequestDidAccount"));
        assertEquals(msdk.getDid(), again.getString("did"));
        assertEquals(account.getString("accountId"), again.getString("accountId"));
        assertEquals(asked, count(server.paths(), "/api/v3/get-did-and-aid"));

        // With a GAID set and API_DOMAIN blanked, uploadDid must still post to
        // /api/v1/upDeviceInfo, and its device info must start with the GAID.
        ShareDeviceUtils.getInstance().setGoogleAdId("gaid-1");
        forgetApiDomain();
        DidManager.getInstance().uploadDid();
        waitFor(() -> DidManager.getInstance().getDidDeviceInfo().startsWith("gaid-1"));
        assertTrue(server.paths().contains("/api/v1/upDeviceInfo"));
    }

    @Test
    public void aPlainStartFetchesTheDidThroughTheConfiguredIpAndTheNextStartReadsItBack() throws Exception {
        // mCurrentDid is the in-memory DID; blanking it and the saved value together means the
        // wait below passes only once a DID is written to storage again.
        Field cachedDid = ShareDeviceUtils.class.getDeclaredField("mCurrentDid");
        cachedDid.setAccessible(true);
        cachedDid.set(ShareDeviceUtils.getInstance(), "");
        SPHelp.getInstance(activity).setStringValue("sp_const_did_test", "");
        // The test expects the start begun in @Before to write it through /api/v1/getDid, whose
        // request count is recorded next.
        waitFor(() -> !SPHelp.getInstance(activity).getStringValue("sp_const_did_test").isEmpty());
        assertEquals(SPHelp.getInstance(activity).getStringValue("sp_const_did_test"), MSDKNative.nativeGetDid());
        int asked = count(server.paths(), "/api/v1/getDid");

        // Only the in-memory copy is cleared this time, so after 2.5 s the second init must have
        // made no extra /api/v1/getDid request and getDid must equal the saved value.
        cachedDid.set(ShareDeviceUtils.getInstance(), "");
        msdk.init(activity);
        Thread.sleep(2500);
        assertEquals(asked, count(server.paths(), "/api/v1/getDid"));
        assertEquals(SPHelp.getInstance(activity).getStringValue("sp_const_did_test"), msdk.getDid());
    }

    @Test
    public void heartbeatRefreshesTheAccountTokenSignature() throws Exception {
        // The ats config sets a 7 * 86400 = 604800 s lifetime; setConfigValue only changes the
        // server, so the next line applies it to the app config.
        server.setConfigValue("ats", server.atsConfig(7 * 86400));
        try {
            MSDKTestSupport.pointConfigAtServer();
            // Cached account, AID token and API domain are cleared so initWithAccount fetches a
            // new signed token instead of reusing one.
            DidManager.getInstance().clearLocalCacheAccount();
            DidManager.getInstance().setAIDToken("", "");
            forgetApiDomain();
            msdk.initWithAccount();
            waitFor(() -> ShareDeviceUtils.getInstance().checkATSValid());
            // Expiry of the first token, the baseline the heartbeat refresh has to exceed.
            int firstExpiry = ShareDeviceUtils.getInstance().getATSObject().getAccountTokenTime();

            waitFor(() -> {
                // Each poll advances the paused main looper by one heartbeat interval in seconds,
                // so a heartbeat posted with that delay runs; the loop ends once the saved sign in
                // sp_const_ats_test has a later accountTokenTime.
                ShadowLooper.idleMainLooper(AppConfigManager.config_heartbeat_interval, TimeUnit.SECONDS);
                String saved = SPHelp.getInstance(activity).getStringValue("sp_const_ats_test");
                return new JSONObject(saved).getInt("accountTokenTime") > firstExpiry;
            });
            assertTrue(server.paths().contains("/account/v3/token/refresh"));
            assertTrue(ShareDeviceUtils.getInstance().checkATSValid());
            assertTrue(ShareDeviceUtils.getInstance().getATSObject().getAccountTokenTime() > firstExpiry);

            // Dropping the in-memory sign and current token shows checkATSValid still passes by
            // reading the saved sign back, after which the current token equals DidManager's init
            // account token.
            Field cachedSign = ShareDeviceUtils.class.getDeclaredField("mCurrentATSign");
            cachedSign.setAccessible(true);
            cachedSign.set(ShareDeviceUtils.getInstance(), null);
            ShareDeviceUtils.getInstance().setCurrentAccountToken("");
            assertTrue(ShareDeviceUtils.getInstance().checkATSValid());
            assertEquals(DidManager.getInstance().getInitAccountToken(), ShareDeviceUtils.getInstance().getCurrentAccountToken());
        } finally {
            // Removed from the server only; the next @Before re-applies the config without it.
            server.setConfigValue("ats", null);
        }
    }

    @Test
    public void aSavedTokenSignWhoseSignatureDoesNotCheckIsNotValid() throws Exception {
        // One hour ahead in epoch seconds, so expiry alone is not what makes the check below fail.
        int expiry = (int) (System.currentTimeMillis() / 1000) + 3600;
        int sdk = Build.VERSION.SDK_INT;
        // A sign is saved whose signature does not check out under the ats config from the server,
        // so checkATSValid must return false.
        SPHelp.getInstance(activity).setStringValue("sp_const_ats_test", new AccountTokenSign("acc-2", "token-2", "c2lnbg==", expiry).toJson());
        server.setConfigValue("ats", server.atsConfig(3600));
        try {
            MSDKTestSupport.pointConfigAtServer();
            assertFalse(ShareDeviceUtils.getInstance().checkATSValid());
            // The same check is repeated with SDK_INT forced to 25 and must give the same answer
            // at that API level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            assertFalse(ShareDeviceUtils.getInstance().checkATSValid());
        } finally {
            // SDK_INT is a static field seen by later tests, so it is restored first in the
            // finally block.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            server.setConfigValue("ats", null);
        }
        // With the ats config gone and re-applied, the same saved sign is still not valid.
        MSDKTestSupport.pointConfigAtServer();
        assertFalse(ShareDeviceUtils.getInstance().checkATSValid());
    }

    @Test
    public void eventsAreQueuedSentInBatchesKeptAfterAFailureAndSentAgain() throws Exception {
        // Counts requests the failing route answered, so the test knows a send was really
        // attempted.
        AtomicInteger failedSends = new AtomicInteger();
        // Every report upload gets a 500 until the finally block puts the default route back.
        server.route("/report/v1/events", call -> {
            failedSends.incrementAndGet();
            return SdkServer.fail(500, "report service down");
        });
        try {
            msdk.trackEvent("queued_1", "{\"n\":1}");
            msdk.trackEvent("queued_2", "{\"n\":2}");
            // trackEvent2 takes the description as a char array; the sent event must later carry
            // it as the same JSON text.
            DataReportManager.getInstance().trackEvent2("queued_chars", "{\"n\":3}".toCharArray());
            // storedRows("queued_") matches all three names by prefix, so 3 means every event is
            // in the ReportEvent table.
            waitFor(() -> storedRows("queued_") == 3);
            msdk.flushRecords();
            // The failure shows up both as a rejected request and as msdk_curl_error in the native
            // callback info's last_event.
            waitFor(() -> failedSends.get() > 0 && "msdk_curl_error".equals(new JSONObject(msdk.getCallbackInfo()).optString("last_event")));
            // A short pause lets any row deletion after the failed send happen before counting;
            // all three rows must still be stored.
            Thread.sleep(300);
            assertEquals(3, storedRows("queued_"));
        } finally {
            server.route("/report/v1/events", null);
        }
        // With the default route back, a launch event is sent and awaited before the retry loop.
        msdk.trackEvent("__launch_event__", "");
        waitFor(() -> reportedEvents().contains("__launch_event__"));

        // reUploadData is called on each poll until all three queued events reach the server; only
        // then must their rows be gone.
        waitFor(() -> {
            DataReportManager.getInstance().reUploadData();
            return reportedEvents().containsAll(List.of("queued_1", "queued_2", "queued_chars"));
        });
        waitFor(() -> storedRows("queued_") == 0);
        JSONObject sent = server.reports().stream().filter(e -> e.optString("event").equals("queued_chars")).findFirst().get();
        assertEquals("{\"n\":3}", sent.getString("event_desc"));
        // Each stored event also carries the native install UUID.
        assertEquals(MSDKNative.nativeGetInstallUUid(), sent.getString("install_uuid"));
    }

    @Test
    public void aLaunchEventWhoseOwnSendFailedGoesOutWithTheNextBatch() throws Exception {
        // Set once a failing request's body contains the launch event; compareAndSet(false, ...)
        // keeps it true whatever later bodies hold.
        AtomicBoolean launchFailed = new AtomicBoolean();
        server.route("/report/v1/events", call -> {
            launchFailed.compareAndSet(false, call.body.contains("__launch_event__"));
            return SdkServer.fail(500, "report service down");
        });
        try {
            msdk.flushRecords();
            msdk.trackEvent("__launch_event__", "{\"n\":29}");
            waitFor(launchFailed::get);
            // A pause after the failure so the failed send finishes before the default route
            // returns; the event must then go out with the next flush, found by its description
            // {"n":29}.
            Thread.sleep(300);
        } finally {
            server.route("/report/v1/events", null);
        }
        msdk.flushRecords();
        waitFor(() -> server.reports().stream().anyMatch(e -> e.optString("event_desc").equals("{\"n\":29}")));
    }

    @Test
    public void unsentEventsAreTrimmedToHalfTheCacheLimitOldestFirst() throws Exception {
        // A limit of 8 rows; the test checks only that the oldest unsent row is dropped and the
        // newest kept.
        server.setConfigValue("local_cache_limit", 8);
        try {
            MSDKTestSupport.pointConfigAtServer();
            // init runs again after the config with the new limit has been applied.
            msdk.init(activity);
            // Earlier rows are resent until the table is empty, since storedRows("") counts every
            // stored event.
            waitFor(() -> {
                DataReportManager.getInstance().reUploadData();
                return storedRows("") == 0;
            });
            server.route("/report/v1/events", call -> SdkServer.fail(500, "report service down"));
            // Each event is awaited in the table before the next is tracked, so insertion order
            // matches the numbering; name is a separate variable because the lambda needs an
            // effectively final value and i is not.
            for (int i = 1; i <= 8; i++) {
                msdk.trackEvent("trimmed_" + i, "");
                String name = "trimmed_" + i;
                waitFor(() -> storedRows(name) == 1);
            }
            // Eight stored rows reach the limit: trimmed_1 must be dropped while trimmed_8 stays.
            // The prefix "trimmed_1" matches only trimmed_1 here because no trimmed_1x exists.
            waitFor(() -> storedRows("trimmed_1") == 0);
            assertEquals(1, storedRows("trimmed_8"));
        } finally {
            server.route("/report/v1/events", null);
            // Put back to 200 on the server; the next @Before re-applies it.
            server.setConfigValue("local_cache_limit", 200);
        }
    }

    @Test
    public void aSendWithoutAReportKeyDoesNotStopLaterReuploads() throws Exception {
        String key = AppConfigManager.config_report_key;
        // Blanked for the sends below and restored in finally even if a step fails.
        AppConfigManager.config_report_key = "";
        try {
            msdk.trackEvent("__launch_event__", "");
            msdk.trackEvent("no_key_batch", "");
            waitFor(() -> storedRows("__launch_event__") == 1 && storedRows("no_key_batch") == 1);
            msdk.flushRecords();
            // Time for the flush to try sending without a key before the key is put back.
            Thread.sleep(500);
        } finally {
            AppConfigManager.config_report_key = key;
        }
        // With the key restored, repeated reUploadData calls must deliver both stored events, so
        // the keyless send did not block them.
        waitFor(() -> {
            DataReportManager.getInstance().reUploadData();
            return reportedEvents().containsAll(List.of("__launch_event__", "no_key_batch"));
        });
    }

    @Test
    public void attributionEventsReachTheNativeSideAndComeBackInTheCallbackInfo() throws Exception {
        // getCallbackInfo is read with no wait, so the attribution event must already be on the
        // native side with its last_event and install_uuid.
        msdk.trackAttributionEvent("af_purchase", "{\"revenue\":1.99}");
        JSONObject info = new JSONObject(msdk.getCallbackInfo());
        assertEquals("af_purchase", info.getString("last_event"));
        assertEquals(MSDKNative.nativeGetInstallUUid(), info.getString("install_uuid"));
    }

    @Test
    public void deviceInfoAnswersAndTheFirstStartSendsTheInstallEventsOnce() throws Exception {
        // Ids set on the library classes before the referrer and device info are read; @After
        // clears them.
        AdvertisingIdClient.setDeviceId("gaid-5");
        AppSet.setDeviceId("asid-5");
        InstallReferrerClient.setDeviceReferrer("utm_source=store_test", 100, 200);
        FirebaseInstallations.setInstallationId("fid-5");
        // Reading the install referrer leads to an __install_event__ report, awaited next.
        ShareDeviceUtils.getInstance().initInstallReferrer();
        waitFor(() -> reportedEvents().contains("__install_event__"));
        // Init gathers the device values; the wait ends when the native callback info holds both
        // the app set id and the ad id.
        DeviceUtilsManager.Init();
        waitFor(() -> new JSONObject(msdk.getCallbackInfo()).getString("gps_asid").equals("asid-5")
                && new JSONObject(msdk.getCallbackInfo()).getString("gps_adid").equals("gaid-5"));
        assertEquals("gaid-5", DeviceUtilsManager.GetValue("GetGoogleAdId"));
        AtomicInteger adIdTasks = new AtomicInteger();
        // Every AsyncTask started from now on is counted instead of run, until reset in finally so
        // the override does not reach later tests.
        ShadowPausedAsyncTask.overrideExecutor(task -> adIdTasks.incrementAndGet());
        try {
            // Init is called from a thread other than the main one and must submit no AsyncTask.
            Thread unity = new Thread(DeviceUtilsManager::Init);
            unity.start();
            unity.join();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        assertEquals(0, adIdTasks.get());
        assertEquals("fid-5", DeviceUtilsManager.GetValue("GetFirebaseId"));
        assertTrue(Integer.parseInt(DeviceUtilsManager.GetValue("GetCpuCores")) > 0);
        // The root check must report "0" in this environment.
        assertEquals("0", DeviceUtilsManager.GetValue("GetIsRoot"));
        assertEquals(activity.getPackageName(), DeviceUtilsManager.GetValue("GetPackageName"));

        // The referrer event goes out with a flush, so flush is called on each poll until it
        // arrives.
        waitFor(() -> {
            msdk.flushRecords();
            return reportedEvents().contains("__install_referrer__");
        });
        // A second Init and flush, each given half a second, must not send either install event
        // again: each appears exactly once.
        DeviceUtilsManager.Init();
        Thread.sleep(500);
        msdk.flushRecords();
        Thread.sleep(500);
        assertEquals(1, count(reportedEvents(), "__install_event__"));
        assertEquals(1, count(reportedEvents(), "__install_referrer__"));
        JSONObject referrer = server.reports().stream().filter(e -> e.optString("event").equals("__install_referrer__")).findFirst().get();
        // The referrer string set above must come back in the event's JSON description under
        // install_referrer.
        assertEquals("utm_source=store_test", new JSONObject(referrer.getString("event_desc")).getString("install_referrer"));
    }

    @Test
    public void usSkyStoneEncryptsTheIdsRetryingOnceThenInitGoesOn() throws Exception {
        // SkyStone enabled with the test server as its URL and an empty backup URL.
        JSONObject skyStone = new JSONObject().put("enable", true).put("skyStoneUrl", server.url()).put("skyStoneUrlBK", "");
        server.setConfigValue("us_sky_stone", skyStone);
        AtomicInteger calls = new AtomicInteger();
        try {
            MSDKTestSupport.pointConfigAtServer();
            // Calls 1, 4 and 5 get a 502, the others an encrypted Android id and GAID. The first
            // init fails on call 1 and succeeds on call 2, so 2; requestParallel succeeds on call
            // 3; the last init fails on calls 4 and 5 yet still ends with OnCallbackModuleInit, so
            // 5.
            server.route("/compliance/encrypt", call -> List.of(1, 4, 5).contains(calls.incrementAndGet())
                    ? new SdkServer.Reply(502, "application/json", "{\"code\":0,\"msg\":\"gateway\",\"data\":{\"datas\":[]}}")
                    : SdkServer.ok(new JSONObject().put("datas", new org.json.JSONArray()
                            .put(new JSONObject().put("enc", "enc-aid").put("data_type", 6))
                            .put(new JSONObject().put("enc", "enc-gaid").put("data_type", 11)))));
            // The Android id is set and every SkyStone cache cleared, so this init must encrypt
            // both ids.
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-6");
            ShareDeviceUtils device = ShareDeviceUtils.getInstance();
            device.AndroidIDSkyStoneCache = device.ADIDSkyStoneCache = device.SKY_STONE_CACHE_ADID = "";
            device.setGoogleAdId("gaid-6");
            UnityPlayer.clearMessages();
            msdk.init(activity);
            waitFor(() -> unityMessage("OnCallbackModuleInit") != null);
            // Half a second more plus an idle of the main looper let any further retry or a second
            // OnCallbackModuleInit show up before counting.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(2, calls.get());
            assertEquals(1, UnityPlayer.getMessages().stream().filter(m -> m[1].equals("OnCallbackModuleInit")).count());
            // The encrypted GAID is saved in SPHelp under the raw GAID as key; the Android id
            // result is kept under android-id-6, which the later steps blank.
            assertEquals("enc-gaid", SPHelp.getInstance(activity).getStringValue("gaid-6"));
            assertEquals("enc-aid", device.GetAndroidIdForSkyStone());
            assertEquals("enc-gaid", device.GetGoogleAdidCache());

            // Unity's requestParallel in a run whose init skipped SkyStone collects the ids again,
            // then races for the DID and account without a second init.
            Field handler = MSDKManager.class.getDeclaredField("mHandler");
            handler.setAccessible(true);
            handler.set(msdk, null);
            // The saved Android id result and the in-memory caches are blanked so requestParallel
            // has to encrypt again.
            SPHelp.getInstance(activity).setStringValue("android-id-6", "");
            device.AndroidIDSkyStoneCache = device.ADIDSkyStoneCache = "";
            UnityPlayer.clearMessages();
            msdk.requestParallel();
            waitFor(() -> unityMessage("OnCallbackRequestDidAccount") != null);
            // One more call, answered successfully, and no init callback, since requestParallel
            // does not run init.
            assertEquals(3, calls.get());
            assertNull(unityMessage("OnCallbackModuleInit"));

            // A start whose upload fails twice, e.g. offline, still finishes its init.
            SPHelp.getInstance(activity).setStringValue("android-id-6", "");
            device.AndroidIDSkyStoneCache = device.ADIDSkyStoneCache = "";
            msdk.init(activity);
            waitFor(() -> unityMessage("OnCallbackModuleInit") != null);
            assertEquals(5, calls.get());
        } finally {
            // SkyStone is disabled on the server, the route removed, the config re-applied and the
            // Android id and caches cleared, so later tests run without it.
            server.setConfigValue("us_sky_stone", new JSONObject().put("enable", false).put("skyStoneUrl", server.url()));
            server.route("/compliance/encrypt", null);
            MSDKTestSupport.pointConfigAtServer();
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
            ShareDeviceUtils device = ShareDeviceUtils.getInstance();
            device.AndroidIDSkyStoneCache = device.ADIDSkyStoneCache = device.SKY_STONE_CACHE_ADID = "";
        }
    }

    @Test
    public void anAsidRequestThatCannotBeBuiltOrReadFailsItsCallback() throws Exception {
        // Counts onFailed calls; onSuccess stays empty because only failures are expected here.
        AtomicInteger failed = new AtomicInteger();
        AWSLogCallback callback = new AWSLogCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                failed.incrementAndGet();
            }
        };
        // Any request that does get built receives a 200 reply whose body is not JSON.
        server.route("/compliance/encrypt", call -> new SdkServer.Reply(200, "text/plain", "not json"));
        try {
            // A URL the request cannot be built with, then a reply that is not JSON.
            for (String url : new String[]{"no url", server.url()}) {
                server.setConfigValue("us_sky_stone", new JSONObject().put("enable", true).put("skyStoneUrl", url));
                // The config is re-applied on each poll until the app reports SkyStone enabled
                // with exactly this URL, so the request below uses it.
                waitFor(() -> {
                    MSDKTestSupport.pointConfigAtServer();
                    return AppConfigManager.isUsSkyStoneEnable() && AppConfigManager.getUsSkyStoneConfig().getSkyStoneUrl().equals(url);
                });
                // Failures before this request; exactly one more must follow for each URL.
                int before = failed.get();
                SkyStoneManager.getInstance().skyStonePostASID("1", "did-1", "aid-1", "asid-1", callback);
                waitFor(() -> failed.get() == before + 1);
            }
        } finally {
            server.setConfigValue("us_sky_stone", new JSONObject().put("enable", false).put("skyStoneUrl", server.url()));
            server.route("/compliance/encrypt", null);
            MSDKTestSupport.pointConfigAtServer();
        }
    }

    @Test
    public void userInfoReachesNativeAndTheReports() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        info.put("accountId", "acc-7");
        info.put("roleId", "role-7");
        info.put("level", "12");
        info.put("userCreateCountry", "US");
        msdk.setUserInfo(info);
        HashMap<String, String> levelUp = new HashMap<>();
        levelUp.put("level", "13");
        // A second map holding only level must change the level and keep the account id from the
        // first call.
        msdk.setUserInfo(levelUp);
        msdk.updateClientVersion("1.2.3");
        // The native callback info must hold the merged user map and the client version.
        JSONObject nativeSide = new JSONObject(msdk.getCallbackInfo());
        assertEquals("acc-7", nativeSide.getJSONObject("user").getString("accountId"));
        assertEquals("13", nativeSide.getJSONObject("user").getString("level"));
        assertEquals("1.2.3", nativeSide.getString("client_version"));

        // Tracked after setUserInfo, so the event must carry account, role, level, client version
        // and userCreateCountry inside client_ext.
        msdk.trackEvent("profile_event", "{}");
        waitFor(() -> {
            msdk.flushRecords();
            return reportedEvents().contains("profile_event");
        });
        JSONObject sent = server.reports().stream().filter(e -> e.optString("event").equals("profile_event")).findFirst().get();
        assertEquals("acc-7", sent.getString("account_id"));
        assertEquals("role-7", sent.getString("role_id"));
        assertEquals("13", sent.getString("level"));
        assertEquals("1.2.3", sent.getString("client_version"));
        assertEquals("US", sent.getJSONObject("client_ext").getString("userCreateCountry"));
    }

    @Test
    public void recentOrdersOfThePlayerComeFromThePaymentServer() throws Exception {
        // One order on the server for acc-8.
        server.addOrder("acc-8", new JSONObject().put("flow_id", "flow-1").put("order_id", "order-1")
                .put("deliver_status", 1).put("refund_status", 0).put("create_time", 1700000000L).put("create_time_str", "2023-11-14 22:13"));
        HashMap<String, String> info = new HashMap<>();
        info.put("accountId", "acc-8");
        // The account id set here is the player whose orders are requested.
        msdk.setUserInfo(info);
        List<List<PurchaseOrder>> got = new ArrayList<>();
        IapQueryHelper.init();
        // Each answer of the list request is added; the wait ends at the first, which must hold
        // the single order with its fields.
        IapQueryHelper.requestRecentList(got::add);
        waitFor(() -> !got.isEmpty());
        assertEquals(1, got.get(0).size());
        PurchaseOrder order = got.get(0).get(0);
        assertEquals("order-1", order.getOrder_id());
        assertEquals(1, order.getDeliver_status());
        assertEquals(1700000000L, order.getCreate_time());
    }

    @Test
    public void pushClicksReachUnityAndAClickBeforeInitIsDeliveredAfterIt() throws Exception {
        // While the SDK is inited, a click goes to Unity at once as OnCallbackPushModule.
        msdk.PerformIntent(pushExtras("task-9", "extend-9"));
        JSONObject click = new JSONObject(unityMessage("OnCallbackPushModule"));
        assertEquals("CallbackClickPushItem", click.getString("callbackName"));
        assertEquals("task-9", click.getJSONObject("pushItem").getString("taskId"));
        assertEquals("extend-9", click.getJSONObject("pushItem").getString("params"));

        // isInited is forced false by reflection so the next click arrives as if before init.
        Field inited = MSDKManager.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(msdk, false);
        UnityPlayer.clearMessages();
        msdk.PerformIntent(pushExtras("task-9b", "{\"tab\":\"shop\"}"));
        // No Unity message before init; after init, loadPushItemClicked returns the stored click
        // once and then an empty string.
        assertNull(unityMessage("OnCallbackPushModule"));
        msdk.init(activity);
        assertEquals("task-9b", new JSONObject(msdk.loadPushItemClicked()).getString("taskId"));
        assertEquals("", msdk.loadPushItemClicked());
        // Both clicks, before and after init, must be reported as __push_click__ events, matched
        // by task id joined to custom extend.
        waitFor(() -> {
            msdk.flushRecords();
            List<String> clicks = new ArrayList<>();
            for (JSONObject event : server.reports()) {
                if (event.optString("event").equals("__push_click__")) {
                    JSONObject desc = new JSONObject(event.getString("event_desc"));
                    clicks.add(desc.getString("msdk_task_id") + desc.getString("msdk_custom_extend"));
                }
            }
            return clicks.contains("task-9extend-9") && clicks.contains("task-9b{\"tab\":\"shop\"}");
        });
    }

    /** As in a run that got its DID only through the race, which leaves DidManager's domain unset. */
    private static void forgetApiDomain() throws Exception {
        Field domain = DidManager.class.getDeclaredField("API_DOMAIN");
        domain.setAccessible(true);
        // API_DOMAIN is static, so set is called with a null instance.
        domain.set(null, "");
    }

    private static Bundle pushExtras(String taskId, String customExtend) {
        Bundle extras = new Bundle();
        extras.putString("msdk_task_id", taskId);
        extras.putString("msdk_custom_extend", customExtend);
        return extras;
    }

    /**
     * Counts ReportEvent rows whose stored JSON has an "event" value beginning with eventPrefix;
     * "queued_" matches queued_1, queued_2 and queued_chars, and an empty prefix counts every row
     * with an event. The cursor is closed by try-with-resources.
     */
    private static int storedRows(String eventPrefix) {
        try (Cursor cursor = MSDKReportDatabase.getInstance().getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM ReportEvent WHERE event_content LIKE ?", new Object[]{"%\"event\":\"" + eventPrefix + "%"})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Names of every event the server got, in order and with repeats, so count can check that an
     * event was sent once.
     */
    private List<String> reportedEvents() {
        List<String> events = new ArrayList<>();
        for (JSONObject event : server.reports()) {
            events.add(event.optString("event"));
        }
        return events;
    }

    /**
     * Number of items equal to value; 0 for an empty list.
     */
    private static int count(List<String> list, String value) {
        int n = 0;
        for (String item : list) {
            n += item.equals(value) ? 1 : 0;
        }
        return n;
    }
}

/*
 * Robolectric tests that drive the downloader end to end against a local HttpServer on a loopback
 * port. setUp starts the server with /file, /gated and /error handlers, clears both singletons and
 * initializes Downloader with Depend. Each test then starts downloads whose IDownloadListener
 * records a collapsed list of events and the latest DownloadInfo, and polls with waitFor while
 * idling the main looper. The shared gate latch lets /gated stop halfway through its body so that
 * pause, cancel and notification states can be observed, and tearDown releases the latch before it
 * stops the server.
 */
package com.bytedance.hades.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bytedance.hades.downloader.api.Downloader;
import com.bytedance.hades.downloader.api.data.DownloadConfig;
import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiConfig;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.api.listener.IDownloadListener;
import com.bytedance.hades.downloader.api.listener.IDownloadMultiListener;
import com.bytedance.hades.downloader.impl.DownloadService;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.impl.TGRPDownloaderImpl;
import com.bytedance.hades.tgrp.impl.TGRPServiceImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.hades.downloader.NetworkErrors;
import hades.downloader.JavaHttpConnection;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HadesDownloaderTest {
    /**
     * 40000 random bytes, seeded with 6 so every run serves the same body; each finished file is
     * compared byte for byte against it.
     */
    private static final byte[] CONTENT = new byte[40000];

    static {
        new Random(6).nextBytes(CONTENT);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listener callbacks write to it while the test thread reads it, and
     * those may be different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every Range header the server saw, recorded as "null" for a request without one, so the test
     * can check the header of a resumed request.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds back the second half of a /gated reply until the test or tearDown counts it down.
     */
    private volatile CountDownLatch gate = new CountDownLatch(1);
    /**
     * The info from the most recent callback; the failure checks read its error code.
     */
    private volatile DownloadInfo last;
    /**
     * Runs the server's handlers, so a handler parked on the gate doesn't stop other requests from
     * being served.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private File dir;

    private final IDownloadListener listener = new IDownloadListener() {
        private void on(String event, DownloadInfo info) {
            last = info;
            // Repeats of the same event collapse into one entry, so many progress callbacks appear
            // as a single "progress" and the expected list stays fixed.
            if (events.isEmpty() || !events.get(events.size() - 1).equals(event)) {
                events.add(event);
            }
        }

        public void OnPrepare(DownloadInfo info) { on("prepare", info); }
        public void OnStart(DownloadInfo info) { on("start", info); }
        public void OnProgress(DownloadInfo info) { on("progress", info); }
        public void OnPause(DownloadInfo info) { on("pause", info); }
        public void OnFail(DownloadInfo info) { on("fail", info); }
        public void OnSuccess(DownloadInfo info) { on("success", info); }
        public void OnCancel(DownloadInfo info) { on("cancel", info); }
    };

    /**
     * Fixed answers that the SDK init reads from its host: the test Application as context,
     * constant ids and channel, region 0 and an empty JSON settings object.
     */
    private class Depend implements TGRPDepend {
        public Context getContext() { return app; }
        public String getAppId() { return "6"; }
        public String getAppChannel() { return "test"; }
        public String getDeviceId() { return "device-6"; }
        public int getServerRegion() { return 0; }
        public String getDownloadSetting() { return "{}"; }
        public boolean canLoadSo() { return true; }
        public String getHadesSoPath() { return ""; }
    }

    /** Serves CONTENT, from the Range start when asked; /gated holds the second half until the gate opens. */
    private void serve(HttpExchange exchange, boolean gated) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Strips every non-digit, so an open-ended range such as bytes=20000- gives a start of
        // 20000.
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        ranges.add(String.valueOf(range));
        // A ranged request gets 206 with the remaining length, e.g. 40000 - 20000 = 20000 bytes.
        exchange.sendResponseHeaders(range == null ? 200 : 206, CONTENT.length - start);
        try (OutputStream out = exchange.getResponseBody()) {
            // Only a fresh /gated request stops at the half, 20000 bytes; a resumed request (start
            // > 0) streams to the end, so a resume can finish without the gate.
            int half = gated && start == 0 ? CONTENT.length / 2 : CONTENT.length;
            out.write(CONTENT, start, half - start);
            // The flush pushes the first half to the client before blocking, so the download
            // reports progress and writes a partial file.
            out.flush();
            if (half < CONTENT.length) {
                // Waits at most 10 seconds, then sends the rest even if the gate never opened.
                gate.await(10, TimeUnit.SECONDS);
                out.write(CONTENT, half, CONTENT.length - half);
            }
        } catch (IOException | InterruptedException ignore) {
            // the client stopped reading
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> serve(exchange, false));
        server.createContext("/gated", exchange -> serve(exchange, true));
        server.createContext("/error", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = new File(app.getFilesDir(), "dl");
        // Clearing both singleton fields before init gives each test a fresh downloader and TGRP
        // service instead of the ones left by an earlier test.
        DownloaderImpl.instance = null;
        TGRPServiceImpl.instance = null;
        Downloader.init(new Depend());
    }

    @After
    public void tearDown() {
        // Releases any handler still parked on the gate, so stopping the server and the executor
        // doesn't wait on it.
        gate.countDown();
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Polls for up to 15 seconds and idles the main looper on every pass so callbacks posted there
     * are delivered; the timeout message lists the events seen so far.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, events " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int download(String path, String name) {
        return Downloader.getInstance().download(new DownloadConfig().setUrl(base + path)
                .setSavePath(dir.getPath()).setFileName(name).setDownloadListener(listener));
    }

    @Test
    public void downloadsOneFile() throws Exception {
        int id = download("/file", "one.bin");
        waitFor(() -> events.contains("success"));
        // Because repeats collapse, a clean run gives exactly this order.
        assertEquals(List.of("prepare", "start", "progress", "success"), events);
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(dir, "one.bin").toPath()));
        DownloadInfo info = Downloader.getInstance().getDownloadInfo(id);
        // After success the info must report status -3 and both byte counts equal to the
        // 40000-byte body.
        assertEquals(-3, info.getStatus());
        assertEquals(CONTENT.length, info.getCurBytes());
        assertEquals(CONTENT.length, info.getTotalBytes());
    }

    @Test
    public void pausesAndResumes() throws Exception {
        Downloader downloader = Downloader.getInstance();
        File file = new File(dir, "paused.bin");
        int id = download("/gated", "paused.bin");
        waitFor(() -> events.contains("progress"));
        downloader.pause(id);
        waitFor(() -> events.contains("pause"));
        assertFalse(downloader.isDownloading(id));
        // Taken after the pause event: the partial file must hold some bytes but not the whole
        // body.
        long paused = file.length();
        assertTrue(paused > 0 && paused < CONTENT.length);
        // Opening the gate lets the server send the rest; 300 ms later the size must be unchanged,
        // which shows that the paused task stopped writing.
        gate.countDown();
        Thread.sleep(300);
        assertEquals(paused, file.length());

        downloader.start(id);
        waitFor(() -> events.contains("success"));
        // The resume must ask for exactly the bytes already on disk, e.g. bytes=20000- when the
        // first half was kept.
        assertEquals("bytes=" + paused + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelsAndFailsOnServerError() throws Exception {
        int id = download("/gated", "cancelled.bin");
        waitFor(() -> events.contains("progress"));
        // Cancelling with true must also leave no file behind, as checked below.
        Downloader.getInstance().cancel(id, true);
        waitFor(() -> events.contains("cancel"));
        assertFalse(new File(dir, "cancelled.bin").exists());

        download("/error", "error.bin");
        waitFor(() -> events.contains("fail"));
        // An HTTP 500 reply surfaces as the error code 500 itself.
        assertEquals(500, last.getErrorCode());

        // Cleared so that the next waitFor needs a new fail event and not the one left by /error.
        events.clear();
        // With the server stopped the connection is refused, and the error must be CONNECT_FAILED
        // rather than an HTTP code.
        server.stop(0);
        download("/file", "refused.bin");
        waitFor(() -> events.contains("fail"));
        assertEquals(NetworkErrors.CONNECT_FAILED, last.getErrorCode());
    }

    @Test
    public void downloadsSeveralFilesAsOneTask() throws Exception {
        List<String> multiEvents = Collections.synchronizedList(new ArrayList<>());
        // A one-element array lets the anonymous listener hand the final info back to the test.
        DownloadMultiInfo[] end = new DownloadMultiInfo[1];
        IDownloadMultiListener multiListener = new IDownloadMultiListener() {
            public void OnMultiStart(DownloadMultiInfo info) { multiEvents.add("start"); }
            public void OnMultiProgress(DownloadMultiInfo info) { multiEvents.add("progress"); }
            public void OnMultiPause(DownloadMultiInfo info) { multiEvents.add("pause"); }
            public void OnMultiFail(DownloadMultiInfo info) { multiEvents.add("fail"); }
            public void OnMultiCancel(DownloadMultiInfo info) { multiEvents.add("cancel"); }
            public void OnMultiSuccess(DownloadMultiInfo info) { multiEvents.add("success"); end[0] = info; }
        };
        DownloadMultiConfig config = new DownloadMultiConfig().setDownloadMultiListener(multiListener)
                .setDownloadListener(listener);
        // Two files from the same URL make up one multi task.
        for (String name : new String[]{"a.bin", "b.bin"}) {
            config.addConfig(new DownloadConfig().setUrl(base + "/file").setSavePath(dir.getPath()).setFileName(name));
        }
        int id = Downloader.getInstance().downloadMulti(config);
        waitFor(() -> multiEvents.contains("success"));
        assertEquals("start", multiEvents.get(0));
        assertTrue(multiEvents.contains("progress"));
        // Totals add up over the parts: 2 × 40000 = 80000 bytes.
        assertEquals(2 * CONTENT.length, end[0].getTotalBytes());
        assertEquals(2 * CONTENT.length, Downloader.getInstance().getDownloadMultiInfo(id).getCurBytes());
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(dir, "a.bin").toPath()));
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(dir, "b.bin").toPath()));
    }

    @Test
    public void postsAndUpdatesTheNotification() throws Exception {
        int id = Downloader.getInstance().download(new DownloadConfig().setUrl(base + "/gated")
                .setSavePath(dir.getPath()).setFileName("shown.bin").setShowNotification(true)
                .setNotificationName("Pack").setDownloadListener(listener));
        // The gated body keeps the task running, so the notification is checked while it is still
        // in progress.
        waitFor(() -> events.contains("progress"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(id);
        assertEquals("Pack", shown.extras.getString(Notification.EXTRA_TITLE));
        // While the download runs, the notification must be ongoing, and DownloadService must have
        // been started.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        gate.countDown();
        waitFor(() -> events.contains("success"));
        Notification done = shadowOf(manager).getNotification(id);
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Download complete"));
        // After success the same notification id shows completion, and the ongoing flag is
        // cleared.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void tgrpKeepsOneDownloaderPerUidAndReachesTheEngine() throws Exception {
        TGRPServiceImpl.init(new Depend());
        TGRPServiceImpl service = TGRPServiceImpl.getInstance();
        // The same uid returns the cached downloader, and a different uid gets its own.
        TGRPDownloader first = service.obtain(app, "u1");
        assertSame(first, service.obtain(app, "u1"));
        assertNotSame(first, service.obtain(app, "u2"));
        service.release(first);
        assertTrue(((TGRPDownloaderImpl) first).released);
        // Releasing marks the instance released and drops it, so the next obtain for u1 builds a
        // new one.
        assertNotSame(first, service.obtain(app, "u1"));

        ShadowLog.clear();
        // At ERROR level nothing may be logged under the tag Hades-N, even while the throttle is
        // active.
        service.setLogLevel(Log.ERROR);
        // The limit equals the 40000-byte body, and the download below must then take at least 800
        // ms.
        service.setGlobalThrottleSpeed(40000);
        long begin = System.currentTimeMillis();
        download("/file", "throttled.bin");
        waitFor(() -> events.contains("success"));
        assertTrue(System.currentTimeMillis() - begin >= 800);
        assertTrue(ShadowLog.getLogsForTag("Hades-N").isEmpty());
        // Back at INFO, turning the throttle off must log a line that starts with "throttle task
        // 0".
        service.setLogLevel(Log.INFO);
        service.setGlobalThrottleSpeed(0);
        assertTrue(ShadowLog.getLogsForTag("Hades-N").stream().anyMatch(log -> log.msg.startsWith("throttle task 0")));
    }

    @Test
    public void tgrpNotificationFollowsABackgroundDownloadIntoTheForeground() throws Exception {
        TGRPServiceImpl.init(new Depend());
        TGRPServiceImpl service = TGRPServiceImpl.getInstance();
        // the native engine's event call
        Method notify = TGRPServiceImpl.class.getDeclaredMethod("notifyNotificationFromNative",
                long.class, int.class, long.class, long.class);
        // The method is private, so it is reached by reflection.
        notify.setAccessible(true);
        long total = 60L * 1024 * 1024;
        // Task 7 at status 1 with 0 of 60 MiB must post notification 7 while no activity has been
        // created.
        notify.invoke(service, 7L, 1, 0L, total);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(7));
        // Bringing an activity up puts the app in the foreground before the final event arrives.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        // Status 3 with all bytes done must turn notification 7 into the completed text.
        notify.invoke(service, 7L, 3, total, total);
        shown.stop();
        Notification done = shadowOf(manager).getNotification(7);
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Download complete"));
        // Once the task completes, the service must hold no listeners.
        assertTrue(service.listeners.isEmpty());
    }

    @Test
    public void fetchesJsonFromASlowServerAndReportsFailuresAsJson() throws Exception {
        // Replies after 200 ms with the 2-byte body "ok", to check that the fetch waits for a slow
        // reply.
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignore) {
                // the test ended
            }
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes());
            }
        });
        // fetchJson wraps the raw body under the "response" key.
        assertEquals("ok", JavaHttpConnection.fetchJson(base + "/slow", new JSONObject()).getString("response"));
        // A host containing a space can't be reached; doGet still returns JSON, and its response
        // text must quote the bad host.
        JSONObject failed = new JSONObject(OKHttpDownloadConnection.doGet("http://bad host/", "{}"));
        assertTrue(failed.getString("response"), failed.getString("response").contains("\"bad host\""));
    }
}

/*
 * Stand-in for libhades, the downloader's native engine (it cannot be had and is not rebuilt).
 * stubs/native/hades.c turns each native method of DownloaderImpl, OKHttpDownloadConnection and
 * TGRPServiceImpl into a call of the static method of the same name here, the calling object
 * first. It keeps the task table and fetches each file through the project's own Java side:
 * createOKHttpDownloadConnection, connectImpl, then LoopAndRead filling the JavaBuffers that
 * obtainBuffer/onRead hand out; it writes the file (resuming with a Range request) and reports
 * through notifyDownloadStatusFromNative / notifyMultiDownloadStatusFromNative.
 */
package hades.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.hades.downloader.api.data.DownloadInfo;
import com.bytedance.hades.downloader.api.data.DownloadMultiInfo;
import com.bytedance.hades.downloader.impl.DownloaderImpl;
import com.bytedance.hades.downloader.impl.okhttp.JavaBuffer;
import com.bytedance.hades.downloader.impl.okhttp.OKHttpDownloadConnection;

import hades.downloader.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HadesEngine {
    private static final String TAG = "Hades-N";
    // status codes shared with DownloaderImpl
    private static final int PREPARE = 1, START = 2, PROGRESS = 4, PAUSE = -2, FAIL = -1, SUCCESS = -3, CANCEL = -4;
    private static final int BUFFER_SIZE = 8192;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final AtomicInteger taskIds = new AtomicInteger();
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private static final Map<Long, Conn> conns = new ConcurrentHashMap<>();
    private static final Map<Long, JavaBuffer> buffers = new ConcurrentHashMap<>();
    private static volatile Object downloader;
    private static volatile String downloadDir = "";
    private static volatile JSONObject settings = new JSONObject();
    private static volatile int logLevel = Log.INFO;
    private static volatile int globalSpeed = 0;
    private static volatile char network = NetworkUtils.NETWORK_OTHER;

    /** One file, or several files (children) fetched one after another as one task. */
    private static final class Task {
        final int id = taskIds.incrementAndGet();
        final JSONObject conf;
        final List<Task> children;
        Task parent;
        volatile int status = 0, speed = 0, errorCode = 0, stop = 0, limit = 0;
        volatile long cur = 0, total = -1;
        volatile boolean onlyWifi, waitWifi, removeFiles;
        Conn conn;
        volatile Thread thread;

        Task(JSONObject conf, List<Task> children) {
            this.conf = conf;
            this.children = children;
            tasks.put(id, this);
        }

        boolean running() {
            return status == PREPARE || status == START || status == PROGRESS;
        }

        File file() {
            String dir = conf.optString("savePath");
            String name = conf.optString("fileName");
            if (name.isEmpty()) {
                try {
                    name = new File(URI.create(conf.optString("url")).getPath()).getName();
                } catch (Exception e) {
                    name = "";
                }
            }
            return new File(dir.isEmpty() ? downloadDir : dir, name.isEmpty() ? "download_" + id : name);
        }

        String json() {
            try {
                JSONObject json = new JSONObject().put("id", id).put("status", status).put("curBytes", cur)
                        .put("totalBytes", total).put("speed", speed).put("errorCode", errorCode)
                        .put("showNotification", conf.optBoolean("showNotification"))
                        .put("notificationName", conf.optString("notificationName"));
                if (children == null) {
                    json.put("url", conf.optString("url")).put("fileName", file().getName())
                            .put("savePath", file().getParent());
                }
                return json.toString();
            } catch (JSONException e) {
                return null;
            }
        }
    }

    /** The engine side of one OKHttpDownloadConnection; its id is the connection's cppConn. */
    private static final class Conn {
        final long id = handles.incrementAndGet();
        final Task task;
        final CountDownLatch judged = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean accepted, stopped, ok;
        volatile int error;
        RandomAccessFile file;
        long startNanos, bytes, lastReport = System.nanoTime() - 1_000_000_000L;

        Conn(Task task) {
            this.task = task;
            conns.put(id, this);
        }

        void stop() {
            synchronized (this) {
                stopped = true;
            }
            done.countDown();
        }
    }

    private static void log(int priority, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, TAG, msg);
        }
    }

    /** Calls a method of the project's Java side whatever its access, as JNI does. */
    private static Object call(Object target, String name, Object... args) {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void report(Task t, int status) {
        t.status = status;
        DownloaderImpl.DownloadRegistry.downloadInfos.put(t.id, DownloadInfo.fromJson(t.json()));
        call(downloader, "notifyDownloadStatusFromNative", t.id, status, t.cur, t.speed, t.total);
    }

    private static void reportMulti(Task m, int status) {
        long cur = 0, total = 0;
        int speed = 0;
        for (Task child : m.children) {
            cur += child.cur;
            total += Math.max(child.total, 0);
            speed += child.running() ? child.speed : 0;
        }
        m.status = status;
        m.cur = cur;
        m.total = total;
        m.speed = speed;
        DownloaderImpl.DownloadRegistry.multiDownloadInfos.put(m.id, DownloadMultiInfo.fromJson(m.json()));
        call(downloader, "notifyMultiDownloadStatusFromNative", m.id, status, cur, speed, total);
    }

    private static int runSingle(Task t) {
        Conn c = new Conn(t);
        synchronized (t) {
            t.conn = c;
            if (t.stop != 0) {
                c.stop();
            }
        }
        t.errorCode = 0;
        t.speed = 0;
        Object connection = null;
        File file = t.file();
        try {
            report(t, PREPARE);
            file.getParentFile().mkdirs();
            // a partial file that was shortened since is resumed from its actual length
            t.cur = Math.min(t.cur, file.length());
            if (t.onlyWifi && network != NetworkUtils.NETWORK_WIFI) {
                t.waitWifi = true;
                c.stop();
                t.stop = PAUSE;
            }
            report(t, START);
            if (!c.stopped) {
                log(Log.INFO, "task " + t.id + " start at " + t.cur + ": " + t.conf.optString("url"));
                connection = call(downloader, "createOKHttpDownloadConnection", c.id);
                JSONObject headers = new JSONObject();
                if (t.cur > 0) {
                    headers.put("Range", "bytes=" + t.cur + "-");
                }
                int code = (Integer) call(connection, "connectImpl", t.conf.optString("url"), headers.toString(), "");
                synchronized (c) {
                    if (!c.stopped && c.error == 0) {
                        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                            if (code == HttpURLConnection.HTTP_OK) {
                                t.cur = 0;
                            }
                            String length = (String) call(connection, "getResponseHeaderFieldImpl", "Content-Length");
                            t.total = length == null || length.isEmpty() ? -1 : t.cur + Long.parseLong(length);
                            c.file = new RandomAccessFile(file, "rw");
                            c.file.setLength(t.cur);
                            c.file.seek(t.cur);
                            c.startNanos = System.nanoTime();
                            c.accepted = true;
                        } else {
                            c.error = code;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            log(Log.ERROR, "task " + t.id + ": " + e);
            if (c.error == 0) {
                c.error = -509999;
            }
        }
        c.judged.countDown();
        if (c.accepted) {
            await(c.done);
        }
        int end;
        synchronized (t) {
            end = c.ok ? SUCCESS : t.stop != 0 ? t.stop : FAIL;
            t.stop = 0;
            t.errorCode = end == FAIL ? c.error : 0;
            if (end == SUCCESS && t.total < 0) {
                t.total = t.cur;
            }
            if (end == CANCEL && t.removeFiles) {
                file.delete();
            }
            report(t, end);
        }
        log(end == FAIL ? Log.WARN : Log.INFO, "task " + t.id + " ends " + end + " at " + t.cur + "/" + t.total
                + (end == FAIL ? ", error " + t.errorCode : ""));
        // waits until LoopAndRead has let go of this connection
        if (connection != null) {
            call(connection, "release");
        }
        try {
            if (c.file != null) {
                c.file.close();
            }
        } catch (IOException ignore) {
        }
        conns.remove(c.id);
        call(downloader, "reportEvent", "hades_download_end", t.json());
        return end;
    }

    private static void runMulti(Task m) {
        m.errorCode = 0;
        reportMulti(m, START);
        int end = SUCCESS;
        for (Task child : m.children) {
            if (child.status == SUCCESS) {
                continue;
            }
            if (m.stop != 0) {
                end = m.stop;
                break;
            }
            child.stop = 0;
            int result = runSingle(child);
            if (result != SUCCESS) {
                end = m.stop != 0 ? m.stop : result;
                m.errorCode = child.errorCode;
                break;
            }
        }
        synchronized (m) {
            m.stop = 0;
            reportMulti(m, end);
        }
    }

    private static void stop(Task t, int how, boolean removeFiles) {
        if (t.children != null) {
            synchronized (t) {
                if (t.running()) {
                    t.stop = how;
                }
            }
            for (Task child : t.children) {
                if (how == CANCEL || child.running()) {
                    stop(child, how, removeFiles);
                }
            }
            synchronized (t) {
                if (!t.running() && how == CANCEL && t.status != CANCEL) {
                    reportMulti(t, CANCEL);
                }
            }
            return;
        }
        synchronized (t) {
            t.removeFiles = removeFiles;
            t.waitWifi = false;
            if (t.running()) {
                t.stop = how;
                if (t.conn != null) {
                    t.conn.stop();
                }
            } else if (how == CANCEL && t.status != CANCEL) {
                if (removeFiles) {
                    t.file().delete();
                }
                report(t, CANCEL);
            }
        }
    }

    // ---- DownloaderImpl natives ----

    public static String getSdkVersion(Object self) {
        return "1.15.0.5.lite-standin";
    }

    public static int globalInit(Object self, String appId, String appName, String versionCode, String channelName,
                                 String deviceId, String appDir, String downloadDir, String downloadSettings,
                                 int serverRegion, String brand, String model, int sdkVersion) {
        downloader = self;
        HadesEngine.downloadDir = downloadDir;
        updateGlobalSetting(self, downloadSettings);
        logLevel = Log.INFO;
        globalSpeed = 0;
        network = (Character) call(self, "getNetworkType");
        call(self, "createOKHttpDownloadClient", settings.optInt("max_connection", 8),
                settings.optInt("connect_timeout", 15000));
        log(Log.INFO, "globalInit " + appName + " " + versionCode + " device " + deviceId + " dir " + downloadDir);
        return 0;
    }

    public static int create(Object self, String conf) {
        try {
            return new Task(new JSONObject(conf), null).id;
        } catch (JSONException e) {
            log(Log.ERROR, "create: " + e);
            return -1;
        }
    }

    public static int download(Object self, String conf) {
        int id = create(self, conf);
        start(self, id);
        return id;
    }

    public static int createMulti(Object self, String conf, boolean showNotification, String notificationName,
                                  boolean autoResume) {
        try {
            JSONArray array = new JSONArray(conf);
            List<Task> children = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                children.add(new Task(array.getJSONObject(i), null));
            }
            Task m = new Task(new JSONObject().put("showNotification", showNotification)
                    .put("notificationName", notificationName).put("autoResume", autoResume), children);
            StringBuilder ids = new StringBuilder();
            for (Task child : children) {
                child.parent = m;
                ids.append(child.id).append('_');
            }
            call(self, "notifyMultiTaskId", m.id, ids.toString());
            return m.id;
        } catch (JSONException e) {
            log(Log.ERROR, "createMulti: " + e);
            return -1;
        }
    }

    public static int downloadMulti(Object self, String conf, boolean showNotification, String notificationName,
                                    boolean autoResume) {
        int id = createMulti(self, conf, showNotification, notificationName, autoResume);
        start(self, id);
        return id;
    }

    public static void pause(Object self, int taskId) {
        Task t = tasks.get(taskId);
        if (t != null) {
            stop(t, PAUSE, false);
        }
    }

    /**
     * The task runs on its own thread, begun from the main thread once the caller's current main
     * thread work is done, so that a listener registered right after download() hears prepare.
     */
    public static void start(Object self, int taskId) {
        Task t = tasks.get(taskId);
        if (t == null) {
            return;
        }
        synchronized (t) {
            if (t.running() || t.status == SUCCESS || t.status == CANCEL) {
                return;
            }
            t.stop = 0;
            t.status = PREPARE;
        }
        Thread previous = t.thread;
        main.post(() -> {
            t.thread = new Thread(() -> {
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException ignore) {
                }
                if (t.children == null) {
                    runSingle(t);
                } else {
                    runMulti(t);
                }
            }, "Hades-Task-" + taskId);
            t.thread.start();
        });
    }

    public static void cancel(Object self, int taskId, boolean removeFiles) {
        Task t = tasks.get(taskId);
        if (t != null) {
            stop(t, CANCEL, removeFiles);
        }
    }

    public static boolean isDownloading(Object self, int taskId) {
        Task t = tasks.get(taskId);
        return t != null && t.running();
    }

    public static void setOnlyWifi(Object self, int taskId, boolean onlyWifi) {
        Task t = tasks.get(taskId);
        if (t != null) {
            t.onlyWifi = onlyWifi;
        }
    }

    /** speed in bytes per second, 0 for none; task 0 sets the limit of all tasks without their own. */
    public static void setThrottleNetSpeed(Object self, int taskId, int speed, int netType, boolean mode) {
        log(Log.INFO, "throttle task " + taskId + " to " + speed + " B/s");
        if (taskId == 0) {
            globalSpeed = speed;
        } else if (tasks.get(taskId) != null) {
            tasks.get(taskId).limit = speed;
        }
    }

    public static String getProperty(Object self, int mainType, int subType1, int subType2) {
        log(Log.WARN, "no property " + mainType + "/" + subType1 + "/" + subType2);
        return null;
    }

    public static void setLogPriority(Object self, int priority) {
        logLevel = priority;
    }

    /** The newest single task whose config carries each non-empty tag (urlTag is the url). */
    public static int getDownloadId(Object self, String requestId, String urlTag, String sceneTag, String userTag) {
        String[][] tags = {{"requestId", requestId}, {"url", urlTag}, {"sceneTag", sceneTag}, {"userTag", userTag}};
        int found = -1;
        boolean any = false;
        for (String[] tag : tags) {
            any |= tag[1] != null && !tag[1].isEmpty();
        }
        for (Task t : tasks.values()) {
            boolean match = any && t.children == null;
            for (String[] tag : tags) {
                match &= tag[1] == null || tag[1].isEmpty() || tag[1].equals(t.conf.optString(tag[0]));
            }
            if (match && t.id > found) {
                found = t.id;
            }
        }
        return found;
    }

    public static String getDownloadInfoJson(Object self, int taskId) {
        Task t = tasks.get(taskId);
        return t == null || t.children != null ? null : t.json();
    }

    public static String getDownloadMultiInfoJson(Object self, int taskId) {
        Task t = tasks.get(taskId);
        return t == null || t.children == null ? null : t.json();
    }

    public static String optSetting(Object self, String key1, String key2, int type) {
        Object value = settings.opt(key1);
        if (key2 != null && !key2.isEmpty()) {
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key2) : null;
        }
        return value == null ? null : value.toString();
    }

    /** Keys the engine does not know go back to the Java side. */
    public static String invoke(Object self, String key, String value) {
        return (String) call(self, "invokeFromNative", key, value);
    }

    public static void notifyAppStatusChange(Object self, int status) {
        log(Log.INFO, status == 1 ? "app foreground" : "app background");
    }

    public static void updateDeviceId(Object self, String deviceId) {
        log(Log.INFO, "device " + deviceId);
    }

    public static void onEvent(Object self, String title, String extra) {
        call(self, "reportEvent", title, extra);
    }

    public static boolean updateGlobalSetting(Object self, String globalSetting) {
        try {
            settings = globalSetting == null || globalSetting.isEmpty() ? new JSONObject() : new JSONObject(globalSetting);
            return true;
        } catch (JSONException e) {
            log(Log.ERROR, "bad setting: " + e);
            return false;
        }
    }

    /** Wifi resumes the tasks that wait for it; any network resumes multi tasks set to auto resume. */
    public static void notifyNetworkChange(Object self, char state) {
        network = state;
        for (Task t : tasks.values()) {
            boolean resume = t.waitWifi && state == NetworkUtils.NETWORK_WIFI
                    || t.children != null && t.status == FAIL && t.errorCode < 0 && state != NetworkUtils.NETWORK_NONE
                    && t.conf.optBoolean("autoResume");
            if (resume) {
                t.waitWifi = false;
                start(self, t.id);
            }
        }
    }

    // ---- OKHttpDownloadConnection natives ----

    public static Object obtainBuffer(Object self, long cppConn) {
        Conn c = conns.get(cppConn);
        if (c == null) {
            return null;
        }
        await(c.judged);
        if (!c.accepted || c.stopped) {
            return null;
        }
        long ptr = (Long) call(OKHttpDownloadConnection.class, "createJavaBuffer", BUFFER_SIZE);
        return buffers.get(ptr);
    }

    public static Object onRead(Object self, long cppConn, long nativePtr, int size) {
        Conn c = conns.get(cppConn);
        JavaBuffer buf = buffers.get(nativePtr);
        if (c == null || buf == null) {
            return null;
        }
        Task t = c.task;
        long elapsed;
        synchronized (c) {
            if (c.stopped) {
                buffers.remove(nativePtr);
                return null;
            }
            try {
                c.file.write(buf.data, 0, size);
            } catch (IOException e) {
                log(Log.ERROR, "task " + t.id + " write: " + e);
                buffers.remove(nativePtr);
                return null;
            }
            t.cur += size;
            c.bytes += size;
            long now = System.nanoTime();
            elapsed = now - c.startNanos;
            t.speed = (int) (c.bytes * 1_000_000_000L / Math.max(elapsed, 1));
            if (now - c.lastReport >= 50_000_000L) {
                c.lastReport = now;
                report(t, PROGRESS);
                if (t.parent != null) {
                    reportMulti(t.parent, PROGRESS);
                }
            }
        }
        int limit = t.limit > 0 ? t.limit : globalSpeed;
        long wait = limit > 0 ? c.bytes * 1000 / limit - elapsed / 1_000_000 : 0;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return buf;
    }

    public static void onSucceeded(Object self, long cppConn) {
        Conn c = conns.get(cppConn);
        if (c != null) {
            c.ok = true;
            c.done.countDown();
        }
    }

    public static void onFailed(Object self, long cppConn, int errCode, String msg) {
        Conn c = conns.get(cppConn);
        if (c != null) {
            if (c.error == 0) {
                c.error = errCode;
            }
            if (!c.stopped) {
                log(Log.WARN, "connection of task " + c.task.id + ": " + errCode + " " + msg);
            }
            c.done.countDown();
        }
    }

    public static void recycleBuffer(Object self, long cppConn, long nativePtr) {
        buffers.remove(nativePtr);
    }

    public static long createBuffer(Object buf, byte[] array, int size) {
        long ptr = handles.incrementAndGet();
        buffers.put(ptr, (JavaBuffer) buf);
        return ptr;
    }

    // ---- TGRPServiceImpl natives ----

    public static void nativeInitTGRPService(Object self) {
        log(Log.INFO, "TGRP service ready");
    }

    public static void nativeSetLogLevel(Object self, int level) {
        logLevel = level;
    }
}

/*
 * Detects likely screenshots by watching the internal and external MediaStore image tables and
 * checking the newest recently added row whenever either table changes. A singleton registers two
 * ContentObservers on the main-thread Handler. Each notification puts its Uri into a concurrent
 * map and starts, if none is running, one background thread that drains the map by querying each
 * Uri. A row counts as a screenshot when its time falls after listening began and within ten
 * seconds of now and its path contains a keyword; paths already seen are skipped. Nothing is
 * queried until startListen has registered at least one observer, and stopListen clears the
 * callbacks and unregisters the observers.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;

import com.weltara.sdk.Utile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 截屏监听，依赖于 MediaContentObserver
 */
public final class ScreenshotListener
{
    private static final String TAG = "ScreenshotListener";

    /**
     * 内容变化回调
     */
    public interface MediaContentChangedCallback
    {
        /**
         * Receives an empty string when the query produced a row, otherwise a short reason or the
         * text of the exception that stopped processing.
         */
        void onNotify(String errorMsg);
    }

    /**
     * 截屏触发回调
     */
    public interface ScreenshotCallback
    {
        /**
         * Receives the value passed to onScreenshot, which in this class is only the fixed marker
         * string, not a file path.
         */
        void onNotify(String error);
    }

    private static final String SAVE_SCREENSHOT_FILE_NAME = "sdk_screenshot.jpg";// API 29 及以上拼接路径用的固定文件名

    private static final String[] MEDIA_PROJECTIONS = {// API 16
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Projection used below API 29; DATA carries the full file path that is tested for keywords.
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = {// API 16
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Projection used from API 29; there is no DATA column, so RELATIVE_PATH and DISPLAY_NAME are
     * read and joined to form the tested string.
     */
    private static final String[] MEDIA_PROJECTIONS_API_Q = {// API 29
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.RELATIVE_PATH,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };
    /**
     * Static, so every instance shares one list; the constructor fills it once and
     * addKeyword/removeKeyword edit it afterwards.
     */
    private static List<String> mKeywords = null;
    /**
     * Created lazily by getInstance.
     */
    private static ScreenshotListener mInstance = null;

    /**
     * Recently seen paths or display names in arrival order, oldest first; checkCallback keeps it
     * at 20 entries or fewer.
     */
    private final List<String> mHasCallbackPaths = new ArrayList<String>();
    private boolean mDebug = false;
    /**
     * Must be non-empty on API 29 and later, or processing of a row stops before the keyword test.
     */
    private String mCopyFilePath = null;
    private Context mContext = null;
    private MediaContentChangedCallback mMediaContentChangedCallback = null;
    private ScreenshotCallback mScreenshotCallback = null;
    /**
     * Last Uri handed to onMediaContentChanged, replayed by redo; cleared by handleMediaRowData,
     * startListen and stopListen.
     */
    private Uri mContentUri = null;
    /**
     * Last value passed to onScreenshot and returned by getFilePath; starts as the empty string.
     */
    private String mFilePath = "";// 截屏文件路径
    private boolean mIsListened = false;
    /**
     * Wall-clock milliseconds at which registration succeeded; rows whose time is earlier are
     * rejected, and 0 sets no lower bound.
     */
    private long mStartListenTime = 0;
    /**
     * Observers built with this handler deliver onChange on the main thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private MediaContentObserver mInternalObserver = null;
    private MediaContentObserver mExternalObserver = null;
    /**
     * One callback object shared by both observers; built lazily by startListen and dropped by
     * stopListen.
     */
    private MediaContentObserver.ChangedCallback onMediaContentChangedCallback = null;
    /**
     * The running drain thread, or null when none runs; read and written under this object's
     * monitor.
     */
    private Thread mNotifyThread = null;
    /**
     * Pending Uris keyed by their string form, so a notification for a Uri that is already waiting
     * is dropped; the drain thread removes each entry after processing it.
     */
    private ConcurrentHashMap<String, Uri> mLastNotifiedURIInfos = new ConcurrentHashMap<String, Uri>();

    private ScreenshotListener()
    {
        // The keyword list is static, so only the first construction fills it.
        if (mKeywords == null)
        {
            // 根据图片路径中的关键字判断是否为截屏
            mKeywords = new ArrayList<String>();
            // Each keyword is matched as a lower-cased substring of the row's path, with space,
            // hyphen and underscore variants listed separately.
            mKeywords.addAll(Arrays.asList("screenshot",
                                           "screen shot",
                                           "screen-shot",
                                           "screen_shot",

                                           "screencapture",
                                           "screen capture",
                                           "screen-capture",
                                           "screen_capture",

                                           "screencap",
                                           "screen cap",
                                           "screen-cap",
                                           "screen_cap",

                                           "\u93b4\ue044\u7746"));
        }
    }

    /**
     * 检测该路径或文件名是否已经回调过
     * @param path 检测路径
     * @return true 为已经回调
     */
    private boolean checkCallback(String path)
    {
        // Returns true for a path already recorded; otherwise records it and returns false, so
        // only the first sighting of a path goes on to the screenshot test, whether or not it
        // turns out to be one.
        if (mHasCallbackPaths.contains(path))
        {
            return true;
        }

        // 移除最老的记录
        if (mHasCallbackPaths.size() >= 20)
        {
            // At 20 entries the five oldest are dropped before adding, e.g. 20 becomes 15 and then
            // 16 after the add.
            for (int i = 0; i < 5; i++)
            {
                mHasCallbackPaths.remove(0);
            }
        }

        mHasCallbackPaths.add(path);
        return false;
    }

    /**
     * 确保通知线程在运行，依次处理待通知的 Uri
     */
    private synchronized void checkNotifyThread()
    {
        // Synchronized together with the thread's own exit check, so a Uri added just as the
        // thread decides to stop either keeps it looping or finds the field null and starts a new
        // thread.
        if (mNotifyThread == null)
        {
            try
            {
                mNotifyThread = new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Lowering the priority is best effort; a failure is only logged and
                            // the loop still runs.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        }
                        catch (Throwable tr)
                        {
                            if (mDebug)
                            {
                                Log.w(TAG, "checkNotifyThread, run, setThreadPriority Throwable: " + tr.toString());
                            }
                        }

                        Uri uri;
                        String key;
                        while (true)
                        {
                            uri = null;
                            try
                            {
                                // 取最后一个待通知的 Uri
                                Set<Map.Entry<String, Uri>> entrySet = mLastNotifiedURIInfos.entrySet();
                                // Walks the whole entry set and keeps the last value seen, which
                                // follows ConcurrentHashMap iteration order rather than arrival
                                // order.
                                for (Map.Entry<String, Uri> entry : entrySet)
                                {
                                    uri = entry.getValue();
                                }
                            }
                            catch (Throwable tr)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, entrySet Throwable: " + tr.toString());
                                }
                            }

                            // An empty map ends the loop.
                            if (uri == null)
                            {
                                break;
                            }

                            try
                            {
                                // Failures are only logged so the entry below is still removed and
                                // the loop can move on.
                                onMediaContentChanged(uri);
                            }
                            catch (Throwable tr)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, onMediaContentChanged Throwable: " + tr.toString());
                                }
                            }

                            try
                            {
                                key = uri.toString();
                                if (key == null || key.isEmpty())
                                {// 理论不存在
                                    break;
                                }

                                // Removal happens only after processing, so a notification for the
                                // same Uri arriving meanwhile is dropped by the containsKey check
                                // in the observer callback.
                                mLastNotifiedURIInfos.remove(key);

                                // Same lock as checkNotifyThread; clearing mNotifyThread here lets
                                // the next notification start a fresh thread.
                                synchronized (ScreenshotListener.this)
                                {
                                    if (mLastNotifiedURIInfos.isEmpty())
                                    {
                                        if (mNotifyThread != null)
                                        {
                                            mNotifyThread = null;
                                        }
                                        break;
                                    }
                                }
                            }
                            catch (Throwable tr)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, remove Throwable: " + tr.toString());
                                }
                                break;
                            }

                            try
                            {
                                // Pauses 100 ms between Uris; an interrupted sleep just continues
                                // the loop.
                                Thread.sleep(100);
                            }
                            catch (Throwable tr)
                            {
                                if (mDebug)
                                {
                                    Utile.LogError(TAG, "checkNotifyThread, run, sleep Throwable: " + tr.toString());
                                }
                                continue;
                            }
                        }

                    }

                }, TAG + "-checkNotifyThread");
                mNotifyThread.start();
            }
            catch (Throwable tr)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "checkNotifyThread, run, new thread Throwable: " + tr.toString());
                }
            }
        }
    }

    /**
     * 校验是否为截屏
     * @param data 图片路径
     * @param dateTaken 拍摄时间
     * @return true 为截屏
     */
    private boolean checkScreenShot(String data, long dateTaken)
    {
        // Accepts only times at or after mStartListenTime and at most 10000 ms before now, e.g. a
        // row stamped 12000 ms ago fails; a time ahead of the clock gives a negative difference
        // and passes this test.
        if (dateTaken < mStartListenTime || !(System.currentTimeMillis() - dateTaken <= 10000L))
        {
            return false;
        }

        if (data == null || data.isEmpty())
        {
            return false;
        }

        // Path and keyword are compared in lower case.
        String lowerData = data.toLowerCase();
        for (int i = 0; i < mKeywords.size(); i++)
        {
            // Case-insensitive substring match; "/Pictures/Screenshots/Screenshot_1.png"
            // lower-cases to a string containing "screenshot", so the first keyword matches and
            // the loop returns true.
            if (lowerData.contains(mKeywords.get(i).toLowerCase()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 应该只存在一份，所以用单例
     * @return ScreenshotListener
     */
    public static ScreenshotListener getInstance()
    {
        // Double-checked creation: the unsynchronized test skips the lock once the instance
        // exists.
        if (mInstance == null)
        {
            synchronized (ScreenshotListener.class)
            {
                if (mInstance == null)
                {
                    mInstance = new ScreenshotListener();
                }
            }
        }
        return mInstance;
    }

    /**
     * 处理监听信息
     * @param data 图片路径或者文件名
     * @param dateTaken 拍摄时间
     */
    private void handleMediaRowData(String data, long dateTaken)
    {
        try
        {
            // 校验是否为截屏
            if (checkScreenShot(data, dateTaken))
            {
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken);
                }

                // Checked again in onScreenshot; a positive result passes a fixed marker string
                // rather than the row's path.
                if (mScreenshotCallback != null)
                {// 回调，尽量保持在内容变化回调之后
                    onScreenshot("please_use_unity_screenshot");
                }
            }
            else
            {
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "handleMediaRowData, data: " + data + ", dateTaken: " + dateTaken + " may not be a sreenshot");
                }
            }
        }
        catch (Throwable tr)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "handleMediaRowData, Throwable: " + tr.toString());
            }
        }

        // Reaching this point clears the replay Uri, so a later redo does nothing until a new
        // change arrives; the early returns in onMediaContentChanged leave it set.
        mContentUri = null;
    }

    /**
     * 内容变化回调
     * @param contentUri 监听 Uri
     */
    private void onMediaContentChanged(Uri contentUri)
    {
        // Stored before the checks below so redo can replay it even if this call returns early.
        mContentUri = contentUri;

        if (!mIsListened)
        {
            return;
        }

        if (contentUri == null)
        {
            return;
        }

        if (mDebug)
        {
            Utile.LogDebug(TAG, "onMediaContentChanged, contentUri: " + contentUri.toString());
        }

        Cursor cursor = null;
        try
        {
            // DATE_ADDED is in seconds, so the filter keeps rows added in the last ten seconds,
            // e.g. now = 1000 gives the range 990 to 1000.
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            String selection = String.format("%s >= ? and %s <= ?", MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_ADDED);
            String[] selectionArgs = new String[] {(currentTimeSeconds - 10) + "", currentTimeSeconds + ""};
            String queryOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
            // Appended to the sort order so the provider's SQL ends in LIMIT 1; if that query
            // throws, the next attempt drops it.
            String queryLimit = " limit 1";
            String[] mediaProjections = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                            MEDIA_PROJECTIONS_API_Q :// API 29
                                            MEDIA_PROJECTIONS_API_16;// API 16

            // The cursor is still null here, so the first attempt always runs; each later attempt
            // runs only when every earlier one threw or returned null: chosen projection with
            // limit, chosen projection, all columns with limit, all columns, then all columns in
            // ascending order.
            if (cursor == null)
            {// 第一次优先，失败尝试第二次机制
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, mediaProjections, selection, selectionArgs, queryOrder + queryLimit);
                }
                catch (Throwable tr)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, MEDIA_PROJECTIONS, DESC limit 1, Throwable: " + tr.toString());
                    }
                    cursor = null;
                }
            }

            if (cursor == null)
            {// 第二次优先，失败尝试第三次机制
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, mediaProjections, selection, selectionArgs, queryOrder);
                }
                catch (Throwable tr)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, MEDIA_PROJECTIONS, DESC, Throwable: " + tr.toString());
                    }
                    cursor = null;
                }
            }

            if (cursor == null)
            {// 第三次优先，失败尝试第四次机制
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, queryOrder + queryLimit);
                }
                catch (Throwable tr)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, DESC limit 1, Throwable: " + tr.toString());
                    }
                    cursor = null;
                }
            }

            if (cursor == null)
            {// 第四次优先，失败尝试第五次机制
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, queryOrder);
                }
                catch (Throwable tr)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, DESC, Throwable: " + tr.toString());
                    }
                    cursor = null;
                }
            }

            if (cursor == null)
            {// 第五次，失败则忽略
                try
                {
                    cursor = mContext.getContentResolver().query(contentUri, null, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED);
                }
                catch (Throwable tr)
                {
                    if (mDebug)
                    {
                        Utile.LogWarn(TAG, "onMediaContentChanged, null, , Throwable: " + tr.toString());
                    }
                    cursor = null;
                }
            }

            if (cursor == null)
            {
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "onMediaContentChanged, cursor is null");
                }

                // Reports the failure to the content callback and stops; no screenshot test runs.
                onMediaContentChanged("cursor is null");
                return;
            }

            // No row was added within the ten-second window.
            if (!cursor.moveToFirst())
            {
                if (mDebug)
                {
                    Utile.LogWarn(TAG, "onMediaContentChanged, cursor can not moveToFirst");
                }

                onMediaContentChanged("cursor can not moveToFirst");
                return;
            }

            // An empty string signals that a row was found; it is sent before any screenshot
            // callback, so the content callback always comes first for a row.
            onMediaContentChanged("");

            // From API 29 this is a relative directory, not a full path; the display name is
            // joined to it below before the keyword test.
            int dataIndex = cursor.getColumnIndex(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                                                        MediaStore.Images.ImageColumns.RELATIVE_PATH :// API 29
                                                        MediaStore.Images.ImageColumns.DATA);// API 16
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateIndex);
            // A zero or negative DATE_TAKEN falls back to DATE_ADDED converted from seconds, e.g.
            // 1000 s becomes 1000000 ms.
            if (dateTaken <= 0)
            {// 拍摄时间无效时改用添加时间（秒）换算为毫秒
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "onMediaContentChanged, dateTaken < 0");
                }
                dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                dateTaken = TimeUnit.SECONDS.toMillis(cursor.getLong(dateIndex));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {// API 29
                // The content callback has already received an empty string, yet without this path
                // the row is neither recorded as seen nor tested.
                if (mCopyFilePath == null || mCopyFilePath.isEmpty())
                {
                    if (mDebug)
                    {
                        Utile.LogError(TAG, "onMediaContentChanged, mCopyFilePath is null or empty");
                    }
                    return;
                }

                int nameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);
                // On API 29 and later a row is deduplicated by its display name alone; below that
                // the full DATA path is used.
                if (checkCallback(name))
                {
                    return;
                }

                // The keyword test reads the row's relative path and display name.
                data = data + name;
            }
            else
            {// API 16
                if (checkCallback(data))
                {
                    return;
                }
            }

            handleMediaRowData(data, dateTaken);
        }
        catch (Throwable tr)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "onMediaContentChanged, Throwable: " + tr.toString());
            }

            // Any exception in this method is sent to the content callback as text, possibly after
            // an empty-string notice for the same Uri.
            onMediaContentChanged(tr.toString());
        }
        finally
        {
            // Runs on every exit, including the early returns, so the cursor is always closed once
            // opened.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * 通知，当 error 为空时为未产生异常
     * @param error 错误信息
     */
    private void onMediaContentChanged(String error)
    {
        // Reads the field once so a concurrent stopListen that nulls it cannot cause a null call
        // between the check and the call.
        MediaContentChangedCallback callback = mMediaContentChangedCallback;
        if (callback != null)
        {
            callback.onNotify(error);
        }
    }

    private void onScreenshot(String filePath)
    {
        // Stored so getFilePath can return it later.
        mFilePath = filePath;

        ScreenshotCallback callback = mScreenshotCallback;
        if (callback != null)
        {
            callback.onNotify(filePath);
        }
    }

    /**
     * 添加图片路径关键字
     * @param keyword 图片路径可能关键字
     */
    public void addKeyword(String keyword)
    {
        // Null or empty keywords are ignored; duplicates are appended as given.
        if (keyword == null || keyword.isEmpty())
        {
            return;
        }

        if (mKeywords != null)
        {
            mKeywords.add(keyword);
        }
    }

    /**
     * 返回截屏文件路径
     * @return 截屏文件路径
     */
    public String getFilePath()
    {
        // The empty string until a screenshot is reported, then the marker passed to onScreenshot.
        return mFilePath;
    }

    /**
     * 重新回调监听
     */
    public void redo()
    {
        // Replays the stored Uri on the caller's thread, running the queries there; returns at
        // once when not listening or when no Uri is stored.
        onMediaContentChanged(mContentUri);
    }

    /**
     * 移除图片路径关键字
     * @param keyword 图片路径可能关键字
     */
    public void removeKeyword(String keyword)
    {
        if (keyword == null || keyword.isEmpty())
        {
            return;
        }

        if (mKeywords != null)
        {
            // Removes only the first entry equal to the argument; the match is exact and
            // case-sensitive.
            mKeywords.remove(keyword);
        }
    }

    /**
     * 设置 Android Q 及以上用于拼接截屏文件路径的目录
     * @param path 目录绝对路径
     */
    public void setCopyFilePath(String path)
    {
        // onMediaContentChanged only tests this value for being non-empty before continuing.
        mCopyFilePath = path;
    }

    /**
     * 是否开启调试
     * @param debug true 为需要调试
     */
    public void setDebug(boolean debug)
    {
        mDebug = debug;
    }

    /**
     * 开启监听，本接口可重复调用
     * @param context Unity Activity Context
     * @param mediaContentChangedCallback 媒体库变化回调
     * @param screenshotCallback 截屏事件回调
     */
    public void startListen(Context context, MediaContentChangedCallback mediaContentChangedCallback, ScreenshotCallback screenshotCallback)
    {
        // A null context leaves every field unchanged.
        if (context == null)
        {
            if (mDebug)
            {
                Utile.LogWarn(TAG, "startListen, context is null");
            }
            return;
        }

        // While already listening, a repeat call returns without replacing the context or the
        // callbacks.
        if (mIsListened)
        {
            return;
        }

        mContext = context;
        mMediaContentChangedCallback = mediaContentChangedCallback;
        mScreenshotCallback = screenshotCallback;
        // Zero until a registration succeeds, so the time test has no lower bound in between.
        mStartListenTime = 0;

        if (onMediaContentChangedCallback == null)
        {
            // Runs on the main thread through mUIHandler; it only queues the Uri and hands the
            // querying to the drain thread.
            onMediaContentChangedCallback = new MediaContentObserver.ChangedCallback() {

                @Override
                public void onNotify(Uri uri)
                {
                    if (uri == null)
                    {
                        return;
                    }

                    try
                    {
                        String key = uri.toString();
                        if (key == null || key.isEmpty())
                        {
                            return;
                        }

                        // A Uri still waiting in the map is not queued twice.
                        if (mLastNotifiedURIInfos.containsKey(key))
                        {
                            if (mDebug)
                            {
                                Utile.LogWarn(TAG, "startListen, onNotify, exist uri: " + key);
                            }
                            return;
                        }
                        mLastNotifiedURIInfos.put(key, uri);

                        if (mDebug)
                        {
                            Utile.LogDebug(TAG, "startListen, onNotify, uri: " + key);
                        }

                        checkNotifyThread();
                    }
                    catch (Throwable tr)
                    {
                        if (mDebug)
                        {
                            Utile.LogError(TAG, "startListen, onNotify, Throwable: " + tr.toString());
                        }
                    }
                }
            };
        }

        // From API 29 changes to individual items under each table are delivered too, though the
        // observer still reports the table Uri it was built with.
        boolean notifyForDescendants = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {// API 29 及以上同时监听子 Uri
            notifyForDescendants = true;
        }

        try
        {
            // 监听内部存储
            mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, notifyForDescendants, mInternalObserver);
            // Either successful registration marks the listener as active.
            mIsListened = true;
        }
        catch (Throwable tr)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "startListen, Throwable: " + tr.toString());
            }
        }

        try
        {
            // 监听外部存储
            mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUIHandler, onMediaContentChangedCallback);
            mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, mExternalObserver);
            mIsListened = true;
        }
        catch (Throwable tr)
        {
            if (mDebug)
            {
                Utile.LogError(TAG, "startListen, Throwable: " + tr.toString());
            }
        }

        // The start time is set only when at least one observer registered.
        if (mIsListened)
        {
            mStartListenTime = System.currentTimeMillis();
        }
        mContentUri = null;
    }

    /**
     * 停止监听
     */
    public void stopListen()
    {
        // 注销监听时仍需使用原 Context
        Context context = mContext;
        // The callbacks and fields are cleared even when not listening; the saved context is
        // needed below for unregistering.
        mContext = null;
        mMediaContentChangedCallback = null;
        mScreenshotCallback = null;
        mStartListenTime = 0;
        onMediaContentChangedCallback = null;
        mContentUri = null;

        if (!mIsListened)
        {
            return;
        }

        // Cleared first so a drain thread still running returns at the listening check instead of
        // querying.
        mIsListened = false;

        if (mInternalObserver != null)
        {
            try
            {
                // Uses the context saved above, since mContext is already null.
                context.getContentResolver().unregisterContentObserver(mInternalObserver);
            }
            catch (Throwable tr)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "stopListen, Throwable: " + tr.toString());
                }
            }
            mInternalObserver = null;
        }

        if (mExternalObserver != null)
        {
            try
            {
                context.getContentResolver().unregisterContentObserver(mExternalObserver);
            }
            catch (Throwable tr)
            {
                if (mDebug)
                {
                    Utile.LogError(TAG, "stopListen, Throwable: " + tr.toString());
                }
            }
            mExternalObserver = null;
        }
    }

    /**
     * 多媒体库内容，内部通知接口
     */
    private static final class MediaContentObserver extends ContentObserver
    {
        /**
         * The table Uri reported on every change, whichever item changed.
         */
        private Uri mContentUri;
        private ChangedCallback mChangedCallback;

        public MediaContentObserver(Uri contentUri, Handler handler, ChangedCallback changedCallback)
        {
            super(handler);
            mContentUri = contentUri;
            mChangedCallback = changedCallback;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Delivered on the handler's thread; forwards the fixed table Uri to the shared
            // callback if one is set.
            super.onChange(selfChange);

            ChangedCallback callback = mChangedCallback;
            if (callback != null)
            {
                callback.onNotify(mContentUri);
            }
        }

        public interface ChangedCallback
        {
            void onNotify(Uri uri);
        }
    }
}

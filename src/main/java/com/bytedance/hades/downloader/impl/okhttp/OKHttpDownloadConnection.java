/*
 * Connects a native download engine to an OkHttp-backed HttpConnection, with every native callback
 * keyed by the mCppConn handle. connectImpl opens the request, submits LoopAndRead to the IO
 * executor and returns the response code. LoopAndRead fills JavaBuffers obtained from native code,
 * trades each filled buffer for the next through onRead, and ends with onSucceeded, onFailed or
 * cancellation. mClosed and mStatus are shared by the connecting thread, the reader task and
 * release, which sets mClosed, cancels pending work and waits on this object's monitor until the
 * reader publishes its final status. doGet is a separate one-shot JSON fetch.
 */
package com.bytedance.hades.downloader.impl.okhttp;

import android.util.Log;

import com.bytedance.hades.downloader.impl.DownloadComponentManager;
import com.bytedance.hades.downloader.impl.settings.DownloadSetting;

import hades.downloader.HttpConnection;
import base.hades.downloader.IoUtils;
import base.hades.downloader.NetworkErrors;
import hades.downloader.OkHttpConnection;
import base.hades.downloader.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class OKHttpDownloadConnection {
    public enum ConnectionStatus {
        IDLE,
        CONNECTING,
        CONNECTED,
        FAILED, // failed and end
        SUCCEED,// succeed and end
        CANCELED
    }
    private final static String TAG = "Hades-J-OKCon";

    private final long mCppConn;
    private final HttpConnection mRealConnection;
    
    private volatile boolean mClosed = false;
    private volatile ConnectionStatus mStatus = ConnectionStatus.IDLE;
    /**
     * Written by connectImpl and cleared by the finished task or by close, whichever runs first.
     */
    private Future<?> mFuture = null;

    private native JavaBuffer obtainBuffer(long cppConn);

    /**
     * Returns the next buffer to fill, or null, which ends the read loop with a failure.
     */
    private native JavaBuffer onRead(long cppConn, long nativePtr, int size);

    private native void onSucceeded(long cppConn);

    private native void onFailed(long cppConn, int errCode, String msg);

    private native void recycleBuffer(long cppConn, long nativePtr);

    public static native long createBuffer(JavaBuffer buf, byte[] array, int size);

    public OKHttpDownloadConnection(long nativePtr)
    {
        this.mCppConn = nativePtr;
        mRealConnection = new OkHttpConnection();
    }

    private void LoopAndRead() {
        // Checking under the lock means a concurrent release either sees CONNECTED and waits for
        // this task, or the task exits as CANCELED before any read.
        synchronized (this) {
            if (mClosed) {
                mStatus = ConnectionStatus.CANCELED;
                return;
            }
            mStatus = ConnectionStatus.CONNECTED;
        }
        InputStream input = null;
        JavaBuffer buf = null;
        ConnectionStatus status = mStatus;
        try {

            input = mRealConnection.getInputStream();

            buf = obtainBuffer(mCppConn);
            int bytes = 0;
            for (; buf != null; ) {
                int j, n;
                final byte[] bytesArray = buf.data;
                // Fills the buffer from offset j until it is full, the stream ends or the
                // connection is closed; for example, with an 8192-byte array, reads of 5000 and
                // 3192 bytes leave n at 0, so onRead receives j = 8192.
                for (j = 0, n = bytesArray.length; !mClosed; ) {
                    // A full buffer skips the read, because a zero-length read returns 0 and would
                    // loop without progress.
                    if (n > 0) {
                        bytes = input.read(bytesArray, j, n);
                        if (bytes != -1) {
                            j += bytes;
                            n = bytesArray.length - j;
                            continue;
                        }
                    }

                    // A partial final chunk is still delivered before success is reported.
                    if (j > 0) {
                        buf = onRead(mCppConn, buf.nativePtr, j);
                    }

                    if (bytes == -1) {
                        // end reading stream
                        status = ConnectionStatus.SUCCEED;
                        onSucceeded(mCppConn);
                        return;
                    }
                    // Leaves the inner loop so the outer loop starts filling the buffer that
                    // onRead just returned.
                    break;
                }
                if (mClosed) {
                    throw new Exception("okhttp close when read");
                }
            }
            throw new Exception("buffer is null");
        } catch (Throwable e) {
            if (mClosed) {
                status = ConnectionStatus.CANCELED;
            } else {
                status = ConnectionStatus.FAILED;
                int errCode;
                if (e instanceof IOException) {
                    errCode = NetworkErrors.errorCode((IOException) e);
                } else {
                    // Non-IO throwables all map to the fixed code -509999.
                    errCode = -509999;
                }
                onFailed(mCppConn, errCode, "LoopAndRead failed, " + e);

            }
        } finally {
            IoUtils.safeClose(input);
            // Only the buffer currently held is recycled, since each buffer passed to onRead has
            // already been handed back to native code.
            if (buf != null) {
                recycleBuffer(mCppConn, buf.nativePtr);
            }
            mRealConnection.disconnect();
            // The final status is published under the lock, and notifyAll wakes a release call
            // blocked in wait.
            synchronized (this) {
                mStatus = status;
                if (mClosed) {
                    notifyAll();
                }
            }
        }
    }

    /**
     * Idempotent through mClosed. The transport is cancelled only while connecting, to abort a
     * blocking connect, and cancel(true) interrupts the reader task if it has started.
     */
    private void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mStatus == ConnectionStatus.CONNECTING) {
            try {
                mRealConnection.cancel();
            } catch (Throwable e) {
            }
        }
        if (mFuture != null) {
            Future<?> f = mFuture;
            mFuture = null;
            try {
                f.cancel(true);
            } catch (Throwable e) {
            }
        }
    }

    private void release() {
        synchronized (this) {
            close();
            // Waits only while the reader is CONNECTED; LoopAndRead's finally block notifies once
            // its cleanup is done, and an interrupt simply ends the wait early.
            if (mStatus== ConnectionStatus.CONNECTED) {
                try {
                    Log.d(TAG, "java close wait1");
                    wait();
                    Log.d(TAG, "java close wait2");
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private String getResponseHeaderFieldImpl(String key) {
        return mRealConnection.getHeader(key);
    }

    private int getResponseCode() {
        return mRealConnection.getResponseCode();
    }

    /**
     * Returns the HTTP response code, or 0 when closed or after a failure has been reported
     * through onFailed; requestHeader must be JSON object text.
     */
    private int connectImpl(String url, String requestHeader,
                            String ips) {
        int responseCode = 0;
        try {
            mStatus = ConnectionStatus.CONNECTING;
            JSONObject requestMap = new JSONObject(requestHeader);
            mRealConnection.connect(url, requestMap, ips);
            // The connect call can block, so closure is rechecked before a reader task is started.
            if (mClosed) {
                Log.i(TAG, "connectImpl: closed1");
                mStatus = ConnectionStatus.CANCELED;
                return 0;
            }
            mStatus = ConnectionStatus.CONNECTING;

            if (mClosed) {
                Log.i(TAG, "connectImpl: closed2");
                mStatus = ConnectionStatus.CANCELED;
                return 0;
            }
            mFuture = DownloadComponentManager.getIOThreadExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    DownloadSetting setting = DownloadSetting.getInstance();
                    int thread_core = setting.optInt("thread_core", 0);
                    if (thread_core != 0) {
                        ThreadUtils.bindThread(android.os.Process.myTid(), thread_core);
                    }
                    int thread_priority = setting.optInt("thread_priority", 0);
                    if (thread_priority != 0) {
                        Log.i(TAG, "LoopAndRead: setThreadPriority: " + thread_priority);
                        android.os.Process.setThreadPriority(thread_priority);
                    }
                    LoopAndRead();
                    mFuture = null;
                }
            });
            // Read after the reader task is submitted, so streaming can begin while the code is
            // returned to the caller.
            responseCode = this.getResponseCode();
        } catch (Throwable e) {
            // A failure caused by close is reported as cancellation, not through onFailed.
            if (mClosed) {
                mStatus = ConnectionStatus.CANCELED;
                return 0;
            }
            int errCode;
            if (e instanceof IOException) {
                errCode = NetworkErrors.errorCode((IOException) e);
            } else {
                errCode = -509999;
            }
            Log.e(TAG, "connect ex: code = " + errCode + ", e = " + e);
            onFailed(mCppConn, errCode, "connectImpl: " + e);
            mStatus = ConnectionStatus.FAILED;
        }

        return responseCode;
    }

    /**
     * Allocates a JavaBuffer of the given size and returns only its nativePtr.
     */
    private static long createJavaBuffer(int size) {
        return new JavaBuffer(size).nativePtr;
    }

    /**
     * Returns the fetched JSON as a string; on any error it instead returns an object with a
     * numeric code and the quoted error text under response.
     */
    public static String doGet(String url, String args) {
        try {
            JSONObject argsObj = new JSONObject(args);
            JSONObject resultObj = OkHttpConnection.fetchJson(url, argsObj);
            return resultObj.toString();
        } catch (Throwable e) {
            Log.e(TAG, "doGet, e = " + e);
            return "{\"code\":" + (e instanceof IOException ?
                    NetworkErrors.errorCode((IOException) e) :
                    -509999) + ", \"response\": " + JSONObject.quote(e.toString()) + "}";
        }
    }
}

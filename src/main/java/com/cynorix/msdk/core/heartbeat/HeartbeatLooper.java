/*
 * Runs a repeating heartbeat on an Android Handler: startLoop posts one task, and each run of it
 * calls native code, lets the logger, the network counter, the data report uploader and the log
 * uploader do pending work, calls two optional modules through reflection, then posts itself
 * again. setTimeInterval should come before startLoop, since the first post and every repost read
 * the stored milliseconds. stopLoop removes the pending post and so ends the chain.
 */
package com.cynorix.msdk.core.heartbeat;

import android.os.Handler;

import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.network.AWSNetworkManager;
import com.cynorix.msdk.core.network.Request;
import com.cynorix.msdk.core.util.BaseUtil;
import com.cynorix.msdk.core.xlog.XLogger;

import java.lang.reflect.Method;

public class HeartbeatLooper {
    private static final String TAG = "HeartbeatLooper";

    private static final long TIME_INTERVAL_DEFAULT = 60L;

    private long timeInterval = TIME_INTERVAL_DEFAULT;

    /**
     * A Handler built with no looper binds to the looper of the thread that creates this object,
     * so every heartbeat runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Static and kept once found, so later calls skip the reflective instance lookup and only
     * resolve the method.
     */
    private static Object didManagerObject;

    private static Object aiHelpManagerObject;

    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            try {

                BaseUtil.MSDKLogD(TAG, "on heartbeat");

                nativeOnHeartbeat();

                XLogger.getInstance().tryToDoWorkWithHeart();

                // The count is read, logged and reset before it is reported, so the next tick
                // starts counting from zero.
                if (Request.isNeedUploadCount()) {
                    String curlCnt = Request.getCountOfNetwork();
                    BaseUtil.MSDKLogD(TAG, curlCnt);
                    Request.cleanCountOfNetwork();
                    DataReportManager.trackAttribution("msdk_curl_count", curlCnt);
                }
                // 检测 data report 是否有未上报的内容
                DataReportManager.getInstance().reUploadData();

                AWSNetworkManager.getInstance().retry();
                loopAccountSign();
                loopAiHelp();

                // Rescheduling is the last step inside the try, so a throw from any earlier step
                // skips it and no more heartbeats run until startLoop is called again.
                mHandler.postDelayed(this, timeInterval);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private native static void nativeOnHeartbeat();


    /**
     * Loads the class by name on each call and resolves its instance once: the static getInstance
     * is invoked (the receiver argument is ignored for a static method), with the no-arg
     * constructor as a fallback when that returns null. Any failure, including an absent class, is
     * swallowed so the heartbeat goes on.
     */
    public void loopAccountSign() {

        try {

            Class<?> clazz = Class.forName("com.cynorix.msdk.DidManager");

            if (didManagerObject == null) {

                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");

                if (getInstanceMethod != null) {

                    didManagerObject = getInstanceMethod.invoke(clazz);

                }

                if (didManagerObject == null) {

                    didManagerObject = clazz.newInstance(); // reflection

                }

            }

            if (didManagerObject != null) {

                Method loopAccountMethod = clazz.getMethod("loopAccountSign");

                if (loopAccountMethod != null) {

                    loopAccountMethod.invoke(didManagerObject);

                }

            }

        } catch (Throwable e) {

        }
    }

    /**
     * Same reflective pattern as loopAccountSign, with its own class name and cache field, and
     * failures are likewise ignored.
     */
    public void loopAiHelp () {

        try {

            Class<?> clazz = Class.forName("com.cynorix.msdk.elva.MSDKElvaManager");

            if (aiHelpManagerObject == null) {

                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");

                if (getInstanceMethod != null) {

                    aiHelpManagerObject = getInstanceMethod.invoke(clazz);

                }

                if (aiHelpManagerObject == null) {

                    aiHelpManagerObject = clazz.newInstance(); // reflection

                }

            }

            if (aiHelpManagerObject != null) {

                Method loopAiHelpMethod = clazz.getMethod("loopAiHelp");

                if (loopAiHelpMethod != null) {

                    loopAiHelpMethod.invoke(aiHelpManagerObject);

                }

            }

        } catch (Throwable e) {

        }

    }

    /**
     * Takes seconds and stores milliseconds, e.g. 30 becomes 30000; the product is computed as a
     * long.
     */
    public void setTimeInterval(long timeInterval) {
        BaseUtil.MSDKLogD(TAG, "setTimeInterval: " + timeInterval);

        this.timeInterval = timeInterval * 1000;
    }

    public void startLoop() {
        BaseUtil.MSDKLogD(TAG, "startLoop: ");

        mHandler.postDelayed(mTask, this.timeInterval);
    }

    public void stopLoop() {
        BaseUtil.MSDKLogD(TAG, "stopLoop: ");

        mHandler.removeCallbacks(mTask);
    }
}

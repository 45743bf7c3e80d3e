/*
 * One process-wide HeartbeatLooper, created with the lazily built singleton; startHeartbeat passes
 * the interval in seconds and starts the loop, and shutdownHeartbeat removes the pending run.
 */
package com.cynorix.msdk.core.heartbeat;

public class HeartbeatManager {
    private HeartbeatLooper mLooper;

    private static class HeartbeatSingletonHolder {
        private static HeartbeatManager INSTANCE = new HeartbeatManager();
    }

    public static HeartbeatManager getInstance() {
        return HeartbeatSingletonHolder.INSTANCE;
    }

    private HeartbeatManager() {
        mLooper = new HeartbeatLooper();
    }

    /**
     * 关闭心跳
     */
    public void shutdownHeartbeat() {
        mLooper.stopLoop();
    }

    /**
     * 开启心跳
     * @param seconds 心跳频率，单位为秒
     */
    public void startHeartbeat(int seconds) {
        mLooper.setTimeInterval(seconds);
        mLooper.startLoop();
    }
}

/*
 * Stand-in for ByteDance GPM's com.bytedance.ttgame.module.crash.CrashInitConfig (the crash
 * service is not rebuilt): the settings that the app's builder calls set, readable by a test.
 */
package com.bytedance.ttgame.module.crash;

public class CrashInitConfig {
    private String aid;
    private String channel;
    private int serverRegion;
    private String gameActivityName;
    private String appName;
    private boolean useDefaultDeviceId;

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public int getServerRegion() {
        return serverRegion;
    }

    public String getGameActivityName() {
        return gameActivityName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isUseDefaultDeviceId() {
        return useDefaultDeviceId;
    }

    public static class Builder {
        private final CrashInitConfig config = new CrashInitConfig();

        public Builder aid(String aid) {
            config.aid = aid;
            return this;
        }

        public Builder channel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder serverRegion(int serverRegion) {
            config.serverRegion = serverRegion;
            return this;
        }

        public Builder gameActivityName(String gameActivityName) {
            config.gameActivityName = gameActivityName;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useDefaultDeviceId(boolean useDefaultDeviceId) {
            config.useDefaultDeviceId = useDefaultDeviceId;
            return this;
        }

        public CrashInitConfig build() {
            return config;
        }
    }
}

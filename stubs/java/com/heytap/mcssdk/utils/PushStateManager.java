/*
 * Stand-in for the HeyTap push SDK's com.heytap.mcssdk.utils.PushStateManager: remembers, for the
 * process, whether the default notification channel was created.
 */
package com.heytap.mcssdk.utils;

public class PushStateManager {
    private static final PushStateManager INSTANCE = new PushStateManager();

    private volatile boolean defaultChannelCreated;

    public static PushStateManager getInstance() {
        return INSTANCE;
    }

    public boolean isDefaultChannelCreated() {
        return defaultChannelCreated;
    }

    public void setDefaultChannelCreated(boolean created) {
        defaultChannelCreated = created;
    }
}

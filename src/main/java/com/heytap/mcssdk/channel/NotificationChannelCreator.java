/*
 * Creates the default push notification channel on Android 8.0 and later. The work runs through
 * ThreadUtil, and a flag in PushStateManager records whether creation succeeded. That flag lets
 * later calls skip the work. A failed attempt is recorded as false, so a later call tries again.
 */
package com.heytap.mcssdk.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.R;
import com.heytap.mcssdk.utils.PushStateManager;
import com.heytap.mcssdk.utils.ThreadUtil;

public class NotificationChannelCreator {

    public static final String CHANNEL_ID = "Heytap PUSH";

    private static final String DEFAULT_CHANNEL_NAME = "System Default Channel";

    private static final int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    /**
     * Returns false, without throwing, when no context or notification service is available; only
     * a true result marks the channel as created.
     */
    private boolean createChannel(Context context, String channelId, String channelName, int importance) {
        if (context == null) {
            return false;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return false;
        NotificationChannel channel =
            new NotificationChannel(channelId, channelName, importance);
        manager.createNotificationChannel(channel);
        return true;
    }

    public void createDefaultChannel(Context context) {
        // Notification channels exist only from API 26, so older systems need nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public void run() {
                if (!PushStateManager.getInstance().isDefaultChannelCreated()) {
                    String channelName = context.getString(R.string.system_default_channel);
                    // Falls back to a fixed English name if the string resource is empty.
                    if (TextUtils.isEmpty(channelName)) {
                        channelName = DEFAULT_CHANNEL_NAME;
                    }
                    boolean isSuccess = createChannel(context, CHANNEL_ID, channelName, IMPORTANCE);
                    PushStateManager.getInstance().setDefaultChannelCreated(isSuccess);
                }
            }
        });
    }

}

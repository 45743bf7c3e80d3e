/*
 * Checks that the default push notification channel gets the system default name and default
 * importance, and that it is created only once: after the channel is deleted, a new creator must
 * not bring it back. Creation runs through ThreadUtil, so each step waits for that background work
 * before reading the NotificationManager.
 */
package com.heytap.mcssdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.heytap.mcssdk.R;
import com.heytap.mcssdk.utils.ThreadUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationChannelCreatorTest {
    /**
     * Queues a countdown behind the creation task and waits up to ten seconds; this shows the
     * earlier task is done only if ThreadUtil runs queued tasks in order.
     */
    private static void awaitBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtil.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void defaultChannelIsCreatedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        new NotificationChannelCreator().createDefaultChannel(context);
        awaitBackgroundWork();
        NotificationChannel channel = manager.getNotificationChannel("Heytap PUSH");
        assertEquals(context.getString(R.string.system_default_channel), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // Deleting the channel first means the null below can only hold if the second creator
        // skips creation rather than finding the channel already there.
        manager.deleteNotificationChannel("Heytap PUSH");
        new NotificationChannelCreator().createDefaultChannel(context);
        awaitBackgroundWork();
        assertNull(manager.getNotificationChannel("Heytap PUSH"));
    }
}

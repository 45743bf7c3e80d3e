/*
 * Receives Firebase Cloud Messaging callbacks. For messages that carry a notification block, it
 * posts a local notification on the "Default Channel" channel, and tapping it sends a broadcast to
 * NotificationClickReceiver with the optional msdk_task_id data value. Refreshed tokens are passed
 * to MSDKPushManager for the server and MSDKElvaManager sync.
 */
package com.cynorix.msdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MSDK_PUSH>>>MyFirebaseMessagingService";
    private  String mToken ;

    public MyFirebaseMessagingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null) {
            return;
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String taskId = null;

        // taskId stays null when the data map lacks msdk_task_id; messages without a notification
        // block are not displayed at all.
        if ((remoteMessage.getData() != null
                && remoteMessage.getData().containsKey("msdk_task_id"))) {
            taskId = remoteMessage.getData().get("msdk_task_id");
        }
        if (notification != null) {
            sendNotification(this, notification.getTitle(), notification.getBody(), taskId);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // A refreshed token goes only through updateFCMTokenToServer, so it does not reach
        // ShareAdjust or update the manager's currentFCMToken.
        sendRegistrationToServer(token);
    }


    @Override
    public void onMessageSent(@NonNull String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception e) {
        super.onSendError(msgId, e);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void sendNotification(Context context,String title, String messageBody, String task_id) { // 显示通知消息
        Intent intent = new Intent(this, NotificationClickReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("msdk_task_id", task_id);

        // PendingIntent matching ignores extras, so a random request code keeps each
        // notification's intent distinct and carrying its own task id.
        int requestID = UUID.randomUUID().hashCode();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestID , intent ,
                PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default Channel")
                .setTicker(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel whose id already exists keeps the
        // user's settings for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default Channel", "notification", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A random id per notification keeps each one separate instead of replacing the previous
        // one.
        notificationManager.notify(UUID.randomUUID().hashCode(), notificationBuilder.build());
    }


    private void sendRegistrationToServer(String token) {
        mToken = token;
        MSDKPushManager.getInstance().updateFCMTokenToServer(token);

    }
}

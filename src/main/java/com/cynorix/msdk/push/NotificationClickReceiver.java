/*
 * The extras are handed on before the launch intent is built.
 */
package com.cynorix.msdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorix.msdk.MSDKManager;

/**
 * Receives the tap on an MSDK notification (remote or local push): hands its extras
 * (msdk_task_id, msdk_custom_extend) to MSDKManager.PerformIntent and opens the game.
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null when the notification intent has no extras, and that null is
        // passed on as it is.
        MSDKManager.getInstance().PerformIntent(intent.getExtras());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This is null when the package has no launcher activity, and then nothing is opened.
        if (launch != null) {
            // A receiver's context is not an activity, so the launch needs FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}

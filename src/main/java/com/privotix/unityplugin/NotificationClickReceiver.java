/*
 * Turns the broadcast of a tapped notification into an activity start: onReceive reads the "name"
 * extra and starts the same launcher intent that getLaunchIntent builds for
 * PendingIntent.getActivity.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Opens the launcher for a tapped push notification, with the push's name. */
public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(getLaunchIntent(context, intent.getStringExtra("name")));
    }

    /** The launcher intent with the bundle "NotificationClickReceiver-bundle" holding "name". */
    public static Intent getLaunchIntent(Context context, String name) {
        Intent intent = new Intent(context, MobaGameMainActivityWithExtractor.class);
        // A receiver's context is not an activity, and starting an activity from it without
        // NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        intent.putExtra("NotificationClickReceiver-bundle", bundle);
        return intent;
    }
}

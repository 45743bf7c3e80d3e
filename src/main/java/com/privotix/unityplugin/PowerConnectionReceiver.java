/*
 * Hands every battery broadcast it gets straight to AndroidUtile.OnReceiveBatteryInfo, with the
 * context and intent unchanged.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Battery changes, registered at run time by AndroidUtile.OnRegiesterBatteryInfoReceiver. */
public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidUtile.OnReceiveBatteryInfo(context, intent);
    }
}

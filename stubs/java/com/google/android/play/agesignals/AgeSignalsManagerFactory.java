/*
 * Stand-in for Play Age Signals' com.google.android.play.agesignals.AgeSignalsManagerFactory. The
 * Play Store service that answers the check is not rebuilt, so the manager it makes fails each
 * request as an unreachable store does: PLAY_STORE_NOT_FOUND (-2) when the store's package is not
 * installed, else CANNOT_BIND_TO_SERVICE (-5).
 */
package com.google.android.play.agesignals;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Tasks;

public class AgeSignalsManagerFactory {
    public static AgeSignalsManager create(Context context) {
        return request -> {
            int errorCode = -5;
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
            } catch (PackageManager.NameNotFoundException e) {
                errorCode = -2;
            }
            return Tasks.forException(new AgeSignalsException(errorCode));
        };
    }
}

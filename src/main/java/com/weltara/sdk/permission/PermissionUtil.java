/*
 * Static helpers that report whether a runtime permission is held, whether the system wants a
 * rationale shown before asking again, and that open the app's notification settings. Each takes
 * the calling Activity and keeps no state, so calls can come in any order.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks for Permission and PermissionManager.
 */
public class PermissionUtil {
    /**
     * True only when the support-library check returns PERMISSION_GRANTED; every other result
     * counts as not granted.
     */
    public static boolean isPermissionGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Opens this app's notification settings, or its details screen before Android O.
     */
    public static void LaunchNotificationSetting(Activity activity) {
        Intent intent;
        // The per-app notification settings action exists from API 26, so older releases fall back
        // to the app details screen, named by a package: URI for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}

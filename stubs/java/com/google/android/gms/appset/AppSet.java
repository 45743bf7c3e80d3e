// Stand-in for Play services' App Set id API (play-services-appset): AppSet.getClient(context)
// and its task. It answers as a device without Play services (a failed task) unless a test sets
// an id.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class AppSet {
    private static volatile String deviceId;

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> {
            String id = deviceId;
            return id == null ? Tasks.forException(new IllegalStateException("Google Play services not available"))
                    : Tasks.forResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        };
    }

    /** For tests: the app set id this device hands out, or null for a device without Play services. */
    public static void setDeviceId(String id) {
        deviceId = id;
    }
}

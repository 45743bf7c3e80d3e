// Stand-in for Play services' advertising id client (ads-identifier): the members the MSDK calls.
// It answers as a device without Play services (IOException) unless a test sets an id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile Info deviceInfo;

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /** Blocking read, as the real client: not on the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // No main-thread check here, unlike the real client, which throws IllegalStateException on
        // the main thread.
        Info info = deviceInfo;
        if (info == null) {
            // The real client reports missing Play services with
            // GooglePlayServicesNotAvailableException.
            throw new IOException("Google Play services not available");
        }
        return info;
    }

    /** For tests: the device's advertising id, or null for a device without Play services. */
    public static void setDeviceId(String id) {
        deviceInfo = id == null ? null : new Info(id, false);
    }
}

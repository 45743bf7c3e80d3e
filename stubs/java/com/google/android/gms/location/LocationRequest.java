/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (the Play
 * services app is not rebuilt): the interval and priority of fused location updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval = 3600000;
    long mFastestInterval = 600000;
    int mPriority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // Leaves the fastest interval as it is; Play services, unless that was set explicitly,
        // makes it a sixth of this.
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}

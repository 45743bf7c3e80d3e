/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener (the Play
 * services app is not rebuilt).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices (the Play
 * services app is not rebuilt): the location API and its fused provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

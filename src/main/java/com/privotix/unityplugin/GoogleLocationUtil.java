/*
 * Gets one device location from Google Play services' fused location provider and passes it to a
 * Unity object as "latitude|longitude". InitGoogleLocation must run first: it stores the Unity
 * target, builds the GoogleApiClient with the connection callbacks and creates the location
 * request. requestLocation clears LBSManager._bGetLocation and connects if needed; once connected,
 * startLocationUpdate sends the last known location when LBSManager._bGetLastKnownLocation allows
 * and one exists, otherwise it asks for updates and the listener sends the first fix. After a
 * location is sent, the client is disconnected, so the next request connects again.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

public class GoogleLocationUtil {

    private static String TAG = "GoogleLocationUtil";

    private static Activity mActivity;

    private static GoogleApiClient mGoogleApiClient;
    private static LocationRequest mLocationRequest;

    private static String UnityGameObjectName = "";
    private static String UnityFunctionName = "";
    private static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Only a missing Play services install is logged; other failures are dropped silently
            // and no location reaches Unity.
            if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
                if(Utile.isDebug())
                Utile.LogWarn(TAG, "Google Play Service is Missing");
            }
        }
    };
    private static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            if(Utile.isDebug())
                Utile.LogWarn(TAG, "Google Play Service is Connected");
            // A connect started by requestLocation resumes here, so the location step runs once
            // the client is ready.
            startLocationUpdate();
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    };
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(Utile.isDebug())
            Utile.LogWarn(TAG, "locationListener ,onLocationChanged ,Google location is:" + " latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude());
            String locationStr ="";
            if (location!=null) locationStr = location.getLatitude() + "|" + location.getLongitude();
            // Unity gets at most one location per request; requestLocation clears LBSManager._bGetLocation.
            if(!LBSManager._bGetLocation){
                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityFunctionName, locationStr);
                LBSManager._bGetLocation = true;
            }
            // Removing updates before disconnecting stops further fixes from arriving on this
            // listener.
            stopUpdate();
            stopLocation();
        }
    };

    private static void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // Updates are asked for every 2000 ms, accepted as often as every 1000 ms, at
        // high-accuracy priority.
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public static void InitGoogleLocation(Activity activity, String gameObjectName, String functoinName) {
        // These statics are shared by every later request; calling again rebuilds the client and
        // replaces the Unity target.
        mActivity = activity;
        UnityGameObjectName = gameObjectName;
        UnityFunctionName = functoinName;
        initGoogleApiClient(activity);
        createLocationRequest();
    }

    private static void initGoogleApiClient(Activity activity) {
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addConnectionCallbacks(connectionCallbacks)
                .addApi(LocationServices.API)
                .build();
    }

    private static boolean isConnected() {
        if (mGoogleApiClient != null) {
            return mGoogleApiClient.isConnected();
        }
        return false;
    }

    public static void requestLocation() {
        try {
            // Called before InitGoogleLocation, this returns silently and Unity is never answered.
            if (mGoogleApiClient == null || mLocationRequest == null || locationListener == null) return;
            LBSManager._bGetLocation = false;
            if (mGoogleApiClient.isConnected()) {
                if(Utile.isDebug())
                Utile.LogWarn(TAG, "Google Play Service is connected,request Location updates");
                startLocationUpdate();
            } else if (mGoogleApiClient.isConnecting()) {
                if(Utile.isDebug())
                Utile.LogWarn(TAG, "Google Play Service is connecting,please try again later");
            } else {
                mGoogleApiClient.connect();
            }
        }catch (Exception e){
            if(Utile.isDebug())
            Utile.LogWarn(TAG, "requestLocation,Exception : " + e);
        }
    }

    private static void requestLocationUpdate() {
        if (!mGoogleApiClient.isConnected()) return;
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);
    }

    private static void startLocationUpdate() {
        // The cached last location is used only when LBSManager._bGetLastKnownLocation is set; a
        // null cache falls back to live updates.
        if (LBSManager._bGetLastKnownLocation && mGoogleApiClient.isConnected()) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                if(Utile.isDebug())
                Utile.LogWarn(TAG, "startLocationUpdate ,the Last Google location is:" + " latitude = " + lastLocation.getLatitude() + ",longitude = " + lastLocation.getLongitude());
                String locationStr = lastLocation.getLatitude() + "|" + lastLocation.getLongitude();
                if (!LBSManager._bGetLocation) {
                    UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityFunctionName, locationStr);
                    LBSManager._bGetLocation = true;
                }
                // No updates were requested on this path, so disconnecting alone ends the request.
                stopLocation();
            } else {
                requestLocationUpdate();
            }
        } else {
            requestLocationUpdate();
        }
    }

    public static void stopLocation() {
        try {
            // A connection still in progress is disconnected too; exceptions, such as before
            // InitGoogleLocation, are logged and swallowed.
            if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
                mGoogleApiClient.disconnect();
        }catch (Exception e){
            if(Utile.isDebug())
            Utile.LogWarn(TAG, "stopLocation,Exception : " + e);
        }
    }

    public static void stopUpdate() {
        // Unlike stopLocation this has no try or null check, so it expects InitGoogleLocation to
        // have run.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
    }

}

/*
 * Receives fixes for a request started by LocationRequestTask and sends the first one to Unity as
 * "latitude|longitude", unless a location was already delivered. It then unregisters itself and
 * quits the request thread's looper so that thread ends. The provider and status callbacks only
 * log.
 */
package com.privotix.unityplugin;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

class LocationUpdateListener implements LocationListener {

    final LocationRequestStep requestStep;
    LocationUpdateListener(LocationRequestStep locationRequestStep) {
        requestStep = locationRequestStep;
    }

    @Override
    public void onLocationChanged(Location location) {
        if(Utile.isDebug()) {
            Utile.LogWarn(LBSManager.TAG, "RegiestLocationListenner,LocationListener, onLocationChanged : latitude = " + location.getLatitude() + "  longitude = " + location.getLongitude());
        }

        String Result =
                location != null
                        ? "" + location.getLatitude() + "|" + location.getLongitude()
                        : "";

        // This flag is shared with LBSManager and blocks repeat messages. Repeating updates can
        // arrive before removeUpdates takes effect.
        if (!LBSManager._bGetLocation) {
            UnityPlayer.UnitySendMessage(LBSManager.UnityGameObjectName, LBSManager.UnityFunctionName, Result);
            LBSManager._bGetLocation = true;
        }

        // removeUpdates stops the repeating updates registered below Lollipop. Single updates end
        // on their own. The request's thread then quits its Looper and ends.
        if (LBSManager.m_LocationManager != null) {
            LBSManager.m_LocationManager.removeUpdates(this);
        }
        // The main looper is never quit. When the request was bound to it, only the listener is
        // removed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Looper.myLooper().quit();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if(Utile.isDebug()) {
            Utile.LogWarn(LBSManager.TAG, "RegiestLocationListenner,LocationListener, onProviderDisabled :" + provider);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if(Utile.isDebug()) {
            Utile.LogWarn(LBSManager.TAG, "RegiestLocationListenner,LocationListener, onProviderEnabled :" + provider);
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if(Utile.isDebug()) {
            Utile.LogWarn(LBSManager.TAG, "RegiestLocationListenner,LocationListener, onStatusChanged: arg0 :" + provider + ",arg1 :" + status + ",arg2 :" + extras);
        }
    }

}

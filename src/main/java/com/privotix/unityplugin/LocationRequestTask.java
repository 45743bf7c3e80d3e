/*
 * Starts a fresh location request on its own thread, which runs a Looper so the listener's
 * callbacks arrive there. step1 registers a new LocationUpdateListener with the first usable
 * provider, trying network, then GPS, then any enabled provider in list order. From Lollipop on it
 * asks for a single update. Older versions register repeating updates every 2000 ms or 10 m, which
 * the listener removes after the first fix. Looper.loop blocks until the listener quits this
 * thread's looper.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.weltara.sdk.Utile;

import java.util.List;

class LocationRequestTask implements Runnable {

    /**
     * Set in run before step1 executes; when it is null, requests are bound to the main looper
     * instead.
     */
    Looper mLooper;

    LocationRequestStep step1 = new LocationRequestStep() {
        @Override
        public void runLocation() {
            // This replaces the shared manager and listener in LBSManager on every request.
            LBSManager.m_LocationManager = (LocationManager) LBSManager.mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // A new listener is made per request, and onLocationChanged removes that listener.
            LBSManager.m_LocationListener = new LocationUpdateListener(this);
            // Only enabled providers are listed; isProviderEnabled below checks again at request
            // time.
            List<String> listProvider = LBSManager.m_LocationManager.getProviders(true);

            // Set once a request is registered; the GPS and fallback blocks run only while it is
            // still false.
            boolean LocationStartedServiceSuc = false;

            // 尝试"network"的provider
            try {
                if (listProvider.contains(LocationManager.NETWORK_PROVIDER)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (LBSManager.m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {// 当前NETWORK可用
                            if (mLooper != null) {
                                LBSManager.m_LocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, LBSManager.m_LocationListener, mLooper);
                            } else {
                                LBSManager.m_LocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, LBSManager.m_LocationListener,
                                        LBSManager.mActivity.getMainLooper());
                            }
                            LocationStartedServiceSuc = true;
                        } else {// 当前NETWORK不可用
                            if (Utile.isDebug()) {
                                Utile.LogWarn(LBSManager.TAG,
                                        "RegiestLocationListenner, try NETWORK_PROVIDER but provider not enabled, listProvider : " + listProvider);
                            }
                        }
                    } else {
                        // Without a Looper argument, this call uses the calling thread's looper,
                        // which is why run prepares one first.
                        LBSManager.m_LocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 10, LBSManager.m_LocationListener); // 监听位置变化
                        LocationStartedServiceSuc = true;
                    }
                }
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(LBSManager.TAG, "RegiestLocationListenner, try NETWORK_PROVIDER t : " + t);
                }
            }

            // 尝试"gps"的provider

            try {
                if (LocationStartedServiceSuc == false && listProvider.contains(LocationManager.GPS_PROVIDER)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // GPS is requested when either GPS or network reports enabled.
                        if (LBSManager.m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || LBSManager.m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {// 当前GPS可用
                            if (mLooper != null) {
                                LBSManager.m_LocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, LBSManager.m_LocationListener, mLooper);
                            } else {
                                LBSManager.m_LocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, LBSManager.m_LocationListener, LBSManager.mActivity.getMainLooper());
                            }
                            LocationStartedServiceSuc = true;
                        } else {// 当前GPS不可用
                            if (Utile.isDebug()) {
                                Utile.LogWarn(LBSManager.TAG,
                                        "RegiestLocationListenner, try GPS_PROVIDER but provider not enabled, listProvider : " + listProvider);
                            }
                        }
                    } else {
                        LBSManager.m_LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, LBSManager.m_LocationListener); // 监听位置变化
                        LocationStartedServiceSuc = true;
                    }

                }
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(LBSManager.TAG, "RegiestLocationListenner, try GPS_PROVIDER t : " + t);
                }
            }

            // 尝试没有找到的provider
            try {
                // This fallback takes the first provider in list order that qualifies, then stops.
                if (LocationStartedServiceSuc == false && listProvider.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int iCount = 0;
                        while (true) {
                            if (iCount < listProvider.size()) {
                                String TmpProvider = listProvider.get(iCount);
                                if (LBSManager.m_LocationManager.isProviderEnabled(TmpProvider)) {// 当前点亮的location provider
                                    if (mLooper != null) {
                                        LBSManager.m_LocationManager.requestSingleUpdate(TmpProvider, LBSManager.m_LocationListener, mLooper);
                                    } else {
                                        LBSManager.m_LocationManager.requestSingleUpdate(TmpProvider, LBSManager.m_LocationListener, LBSManager.mActivity.getMainLooper());
                                    }
                                    break;
                                }
                                iCount++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        int iCount = 0;
                        while (true) {
                            if (iCount < listProvider.size()) {
                                String TmpProvider = listProvider.get(iCount);
                                // Before Lollipop, any provider that is enabled or is not the
                                // passive provider qualifies. So the first non-passive provider is
                                // taken even when it is disabled.
                                if (LBSManager.m_LocationManager.isProviderEnabled(TmpProvider) || !LocationManager.PASSIVE_PROVIDER.equals(TmpProvider)) {
                                    LBSManager.m_LocationManager.requestLocationUpdates(TmpProvider, 2000, 10, LBSManager.m_LocationListener); // 监听位置变化
                                    break;
                                }
                                iCount++;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(LBSManager.TAG, "RegiestLocationListenner, other provider t : " + t);
                }
            }
        }
    };

    LocationRequestTask() {

    }

    /**
     * Looper.prepare must come before step1 so its requests can bind to this thread's looper. Any
     * exception is logged and the thread ends.
     */
    @Override
    public void run() {
        try {
            Looper.prepare();
            mLooper = Looper.myLooper();

            if(Utile.isDebug()) {
                Utile.LogWarn(LBSManager.TAG, "RegiestLocationListenner, LocationListener Start");
            }
            step1.runLocation();
            // start to run
            Looper.loop();
        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(LBSManager.TAG, "RegiestLocationListenner, At the end t : " + t );
            }
        }
    }
}

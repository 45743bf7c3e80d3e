/*
 * Sets up the app on creation: runs Utile.checkAppReplacingState, registers NetworkStateReceiver
 * for connectivity broadcasts, and watches activity lifecycles. Each time a MobaGameUnityActivity
 * or MobaGameMainActivity is created or resumed, it is forced to sensor landscape.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.weltara.sdk.Utile;

public class MobaApplication extends Application {

    /**
     * Skips the call when the orientation is already sensor landscape. Errors are printed and
     * ignored, so lifecycle dispatch continues.
     */
    protected void RequestedOrientation(Activity activity){

        try{
            if(activity instanceof MobaGameUnityActivity || activity instanceof MobaGameMainActivity){
                if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
        catch (Throwable r){

            r.printStackTrace();
        }


    }
    @Override
    public void onCreate() {
        super.onCreate();

        Utile.checkAppReplacingState(this, true);
        // Connectivity changes reach only receivers registered at run time (Android 7 on).
        registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                RequestedOrientation(activity);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                RequestedOrientation(activity);
            }
        });

    }

}

/*
 * Keeps one Activity in a static field for other classes to fetch: SetupEnvironment stores it and
 * GetCurrentActivity returns it, null until the first store.
 */
package com.privotix.unityplugin;

import android.app.Activity;

public class ActivityInstanceManager
{
    private static Activity mCurrentActivity = null;

    public static void SetupEnvironment(Activity curActivity)
    {
        mCurrentActivity = curActivity;
    }

    public static Activity GetCurrentActivity()
    {
        return mCurrentActivity;
    }
}

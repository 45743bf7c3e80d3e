/*
 * Stand-in for the TikTok OpenSDK's TikTokAppCheckUtil: whether a TikTok app is installed.
 */
package com.tiktok.open.sdk.core.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

public final class TikTokAppCheckUtil {
    public static final TikTokAppCheckUtil INSTANCE = new TikTokAppCheckUtil();
    public static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};

    private TikTokAppCheckUtil() {
    }

    public boolean isTikTokAppInstalled(Context context) {
        for (String name : PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return false;
    }
}

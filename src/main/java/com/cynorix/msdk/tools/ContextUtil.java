/*
 * Gives tools code the context stored by BaseUtil.
 */
package com.cynorix.msdk.tools;

import android.content.Context;

import com.cynorix.msdk.core.util.BaseUtil;

public class ContextUtil {
    public static Context getApplicationContext() {
        return BaseUtil.getContext();
    }
}

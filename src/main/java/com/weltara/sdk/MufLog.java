/*
 * Thin logging facade: each level formats msg with args through Util.formatString and writes the
 * result to the Android log under the tag "Native" at the matching priority.
 */
package com.weltara.sdk;

import android.util.Log;

public class MufLog {
    public static void info(String msg, Object... args){
        String info = Util.formatString(msg, args);
        Log.i("Native", info);
    }
    
    public static void debug(String msg, Object... args){
        String info = Util.formatString(msg, args);
        Log.d("Native", info);
    }
    
    public static void warn(String msg, Object... args){
        String info = Util.formatString(msg, args);
        Log.w("Native", info);
    }
    
    public static void error(String msg, Object... args){
        String info = Util.formatString(msg, args);
        Log.e("Native", info);
    }
}

/*
 * Stand-in for Play Core's com.google.android.play.core.splitcompat.SplitCompat (Play Core is not
 * served by a registry). The real one makes the code and resources of modules installed later
 * reachable through the context; the stand-in's modules carry no code, so there is nothing to add.
 */
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    public static boolean install(Context context) {
        return context != null;
    }
}

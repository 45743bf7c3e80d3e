/*
 * Stand-in for Play Core's com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
 * (Play Core is not served by a registry).
 */
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}

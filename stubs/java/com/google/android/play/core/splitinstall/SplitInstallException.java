/*
 * Stand-in for Play Core's com.google.android.play.core.splitinstall.SplitInstallException (Play
 * Core is not served by a registry): a failed request with its error code.
 */
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends Exception {
    private final int mErrorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

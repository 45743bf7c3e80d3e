/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the Play
 * services app is not rebuilt): the error code of a failed GoogleApiClient connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

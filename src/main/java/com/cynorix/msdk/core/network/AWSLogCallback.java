/*
 * Reports whether one log upload succeeded or failed, with no details either way.
 */
package com.cynorix.msdk.core.network;

public interface AWSLogCallback {
    void onSuccess();

    void onFailed();
}

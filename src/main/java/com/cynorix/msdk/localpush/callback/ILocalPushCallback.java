/*
 * Tells the caller whether adding one local push succeeded, using the codes listed above.
 */
package com.cynorix.msdk.localpush.callback;

/**
 * Result of adding one local push: onSuccess with its identifier, or onFail with 1001 (no
 * exact-alarm permission) or 1002 (local push limit reached).
 */
public interface ILocalPushCallback {
    void onFail(int resultCode);

    void onSuccess(String identifier);
}

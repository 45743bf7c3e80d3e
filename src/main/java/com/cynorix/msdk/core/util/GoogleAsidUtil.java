/*
 * Starts an asynchronous app set id read and sends the task's success, failure or cancel to the
 * matching callback method.
 */
package com.cynorix.msdk.core.util;

import com.google.android.gms.appset.AppSet;

/**
 * The Play services app set id, handed to the callback when the read ends.
 */
public class GoogleAsidUtil {
    public static void getPlayAsid(GoogleAsidReadCallback callback) {
        try {
            AppSet.getClient(BaseUtil.getContext()).getAppSetIdInfo()
                    .addOnSuccessListener(info -> callback.onGoogleAsidReadSuccess(info.getId()))
                    .addOnFailureListener(callback::onGoogleAsidReadFailed)
                    .addOnCanceledListener(callback::onGoogleAsidReadCancel);
        } catch (Exception e) {
            callback.onGoogleAsidReadFailed(e);
        }
    }
}

/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager (the Facebook app and its servers
 * are not rebuilt): the activity forwards its results here, and each goes to the callback that a
 * dialog registered under the request code it started with.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

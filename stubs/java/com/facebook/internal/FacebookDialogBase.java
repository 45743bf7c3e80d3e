/*
 * Stand-in for the Facebook SDK's dialog base (the Facebook and Messenger apps are not rebuilt).
 * show() checks the content and starts the app for a result under the dialog's request code;
 * the result that comes back through CallbackManager completes the share (RESULT_OK), cancels it
 * (RESULT_CANCELED) or fails it (RESULT_OK with EXTRA_ERROR), as the app, or a test, answers.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialogBase {
    public static final String ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    /** Extra of a result intent that makes the share fail with this message. */
    public static final String EXTRA_ERROR = "error_message";

    private final Activity activity;
    private final int requestCode;
    private final String appPackage;
    private FacebookCallback<Sharer.Result> callback;

    protected FacebookDialogBase(Activity activity, int requestCode, String appPackage) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.appPackage = appPackage;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
            }
            return true;
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION).setPackage(appPackage);
        try {
            content.putInto(intent);
        } catch (FacebookException e) {
            if (callback == null) {
                throw e;
            }
            callback.onError(e);
            return;
        }
        // With the target app missing this throws ActivityNotFoundException, whereas the SDK's
        // ShareDialog falls back to a web dialog.
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.MessageDialog: shares a link or photos
 * through the Messenger app (see FacebookDialogBase).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class MessageDialog extends FacebookDialogBase {
    public static final int REQUEST_CODE = 0xface + 2;

    public MessageDialog(Activity activity) {
        super(activity, REQUEST_CODE, "com.facebook.orca");
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Checks the type only, unlike the SDK, which also needs Messenger installed.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }
}

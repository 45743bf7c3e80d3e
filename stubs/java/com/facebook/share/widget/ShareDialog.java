/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shares a link, photos or
 * a video through the Facebook app (see FacebookDialogBase).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

public class ShareDialog extends FacebookDialogBase {
    public static final int REQUEST_CODE = 0xface + 1;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE, "com.facebook.katana");
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Checks the type only, unlike the SDK, which for photos and video also needs the Facebook
        // app installed.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }
}

/*
 * onCreate handles the intent that first starts the activity, and onNewIntent handles one
 * delivered to an existing instance. Both finish right away, so the activity never stays on
 * screen.
 */
package com.cynorix.msdk.share.tiktok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynorix.msdk.share.MSDKShareManager;

/**
 * TikTok starts this activity with the result of a share; it hands the intent to
 * MSDKShareManager.handleShareResult and closes.
 */
public class TiktokShareResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKShareManager.getInstance().handleShareResult(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is used here, since getIntent would still return the intent that first
        // started the activity.
        MSDKShareManager.getInstance().handleShareResult(intent);
        finish();
    }
}

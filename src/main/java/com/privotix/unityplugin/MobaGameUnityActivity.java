/*
 * Every start intent goes through HandleTag, both on creation and when the running instance gets a
 * new intent. On each create and resume the activity makes itself the current one for
 * ActivityInstanceManager and UnityPlayer. Results from other activities and permission prompts
 * are forwarded to each plug-in in a fixed order, and each plug-in gets every result whatever its
 * request code.
 */
package com.privotix.unityplugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cynorix.msdk.account.MSDKAccountManager;
import com.cynorix.msdk.share.MSDKShareManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.weltara.sdk.SocialShareManager;
import com.weltara.sdk.Utile;
import com.weltara.sdk.googleplaycore.DynamicDelivery;
import com.weltara.sdk.permission.Permission;

/**
 * The Unity activity. The launcher starts it with tag 400 (and "__DEEP_LINK_TAG_"), brings it back
 * with 700 after push work; AndroidUtile sends 3000 to restart it and 6000 to exit. It also hands
 * activity and permission results on to the plug-ins that wait for them.
 */
public class MobaGameUnityActivity extends UnityPlayerActivity {
    public static final String TAG = "MobaGameUnityActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrent();
        HandleTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent, which Utile.GetBuddleTag(Activity)
        // reads.
        setIntent(intent);
        HandleTag(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done again on resume, so that the shared references point to this instance whenever it
        // is in front.
        setCurrent();
    }

    private void setCurrent() {
        ActivityInstanceManager.SetupEnvironment(this);
        UnityPlayer.currentActivity = this;
    }

    private void HandleTag(Intent intent) {
        // An intent without the tag gives 0, which matches none of the cases, so a plain launch
        // does nothing here.
        int tag = Utile.GetBuddleTag(intent);
        Log.d(TAG, "HandleTag, tag: " + tag);
        if (tag == 400) {
            String deepLink = intent.getStringExtra("__DEEP_LINK_TAG_");
            // A tag-400 intent without the extra is ignored.
            if (deepLink != null) {
                MobaGameMainActivity.SetDeepLinkUrl(deepLink);
                // OAuth redirects (tiktokoauth, discordoauth, ...) end the account SDK's sign-in
                MSDKAccountManager.getInstance().performIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
            }
        } else if (tag == 3000) {
            // the launcher starts Unity again as after Unity was destroyed
            finish();
            // finish comes first so this instance closes, then the launcher receives tag 2000.
            MobaGameMainActivity.SendTag2Activity(this, 2000, MobaGameMainActivityWithExtractor.class);
        } else if (tag == 6000) {
            // Tag 6000 only closes this activity; the process itself is not ended here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        MSDKAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        SocialShareManager.onActivityResult(requestCode, resultCode, data);
        DynamicDelivery.onActivityResult(requestCode, resultCode, data);
        Permission.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Builds the Unity activity and sets up SocialShareManager with "Share" as its callback object.
 * For text, one image, two images and a video, it checks the chooser each share starts, its
 * request code, and the inner send intent's action, type and content URIs under the app's
 * fileprovider. The last chooser's result is then fed back and must reach Unity as OnShareResult
 * JSON carrying that chooser's request code.
 */
package com.weltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.privotix.unityplugin.MobaGameUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {
    private Activity activity;
    /**
     * Holds the chooser last taken by shared; the result at the end is delivered for it, so it is
     * the video's.
     */
    private ShadowActivity.IntentForResult chooser;

    /** The share intent inside the chooser that the last share started, checked for its request code. */
    private Intent shared(int requestCode) {
        // Takes the next activity started for a result, so shares must be checked in the order
        // they were made.
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(requestCode, chooser.requestCode);
        // The typed getParcelableExtra overload needs API 33 or higher in the test runtime.
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private Uri uri(String name) {
        return Uri.parse("content://" + activity.getPackageName() + ".fileprovider/files/" + name);
    }

    @Test
    public void sharesStartTheChooserAndTheResultReachesUnity() throws Exception {
        // FileProvider keeps the roots it read first, but each test has its own files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(MobaGameUnityActivity.class).setup().get();
        SocialShareManager.Init(activity);
        SocialShareManager.Setup();
        SocialShareManager.SetCallback("Share");

        SocialShareManager.ShareText("t", "s", "hello");
        Intent text = shared(35);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        String dir = activity.getFilesDir().getPath();
        SocialShareManager.ShareSingleImage("t", "s", "look", dir + "/a.png");
        Intent image = shared(36);
        assertEquals("image/*", image.getType());
        assertEquals(uri("a.png"), image.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // The two paths are joined with ";;" in ImagePaths and must come back as two URIs in the
        // same order.
        SocialShareManager.ShareMultipleImage("t", "s", "both", Map.of("ImagePaths", dir + "/a.png;;" + dir + "/b.png"));
        Intent images = shared(37);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        assertEquals(List.of(uri("a.png"), uri("b.png")), images.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        SocialShareManager.ShareVideo("t", "s", "clip", dir + "/v.mp4");
        Intent video = shared(39);
        assertEquals("video/*", video.getType());
        assertEquals(uri("v.mp4"), video.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        UnityPlayer.clearMessages();
        // chooser now holds the video share, so the result must report request code 39.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        String[] sent = UnityPlayer.getMessages().get(0);
        assertEquals("Share", sent[0]);
        assertEquals("OnShareResult", sent[1]);
        JSONObject result = new JSONObject(sent[2]);
        assertEquals(39, result.getInt("requestCode"));
        assertEquals(Activity.RESULT_OK, result.getInt("resultCode"));
    }
}

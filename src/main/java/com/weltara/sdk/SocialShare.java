/*
 * Builds Android share intents for text, one image, several images or one video and opens the
 * system chooser from the stored context, which must be an Activity. Every share method fills a
 * blank title, subject or text with a default. Each falls back to a plain-text share when no file
 * URI is obtained, and swallows failures, logging them only when debug is on. Each kind uses its
 * own request code (35, 36, 37, 39), so the result that reaches the activity tells which share it
 * came from.
 */
package com.weltara.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SocialShare {
    
    private static final String TAG = "SocialShare";
    
    private static boolean mDebug = false;
    private static SocialShare mSocialShare = null;
    /**
     * Static, so it is shared by every instance; whichever constructor ran last decides which
     * activity the shares start from.
     */
    private static Context mContext = null;
        
    /**
     * Any construction, including a direct one, replaces the shared context even when the
     * singleton already exists.
     */
    public SocialShare(Context context) {
        mContext = context;
    }
    
    public static void SetDebug(boolean debug) {
        mDebug = debug;
    }
    
    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static SocialShare getInstance(Context context) {
        if (mSocialShare == null) {
            mSocialShare = new SocialShare(context);
        }
        
        return mSocialShare;
    }
        
    public void shareText(String title, String subject, String text) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG, "shareText, mContext is null");
            }
            return;
        }
        
        // The cast needs an Activity: another Context type throws ClassCastException here, outside
        // the try, so it reaches the caller.
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG, "shareText, activity is null");
            }
            return;
        }
        
        // Blank arguments get defaults: shareText(null, "", "hi") shares "hi" with subject
        // "Subject" under the chooser title "Share Text".
        if (title == null || title.isEmpty()) {
            title = "Share Text";
        }
        
        if (subject == null || subject.isEmpty()) {
            subject = "Subject";
        }
        
        if (text == null || text.isEmpty()) {
            text = "Content";
        }
        
        try {
            Intent eventShareIntent = new Intent(Intent.ACTION_SEND);
            eventShareIntent.setType("text/plain");
            eventShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            eventShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Request code 35 identifies a text share when the chooser result comes back to the
            // activity.
            activity.startActivityForResult(Intent.createChooser(eventShareIntent, title), 35);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "shareText, Throwable: " + e.toString());
            }
        }
    }
    
    public void shareSingleImage(String title, String subject, String text, String imgPath) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG, "shareSingleImage, mContext is null");
            }
            return;
        }
        
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG, "shareSingleImage, activity is null");
            }
            return;
        }
        
        if (title == null || title.isEmpty()) {
            title = "Share Image";
        }
        
        if (subject == null || subject.isEmpty()) {
            subject = "Subject";
        }
        
        if (text == null || text.isEmpty()) {
            text = "Content";
        }
        
        try {
            
            Uri imgUri = null;
            // Utile.UriFromFile turns the path into a URI; a blank path, or a null from it, leaves
            // a text-only share.
            if (imgPath != null && !imgPath.isEmpty()) {
                imgUri = Utile.UriFromFile(activity, imgPath);
            }
            
            Intent eventShareIntent = new Intent(Intent.ACTION_SEND);
            if (imgUri != null) {
                // With an image the chooser offers image targets and the file travels in
                // EXTRA_STREAM; subject and text are attached either way.
                eventShareIntent.setType("image/*");
                eventShareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            } else {
                eventShareIntent.setType("text/plain");
            }
            
            eventShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            eventShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // 36 marks a single-image share.
            activity.startActivityForResult(Intent.createChooser(eventShareIntent, title), 36);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "shareSingleImage, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Paths arrive already split into a list; a null or empty list gives a text share.
     */
    public void shareMultipleImage(String title, String subject, String text, List<String> imgPaths) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG, "shareMultipleImage, mContext is null");
            }
            return;
        }
        
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG, "shareMultipleImage, activity is null");
            }
            return;
        }
        
        if (title == null || title.isEmpty()) {
            title = "Share Images";
        }
        
        if (subject == null || subject.isEmpty()) {
            subject = "Subject";
        }
        
        if (text == null || text.isEmpty()) {
            text = "Content";
        }
        
        try {
            
            ArrayList<Uri> imgUris = null;
            if (imgPaths != null && imgPaths.size() > 0) {
                imgUris = new ArrayList<Uri>();
                for (int i = 0; i < imgPaths.size(); i++) {
                    String imgPath = imgPaths.get(i);
                    // Blank entries are skipped: ["", "a.png"] yields one URI.
                    if (imgPath != null && !imgPath.isEmpty()) {
                        imgUris.add(Utile.UriFromFile(activity, imgPath));
                    }
                }
            }
            
            Intent eventShareIntent;
            // If no path survived, the multiple-send intent is replaced by a single plain-text
            // share.
            if (imgUris != null && imgUris.size() > 0) {
                eventShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                eventShareIntent.setType("image/*");
                eventShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris);
            } else {
                eventShareIntent = new Intent(Intent.ACTION_SEND);
                eventShareIntent.setType("text/plain");
            }
            
            eventShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            eventShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // 37 marks the multiple-image share, including its text-only fallback.
            activity.startActivityForResult(Intent.createChooser(eventShareIntent, title), 37);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "shareMultipleImage, Throwable: " + e.toString());
            }
        }
    }
    
    public void shareVideo(String title, String subject, String text, String videoPath) {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG, "shareVideo, mContext is null");
            }
            return;
        }
        
        final Activity activity = (Activity) mContext;
        if (activity == null) {
            if (mDebug) {
                Log.e(TAG, "shareVideo, activity is null");
            }
            return;
        }
        
        if (title == null || title.isEmpty()) {
            title = "Share Video";
        }
        
        if (subject == null || subject.isEmpty()) {
            subject = "Subject";
        }
        
        if (text == null || text.isEmpty()) {
            text = "Content";
        }
        
        try {
            
            Uri videoUri = null;
            if (videoPath != null && !videoPath.isEmpty()) {
                // Same fallback as for one image: without a URI the video share becomes plain
                // text.
                videoUri = Utile.UriFromFile(activity, videoPath);
            }
            
            Intent eventShareIntent = new Intent(Intent.ACTION_SEND);
            if (videoUri != null) {
                eventShareIntent.setType("video/*");
                eventShareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            } else {
                eventShareIntent.setType("text/plain");
            }
            
            eventShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            eventShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            // 39 marks a video share.
            activity.startActivityForResult(Intent.createChooser(eventShareIntent, title), 39);
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "shareVideo, Throwable: " + e.toString());
            }
        }
    }
    
    /**
     * Left empty; SocialShareManager calls it before reporting the result to Unity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

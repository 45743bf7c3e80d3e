/*
 * Static entry point for Unity code: Init stores a context, Setup turns it into the shared
 * SocialShare instance, and the Share methods forward to that instance and do nothing until Setup
 * has succeeded. ShareMultipleImage unpacks its paths from a params map first. onActivityResult
 * passes results to SocialShare and, when SetCallback has named a game object, sends them to it as
 * JSON through UnityPlayer.
 */
package com.weltara.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialShareManager {
    
    private static final String TAG = "SocialShareManager";
    
    private static boolean mDebug = false;
    private static SocialShare mSocialShare = null;
    private static Context mContext = null;
    /**
     * Empty or null disables the Unity result callback.
     */
    private static String mGameObjectName = "";
    
    public static void Init(Context context) {
        mContext = context;
    }
    
    public static void SetCallback(String gameObjectName) {
        mGameObjectName = gameObjectName;
    }
    
    public static void SetDebug(boolean debug) {
        mDebug = debug;
        // Also switches SocialShare's own debug logging.
        SocialShare.SetDebug(debug);
    }
    
    /**
     * Must follow Init; once an instance is held, later calls keep it even if Init supplied a new
     * context.
     */
    public static void Setup() {
        if (mContext == null) {
            if (mDebug) {
                Log.e(TAG, "Setup, context is null");
            }
            return;
        }
        
        if (mSocialShare == null) {
            mSocialShare = SocialShare.getInstance(mContext);
        }
    }
    
    public static void ShareText(String title, String subject, String text) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG, "shareText, mSocialShare is null");
            }
            return;
        }
        
        mSocialShare.shareText(title, subject, text);
    }
    
    public static void ShareSingleImage(String title, String subject, String text, String imgPath) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG, "ShareSingleImage, mSocialShare is null");
            }
            return;
        }
        
        mSocialShare.shareSingleImage(title, subject, text, imgPath);
    }
    
    public static void ShareMultipleImage(String title, String subject, String text
            , Map<String, Object> params) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG, "shareMultipleImage, mSocialShare is null");
            }
            return;
        }
        
        List<String> imgPaths = null;        
        if (params != null) {
            try {
                // "ImagePaths" holds paths separated by semicolons: "a.png;;b.png" yields [a.png,
                // b.png]. A non-String value throws here and is caught, leaving imgPaths null.
                String imgPathsWithSep = (String) params.get("ImagePaths");
                if (imgPathsWithSep != null && !imgPathsWithSep.isEmpty()) {
                    String[] paths = imgPathsWithSep.split(";");
                    if (paths != null) {
                        imgPaths = new ArrayList<String>();
                        
                        for (int i = 0; i < paths.length; i++) {
                            String path = paths[i];
                            if (path != null && !path.isEmpty()) {
                                imgPaths.add(path);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "shareMultipleImage, error: " + e.toString());
                }
            }
        }
        
        // A null or empty list makes SocialShare fall back to a text-only share.
        mSocialShare.shareMultipleImage(title, subject, text, imgPaths);
    }
    
    public static void ShareVideo(String title, String subject, String text, String videoPath) {
        if (mSocialShare == null) {
            if (mDebug) {
                Log.e(TAG, "ShareVideo, mSocialShare is null");
            }
            return;
        }
        
        mSocialShare.shareVideo(title, subject, text, videoPath);
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug) {
            Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        }
        
        if (mSocialShare != null) {
            mSocialShare.onActivityResult(requestCode, resultCode, data);
        }
        
        if (mGameObjectName == null || mGameObjectName.isEmpty()) {
            return;
        }
        
        JSONObject json = null;
        String jsonStr = "";
        
        // For request 35, result 0 and no data, the message is like
        // {"requestCode":35,"resultCode":0,"data":""}; data, when present, is the intent's
        // toString text. Results for every request code are sent, not only share ones.
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("requestCode", requestCode);
        info.put("resultCode", resultCode);
        if (data != null) {
            info.put("data", data.toString());
        } else {
            info.put("data", "");
        }
        
        try {
            json = new JSONObject(info);
            jsonStr = json.toString();
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "onActivityResult, error: " + e.toString());
            }
        }
        
        if (mDebug) {
            Log.w(TAG, "onActivityResult, msg: " + jsonStr);
        }
        
        // Calls the method OnShareResult on the named Unity game object with the JSON string as
        // its argument.
        UnityPlayer.UnitySendMessage(mGameObjectName, "OnShareResult", jsonStr);
    }
}

/*
 * Exposes the screenshot listener to Unity through static methods that each forward to the
 * ScreenshotListener singleton. SetCallback stores the target GameObject name and, when the JSON
 * carries a savePath, passes it on as the listener's copy path. StartListen wraps the listener's
 * two callbacks so that each event becomes a UnitySendMessage call, "OnMediaContentChanged" or
 * "OnScreenshot", sent only when a GameObject name is set and Utile.isAppInForeground returns
 * true.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 截屏回调管理
 */
public final class ScreenshotManager
{
    private static final String TAG = "ScreenshotManager";
    /**
     * Empty until SetCallback runs; while empty, no message is sent to Unity.
     */
    private static String mGameObjectName = "";
    private static boolean mDebug = false;

    /**
     * 添加图片路径判断关键字
     * @param keyword 图片路径可能关键字
     */
    public static void AddKeyword(String keyword)
    {
        ScreenshotListener.getInstance().addKeyword(keyword);
    }

    /**
     * 获取截屏文件路径
     */
    public static String GetFilePath()
    {
        return ScreenshotListener.getInstance().getFilePath();
    }

    /**
     * 重新处理上次的内容变化
     */
    public static void Redo()
    {
        // The replayed query runs on the calling thread.
        ScreenshotListener.getInstance().redo();
    }

    /**
     * 移除图片路径判断关键字
     * @param keyword 图片路径可能关键字
     */
    public static void RemoveKeyword(String keyword)
    {
        ScreenshotListener.getInstance().removeKeyword(keyword);
    }

    /**
     * 传入回调的 GameObject 名字
     * @param gameObjectName 回调的 GameObject 名字
     * @param parametersJson 参数 json 字符串
     */
    public static void SetCallback(String gameObjectName, String parametersJson)
    {
        // A null name keeps the previously stored one.
        if (gameObjectName != null)
        {
            mGameObjectName = gameObjectName;
        }

        try
        {
            // Invalid JSON or a non-string savePath throws here and is only logged; the GameObject
            // name has already been stored.
            Map<String, Object> toMap = Utils.jsonToMap(new JSONObject(parametersJson));
            if (toMap.containsKey("savePath"))
            {
                String savePath = (String) toMap.get("savePath");
                ScreenshotListener.getInstance().setCopyFilePath(savePath);
            }
        }
        catch(Throwable tr)
        {
            if (mDebug)
            {
                Utile.LogWarn(TAG, "SetCallback, exception: " + tr.toString());
            }
        }

        if (mDebug)
        {
            Utile.LogDebug(TAG, "SetCallback, gameObjectName: " + mGameObjectName + ", parametersJson: " + parametersJson);
        }
    }

    /**
     * 设置日志显示
     * @param debug true 为打开调试
     */
    public static void SetDebug(boolean debug)
    {
        mDebug = debug;
        // Kept in sync so both classes log under the same setting.
        ScreenshotListener.getInstance().setDebug(debug);
    }

    /**
     * 开启监听
     * @param parametersJson 参数 json 字符串，仅用于日志
     */
    public static void StartListen(String parametersJson)
    {
        if (mDebug)
        {
            Utile.LogDebug(TAG, "StartListen, parametersJson: " + parametersJson);
        }

        // Uses the current Unity activity as the context; a second call while listening is ignored
        // by the listener.
        ScreenshotListener.getInstance().startListen(UnityPlayer.currentActivity, new ScreenshotListener.MediaContentChangedCallback() {

            @Override
            public void onNotify(String errorMsg)
            {
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "startListen, MediaContentChangedCallback: " + errorMsg);
                }

                // Events arriving while Utile.isAppInForeground returns false are dropped, not
                // queued.
                if (Utile.isAppInForeground(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName()))
                {
                    if (mGameObjectName != null && !mGameObjectName.isEmpty())
                    {
                        UnityPlayer.UnitySendMessage(mGameObjectName, "OnMediaContentChanged", errorMsg);
                    }
                }
            }

        }, new ScreenshotListener.ScreenshotCallback() {

            @Override
            public void onNotify(String error)
            {
                if (mDebug)
                {
                    Utile.LogDebug(TAG, "startListen, ScreenshotCallback: " + error);
                }

                if (Utile.isAppInForeground(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName()))
                {
                    if (mGameObjectName != null && !mGameObjectName.isEmpty())
                    {
                        UnityPlayer.UnitySendMessage(mGameObjectName, "OnScreenshot", error);
                    }
                }
            }

        });
    }

    /**
     * 停止监听
     */
    public static void StopListen()
    {
        if (mDebug)
        {
            Utile.LogDebug(TAG, "StopListen");
        }

        // Unregisters the observers and drops both callbacks; a later StartListen installs new
        // ones.
        ScreenshotListener.getInstance().stopListen();
    }
}

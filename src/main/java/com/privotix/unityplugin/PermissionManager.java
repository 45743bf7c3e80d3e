/*
 * Static bridge between Unity script code and the Weltara permission helpers. Query and settings
 * calls pass straight through, while request calls give the Permission singleton a callback. Each
 * outcome is sent to Unity with UnitySendMessage, always to the PermissionManagerPlugin object and
 * to one of three method names, with a result string that is never null. The two setters change
 * flags on the same singleton that later requests go through.
 */
package com.privotix.unityplugin;

import android.Manifest;
import android.app.Activity;

import com.weltara.sdk.Utile;
import com.weltara.sdk.permission.Permission;
import com.weltara.sdk.permission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    private static final String TAG ="PermissionManager";
    /**
     * Must match the name of the receiving game object in the Unity scene, or no handler receives
     * the results.
     */
    private static final String PERMISSION_GAMEOBJECT_NAME = "PermissionManagerPlugin";
    /**
     * These three strings are the C# method names invoked on that object; renaming one here breaks
     * the matching handler.
     */
    private static final String PERMISSION_REQUEST_SUCCESS = "RequestSuccess";
    private static final String PERMISSION_REQUEST_FAILED = "RequestFailed";
    private static final String PERMISSION_REQUEST_SHOW_RATIONALE = "ShowRationale";

    public static boolean IsPermissionGranted(Activity activity, String permission) {
        return PermissionUtil.isPermissionGranted(activity, permission);
    }

    public static void LaunchNotificationSetting(Activity activity) {
        PermissionUtil.LaunchNotificationSetting(activity);
    }

    /**
     * A null result is replaced by an empty string, so the C# handler always gets a string
     * argument.
     */
    private static void OnRequestFailed(String permissionResults) {
        if (permissionResults == null)
            permissionResults = "";
        if (Utile.isDebug())
            Utile.LogWarn(TAG, "OnRequestFailed, permissionResults:" + permissionResults);
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_FAILED, permissionResults);
    }

    private static void OnRequestShowPermissionRationale(String permissionResults) {
        if (permissionResults == null)
            permissionResults = "";
        if (Utile.isDebug())
            Utile.LogWarn(TAG, "OnRequestShowPermissionRationale, permissionResults:" + permissionResults);
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SHOW_RATIONALE, permissionResults);
    }

    private static void OnRequestSuccess(String permissionResults) {
        if (permissionResults == null)
            permissionResults = "";
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "OnRequestSuccess, permissionResults:" + permissionResults);
        UnityPlayer.UnitySendMessage(PERMISSION_GAMEOBJECT_NAME, PERMISSION_REQUEST_SUCCESS, permissionResults);
    }

    /**
     * The callback only gives a boolean, so a result string is built here. For example, true gives
     * "android.permission.WRITE_SETTINGS|0" and goes to RequestSuccess, while false gives
     * "android.permission.WRITE_SETTINGS|-1" and goes to RequestFailed.
     */
    private static void OnRequestWriteSettingsResult(boolean result) {
        String permissionResults = null;
        int resultIntCode = -1;
        // Keeps -1 when result is false and switches to 0 when it is true.
        resultIntCode = !result ? resultIntCode : 0;
        permissionResults = Manifest.permission.WRITE_SETTINGS + "|" + resultIntCode;

        if (Utile.isDebug())
            Utile.LogWarn(TAG, "OnRequestWriteSettingsResult, permissionResults:" + permissionResults);

        if (result) {
            OnRequestSuccess(permissionResults);
        } else {
            OnRequestFailed(permissionResults);
        }
    }

    /**
     * Meant to follow a ShowRationale message. Unlike RequestUserPermissions it passes no
     * callback, so this method itself sends nothing back to Unity.
     */
    public static void RequestPermissionsAfterShowRationale(Activity activity, String optionalPermissions) {
        Permission.getInstance().requestPermissionsAfterShowRationale(activity, optionalPermissions);
    }

    public static void RequestUserPermissions(Activity activity, String optionalPermissions) {
        // Each of the three callback outcomes maps to one private sender, so each reaches Unity as
        // its own method call.
        Permission.getInstance().requestUserPermissions(activity, optionalPermissions, new Permission.RequestCallback() {
            @Override
            public void onSuccess(String permissionResults) {
                OnRequestSuccess(permissionResults);
            }

            @Override
            public void onFailed(String permissionResults) {
                OnRequestFailed(permissionResults);
            }

            @Override
            public void onShowRequestPermissionRationale(String permissionResults) {
                OnRequestShowPermissionRationale(permissionResults);
            }
        });
    }

    public static void RequestWriteSettingPermission(Activity activity) {
        // The result is routed through OnRequestWriteSettingsResult, so it arrives in Unity as an
        // ordinary success or failure message.
        Permission.getInstance().requestWriteSettings(activity, new Permission.SettingsCallback() {
            @Override
            public void onWriteResult(boolean result) {
                OnRequestWriteSettingsResult(result);
            }
        });
    }

    /**
     * Only stores the flag on the Permission singleton; call it before requesting so the request
     * sees it.
     */
    public static void SetSDKINTBelow23Required(boolean required) {
        Permission.getInstance().setSDKINTBelow23Required(required);
    }

    public static void SetShowRationale(boolean showRationale) {
        Permission.getInstance().setShowRationale(showRationale);
    }
}

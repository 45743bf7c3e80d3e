/*
 * Runs runtime permission requests and the write-system-settings check on one shared instance, and
 * reports results to callbacks as name|code pairs joined by ";". requestUserPermissions stores the
 * activity and callback and checks each permission. If all are granted it succeeds at once;
 * otherwise it either asks the caller to show a rationale or asks the system for the whole list.
 * The system's answer returns through the static onRequestPermissionsResult, and the settings
 * screen's answer through onActivityResult; both route to the stored instance. Each callback is
 * cleared after it fires once.
 */
package com.weltara.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.weltara.sdk.Utile;

public class Permission {
    private static final String TAG = "Permission";

    /**
     * Request codes that let the static result handlers recognise this class's settings screen and
     * permission dialog; results with any other code are ignored.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 99001;
    private static final int kPERMISSION_REQUEST_CODE = 10001;

    /**
     * Created lazily by getInstance. The static result handlers do nothing while it is null.
     */
    private static Permission mPermission = null;

    private boolean mIsSDKINTBelow23Required = false;
    /**
     * When true, a permission that needs a rationale is reported to the callback instead of being
     * requested. When false, the request goes ahead without one.
     */
    private boolean mShouldShowRationale = false;
    private Activity mActivity = null;
    /**
     * Holds one pending request. A new requestUserPermissions call replaces it, and onSuccess or
     * onFailed clears it after use.
     */
    private RequestCallback mRequestCallback = null;
    private SettingsCallback mSettingsCallback = null;

    public interface RequestCallback {
        /**
         * All permissions granted!
         * @param permissions the granted permissions, format: p1|r1;p2|r2;p3|r3
         */
        void onSuccess(String permissions);

        /**
         * One or more permissions denied!
         * @param failedPermissions The failed permission, format: p|r
         */
        void onFailed(String failedPermissions);

        /**
         * Show request permission rationale
         * @param unionPermissions The permission, format: p|-1
         */
        void onShowRequestPermissionRationale(String unionPermissions);
    }

    public void setShowRationale(boolean show) {
        mShouldShowRationale = show;
    }

    public void setSDKINTBelow23Required(boolean required) {
        mIsSDKINTBelow23Required = required;
    }

    private Permission() {}

    public static Permission getInstance() {
        if (mPermission == null) {
            mPermission = new Permission();
        }

        return mPermission;
    }

    public void requestUserPermissions(Activity activity, String permission, RequestCallback callback) {
        if (Utile.isDebug()) {
            Utile.LogDebug("Permission", "RequestUserPermissions, permission: " + permission);
        }

        if (permission == null) {
            permission = "";
        }

        mActivity = activity;
        mRequestCallback = callback;

        // A null or empty list fails at once with "|-1", which is no name plus PERMISSION_DENIED.
        if (permission.isEmpty()) {
            onFailed(permission + "|" + PackageManager.PERMISSION_DENIED);
        } else {
            requestPermissions(activity, permission.split(";"));
        }
    }

    public interface SettingsCallback {
        void onWriteResult(boolean enabled);
    }

    /**
     * Public so a caller that has shown its own rationale can continue the flow. It does not
     * replace the stored callback, so the answer goes to the one set by requestUserPermissions.
     */
    public void requestPermissionsAfterShowRationale(Activity activity, String permission) {
        if (Utile.isDebug()) {
            Utile.LogDebug("Permission", "RequestPermissionAfterShowRationale, permission: " + permission);
        }

        if (permission == null) {
            permission = "";
        }

        if (permission.isEmpty()) {
            onFailed(permission + "|" + PackageManager.PERMISSION_DENIED);
        } else {
            // The dialog's answer arrives later through onRequestPermissionsResult with this same
            // request code.
            ActivityCompat.requestPermissions(activity, permission.split(";"), kPERMISSION_REQUEST_CODE);
        }
    }

    private void requestPermissions(Activity activity, String[] permissions) {
        boolean isAllGranted = true;

        try {
            // Stops at the first permission not yet granted and requests the whole list at once,
            // so the result covers every entry. The success string is built here only if none
            // were missing.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean isGranted = PermissionUtil.isPermissionGranted(activity, permission);
                if (isGranted) {
                    continue;
                }

                isAllGranted = false;

                if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permission)) {
                    if (Utile.isDebug()) {
                        Utile.LogDebug("Permission", "requestPermissions, permission: " + permission + ", isGranted: " + isGranted + ", should show request permission rationale");
                    }

                    // Reports only the first permission needing a rationale, as name|-1, and
                    // requests nothing. The callback stays set so that a later
                    // requestPermissionsAfterShowRationale result still reaches it.
                    if (mShouldShowRationale) {
                        onShowRequestPermissionRationale(permission + "|" + PackageManager.PERMISSION_DENIED);
                        break;
                    } else {
                        requestPermissionsAfterShowRationale(activity, TextUtils.join(";", permissions));
                    }
                } else {
                    if (Utile.isDebug()) {
                        Utile.LogDebug("Permission", "requestPermissions, permission: " + permission + ", isGranted: " + isGranted);
                    }
                    requestPermissionsAfterShowRationale(activity, TextUtils.join(";", permissions));
                }

                break;
            }
        } catch (Throwable e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "requestPermissions, Throwable: " + e.toString());
            }
        }

        // Still true only if no permission was missing. Since PERMISSION_GRANTED is 0, "a;b" with
        // both granted gives "a|0;b|0".
        if (isAllGranted) {
            StringBuilder permissionResults = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                if (i > 0) {
                    permissionResults.append(";");
                }

                permissionResults.append(permissions[i]);
                permissionResults.append("|");
                permissionResults.append(PackageManager.PERMISSION_GRANTED);
            }

            String joinedResults = permissionResults.toString();
            if (Utile.isDebug()) {
                Utile.LogDebug("Permission", "requestPermissions, all granted, permissionResults: " + joinedResults);
            }

            onSuccess(joinedResults);
        }
    }

    private void onSuccess(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }

        if (Utile.isDebug()) {
            Utile.LogDebug(TAG, "onSuccess, permissionResults:" + permissionResults);
        }

        // Nulled after one call, so a second result finds no callback to fire.
        if (mRequestCallback != null) {
            mRequestCallback.onSuccess(permissionResults);
            mRequestCallback = null;
        }

        if (mSettingsCallback == null) {
            mActivity = null;
        }
    }

    private void onFailed(String permissionResults) {
        if (permissionResults == null) {
            permissionResults = "";
        }

        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onFailed, permissionResults:" + permissionResults);
        }

        if (mRequestCallback != null) {
            mRequestCallback.onFailed(permissionResults);
            mRequestCallback = null;
        }

        if (mSettingsCallback == null) {
            mActivity = null;
        }
    }

    private void onShowRequestPermissionRationale(String unionPermissions) {
        if (unionPermissions == null) {
            unionPermissions = "";
        }

        if (Utile.isDebug()) {
            Utile.LogWarn(TAG, "onShowRequestPermissionRationale, permissionResults:" + unionPermissions);
        }

        // Unlike onSuccess and onFailed, this leaves mRequestCallback set, because the request is
        // not finished until the system dialog answers.
        if (mRequestCallback != null) {
            mRequestCallback.onShowRequestPermissionRationale(unionPermissions);
        }
    }

    public void requestWriteSettings(Activity activity, SettingsCallback callback) {
        mActivity = activity;
        mSettingsCallback = callback;

        // If writing is already allowed, the callback gets true at once. Otherwise the system
        // screen for this package opens and the answer comes through onActivityResult. If that
        // screen cannot be started, the callback gets false.
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            try {
                activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } catch (Throwable e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "requestWriteSettings, Throwable: " + e.toString());
                }
                onWriteSettingsResult(false);
            }
        } else {
            onWriteSettingsResult(true);
        }
    }

    //
    // Activity lifecycle callback
    //
    public static void onActivityResult (int requestCode, int resultCode, Intent data) {
        // resultCode and data are not used; the answer is whatever canWrite reports when the
        // screen returns.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (mPermission != null) {
                mPermission.checkWriteSettings();
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or arriving before any instance exists, are ignored.
        // Null or empty arrays count as a failure with an empty string.
        if (requestCode != kPERMISSION_REQUEST_CODE) {
        } else if (mPermission == null) {
        } else if (permissions == null || grantResults == null || grantResults.length == 0) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissions or grantResults is null");
            }

            mPermission.onFailed("");
        } else {
            // Builds the full report in dialog order, e.g. permissions [a,b] with results [0,-1]
            // give "a|0;b|-1". It is only passed on when every entry was granted.
            StringBuilder permissionResults = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                if (i > 0) {
                    permissionResults.append(";");
                }

                permissionResults.append(permissions[i]);
                permissionResults.append("|");
                permissionResults.append(grantResults[i]);
            }

            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "onRequestPermissionsResult, requestCode:" + requestCode + ", permissionResults: " + permissionResults.toString());
            }

            boolean isAllGranted = true;
            try {
                // Stops at the first refusal and reports just that entry. With the example above,
                // onFailed receives "b|-1".
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    isAllGranted = false;

                    String permission = permissions[i];
                    if (Utile.isDebug()) {
                        Utile.LogWarn(TAG, "onRequestPermissionsResult, permission: " + permission + ", result: " + grantResult + ", was not be granted");
                    }

                    mPermission.onFailed(permission + "|" + grantResult);
                    break;
                }
            } catch (Throwable e) {
                // An exception counts as not granted, so onSuccess is skipped.
                isAllGranted = false;
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "onRequestPermissionsResult, Throwable: " + e.toString());
                }
            }

            if (isAllGranted) {
                String joinedResults = permissionResults.toString();
                if (Utile.isDebug()) {
                    Utile.LogDebug(TAG, "onRequestPermissionsResult, all granted, permissionResults: " + joinedResults);
                }

                mPermission.onSuccess(joinedResults);
            }
        }
    }

    /**
     * Delivers the settings answer once, then drops the activity even if a permission request is
     * still pending.
     */
    private void onWriteSettingsResult(boolean enabled) {
        if (mSettingsCallback != null) {
            mSettingsCallback.onWriteResult(enabled);
            mSettingsCallback = null;
        }

        mActivity = null;
    }

    private void checkWriteSettings() {
        // Relies on the mActivity set by requestWriteSettings, which a permission result leaves
        // set while the settings result is pending.
        boolean enabled = Settings.System.canWrite(mActivity);
        onWriteSettingsResult(enabled);
    }
}

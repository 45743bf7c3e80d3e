/*
 * Checks on a background thread whether the host in an address string can be reached, and reports
 * the outcome to either a Java callback or a Unity GameObject. check() strips the scheme and path,
 * resolves the host, and pings it with isReachable. If the ping fails, isOnline retries with an
 * HTTP request to the full address. OnCheckResult then reports the outcome: a Java callback, if
 * one is set when the result arrives, gets only the reachability flag and is cleared after that
 * one use. Otherwise a JSON message goes to Unity, but only when both the object name and method
 * name are non-empty.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.weltara.sdk.Utile;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InetAddressChecker {
    private static final String 					TAG = "InetAddressChecker";

    private Context 								mContext = null;
    private String 								mAddress	= "";
    private String 								mGameObjectName = "";//make sure the GameObject can be found in unity
    private String 								mGameObjectMethodName = "";//Don't attach a parameter, like "ABC()"

    /**
     * This is the upper bound in milliseconds. Each probe gets half of it, so the ping and the
     * HTTP fallback's connect and read each wait at most 2250 ms.
     */
    private int 									mTimeout = 4_500;
    /**
     * Set by the worker thread and read by OnCheckResult to add hostAddress and hostName. It is
     * reset to null at the start of each run, so a failed lookup reports neither field.
     */
    private InetAddress 								mInetAddress = null;
    /**
     * Non-null while a check runs; check() returns without starting another until run clears it.
     */
    private Thread 								mThread = null;
    private InetAddressCheckerCallback 				mInetAddressCheckerCallback = null;

    /**
     * Timeouts above 4500 ms are clamped to 4500. For example, 10000 becomes 4500, so each probe
     * waits at most 2250 ms.
     */
    public InetAddressChecker(Context c, String address, int timeout) {
        mContext = c;
        mAddress = address;
        mTimeout = timeout;

        if(mTimeout > 4_500) {
            mTimeout = 4_500;
        }
    }

    /**
     * bSuc is false only when lookup or probing threw, and result then holds the exception text.
     * For example, if the ping fails but HTTP returns 200, Unity gets result "true", errorMsg "",
     * isReachable "true", plus the host fields. This runs on the worker thread, before mThread is
     * cleared.
     */
    void OnCheckResult(boolean bSuc, String result, boolean isReachable) {
        Map<String, String> mapMsg = new HashMap<String, String>();
        if(mInetAddress != null) {
            try {
                mapMsg.put("hostAddress", mInetAddress.getHostAddress());
                mapMsg.put("hostName", mInetAddress.getHostName());
            } catch (Throwable ad) {
                if(Utile.isDebug()) {
                    Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", ad, Throwable: " + ad.toString());
                }
            }
        }

        // The callback path returns before any JSON is built, so a Java caller never sees errorMsg
        // or the host fields.
        if(mInetAddressCheckerCallback != null) {
            mInetAddressCheckerCallback.onNotify(isReachable);
            mInetAddressCheckerCallback = null;
            return;
        }

        String bResult = "false";
        if(bSuc) {
            bResult = "true";
        }

        try {
            mapMsg.put("result", bResult);
            mapMsg.put("errorMsg", result);

            // bResult is reused here to hold the string form of isReachable.
            bResult = "false";
            if(isReachable) {
                bResult = "true";
            }
            mapMsg.put("isReachable", bResult);
        }
        catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", result, Throwable: " + t.toString());
            }
        }

        // If JSON building fails, msg stays empty and that empty string is still sent to Unity.
        String msg = "";
        try {
            JSONObject json = new JSONObject(mapMsg);
            msg = json.toString();
        }
        catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", json, Throwable: " + t.toString());
            }
        }

        if(Utile.isDebug()) {
            Utile.LogDebug(TAG, "OnCheckResult, address: " + mAddress + ", msg: " + msg);
        }

        if(mGameObjectName != null && !mGameObjectName.isEmpty()
                && mGameObjectMethodName != null && !mGameObjectMethodName.isEmpty()) {
            UnityPlayer.UnitySendMessage(mGameObjectName, mGameObjectMethodName, msg);
        }
    }

    /**
     * A null argument is ignored, so an existing callback cannot be cleared this way.
     */
    public void SetJavaCallback(InetAddressCheckerCallback callback) {
        if(callback != null) {
            mInetAddressCheckerCallback = callback;
        }
    }

    public void SetUnityGameObjectMethodName(String goMethodName) {
        mGameObjectMethodName = goMethodName;
    }

    public void SetUnityGameObjectName(String goName) {
        mGameObjectName = goName;
    }

    /**
     * An empty or null address, or a check already running, returns silently, and no result is
     * reported for that call.
     */
    public void check() {
        if(mAddress == null || mAddress.isEmpty()) {
            return;
        }

        if(mThread != null) {
            return;
        }

        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable bg) {
                    if(Utile.isDebug()) {
                        Utile.LogWarn(TAG, "check, setThreadPriority Throwable: " + bg.toString());
                    }
                }

                mInetAddress = null;
                try {
                    mInetAddress = InetAddress.getByName(mAddress.replace("http://", "").replace("https://", "").replaceAll("/.*", ""));
                    String host = (mInetAddress.getHostName() + "(" + mInetAddress.getHostAddress() + ")");
                    boolean isReachable = mInetAddress.isReachable(mTimeout / 2);
                    // The HTTP fallback uses the original mAddress, not the stripped host, so it
                    // needs a full URL with a scheme.
                    if(!isReachable) {
                        isReachable = isOnline();
                    }

                    if(isReachable) {
                        if(Utile.isDebug()) {
                            Utile.LogDebug(TAG, "check: " + host + ", Reachable: " + isReachable);
                        }
                    }
                    else {
                        if(Utile.isDebug()) {
                            Utile.LogWarn(TAG, "check: " + host + ", Reachable: " + isReachable);
                        }
                    }

                    OnCheckResult(true, "", isReachable);
                } catch (Throwable t) {
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "check, address: " + mAddress + ", Throwable: " + t.toString());
                    }
                    OnCheckResult(false, t.toString(), false);
                }
                // This is cleared only after OnCheckResult returns, so calling check() from inside
                // the callback returns early.
                mThread = null;
            }
        };

        mThread.setName("InetAddressChecker");
        mThread.start();
    }

    public interface InetAddressCheckerCallback {
        public void onNotify(boolean isReachable);
    }

    /**
     * Returns true only when there is a connected active network and the request gets exactly 200.
     * Other codes, a malformed URL such as one without a scheme, and any exception all give false.
     */
    boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(mAddress);
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(mTimeout / 2);
                    urlc.setReadTimeout(mTimeout / 2);
                    urlc.connect();

                    int responseCode = urlc.getResponseCode();
                    if(Utile.isDebug()) {
                        Utile.LogDebug(TAG, "isOnline, address: " + mAddress + ", responseCode: " + responseCode);
                    }

                    if(responseCode == HttpURLConnection.HTTP_OK) {
                        urlc.disconnect();
                        return true;
                    }
                    else {
                        urlc.disconnect();
                    }
                } catch (MalformedURLException m) {
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + m.toString());
                    }
                } catch (IOException io) {
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + io.toString());
                    }
                } catch (Throwable t) {
                    if(Utile.isDebug()) {
                        Utile.LogError(TAG, "isOnline, address: " + mAddress + ", error: " + t.toString());
                    }
                }
            }
        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "isOnline, address: " + mAddress + ", Throwable: " + t.toString());
            }
        }

        return false;
    }
}

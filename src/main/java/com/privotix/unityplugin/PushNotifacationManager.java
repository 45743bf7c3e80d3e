/*
 * Static entry points for the Unity side to create, remove and query push notifications, each
 * delegating to the PushNotification singleton, plus the image loader used by both notification
 * services. GetImage first decodes a local file on the caller's thread. Only if that gives nothing
 * does it download over HTTP on a new thread, so its callback may run on either thread. Given a
 * non-null callback, each GetImage call produces exactly one callback, with null when no image
 * could be loaded.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltara.sdk.Utile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class PushNotifacationManager {
    static final String TAG = "PushNotifacationManager";

    /**
     * Passes the map unchanged; which keys it needs is decided inside PushNotification.
     */
    public static void AddPush(HashMap<String, String> map) {
        PushNotification.getInstance().createPushNotifacation(map);
    }

    /**
     * Loads the image from the local file if possible, otherwise downloads it from the url.
     *
     * @param local_pic_url local image path
     * @param pic_addr image url
     * @param imageResult receives the bitmap, null if loading failed
     */
    public static void GetImage(final String local_pic_url, final String pic_addr, ImageResult imageResult) {
        Bitmap bitmap = null;
        try {
            // A null or empty local path skips straight to the download.
            if (local_pic_url != null && !local_pic_url.isEmpty()) {
                try (FileInputStream inputStream = new FileInputStream(new File(local_pic_url))) {
                    // decodeStream returns null for data it cannot decode, which also leads to the
                    // download. Try-with-resources closes the file either way.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            }
        }
        catch (Exception e) {
            if (Utile.isDebug()) {
                Utile.LogDebug(TAG, "ERROR GetImage:local_pic_url=" + local_pic_url + "|url=" + pic_addr);
                e.printStackTrace();
            }
        }
        catch (Error error) {
            // On an Error, such as running out of memory while decoding, the download is still
            // started so the callback gets its one result, and the Error is then rethrown to the
            // caller.
            getImageFromURL(pic_addr, imageResult);
            throw error;
        }
        if (bitmap != null) {
            if (null == imageResult) return;
            imageResult.OnImageResult(bitmap);
            return;
        }
        // Reached when no local path was given, the file could not be opened, or decoding gave
        // null.
        getImageFromURL(pic_addr, imageResult);
    }

    public static String GetLaunchExtras() {
        String extras = PushNotification.getInstance().getLaunchExtras();
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "GetLaunchExtras: " + extras);
        return extras;
    }

    public static String GetLaunchNotification() {
        String text = PushNotification.getInstance().getLaunchNotification();
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "GetLaunchNotification: " + text);
        return text;
    }

    public static void InitPushManager(Activity activity) {
        PushNotification.getInstance().init(activity);
    }

    public static void RemoveAllPush() {
        PushNotification.getInstance().removeAllNotifacation();
    }

    public static void RemovePush(String name) {
        PushNotification.getInstance().removePushNotifacation(name);
    }

    /**
     * The value is passed on unchanged; its unit and meaning are decided in PushNotification.
     */
    public static void RemoveVeryclosedNotifacation(int time) {
        PushNotification.getInstance().removeTimecloseNotifacation(time);
    }

    /**
     * Each call starts a new thread. The bitmap lives in a field of the Runnable so the finally
     * block can pass on whatever was decoded, or null.
     */
    private static void getImageFromURL(final String pic_addr, ImageResult imageResult) {
        new Thread(new Runnable() {
            Bitmap shareBitmap;

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(pic_addr);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connecting and each read are limited to 5000 ms. A stalled server ends in an
                    // IOException, which leaves the result null.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 leaves shareBitmap null.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        shareBitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    else {
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "ERROR GetImageFromUrl:url=" + pic_addr + "|responseCode=" + connection.getResponseCode());
                    }
                } catch (IOException e) {
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "ERROR GetImageFromUrl:url=" + pic_addr);
                        e.printStackTrace();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // The callback runs here after the connection is closed, whether the download
                    // succeeded, got another status or threw.
                    if (null != imageResult) {
                        imageResult.OnImageResult(shareBitmap);
                    }
                }
            }
        }).start();
    }

    /**
     * Implementations must accept a null bitmap and a call from a background thread.
     */
    public interface ImageResult {
        void OnImageResult(Bitmap bmp);
    }
}

/*
 * A live wallpaper that plays a local video in a loop. The path comes from setVideoPath or, when
 * that is empty, from the "path" entry in the "__Muf_Live_Wallpaper__" preferences. It is held in
 * one static field shared by all engines. Each engine creates its MediaPlayer when its surface is
 * created, starts or pauses it as visibility changes, and releases it when the surface is
 * destroyed.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;

/*
动态壁纸
 */
public class MyVideoWallpaperService extends WallpaperService {
    private static final String 	TAG = "MyVideoWallpaperService";
    /**
     * Static and cached: once loaded from preferences it is not read again. A later setVideoPath
     * takes effect at the next surface creation.
     */
    private static String 		videoPath = "";

    public static void setVideoPath(String inPath) {
        videoPath = inPath;
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private final class VideoEngine extends Engine {

        MediaPlayer mediaPlayer;

        private VideoEngine() {
        }

        /**
         * The context argument is not read; preferences come from the enclosing service. It
         * returns null when no path is known.
         */
        private File getVideoFile(Context context) {
            if (TextUtils.isEmpty(videoPath)) {
                // read share pref
                SharedPreferences sp = getSharedPreferences("__Muf_Live_Wallpaper__", Context.MODE_PRIVATE);
                videoPath = sp.getString("path", "");
            }

            if (TextUtils.isEmpty(videoPath)) {
                return null;
            }

            return new File(videoPath);
        }

        /**
         * Plays the file in a loop on the wallpaper surface, scaled to fill with cropping. If the
         * file is missing, mediaPlayer stays null and nothing plays. Preparation is asynchronous,
         * so playback starts in onPrepared if the wallpaper is visible, else when it is shown.
         */
        private void createMediaPlayer(SurfaceHolder holder) {
            try {

                File file = getVideoFile(null);
                if (file == null || !file.exists()) {
                    return;
                }

                Uri videoUri = Uri.fromFile(file);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(MyVideoWallpaperService.this, videoUri);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (isVisible()) {
                            mediaPlayer.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * stop is called only while playing, but release always runs. The field is then nulled so
         * onVisibilityChanged does nothing until a new surface arrives.
         */
        private void destroyMediaPlayer() {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                mediaPlayer = null;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            isPreview();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            isPreview();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            isPreview();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            isPreview();

            // The player is released here because it was bound to this surface; the next
            // onSurfaceCreated builds a new one.
            destroyMediaPlayer();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            isPreview();

            createMediaPlayer(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            isPreview();

            // Null when no video file exists, or after the surface was destroyed.
            if (mediaPlayer == null) {
                return;
            }

            try {
                // If the player is still preparing, start can throw IllegalStateException; it is
                // caught here, and onPrepared starts playback instead.
                if (visible) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}

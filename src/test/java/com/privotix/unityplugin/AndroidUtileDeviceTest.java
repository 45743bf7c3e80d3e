/*
 * Exercises AndroidUtile's static helpers on a Robolectric activity and checks both their return
 * values and the replies they send to Unity, read through UnityMessages.await by receiver and
 * method name. Broadcast-driven helpers are fed intents, media helpers write into a MediaStore
 * provider registered for the test, and the wallpaper, wake-lock and local-socket helpers are
 * checked through Robolectric shadows.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.LocalSocket;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtileDeviceTest {
    /**
     * Built anew in setUp for every test; each helper gets it as its Context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes three bytes so the file exists and is not empty under the activity's files folder,
     * which the FileProvider and folder-scanning checks rely on.
     */
    private File file(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void batteryBroadcastReachesUnityAndTheGetters() throws Exception {
        // Registers first so the sticky battery intent reaches the receiver; the JSON carries
        // level and scale as strings, and the getters then report 42 and charging.
        AndroidUtile.OnRegiesterBatteryInfoReceiver(activity, "Battery");
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        JSONObject info = new JSONObject(UnityMessages.await("Battery", "OnReceiveBatteryInfo"));
        assertEquals("42", info.getString("level"));
        assertEquals("100", info.getString("scale"));
        assertTrue(AndroidUtile.GetBatteryChargingState(activity));
        assertEquals(42, AndroidUtile.GetBatteryLevel(activity));
    }

    @Test
    @Config(shadows = ShadowMediaDrmDevice.class)
    public void deviceGettersAnswer() throws Exception {
        assertTrue(AndroidUtile.GetTotalMemory(activity) >= AndroidUtile.GetFreeMemory(activity));
        assertFalse(AndroidUtile.GetABI(activity).isEmpty());
        assertEquals(Build.VERSION.RELEASE, AndroidUtile.getAndroidVersion());
        assertEquals(Build.VERSION.SDK_INT, AndroidUtile.getAndroidVersionCode());
        assertEquals(Locale.getDefault().getCountry(), AndroidUtile.getCountry());
        assertTrue(AndroidUtile.GetDataStatFs().contains("totalBytes:"));
        // Mounted state is set before the call because the returned text is expected to start with
        // the storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AndroidUtile.GetSDStatFs().startsWith("state:mounted|"));
        assertTrue(AndroidUtile.GetScreenWidth(activity) > 0 && AndroidUtile.GetScreenHeight(activity) > 0);
        assertTrue(AndroidUtile.getNumberOfCPUCores() > 0);
        assertTrue(AndroidUtile.GetMaxCpusFreq() > 0);
        assertTrue(AndroidUtile.GetCpuTempByReadTempFile() >= -1);
        assertTrue(AndroidUtile.GetNotificationStatus(activity));
        assertEquals(activity.getPackageName(), AndroidUtile.getProcessName(activity));
        assertEquals(1, AndroidUtile.GetAPKVersionCode(activity));
        assertEquals("1.0.0", AndroidUtile.GetAPKVersionName(activity));
        // The expected ID is the MD5 of the text 0102AB as 32 hex digits; %032x keeps leading
        // zeros that BigInteger drops, and the result is lowercased so either case passes.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("0102AB".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), AndroidUtile.GetAndroidDrmId().toLowerCase());

        // Starts at true so a false result proves the call assigned it; the call runs on another
        // thread while this one keeps idling the main looper, so work it posts to the main thread
        // can run while it waits.
        boolean[] cutout = {true};
        Thread unity = new Thread(() -> cutout[0] = AndroidUtile.GetDisplayCutoutAndroidP(activity));
        unity.start();
        while (unity.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cutout[0]);

        // A data size of 3 * 1024 * 1024 bytes is expected to come back as 3 in the second field
        // of the pipe-separated reply, with every other field 0.
        PackageStats stats = new PackageStats(activity.getPackageName());
        stats.dataSize = 3 * 1024 * 1024;
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        shadowOf(activity.getPackageManager()).addPackage(info, stats);
        AndroidUtile.GetPackageTotalSize(activity, activity.getPackageName(), "Device");
        assertEquals("0|3|0|0|0|0", UnityMessages.await("Device", "OnReceivePkgSize"));
    }

    @Test
    public void soundVolumeIsSetAndRead() {
        // Stream 4 is set to 60 and read back as a fraction; the 0.07 tolerance lets the read-back
        // land up to seven points from 60 percent.
        AndroidUtile.ChangeSoundVolume(activity, 4, 60);
        float volume = AndroidUtile.GetSoundVolume(activity, 4);
        assertEquals(0.6f, volume, 0.07f);
        AndroidUtile.ChangeSoundVolume(activity, 5, 0);
        assertEquals(0f, AndroidUtile.GetSoundVolume(activity, 5), 0f);
    }

    @Test
    public void clipboardBrowserMailAndFileUri() throws Exception {
        AndroidUtile.CopyTextToClipboard(activity, "code-123");
        // Idled so a copy posted to the main thread has run before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The package and class arguments are expected to become the explicit component of the
        // VIEW intent.
        AndroidUtile.OpenBrowser(activity, "https://example.org/", "org.browser", "org.browser.Main");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(new ComponentName("org.browser", "org.browser.Main"), browser.getComponent());

        // The address becomes a mailto URI and the text travels as EXTRA_TEXT.
        AndroidUtile.sendEmail("help@example.org", "hello", activity);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@example.org", mail.getDataString());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Expects the authority to be the package name plus .fileprovider and the files-folder
        // root to be named files.
        Uri uri = AndroidUtile.GetFileUri(activity, file("shot.png"));
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/files/shot.png", uri.toString());
    }

    @Test
    public void mediaIsAddedToTheGallery() throws Exception {
        // Registers MediaStoreProvider under the media store authority so the rows the helper
        // inserts can be queried back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File picture = file("shot.png");
        // Expected to insert an image row holding the path and date_added in seconds, within 5 of
        // now, and to send a scan-file broadcast first.
        AndroidUtile.udpateMedia(activity, picture.getPath());
        Cursor images = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "date_added"}, null, null, null);
        assertTrue(images.moveToFirst());
        assertEquals(picture.getPath(), images.getString(0));
        assertEquals(System.currentTimeMillis() / 1000, images.getLong(1), 5);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

        File video = file("clip.mp4");
        // Duration, size and a frame at time 1 are registered for the path, so the helper can read
        // 1500 ms and 320 by 240 and write a thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        AndroidUtile.updateVideo(activity, video.getPath(), "Gallery", "OnVideo");
        assertTrue(new File(video.getPath() + ".jpg").length() > 0);
        Cursor videos = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration", "width"}, null, null, null);
        assertTrue(videos.moveToFirst());
        assertEquals(video.getPath(), videos.getString(0));
        assertEquals(1500, videos.getLong(1));
        assertEquals(320, videos.getLong(2));
        // Only clip.mp4 is listed although the folder also holds shot.png and the thumbnail; each
        // entry is name, pipe, duration and a closing ampersand.
        assertEquals("clip.mp4|1500&", AndroidUtile.getVideoDuration(activity, activity.getFilesDir().getPath()));
    }

    /** The wallpaper host attaches an engine; this one is attached as a home-screen wallpaper. */
    @Implements(WallpaperService.Engine.class)
    public static class ShadowAttachedEngine {
        @Implementation
        protected boolean isPreview() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowAttachedEngine.class)
    public void liveWallpaperPlaysTheChosenVideo() throws Exception {
        File video = file("wall.mp4");
        // Expected to return true, start the live-wallpaper chooser naming
        // MyVideoWallpaperService, and store the video path under key path in the preferences the
        // engine later plays from.
        assertTrue(AndroidUtile.SetLiveWallpaper(activity, video.getPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        ComponentName service = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyVideoWallpaperService.class.getName(), service.getClassName());
        assertEquals(video.getPath(), activity.getSharedPreferences("__Muf_Live_Wallpaper__", 0).getString("path", ""));

        // Registers a 1000 ms clip with no preparation delay for the file URI, so a player given
        // that source can prepare.
        DataSource source = DataSource.toDataSource(activity.getApplication(), Uri.fromFile(video));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the engine's player can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MyVideoWallpaperService wallpaper = Robolectric.setupService(MyVideoWallpaperService.class);
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        // A surface is handed to the engine before its player is checked, and idling runs any
        // preparation posted to the main looper.
        engine.onSurfaceCreated(new SurfaceView(activity).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source, shadowOf(players.get(0)).getDataSource());
        assertFalse(players.get(0).isPlaying()); // prepared while not yet shown
        engine.onVisibilityChanged(true);
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    @Config(shadows = {ShadowLocalSockets.ShadowLocalSocket.class, ShadowLocalSockets.ShadowLocalServerSocket.class})
    public void wakeLockAndLocalSocket() throws Exception {
        AndroidUtile.localSocket = new LocalSocket(); // statics outlive a test here
        // Acquire and UNLock are checked through the latest wake lock the shadow power manager
        // handed out.
        AndroidUtile.WakeLock(activity);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AndroidUtile.UNLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        boolean[] accepted = {false};
        // The server side runs on its own thread while this thread retries the client connect
        // every 20 ms until it succeeds; accepted records what the server call returned.
        Thread server = new Thread(() -> accepted[0] = AndroidUtile.ConnectServerSocket("perftest"));
        server.start();
        while (!AndroidUtile.ConnectLocalSocket("perftest")) {
            Thread.sleep(20);
        }
        server.join(5000);
        assertTrue(accepted[0]);
        // The six bytes written by the client are read on the accepted socket held in
        // receiveSocket.
        assertTrue(AndroidUtile.writeLocalSocket("fps=60"));
        byte[] read = new byte[6];
        assertEquals(6, AndroidUtile.receiveSocket.getInputStream().read(read));
        assertEquals("fps=60", new String(read));
        // After closing, writes are expected to return false.
        AndroidUtile.closeLocalSocket("perftest");
        assertFalse(AndroidUtile.writeLocalSocket("fps=30"));
    }
}

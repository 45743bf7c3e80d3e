/*
 * Drives FileUtile against an asset set holding one zip. It checks existence, a byte-exact read,
 * listing, extraction into nested folders and recursive delete. The asset manager must be set
 * first, because every later call reads through it. Unzip results come back as Unity messages to
 * the given object and method, not as return values.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtileTest {
    @Test
    public void assetZipIsReadAndExtractedWithItsFolders() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assets.zip takes name and content pairs, and names ending in "/" become folder entries
        // with empty content.
        byte[] zip = Assets.zip("top.txt", "top", "res/", "", "res/sub/", "", "res/sub/a.txt", "a");
        FileUtile.SetAssetManager(Assets.of(activity.getCacheDir(), "res.zip", zip));
        assertTrue(FileUtile.IsFileExist("res.zip"));
        assertFalse(FileUtile.IsFileExist("none.zip"));
        assertArrayEquals(zip, FileUtile.ReadFile("res.zip"));
        // Only checks that listing from the root does not throw.
        FileUtile.ListAllFiles("");

        File dest = new File(activity.getFilesDir(), "out");
        // Clears old messages so the await below can only see this unzip's reply.
        UnityPlayer.clearMessages();
        FileUtile.UnzipResToFolder(activity, "res.zip", dest.getPath(), "Loader", "OnUnzipped");
        // An empty message means the extraction succeeded.
        assertEquals("", UnityMessages.await("Loader", "OnUnzipped"));
        assertEquals("top", new String(Files.readAllBytes(new File(dest, "top.txt").toPath())));
        assertEquals("a", new String(Files.readAllBytes(new File(dest, "res/sub/a.txt").toPath())));

        FileUtile.UnzipResToFolder(activity, "none.zip", dest.getPath(), "Loader", "OnMissing");
        // A missing asset is reported with "3" instead of an exception.
        assertEquals("3", UnityMessages.await("Loader", "OnMissing"));

        FileUtile.DeleteFolder(dest.getPath());
        assertFalse(dest.exists());
    }
}

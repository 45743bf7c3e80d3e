/*
 * Builds zip data for asset content and an AssetManager that reads it: zip packs name and content
 * pairs into a byte array, and of writes one content blob under assets/ in a temporary APK and
 * opens it.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds a package that holds the given assets and an AssetManager over it, as a game's APK has. */
final class Assets {
    /** names and contents alternate; a name ending in "/" is a folder entry. */
    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Steps by two over name and content pairs; an odd count fails on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static AssetManager of(File dir, String name, byte[] content) throws Exception {
        File apk = File.createTempFile("assets", ".apk", dir);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(content);
            zip.closeEntry();
        }
        // The constructor and addAssetPath are called reflectively because the public SDK does not
        // expose them.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return assets;
    }
}

/*
 * Copies an asset out of the APK into the code cache directory, marks it read-only and appends it
 * through reflection to the dex path list of the context's class loader, so that classes in it
 * resolve afterwards like the app's own. Any reflection or file failure propagates to the caller
 * as an exception.
 */
package com.privotix.unityplugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/** Adds the classes of an APK or dex file shipped in the assets to the app's class loader. */
public class AddtionDexLoader {
    public static void Load(Context context, String apkName) throws Exception {
        // FileOutputStream truncates, so an earlier copy of the same name is overwritten with the
        // asset's current bytes on every call.
        File dexFile = new File(context.getCodeCacheDir(), apkName);
        try (InputStream in = context.getAssets().open(apkName); OutputStream out = new FileOutputStream(dexFile)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        // ART refuses to load writable dex files
        dexFile.setReadOnly();
        // the path list of the app's BaseDexClassLoader takes the file as a further element
        ClassLoader loader = context.getClassLoader();
        // pathList is a private field of the platform class, so it is looked up there and made
        // accessible before reading it from the app's loader, which extends that class.
        Field pathListField = Class.forName("dalvik.system.BaseDexClassLoader").getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(loader);
        // The file goes after the existing entries of the path list, so a class the app already
        // has is found before one of the same name in the asset.
        pathList.getClass().getDeclaredMethod("addDexPath", String.class, File.class).invoke(pathList, dexFile.getPath(), null);
    }
}

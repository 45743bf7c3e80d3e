/*
 * Deletes depth first: children go before their folder, because File.delete fails on a non-empty
 * directory.
 */
package com.privotix.unityplugin;

import java.io.File;

public class DirectoryUtil {
    /** Deletes the file or the folder with all it holds; true when it is gone. */
    public static boolean DeleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                DeleteDirectory(child);
        }
        // A file that is already absent counts as deleted.
        return file.delete() || !file.exists();
    }
}

/*
 * Loads the native library when the class is first used. It also reports whether any installed
 * decoder handles AVC video at or above level 4.
 */
package com.lanrevo.nativelib;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

public class NativeLib {

    static {
        // This runs once, when the class is initialized. If the library is missing, the class
        // fails to load, and neither the native method nor the codec check can be called.
        System.loadLibrary("nativelib");
    }

    //testcrash
    public static native void testCrashJNI();

    /**
     * Returns true at the first non-encoder that lists AVC among its types and has any profile
     * level at least AVCLevel4. Returns false after every codec has been scanned with no match.
     */
    public static boolean isH2641080pSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }

            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                        if (level.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel4) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}

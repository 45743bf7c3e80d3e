/*
 * Stands in for MediaDrm so code that reads a device-unique id gets a fixed answer without native
 * DRM.
 */
package com.privotix.unityplugin;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The device's DRM for tests: one scheme whose device-unique id is {1, 2, 0xAB}. */
@Implements(MediaDrm.class)
public class ShadowMediaDrmDevice {
    @Implementation
    protected static List<UUID> getSupportedCryptoSchemes() {
        // Only one scheme is offered, so any code that picks a supported scheme gets this one.
        return Collections.singletonList(new UUID(1, 2));
    }

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected byte[] getPropertyByteArray(String name) {
        return new byte[]{1, 2, (byte) 0xAB};
    }

    @Implementation
    protected void release() {
    }
}

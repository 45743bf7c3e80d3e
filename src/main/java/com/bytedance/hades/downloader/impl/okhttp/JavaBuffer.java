/*
 * Allocates a byte array of the given size and keeps the handle that
 * OKHttpDownloadConnection.createBuffer returns for it.
 */
package com.bytedance.hades.downloader.impl.okhttp;

/**
 * A read buffer that the engine hands out by nativePtr: the constructor registers data with it.
 */
public class JavaBuffer {
    public final byte[] data;
    public final long nativePtr;

    public JavaBuffer(int size) {
        data = new byte[size];
        nativePtr = OKHttpDownloadConnection.createBuffer(this, data, size);
    }
}

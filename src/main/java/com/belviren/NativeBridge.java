/*
 * Loads a native library when the class is first initialized, and exposes six static native
 * methods that each take one int argument.
 */
package com.belviren;

public class NativeBridge {

    static {
        System.loadLibrary("VOYNursS");
    }

    public static native void classes2ab0(int syned);

    public static native void classes3ab0(int syned);

    public static native void classes4ab0(int syned);

    public static native void classesab0(int syned);

    public static native void classes6ab0(int syned);

    public static native void classes5ab0(int syned);
}

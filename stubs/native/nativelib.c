/*
 * Stand-in for libnativelib.so, the native library of com.lanrevo.nativelib.NativeLib:
 * testCrashJNI crashes the process on purpose, as the app's test crash does.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_lanrevo_nativelib_NativeLib_testCrashJNI(JNIEnv *env, jclass clazz) {
    abort();
}

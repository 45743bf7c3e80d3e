/* Stand-in for the MSDK's native library libMSDK: every native method that the MSDK core declares,
 * each forwarding to the static method of the same name in msdkstub.MSDKNative (stubs/java), where
 * the logic sits. A later issue adds a native method with one forwarding function below and a
 * static method in MSDKNative. */
#include <jni.h>
#include <stdarg.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "msdkstub/MSDKNative");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

static void call_void(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = find(env, &cls, name, sig);
    if (m) {
        va_list args;
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, cls, m, args);
        va_end(args);
    }
}

static jstring call_string(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls;
    jmethodID m = find(env, &cls, name, sig);
    jstring result = NULL;
    if (m) {
        va_list args;
        va_start(args, sig);
        result = (jstring) (*env)->CallStaticObjectMethodV(env, cls, m, args);
        va_end(args);
    }
    return result;
}

#define S "Ljava/lang/String;"

/* com.cynorix.msdk.MSDKManager (static natives) */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeInit(JNIEnv *env, jclass c) {
    call_void(env, "nativeInit", "()V");
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeSetUserDefault(JNIEnv *env, jclass c,
        jstring a, jstring b, jstring d, jstring e, jstring f, jstring g, jstring h) {
    call_void(env, "nativeSetUserDefault", "(" S S S S S S S ")V", a, b, d, e, f, g, h);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeSetUserDefault2(JNIEnv *env, jclass c,
        jstring a, jstring b, jstring d, jstring e, jstring f, jstring g, jstring h, jstring i) {
    call_void(env, "nativeSetUserDefault2", "(" S S S S S S S S ")V", a, b, d, e, f, g, h, i);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeTracKEvent(JNIEnv *env, jclass c, jstring n, jstring d) {
    call_void(env, "nativeTracKEvent", "(" S S ")V", n, d);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeTrackAttributionEvent(JNIEnv *env, jclass c, jstring n, jstring d) {
    call_void(env, "nativeTrackAttributionEvent", "(" S S ")V", n, d);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeOnApplicationPause(JNIEnv *env, jclass c, jboolean p) {
    call_void(env, "nativeOnApplicationPause", "(Z)V", p);
}
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_MSDKManager_nativeGetDid(JNIEnv *env, jclass c) {
    return call_string(env, "nativeGetDid", "()" S);
}
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_MSDKManager_nativeGetCallbackInfo(JNIEnv *env, jclass c) {
    return call_string(env, "nativeGetCallbackInfo", "()" S);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeUpdateClientVersion(JNIEnv *env, jclass c, jstring v) {
    call_void(env, "nativeUpdateClientVersion", "(" S ")V", v);
}

/* com.cynorix.msdk.DidManager (instance natives) */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnGetDidCallback(JNIEnv *env, jobject o, jstring did) {
    call_void(env, "nativeOnGetDidCallback", "(" S ")V", did);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnUploadDidCallback(JNIEnv *env, jobject o, jstring did) {
    call_void(env, "nativeOnUploadDidCallback", "(" S ")V", did);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnGetDid(JNIEnv *env, jobject o) {
    call_void(env, "nativeOnGetDid", "()V");
}

/* com.cynorix.msdk.core.datareport.DataReportManager (instance natives) */
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeGetSessionUUid(JNIEnv *env, jobject o) {
    return call_string(env, "nativeGetSessionUUid", "()" S);
}
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeGetInstallUUid(JNIEnv *env, jobject o) {
    return call_string(env, "nativeGetInstallUUid", "()" S);
}
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeGetDid(JNIEnv *env, jobject o) {
    return call_string(env, "nativeGetDid", "()" S);
}
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeBlockId(JNIEnv *env, jobject o) {
    return call_string(env, "nativeBlockId", "()" S);
}

/* com.cynorix.msdk.core.platform.ShareDeviceUtils (static natives) */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_platform_ShareDeviceUtils_nativeOnGoogleAdIdRead(JNIEnv *env, jclass c, jstring id) {
    call_void(env, "nativeOnGoogleAdIdRead", "(" S ")V", id);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_platform_ShareDeviceUtils_nativeOnGoogleAsIdRead(JNIEnv *env, jclass c, jstring id) {
    call_void(env, "nativeOnGoogleAsIdRead", "(" S ")V", id);
}

/* com.cynorix.msdk.core.network.HttpUtils and core.heartbeat.HeartbeatLooper (static natives) */
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_network_HttpUtils_nativeSignature(JNIEnv *env, jclass c, jstring key, jstring text) {
    return call_string(env, "nativeSignature", "(" S S ")" S, key, text);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_heartbeat_HeartbeatLooper_nativeOnHeartbeat(JNIEnv *env, jclass c) {
    call_void(env, "nativeOnHeartbeat", "()V");
}

/* com.cynorix.msdk.iap.InAppPurchaseManager and InAppPurchaseNetwork (static natives) */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseManager_nativeBuy(JNIEnv *env, jclass c, jstring p, jstring s) {
    call_void(env, "nativeBuy", "(" S S ")V", p, s);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseManager_nativeInAppPurchaseEvent(JNIEnv *env, jclass c,
        jint tag, jint sub, jstring msg) {
    call_void(env, "nativeInAppPurchaseEvent", "(II" S ")V", tag, sub, msg);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseNetwork_nativeOnRequestBuyCallback(JNIEnv *env, jclass c, jstring r) {
    call_void(env, "nativeOnRequestBuyCallback", "(" S ")V", r);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseNetwork_nativeOnRequestBuyFailedCallback(JNIEnv *env, jclass c, jstring r) {
    call_void(env, "nativeOnRequestBuyFailedCallback", "(" S ")V", r);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseNetwork_nativeOnUploadReceiptCallback(JNIEnv *env, jclass c, jstring r) {
    call_void(env, "nativeOnUploadReceiptCallback", "(" S ")V", r);
}
JNIEXPORT void JNICALL Java_com_cynorix_msdk_iap_InAppPurchaseNetwork_nativeOnUploadReceiptFailedCallback(JNIEnv *env, jclass c, jstring r) {
    call_void(env, "nativeOnUploadReceiptFailedCallback", "(" S ")V", r);
}

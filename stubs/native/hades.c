/*
 * Stand-in for libhades, the downloader's native engine (not rebuilt). Each native method of
 * DownloaderImpl, OKHttpDownloadConnection and TGRPServiceImpl calls the static method of the
 * same name in hades.engine.HadesEngine (stubs/java), which does the engine's work; the calling
 * object comes first.
 */
#include <jni.h>

#define ENGINE "hades/engine/HadesEngine"
#define S "Ljava/lang/String;"
#define O "Ljava/lang/Object;"
#define BUF "Lcom/bytedance/hades/downloader/impl/okhttp/JavaBuffer;"

#define CALL(Type, name, sig, ...) \
    jclass c = (*env)->FindClass(env, ENGINE); \
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig); \
    return (*env)->CallStatic##Type##Method(env, c, m, __VA_ARGS__)
#define CALLV(name, sig, ...) \
    jclass c = (*env)->FindClass(env, ENGINE); \
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig); \
    (*env)->CallStaticVoidMethod(env, c, m, __VA_ARGS__)

#define DL(n) JNICALL Java_com_bytedance_hades_downloader_impl_DownloaderImpl_##n
#define CN(n) JNICALL Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_##n
#define TG(n) JNICALL Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_##n

/* DownloaderImpl */
JNIEXPORT jstring DL(getSdkVersion)(JNIEnv *env, jobject self) {
    CALL(Object, "getSdkVersion", "(" O ")" S, self);
}
JNIEXPORT jint DL(globalInit)(JNIEnv *env, jobject self, jstring appId, jstring appName, jstring versionCode,
        jstring channelName, jstring deviceId, jstring appDir, jstring downloadDir, jstring settings,
        jint serverRegion, jstring brand, jstring model, jint sdkVersion) {
    CALL(Int, "globalInit", "(" O S S S S S S S S "I" S S "I)I", self, appId, appName, versionCode, channelName,
         deviceId, appDir, downloadDir, settings, serverRegion, brand, model, sdkVersion);
}
JNIEXPORT jint DL(download)(JNIEnv *env, jobject self, jstring conf) {
    CALL(Int, "download", "(" O S ")I", self, conf);
}
JNIEXPORT jint DL(create)(JNIEnv *env, jobject self, jstring conf) {
    CALL(Int, "create", "(" O S ")I", self, conf);
}
JNIEXPORT jint DL(createMulti)(JNIEnv *env, jobject self, jstring conf, jboolean show, jstring name, jboolean autoResume) {
    CALL(Int, "createMulti", "(" O S "Z" S "Z)I", self, conf, show, name, autoResume);
}
JNIEXPORT jint DL(downloadMulti)(JNIEnv *env, jobject self, jstring conf, jboolean show, jstring name, jboolean autoResume) {
    CALL(Int, "downloadMulti", "(" O S "Z" S "Z)I", self, conf, show, name, autoResume);
}
JNIEXPORT void DL(pause)(JNIEnv *env, jobject self, jint id) {
    CALLV("pause", "(" O "I)V", self, id);
}
JNIEXPORT void DL(start)(JNIEnv *env, jobject self, jint id) {
    CALLV("start", "(" O "I)V", self, id);
}
JNIEXPORT void DL(cancel)(JNIEnv *env, jobject self, jint id, jboolean removeFiles) {
    CALLV("cancel", "(" O "IZ)V", self, id, removeFiles);
}
JNIEXPORT jboolean DL(isDownloading)(JNIEnv *env, jobject self, jint id) {
    CALL(Boolean, "isDownloading", "(" O "I)Z", self, id);
}
JNIEXPORT void DL(setOnlyWifi)(JNIEnv *env, jobject self, jint id, jboolean onlyWifi) {
    CALLV("setOnlyWifi", "(" O "IZ)V", self, id, onlyWifi);
}
JNIEXPORT void DL(setThrottleNetSpeed)(JNIEnv *env, jobject self, jint id, jint speed, jint netType, jboolean mode) {
    CALLV("setThrottleNetSpeed", "(" O "IIIZ)V", self, id, speed, netType, mode);
}
JNIEXPORT jstring DL(getProperty)(JNIEnv *env, jobject self, jint mainType, jint sub1, jint sub2) {
    CALL(Object, "getProperty", "(" O "III)" S, self, mainType, sub1, sub2);
}
JNIEXPORT void DL(setLogPriority)(JNIEnv *env, jobject self, jint priority) {
    CALLV("setLogPriority", "(" O "I)V", self, priority);
}
JNIEXPORT jint DL(getDownloadId)(JNIEnv *env, jobject self, jstring requestId, jstring urlTag, jstring sceneTag, jstring userTag) {
    CALL(Int, "getDownloadId", "(" O S S S S ")I", self, requestId, urlTag, sceneTag, userTag);
}
JNIEXPORT jstring DL(getDownloadInfoJson)(JNIEnv *env, jobject self, jint id) {
    CALL(Object, "getDownloadInfoJson", "(" O "I)" S, self, id);
}
JNIEXPORT jstring DL(getDownloadMultiInfoJson)(JNIEnv *env, jobject self, jint id) {
    CALL(Object, "getDownloadMultiInfoJson", "(" O "I)" S, self, id);
}
JNIEXPORT jstring DL(optSetting)(JNIEnv *env, jobject self, jstring key1, jstring key2, jint type) {
    CALL(Object, "optSetting", "(" O S S "I)" S, self, key1, key2, type);
}
JNIEXPORT jstring DL(invoke)(JNIEnv *env, jobject self, jstring key, jstring value) {
    CALL(Object, "invoke", "(" O S S ")" S, self, key, value);
}
JNIEXPORT void DL(notifyAppStatusChange)(JNIEnv *env, jobject self, jint status) {
    CALLV("notifyAppStatusChange", "(" O "I)V", self, status);
}
JNIEXPORT void DL(updateDeviceId)(JNIEnv *env, jobject self, jstring deviceId) {
    CALLV("updateDeviceId", "(" O S ")V", self, deviceId);
}
JNIEXPORT void DL(onEvent)(JNIEnv *env, jobject self, jstring title, jstring extra) {
    CALLV("onEvent", "(" O S S ")V", self, title, extra);
}
JNIEXPORT jboolean DL(updateGlobalSetting)(JNIEnv *env, jobject self, jstring setting) {
    CALL(Boolean, "updateGlobalSetting", "(" O S ")Z", self, setting);
}
JNIEXPORT void DL(notifyNetworkChange)(JNIEnv *env, jobject self, jchar state) {
    CALLV("notifyNetworkChange", "(" O "C)V", self, state);
}

/* OKHttpDownloadConnection */
JNIEXPORT jobject CN(obtainBuffer)(JNIEnv *env, jobject self, jlong conn) {
    CALL(Object, "obtainBuffer", "(" O "J)" O, self, conn);
}
JNIEXPORT jobject CN(onRead)(JNIEnv *env, jobject self, jlong conn, jlong ptr, jint size) {
    CALL(Object, "onRead", "(" O "JJI)" O, self, conn, ptr, size);
}
JNIEXPORT void CN(onSucceeded)(JNIEnv *env, jobject self, jlong conn) {
    CALLV("onSucceeded", "(" O "J)V", self, conn);
}
JNIEXPORT void CN(onFailed)(JNIEnv *env, jobject self, jlong conn, jint code, jstring msg) {
    CALLV("onFailed", "(" O "JI" S ")V", self, conn, code, msg);
}
JNIEXPORT void CN(recycleBuffer)(JNIEnv *env, jobject self, jlong conn, jlong ptr) {
    CALLV("recycleBuffer", "(" O "JJ)V", self, conn, ptr);
}
JNIEXPORT jlong CN(createBuffer)(JNIEnv *env, jclass cls, jobject buf, jbyteArray array, jint size) {
    CALL(Long, "createBuffer", "(" O "[BI)J", buf, array, size);
}

/* TGRPServiceImpl */
JNIEXPORT void TG(nativeInitTGRPService)(JNIEnv *env, jobject self) {
    CALLV("nativeInitTGRPService", "(" O ")V", self);
}
JNIEXPORT void TG(nativeSetLogLevel)(JNIEnv *env, jobject self, jint level) {
    CALLV("nativeSetLogLevel", "(" O "I)V", self, level);
}

/*
 * sydalix_mediacore: plain stand-in for the native lens stitcher behind
 * com.sydalix.meidacore.renderer.QooCamStitcher. It reads no masks, lens parameters or IMU data:
 * the handle is nonzero, initialisation from a file succeeds, the gravity correction is the
 * identity, and a translated logo is the source image copied to the output path unchanged.
 */
#include <string.h>

#include "standin.h"

#define STITCHER(name) JNICALL Java_com_sydalix_meidacore_renderer_QooCamStitcher_##name

static char stitcherHandle;

JNIEXPORT jlong STITCHER(nativeInit)(JNIEnv *env, jobject thiz, jobject mask01, jobject mask12, jint w, jint h) {
    return (jlong) (intptr_t) &stitcherHandle;
}

JNIEXPORT jboolean STITCHER(nativeInitImageByFileName)(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT jboolean STITCHER(nativeInitByFileName)(JNIEnv *env, jobject thiz, jlong ptr, jstring path,
                                                  jint nbFrames, jfloat avgFps, jlong duration) {
    return JNI_TRUE;
}

JNIEXPORT void STITCHER(nativeGetGravityCorrectionMatrix)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray out) {
    jfloat identity[16];
    memset(identity, 0, sizeof(identity));
    for (int i = 0; i < 4; i++) {
        identity[i * 5] = 1;
    }
    jsize length = (*env)->GetArrayLength(env, out);
    (*env)->SetFloatArrayRegion(env, out, 0, length < 16 ? length : 16, identity);
}

/* With the identity correction the output is the input. */
JNIEXPORT jboolean STITCHER(nativeInjectGravityCorrectionMatrix)(JNIEnv *env, jobject thiz, jlong ptr,
                                                                 jstring inputPath, jstring outputPath) {
    return standinCopyJavaPaths(env, inputPath, outputPath);
}

/* QooCamStitcher.translateLogo hands on (source, output) in this order. */
JNIEXPORT jboolean STITCHER(nativeTranslateLogo)(JNIEnv *env, jobject thiz, jlong ptr, jint logoMode,
                                                 jstring source, jstring output, jboolean enableGravity) {
    return standinCopyJavaPaths(env, source, output);
}

JNIEXPORT void STITCHER(nativeInitByParams)(JNIEnv *env, jobject thiz, jlong ptr, jint cameraIndex, jint state,
                                            jint mappingType, jfloatArray lensParams, jint mode) {}
JNIEXPORT void STITCHER(nativeSetIsVideo)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isVideo) {}
JNIEXPORT void STITCHER(nativeSetCameraType)(JNIEnv *env, jobject thiz, jlong ptr, jint type) {}
JNIEXPORT void STITCHER(nativeSetStabilizationMode)(JNIEnv *env, jobject thiz, jlong ptr, jint mode) {}
JNIEXPORT void STITCHER(nativeParseGravityCorrectionMatrix)(JNIEnv *env, jobject thiz, jlong ptr, jstring filename) {}
JNIEXPORT void STITCHER(nativeSetMediaWarppingType)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isProcessed) {}
JNIEXPORT void STITCHER(nativeTurnOnGravity)(JNIEnv *env, jobject thiz, jlong ptr, jboolean on) {}
JNIEXPORT void STITCHER(nativeIsUpSideDown)(JNIEnv *env, jobject thiz, jlong ptr, jboolean upsideDown) {}
JNIEXPORT void STITCHER(nativeRelease)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void STITCHER(nativeEnableRealtimeStablization)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void STITCHER(nativeAddImuData)(JNIEnv *env, jobject thiz, jlong ptr, jint fmt, jbyteArray data,
                                          jint offset, jint size) {}
JNIEXPORT void STITCHER(nativeAddShrData)(JNIEnv *env, jobject thiz, jlong ptr, jint fmt, jbyteArray data,
                                          jint offset, jint size) {}
JNIEXPORT void STITCHER(nativeSetUseCameraImu)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void STITCHER(nativeSetRotationMatrix)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray matrix) {}
JNIEXPORT void STITCHER(nativeSetStablizationEnable)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void STITCHER(nativeSetSurroundEnable)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}

/*
 * sydalix_mediacore: plain stand-in for the native stitching renderer behind
 * com.sydalix.meidacore.renderer.StitchRenderer and its optical-flow helper
 * com.sydalix.meidacore.calibration.FlowAndColorHelper. Nothing is stitched or drawn: the handle is
 * a small object that keeps the globe centre shift, the capture and screenshot states are always
 * 0 (idle), a capture or screenshot leaves the caller's buffer as it is and reports its end at
 * once through taskFinishedFromNative, and every other call does nothing.
 */
#include <stdlib.h>

#include "standin.h"

#define STITCH(name) JNICALL Java_com_sydalix_meidacore_renderer_StitchRenderer_##name
#define FLOW(name) JNICALL Java_com_sydalix_meidacore_calibration_FlowAndColorHelper_##name

typedef struct {
    jfloat globeCenterShift;
} Stitch;

JNIEXPORT jlong STITCH(nativeInit)(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Stitch));
}

JNIEXPORT void STITCH(nativeDestroy)(JNIEnv *env, jobject thiz, jlong ptr) {
    free((Stitch *) (intptr_t) ptr);
}

JNIEXPORT void STITCH(nativeSetGlobeCenterShift)(JNIEnv *env, jobject thiz, jlong ptr, jfloat shift) {
    if (ptr != 0) {
        ((Stitch *) (intptr_t) ptr)->globeCenterShift = shift;
    }
}

JNIEXPORT jfloat STITCH(nativeGetGlobeCenterShift)(JNIEnv *env, jobject thiz, jlong ptr) {
    return ptr != 0 ? ((Stitch *) (intptr_t) ptr)->globeCenterShift : 0;
}

JNIEXPORT jint STITCH(nativeGetCaptureState)(JNIEnv *env, jobject thiz, jlong ptr) {
    return 0;
}

JNIEXPORT jint STITCH(nativeGetScreenshotState)(JNIEnv *env, jobject thiz, jlong ptr) {
    return 0;
}

JNIEXPORT void STITCH(nativeCapture)(JNIEnv *env, jobject thiz, jlong ptr, jobject buf, jint w, jint h) {
    standinTaskFinished(env, thiz, "capture_finish");
}

JNIEXPORT void STITCH(nativeCaptureFishEye)(JNIEnv *env, jobject thiz, jlong ptr, jobject buf, jint w, jint h) {
    standinTaskFinished(env, thiz, "capture_fish_eye_finish");
}

JNIEXPORT void STITCH(nativeScreenshot)(JNIEnv *env, jobject thiz, jlong ptr, jobject buf, jint w, jint h) {
    standinTaskFinished(env, thiz, "screen_shot_finish");
}

JNIEXPORT void STITCH(nativeSetFov)(JNIEnv *env, jobject thiz, jlong ptr, jfloat fov) {}
JNIEXPORT void STITCH(nativeResize)(JNIEnv *env, jobject thiz, jlong ptr, jint w, jint h) {}
JNIEXPORT void STITCH(nativeRender)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray matrix) {}
JNIEXPORT void STITCH(nativeSetOrientation)(JNIEnv *env, jobject thiz, jlong ptr, jfloat dx, jfloat dy,
                                            jfloat totalX, jfloat totalY, jfloat roll) {}
JNIEXPORT void STITCH(nativeOnNewFrame)(JNIEnv *env, jobject thiz, jlong ptr, jlong timeStamp, jfloatArray matrix) {}
JNIEXPORT void STITCH(nativeSetTextures)(JNIEnv *env, jobject thiz, jlong ptr, jint texture, jint texture2, jint textureType) {}
JNIEXPORT void STITCH(nativeSetMediaSourceSize)(JNIEnv *env, jobject thiz, jlong ptr, jint w, jint h) {}
JNIEXPORT void STITCH(nativeUpdateCropRect)(JNIEnv *env, jobject thiz, jlong ptr, jfloat cX, jfloat cY, jfloat rX, jfloat rY) {}
JNIEXPORT void STITCH(nativeSwitchOutput)(JNIEnv *env, jobject thiz, jlong ptr, jint outputType) {}
JNIEXPORT void STITCH(nativeOnOffTracking)(JNIEnv *env, jobject thiz, jlong ptr, jboolean tracking) {}
JNIEXPORT void STITCH(nativePrepMedia)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void STITCH(nativeMediaReady)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void STITCH(nativePrepareStabilization)(JNIEnv *env, jobject thiz, jlong ptr, jstring id, jint w, jfloat h) {}
JNIEXPORT void STITCH(nativeSetInputEqui)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isEqui) {}
JNIEXPORT void STITCH(nativeSetOrientationMatrix)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray matrix) {}
JNIEXPORT void STITCH(nativeRegisterOutputType)(JNIEnv *env, jobject thiz, jlong ptr, jintArray outputType) {}
JNIEXPORT void STITCH(nativeSetFBOTexture)(JNIEnv *env, jobject thiz, jlong ptr, jint target, jint textureId) {}
JNIEXPORT void STITCH(nativeSetQooCamStitcherPtr)(JNIEnv *env, jobject thiz, jlong ptr, jlong stitcherPtr) {}
JNIEXPORT void STITCH(nativeSetWatermarkTexture)(JNIEnv *env, jobject thiz, jlong ptr, jint textureId, jint target) {}
JNIEXPORT void STITCH(nativeDeleteWatermarkTexture)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void STITCH(nativeSetLogoHeight)(JNIEnv *env, jobject thiz, jlong ptr, jint height) {}
JNIEXPORT void STITCH(nativeSetEquiMaskTexture)(JNIEnv *env, jobject thiz, jlong ptr, jint textureId, jint target) {}
JNIEXPORT void STITCH(nativeSetColorFilterMatrix)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray matrix) {}
JNIEXPORT void STITCH(nativeSetColorCorrectionEnable)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enabled) {}
JNIEXPORT void STITCH(nativeSetVrMode)(JNIEnv *env, jobject thiz, jlong ptr, jboolean vrMode, jint eye,
                                       jfloatArray view, jfloatArray perspective) {}
JNIEXPORT void STITCH(nativeSetTrackView)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void STITCH(nativeSetBackViewEnable)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void STITCH(nativeSetIs3DEquiMono)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isMono) {}
JNIEXPORT void STITCH(nativeSetStitchMode)(JNIEnv *env, jobject thiz, jlong ptr, jint stitchMode) {}
JNIEXPORT void STITCH(nativeSetFilterType)(JNIEnv *env, jobject thiz, jlong ptr, jint filterType) {}
JNIEXPORT void STITCH(nativeSetCurrentFrameAlpha)(JNIEnv *env, jobject thiz, jlong ptr, jfloat alpha) {}
JNIEXPORT void STITCH(nativeSetFrameBlendAlpha)(JNIEnv *env, jobject thiz, jlong ptr, jfloat alpha, jboolean enableBlend) {}
JNIEXPORT void STITCH(nativeSetMnnModel)(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray modelData) {}
JNIEXPORT void STITCH(nativeSetPlaneLiveEnable)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isLive) {}
JNIEXPORT void STITCH(nativeSetPlaneLiveTexture)(JNIEnv *env, jobject thiz, jlong ptr, jint textureId) {}
JNIEXPORT void STITCH(nativeSetIs180Equi)(JNIEnv *env, jobject thiz, jlong ptr, jboolean is180Equi) {}
JNIEXPORT void STITCH(nativeSetBeauty)(JNIEnv *env, jobject thiz, jlong ptr, jfloat level, jfloat brightLevel) {}

/* The flow helper works on the renderer's handle; while a flow thread exists it also ends it. */
JNIEXPORT jboolean FLOW(nativePrepOptFlowAutoDrag)(JNIEnv *env, jobject thiz, jlong rendererPtr) {
    return JNI_TRUE;
}

JNIEXPORT void FLOW(nativeUpdateFlowAndColor)(JNIEnv *env, jobject thiz, jlong rendererPtr) {}

JNIEXPORT void FLOW(nativeRelease)(JNIEnv *env, jobject thiz, jlong rendererPtr) {
    free((Stitch *) (intptr_t) rendererPtr);
}

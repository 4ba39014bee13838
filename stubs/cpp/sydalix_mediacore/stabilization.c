/*
 * sydalix_mediacore: plain stand-in for the native video stabiliser behind
 * com.sydalix.meidacore.util.StabHandler and its GL part
 * com.sydalix.meidacore.renderer.StereoStabRenderer. Nothing is analysed or corrected: the handles
 * are nonzero, initialisation succeeds and rendering draws nothing.
 */
#include "standin.h"

#define STAB(name) JNICALL Java_com_sydalix_meidacore_util_StabHandler_##name
#define STAB_GL(name) JNICALL Java_com_sydalix_meidacore_renderer_StereoStabRenderer_##name

static char stabHandle;
static char stabGLHandle;

JNIEXPORT jlong STAB(nativeCreate)(JNIEnv *env, jclass clazz) {
    return (jlong) (intptr_t) &stabHandle;
}

JNIEXPORT jboolean STAB(nativeInit)(JNIEnv *env, jclass clazz, jlong ptr, jstring inputVideo, jstring param,
                                    jboolean hardware, jboolean coeffCache, jfloat anti, jint n) {
    return ptr != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void STAB(nativeRelease)(JNIEnv *env, jclass clazz, jlong ptr) {}

JNIEXPORT jlong STAB_GL(nativeInitGL)(JNIEnv *env, jclass clazz, jlong stabPtr) {
    return (jlong) (intptr_t) &stabGLHandle;
}

JNIEXPORT void STAB_GL(nativeRender)(JNIEnv *env, jclass clazz, jlong ptr, jint mode, jlong ptsUs, jint textureType,
                                     jint textureId, jfloatArray texMatrix) {}
JNIEXPORT void STAB_GL(nativeRelease)(JNIEnv *env, jclass clazz, jlong ptr) {}

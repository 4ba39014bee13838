/*
 * sydalix_mediacore: plain stand-in for the native colour filter behind
 * com.sydalix.meidacore.renderer.NativeFilter. The handle is nonzero and nothing is drawn.
 */
#include "standin.h"

#define FILTER(name) JNICALL Java_com_sydalix_meidacore_renderer_NativeFilter_##name

static char filterHandle;

JNIEXPORT jlong FILTER(nativeInit)(JNIEnv *env, jobject thiz, jboolean flip) {
    return (jlong) (intptr_t) &filterHandle;
}

JNIEXPORT void FILTER(nativeRelease)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void FILTER(nativeSetTexture)(JNIEnv *env, jobject thiz, jlong ptr, jint textureType, jint textureId) {}
JNIEXPORT void FILTER(nativeSetFilterType)(JNIEnv *env, jobject thiz, jlong ptr, jint type) {}
JNIEXPORT void FILTER(nativeOnDrawFilter)(JNIEnv *env, jobject thiz, jlong ptr, jfloatArray texMatrix) {}

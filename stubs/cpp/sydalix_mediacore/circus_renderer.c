/*
 * sydalix_mediacore: plain stand-in for the native 3D photo renderer (depth, refocus, crop) behind
 * com.sydalix.meidacore.renderer.CircusRenderer. Nothing is drawn or blurred: the handle keeps the
 * source image and the output folder, blending succeeds, a capture is the source image copied to
 * the requested path and reported on the next render, and the depth export copies the source
 * image into the output folder and reports it at once.
 */
#include <stdlib.h>
#include <string.h>

#include "standin.h"

#define CIRCUS(name) JNICALL Java_com_sydalix_meidacore_renderer_CircusRenderer_##name

typedef struct {
    char *imagePath;
    char *outImageDir;
    int captured;
} Circus;

static char *copyJavaString(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

JNIEXPORT jlong CIRCUS(nativeInit)(JNIEnv *env, jobject thiz, jstring imagePath) {
    Circus *circus = calloc(1, sizeof(Circus));
    circus->imagePath = copyJavaString(env, imagePath);
    return (jlong) (intptr_t) circus;
}

JNIEXPORT void CIRCUS(nativeDestroy)(JNIEnv *env, jobject thiz, jlong ptr) {
    Circus *circus = (Circus *) (intptr_t) ptr;
    if (circus != NULL) {
        free(circus->imagePath);
        free(circus->outImageDir);
        free(circus);
    }
}

JNIEXPORT void CIRCUS(nativeSetOutImageDir)(JNIEnv *env, jobject thiz, jlong ptr, jstring outImageDir) {
    Circus *circus = (Circus *) (intptr_t) ptr;
    if (circus != NULL) {
        free(circus->outImageDir);
        circus->outImageDir = copyJavaString(env, outImageDir);
    }
}

/* The listener is set only after this call returns, so the end is reported by the next render. */
JNIEXPORT void CIRCUS(nativeCapture)(JNIEnv *env, jobject thiz, jlong ptr, jstring filePath) {
    Circus *circus = (Circus *) (intptr_t) ptr;
    if (circus != NULL && circus->imagePath != NULL && filePath != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
        circus->captured = standinCopyFile(circus->imagePath, path);
        (*env)->ReleaseStringUTFChars(env, filePath, path);
    }
}

JNIEXPORT void CIRCUS(nativeRender)(JNIEnv *env, jobject thiz, jlong ptr) {
    Circus *circus = (Circus *) (intptr_t) ptr;
    if (circus != NULL && circus->captured) {
        circus->captured = 0;
        standinTaskFinished(env, thiz, "capture_finish");
    }
}

JNIEXPORT void CIRCUS(nativeScreenshotWithDepth)(JNIEnv *env, jobject thiz, jlong ptr) {
    Circus *circus = (Circus *) (intptr_t) ptr;
    if (circus == NULL || circus->imagePath == NULL || circus->outImageDir == NULL) {
        return;
    }
    const char *name = strrchr(circus->imagePath, '/');
    name = name != NULL ? name + 1 : circus->imagePath;
    char *path = malloc(strlen(circus->outImageDir) + strlen(name) + 2);
    strcpy(path, circus->outImageDir);
    strcat(path, "/");
    strcat(path, name);
    int copied = standinCopyFile(circus->imagePath, path);
    free(path);
    if (copied) {
        standinTaskFinished(env, thiz, "pano_depth_captured");
    }
}

JNIEXPORT jboolean CIRCUS(nativeBlendLayers)(JNIEnv *env, jobject thiz, jlong ptr) {
    return JNI_TRUE;
}

JNIEXPORT jint CIRCUS(nativeGetScreenshotState)(JNIEnv *env, jobject thiz, jlong ptr) {
    return 0;
}

JNIEXPORT void CIRCUS(nativePrepareCircus)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void CIRCUS(nativeResize)(JNIEnv *env, jobject thiz, jlong ptr, jint width, jint height) {}
JNIEXPORT void CIRCUS(nativeSetOrientation)(JNIEnv *env, jobject thiz, jlong ptr, jfloat x, jfloat y,
                                            jfloat angleX, jfloat angleY, jfloat angleZ) {}
JNIEXPORT void CIRCUS(nativeSetBlurStrength)(JNIEnv *env, jobject thiz, jlong ptr, jint strength) {}
JNIEXPORT void CIRCUS(nativeSetIfShowOriginal)(JNIEnv *env, jobject thiz, jlong ptr, jboolean isFlat) {}
JNIEXPORT void CIRCUS(nativeSetDepthParams)(JNIEnv *env, jobject thiz, jlong ptr, jbyteArray depthParams,
                                            jbyteArray depthModel) {}
JNIEXPORT void CIRCUS(nativeGen3DEquiWithDepth)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void CIRCUS(nativeToggleScissor)(JNIEnv *env, jobject thiz, jlong ptr, jboolean enable) {}
JNIEXPORT void CIRCUS(nativeResetRefocus)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void CIRCUS(nativeRotateEnd)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void CIRCUS(nativeUpdateCropRect)(JNIEnv *env, jobject thiz, jlong ptr, jfloat x, jfloat y,
                                            jfloat width, jfloat height) {}
JNIEXPORT void CIRCUS(nativeUpdateCropBox)(JNIEnv *env, jobject thiz, jlong ptr, jfloat x0, jfloat y0,
                                           jfloat x1, jfloat y1) {}
JNIEXPORT void CIRCUS(nativeScreenshot)(JNIEnv *env, jobject thiz, jlong ptr) {}
JNIEXPORT void CIRCUS(nativeSetMediaSourceSize)(JNIEnv *env, jobject thiz, jlong ptr, jint width, jint height) {}
JNIEXPORT void CIRCUS(nativeUpdatePositionForPanoCylindrical)(JNIEnv *env, jobject thiz, jlong ptr, jfloat x,
                                                              jfloat y, jfloat sf) {}
JNIEXPORT void CIRCUS(nativeRefocusSpecific)(JNIEnv *env, jobject thiz, jlong ptr, jfloat x, jfloat y,
                                             jboolean ifHasContent) {}
JNIEXPORT void CIRCUS(nativeSetFov)(JNIEnv *env, jobject thiz, jlong ptr, jfloat fov) {}
JNIEXPORT void CIRCUS(nativeSetQooCamStitcherPtr)(JNIEnv *env, jobject thiz, jlong ptr, jlong stitcherPtr) {}

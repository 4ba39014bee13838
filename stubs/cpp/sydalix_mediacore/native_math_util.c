/*
 * sydalix_mediacore: plain stand-in for the native image and track algorithms behind
 * com.sydalix.meidacore.util.NativeMathUtil. The smart-track smoothing hands the rotations back
 * unsmoothed, and the HDR merge reports success without merging.
 */
#include <stdlib.h>

#include "standin.h"

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_util_NativeMathUtil_nativeSmoothTrackMatrices(JNIEnv *env, jclass clazz, jfloatArray input,
                                                                       jfloatArray result, jint interval) {
    jsize inLength = (*env)->GetArrayLength(env, input);
    jsize outLength = (*env)->GetArrayLength(env, result);
    jsize length = inLength < outLength ? inLength : outLength;
    jfloat *values = malloc(sizeof(jfloat) * (length > 0 ? length : 1));
    (*env)->GetFloatArrayRegion(env, input, 0, length, values);
    (*env)->SetFloatArrayRegion(env, result, 0, length, values);
    free(values);
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_util_NativeMathUtil_nativeHdr(JNIEnv *env, jclass clazz, jint width, jint height,
                                                       jstring inputHdrFolder, jstring objFlowMask, jstring calmAreaMask,
                                                       jstring algoConfigFile, jobjectArray templateNames, jint blurKsize) {
    return JNI_TRUE;
}

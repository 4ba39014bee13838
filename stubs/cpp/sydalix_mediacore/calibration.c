/*
 * sydalix_mediacore: plain stand-in for the native lens calibration behind
 * com.sydalix.meidacore.calibration.Calibration. It estimates nothing from the calibration image
 * and answers the neutral result "0" (no correction), which the caller sends to the camera.
 */
#include "standin.h"

JNIEXPORT jstring JNICALL
Java_com_sydalix_meidacore_calibration_Calibration_nativeCalibrate(JNIEnv *env, jclass clazz, jstring calib, jstring path) {
    return (*env)->NewStringUTF(env, "0");
}

/*
 * Declares two native entry points with no Java body. The class has no static loader, so the
 * native library must already be loaded before either call, or it throws UnsatisfiedLinkError.
 */
package com.sydalix.meidacore.util;

public class NativeMathUtil {
    public static native boolean nativeHdr(int width, int height, String inputHdrFolder,
            String inputObjFlowMask,
            String inputCalmAreaMask, String algoConfigFile, String[] templateNames, int blurKsize);

    public static native void nativeSmoothTrackMatrices(float[] inputRotationReversedVec,
            float[] resultRotationVec, int interval);
}

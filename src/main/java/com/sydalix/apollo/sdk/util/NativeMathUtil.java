/*
 * Declares a single native method over raw and smooth float arrays; it loads no library itself.
 */
package com.sydalix.apollo.sdk.util;

public class NativeMathUtil {
    public static native void nativeSmoothTrackMatrices(float[] raw, float[] smooth, int height);
}

/*
 * Owns a native handle created in the constructor and used by init and release. init returns false
 * without calling native code when nativeCreate returned 0. It replaces a null param with an empty
 * string, and passes 64 as the last argument when hdrOn is true, otherwise 40. getPtr exposes the
 * raw handle for other native calls.
 */
package com.sydalix.meidacore.util;

import android.util.Log;

public class StabHandler {
    private static final String TAG = "StabHandler";
    private long mPtr = 0;

    public StabHandler() {
        mPtr = nativeCreate();
    }

    public boolean init(String inputFile, String param, boolean hdrOn, boolean hdrCoeffCache , float anti) {
        if (mPtr != 0) {
            if (hdrOn) {
                return nativeInit(mPtr, inputFile, (param != null? param : ""), hdrOn, hdrCoeffCache, anti, 64);
            } else {
                return nativeInit(mPtr, inputFile, (param != null? param : ""), hdrOn , hdrCoeffCache , anti, 40);
            }
        }
        return false;
    }

    public void release() {
        Log.e(TAG, "release: ");
        nativeRelease(mPtr);
    }

    public long getPtr() {
        return mPtr;
    }

    private static native long nativeCreate();
    private static native boolean nativeInit(long ptr, String inputVideo, String param , boolean hardware , boolean coeffCache , float anti , int n);
    private static native void nativeRelease(long ptr);
}

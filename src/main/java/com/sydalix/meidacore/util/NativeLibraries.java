/*
 * Skips System.loadLibrary once the volatile flag is set. The flag is set only after the load
 * returns, so a failed load throws and a later call tries again.
 */
package com.sydalix.meidacore.util;

public class NativeLibraries {
    private volatile static boolean mIsLibLoaded = false;
    public static void loadMediaCoreLibrariesOnce() {
        if(!mIsLibLoaded) {
            System.loadLibrary("sydalix_mediacore");
            mIsLibLoaded = true;
        }
    }
}

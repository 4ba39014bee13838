/*
 * Loads avcodec, then native-lib, and sets a flag so later calls skip loading.
 */
package com.sydalix.qoocam.module.ffmpeg;

public class FFmpegLibraries {

    /**
     * Volatile, so a flag set on one thread is seen by others.
     */
    private static volatile boolean mIsLibLoaded = false;

    public static void loadLibrariesOnce() {

        if (!mIsLibLoaded) {

            System.loadLibrary("avcodec");
            System.loadLibrary("native-lib");

            mIsLibLoaded = true;
        }
    }

}

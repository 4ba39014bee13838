package com.sydalix.meidacore.ffmpeg;

/**
 * Used to load FFmpeg lib files avcodec and sydalix_mediacore.
 */
public class FFmpegLibraries {
    private static volatile boolean mIsLibLoaded;

    /**
     * The volatile flag keeps repeat calls from loading again, but it does not lock, so two
     * threads entering at once may both load; avcodec is loaded before sydalix_mediacore.
     */
    public static void loadLibrariesOnce() {
        if (!mIsLibLoaded) {
            System.loadLibrary("avcodec");
            System.loadLibrary("sydalix_mediacore");
            mIsLibLoaded = true;
        }
    }

}

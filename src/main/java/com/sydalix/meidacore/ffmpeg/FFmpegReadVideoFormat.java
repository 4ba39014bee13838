/*
 * Reads basic properties of a video file through a native handle. The constructor loads the
 * libraries and opens the path natively, each getter passes that handle to a native query, and
 * release frees the handle and sets it to 0. The getters are meant for use between construction
 * and release.
 */
package com.sydalix.meidacore.ffmpeg;

/**
 * Wrap native to get video information.
 */
public class FFmpegReadVideoFormat {
    private long mNativePtr = 0;
    /**
     * Key names passed to getLong or getInt for values that have no dedicated getter.
     */
    public static String KEY_VIDEO_TRACK_COUNT = "video_track_count";
    public static String KEY_VIDEO_DEPTH = "video_depth";

    public FFmpegReadVideoFormat(String path) {
        FFmpegLibraries.loadLibrariesOnce();
        mNativePtr = nativeInit(path);
    }

    /**
     *
     * @return video duration for microseconds
     */
    public long getVideoDurationUs() {
        return nativeGetVideoDuration(mNativePtr);
    }

    /**
     *
     * @return fps = fpsnum/fpsden
     */
    public int getFpsNum() {
        // Frame rate is kept as a fraction; for example, a numerator of 30000 and a denominator of
        // 1001 give about 29.97 frames per second.
        return nativeGetVideoFpsNum(mNativePtr);
    }

    /**
     *
     * @return fps = fpsnum/fpsden
     */
    public int getFpsDen() {
        return nativeGetVideoFpsDen(mNativePtr);
    }

    /**
     *
     * @return video width
     */
    public int getWidth() {
        return nativeGetVideoWidth(mNativePtr);
    }

    /**
     *
     * @return video height
     */
    public int getHeight() {
        return nativeGetVideoHeight(mNativePtr);
    }

    public long getLong(String key) {
        return nativeGetLong(mNativePtr, key);
    }

    public int getInt(String key) {
        return nativeGetInt(mNativePtr, key);
    }

    public void release() {
        nativeRelease(mNativePtr);
        // Zeroing marks the handle as freed, so any later getter passes 0 to native.
        mNativePtr = 0;
    }

    private native long nativeInit(String path);

    private native void nativeRelease(long ptr);

    private native long nativeGetVideoDuration(long ptr);

    private native int nativeGetVideoFpsNum(long ptr);

    private native int nativeGetVideoFpsDen(long ptr);

    private native int nativeGetVideoWidth(long ptr);

    private native int nativeGetVideoHeight(long ptr);

    private native long nativeGetLong(long ptr, String key);

    private native int nativeGetInt(long ptr, String key);
}

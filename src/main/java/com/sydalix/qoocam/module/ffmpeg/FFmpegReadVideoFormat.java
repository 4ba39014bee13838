/*
 * Reads video properties through a native handle. The constructor opens filePath and keeps the
 * handle in mNativePtr. Each getter queries that handle, so call them before release.
 */
package com.sydalix.qoocam.module.ffmpeg;

public class FFmpegReadVideoFormat {

	public FFmpegReadVideoFormat(String filePath) {
		FFmpegLibraries.loadLibrariesOnce();
		mNativePtr = nativeInit(filePath);
	}
	
	public long getVideoDurationUs() {
	     return nativeGetVideoDuration(mNativePtr);
	}
	
	/**
	 * The frame rate is numerator over denominator, e.g. 30000/1001 gives about 29.97 fps.
	 */
	public int getFpsNum() {
		return nativeGetVideoFpsNum(mNativePtr);
	}
	
	public int getFpsDen() {
		return nativeGetVideoFpsDen(mNativePtr);
	}
	
	public int getWidth() {
		return nativeGetVideoWidth(mNativePtr);
	}
	
	public int getHeight() {
		return nativeGetVideoHeight(mNativePtr);
	}
	
	public void release() {
		nativeRelease(mNativePtr);
		// Zeroed so the freed handle is not kept after release.
		mNativePtr = 0;
	}

	private native long nativeInit(String filePath);
	private native long nativeGetVideoDuration(long nativePtr);
	private native int nativeGetVideoFpsNum(long nativePtr);
	private native int nativeGetVideoFpsDen(long nativePtr);
	private native int nativeGetVideoWidth(long nativePtr);
	private native int nativeGetVideoHeight(long nativePtr);
    private native void nativeRelease(long nativePtr);
	
	private long mNativePtr = 0;
}

/*
 * Bridges a native frame reader to Java callers. The constructor loads the native libraries,
 * nativeReadFile opens a file, and each nativeReadNextFrame call advances through it, with
 * nativeRelease ending use. Frame bytes reaching receiveFrameData are forwarded to the single
 * registered IFFmpegListener. If no listener is set they are dropped, so set one before reading.
 */
package com.sydalix.qoocam.module.ffmpeg;

import java.io.File;
import java.io.FileOutputStream;

public class FFmpegDemux {
	private static final String TAG = "FFmpegDemux";

	public FFmpegDemux() {
		FFmpegLibraries.loadLibrariesOnce();
	}

	/**
	 * Only frameSize bytes of frameData are meaningful; the listener gets the same array, not a
	 * copy.
	 */
	public void receiveFrameData(int streamIndex, byte[] frameData, int frameSize, long presentTime) {
		if(mFFmpegListener!= null) {
			mFFmpegListener.receiveFrame(streamIndex, frameData, frameSize, presentTime);
		}
	}

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each of the first size bytes becomes two uppercase hex digits, high nibble first, so 0x3C
     * gives "3C". size must not exceed bytes.length.
     */
    public static String bytesToHex(byte[] bytes, int size) {
        char[] hexChars = new char[size * 2];
        for ( int j = 0; j < size; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
	
	public void setfFmpegListener(IFFmpegListener mFFmpegListener) {
		this.mFFmpegListener = mFFmpegListener;
	}

	/**
	 * Synchronized so concurrent callers on one instance cannot advance the reader at the same
	 * time.
	 */
	public synchronized native boolean nativeReadNextFrame();

	public native void nativeReadFile(String filePath);

	public native boolean nativeRelease();

	public interface IFFmpegListener {
		void receiveFrame(int streamIndex, byte[] frameData, int frameSize, long presentTime);
	}

	@SuppressWarnings("unused")
	private void saveVideo(final double pts, byte[] buffer, int size) {
		// Copies the bytes before the background write, so the caller may reuse buffer at once.
		final byte[]tempContent = new byte[size];
		System.arraycopy(buffer, 0, tempContent, 0, size);
		
		new Thread (new Runnable(){

			@Override
			public void run() {
				writeByteToFile("/sdcard/xeme/Cache/audio", tempContent);
			}
			
		}).start();
	}
	
	private boolean writeByteToFile(String path, byte[] content)
    {
		File file = new File(path);
        FileOutputStream fos;
        try {
            // Opened in append mode, so repeated calls add to the same file.
            fos = new FileOutputStream(path, true);
            fos.write(content);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
	private IFFmpegListener mFFmpegListener = null;
}

/*
 * Wraps a native FFmpeg decoder whose handle is kept in mNativePtr. The constructor loads the
 * libraries and creates the native object, and almost every method just passes that handle to a
 * matching native method. A caller sets a data source, can set a trim range or seek, and then
 * drives decoding with readNextPacket and decodeNextVideoPacket or with decodeNextFrame, checking
 * the status constants. Audio frames given to receiveAudioFrameFromNative go to the listener.
 * Video frames given to receiveVideoFrameFromNative are drawn onto the stored surface in software.
 * release frees the native object and zeroes the handle.
 */
package com.sydalix.qoocam.module.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Surface;

import com.sydalix.apollo.sdk.view.KdSurface;
import com.sydalix.qoocam.module.util.LogU;

import java.nio.ByteBuffer;

public class NativeMediaDecoder {
    /**
     * Modes for nativeSetDecodeType; only hardware mode hands the surface to native code.
     */
    public static final int DECODE_HARD_WARE=0;
 	public static final int DECODE_SOFT_WARE=1;

	/**
	 * Native decoder handle; 0 means not created or already released.
	 */
	private long mNativePtr = 0;
	private INativeDecoderListener mINativeDecoderListener = null;
	private Surface mSurface = null;
	private int mDecodeType = DECODE_HARD_WARE;

	public static final String CURRENT_POSITION = "current_position";
	public static final String AUDIO_CHANNEL = "audio_channel";

	/**
	 * Results of decodeNextVideoPacket; UNKNOWN is also returned once the handle is 0.
	 */
	public static final int DECODE_STATUS_SUCCESS = 1;
	public static final int DECODE_STATUS_UNKNOWN = 0;
	public static final int DECODE_STATUS_NO_INPUT_PACKET = -1;
	public static final int DECODE_STATUS_NO_OUTPUT_BUFFER = -2;

	/**
	 * Results of readNextPacket, which tell whether a video or audio packet was read, the queue
	 * was full or the input ended; UNKNOWN also means the handle is 0.
	 */
	public static final int READ_PACKET_STATUS_VIDEO = 1;
	public static final int READ_PACKET_STATUS_AUDIO = 2;
	public static final int READ_PACKET_STATUS_QUEUE_FULL = -1;
	public static final int READ_PACKET_STATUS_END = -2;
	public static final int READ_PACKET_STATUS_UNKNOWN = 0;

	public interface INativeDecoderListener {
		public void onNewAudioFrame(byte[] buf,int length,long timestaps,int nb_samples);
	}

	public NativeMediaDecoder() {
		// The native libraries must be loaded before nativeInit can run.
		FFmpegLibraries.loadLibrariesOnce();
		mNativePtr = nativeInit();
	}

	public int setDataSource(String path) {
		return nativeSetDataSource(mNativePtr, path);
	}

	public void setSurface(Surface surface) {
		// The surface is stored even in software mode, because receiveVideoFrameFromNative draws
		// on it and setDecodeType passes it on later.
		mSurface = surface;
		if(mDecodeType == DECODE_HARD_WARE){
			nativeSetSurface(mNativePtr, surface);
		}
	}

	public boolean decodeNextFrame() {
		return nativeDecodeNextFrame(mNativePtr);
	}

	public void setTrim(long startPts, long endPts) {
		nativeSetTrimTime(mNativePtr, startPts, endPts);
	}

	public void seek(long seek) {
		if (mNativePtr != 0)
			nativeSeek(mNativePtr, seek);
	}

	public int readNextPacket() {
		if (mNativePtr != 0)
			return nativeReadNextPacket(mNativePtr);
		return NativeMediaDecoder.READ_PACKET_STATUS_UNKNOWN;
	}

	public int decodeNextVideoPacket() {
		if (mNativePtr != 0)
			return nativeDecodeNextVideoPacket(mNativePtr);
		return DECODE_STATUS_UNKNOWN;
	}

	public void setDecodeType(int decodeType){
 		// The mode is stored before the check, so a later switch to hardware still hands the
 		// stored surface to native code.
 		nativeSetDecodeType(mNativePtr,decodeType);
		mDecodeType = decodeType;
		if((decodeType == DECODE_HARD_WARE) && mSurface != null){
			nativeSetSurface(mNativePtr, mSurface);
		}
	}

	public void release() {
		LogU.d("NativeMediaDecoder release >>>");
		// Zeroing the handle makes a second release do nothing and makes seek, readNextPacket and
		// decodeNextVideoPacket return early.
		if (mNativePtr != 0) {
			nativeRelease(mNativePtr);
			mNativePtr = 0;
		}
	}

	public void setOnNativeDecoderListener(INativeDecoderListener listener){
		mINativeDecoderListener = listener;
	}

	public long getLong(String key){
		return nativeGetLong(mNativePtr, key);
	}

	public int getInt(String key){
		return nativeGetInt(mNativePtr, key);
	}

	public boolean hasAudio(){
		return nativeHasAudio(mNativePtr);
	}

	public boolean isPcmAudio(){
		return nativeIsPcmAudio(mNativePtr);
	}

	public void receiveAudioFrameFromNative(byte[] buf,int length,long timestaps, int flag) {
		LogU.d(" flag " + flag + " frameSize= " + length + " timestamps= " + timestaps);
		if(mINativeDecoderListener != null){
			// The flag argument reaches the listener as its nb_samples parameter.
			mINativeDecoderListener.onNewAudioFrame(buf,length,timestaps,flag);
		}
	}

	public void setActualStartTimeUs(long actualStartTimeUs) {
		LogU.d("setActualStartTimeUs " + actualStartTimeUs);
		 // Only a KdSurface takes the start time; other surfaces ignore the call.
		 if(mSurface instanceof  KdSurface){
				((KdSurface) mSurface).setActualStartTimeUs(actualStartTimeUs);
		 }
	}

	public void receiveVideoFrameFromNative(byte[] y, int presentationTimeUs,
											long videoThreadId, int width, int height) {
		if(mSurface == null){
			LogU.e("surface is null ");
			return;
		}

		// The buffer is expected to hold width*height*2 bytes of RGB_565 pixels; for example,
		// 1920x1080 needs 4,147,200 bytes.
		ByteBuffer srcByteBuffer = ByteBuffer.wrap(y);
		Bitmap srcBitmap = generateBitmap(srcByteBuffer, width, height, false);
        Rect srcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        Canvas canvas = mSurface.lockCanvas(null);

        // The frame is stretched to the whole canvas, so its aspect ratio follows the surface.
        Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		LogU.d("sourceRect " + srcRect + " targetRect " +dstRect);
        canvas.drawBitmap(srcBitmap, srcRect, dstRect, null);
        mSurface.unlockCanvasAndPost(canvas);
        LogU.d("Image loaded " + srcBitmap.getWidth() + ", " + srcBitmap.getHeight());
        // Each frame's bitmap is freed at once, because a new one is made for every frame.
        srcBitmap.recycle();
	}

    private Bitmap generateBitmap(ByteBuffer buffer, int width, int height, boolean isRotate) {
        // Rewinds so the copy starts at the first pixel byte.
        buffer.position(0);
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // If the buffer is shorter than the bitmap needs, the exception is caught and the
            // bitmap stays allocated but unfilled.
            bm.copyPixelsFromBuffer(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bm != null && isRotate) {
            // Mirrors the image vertically around its centre by scaling y by -1.
            Matrix m = new Matrix();
            m.postScale(1, -1, bm.getWidth() / 2, bm.getHeight() / 2);
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
        }
        return bm;
    }

	private native long nativeInit();

	private native int nativeSetDataSource(long nativePtr, String path);

	private native void nativeSetSurface(long nativePtr, Surface surface);

	private native boolean nativeDecodeNextFrame(long nativePtr);

	private native boolean nativeSeek(long nativePtr, long seek);

	private native void nativeSetTrimTime(long nativePtr, long startMs,
			long endMs);

	private native int nativeGetInt(long nativePtr, String key);

	private native long nativeGetLong(long nativePtr, String key);

	private native void nativeRelease(long nativePtr);

	private native int nativeReadNextPacket(long nativePtr);

	private native int nativeDecodeNextVideoPacket(long nativePtr);

	private native boolean nativeHasAudio(long nativePtr);

	private native boolean nativeIsPcmAudio(long nativePtr);

	private native void nativeSetDecodeType(long nativePtr, int decodeType);

}

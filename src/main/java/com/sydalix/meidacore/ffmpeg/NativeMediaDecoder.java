/*
 * Drives a native decoder from Java. The constructor loads the libraries and creates a native
 * handle. Callers then set a data source and, optionally, a surface and decode type, and step
 * through the file with readNextPacket, decodeNextVideoPacket or decodeNextFrame, reading the
 * status constants below. Video frames passed to receiveVideoFrameFromNative are drawn onto the
 * stored surface, and audio passed to receiveAudioFrameFromNative goes to the listener. release
 * frees the handle; after that, the methods guarded by a nonzero handle return 0 or do nothing.
 */
package com.sydalix.meidacore.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.view.KdSurface;

import java.nio.ByteBuffer;

/**
 * Used to decode video.
 */
public class NativeMediaDecoder {
    public interface INativeDecoderListener {
        void onNewAudioFrame(byte[] buffer, int size, long presentationTime, int flags);
    }

    /**
     * In hardware mode the Surface is handed to native; in software mode it is kept only in Java.
     */
    public static final int DECODE_HARD_WARE = 0;
    public static final int DECODE_SOFT_WARE = 1;
    public static final int DECODE_STATUS_UNKNOWN = 0;
    public static final int DECODE_STATUS_SUCCESS = 1;
    public static final int DECODE_STATUS_NO_INPUT_PACKET = -1;
    public static final int DECODE_STATUS_NO_OUTPUT_BUFFER = -2;
    public static final int READ_PACKET_STATUS_UNKNOWN = 0;
    public static final int READ_PACKET_STATUS_VIDEO = 1;
    public static final int READ_PACKET_STATUS_AUDIO = 2;
    /**
     * Video and audio packet statuses are positive, while queue-full and end-of-stream are
     * negative.
     */
    public static final int READ_PACKET_STATUS_QUEUE_FULL = -1;
    public static final int READ_PACKET_STATUS_END = -2;

    /**
     * Key for getLong or getInt.
     */
    public static final String CURRENT_POSITION = "current_position";

    private long mNativePtr = 0;
    private INativeDecoderListener mINativeDecoderListener = null;
    private Surface mSurface = null;

    /**
     * Defaults to hardware, so a surface set before any setDecodeType call is forwarded to native
     * at once.
     */
    private int mDecodeType = DECODE_HARD_WARE;

    public NativeMediaDecoder() {
        FFmpegLibraries.loadLibrariesOnce();
        mNativePtr = nativeInit();
    }

    public int setDataSource(String dataSource) {
        return nativeSetDataSource(mNativePtr, dataSource);
    }

    public void setSurface(Surface surface) {
        // Stored in every mode, so that a later switch to hardware, or drawing in
        // receiveVideoFrameFromNative, can use it.
        this.mSurface = surface;
        if (mDecodeType == DECODE_HARD_WARE) {
            nativeSetSurface(mNativePtr, mSurface);
        }
    }

    /**
     * Decode next video frame
     *
     * @return true if success false if fail
     */
    public boolean decodeNextFrame() {
        return nativeDecodeNextFrame(mNativePtr);
    }

    public void setTrim(long trimInUs, long trimOutUs) {
        nativeSetTrimTime(mNativePtr, trimInUs, trimOutUs);
    }

    public void seek(long timeUs) {
        if (mNativePtr != 0) {
            nativeSeek(mNativePtr, timeUs);
        }
    }

    public int readNextPacket() {
        // 0 equals READ_PACKET_STATUS_UNKNOWN and is what the caller gets after release.
        int status = 0;
        if (mNativePtr != 0) {
            status = nativeReadNextPacket(mNativePtr);
        }
        return status;
    }

    public int decodeNextVideoPacket() {
        // 0 equals DECODE_STATUS_UNKNOWN and is returned after release.
        int status = 0;
        if (mNativePtr != 0) {
            status = nativeDecodeNextVideoPacket(mNativePtr);
        }
        return status;
    }

    public void setDecodeType(int decodeType) {
        // Native learns the new type before the surface is resent; the surface is resent only in
        // hardware mode and only if one is stored.
        nativeSetDecodeType(mNativePtr, decodeType);
        this.mDecodeType = decodeType;
        if (mDecodeType == DECODE_HARD_WARE) {
            if (null != mSurface) {
                nativeSetSurface(mNativePtr, mSurface);
            }
        }
    }

    public void release() {
        LogU.d("NativeMediaDecoder release >>>");
        if (mNativePtr != 0) {
            nativeRelease(mNativePtr);
            mNativePtr = 0;
        }
    }

    public void setOnNativeDecoderListener(INativeDecoderListener nativeDecoderListener) {
        this.mINativeDecoderListener = nativeDecoderListener;
    }

    public long getLong(String key) {
        return nativeGetLong(mNativePtr, key);
    }

    public int getInt(String key) {
        return nativeGetInt(mNativePtr, key);
    }

    public boolean hasAudio() {
        return nativeHasAudio(mNativePtr);
    }

    public boolean isPcmAudio() {
        return nativeIsPcmAudio(mNativePtr);
    }

    //Audio
    public void receiveAudioFrameFromNative(byte[] data, int length, long timestamps, int flag) {
        LogU.d(" flag " + flag + " frameSize= " + length + " timestamps= " + timestamps);
        // With no listener set, the audio frame is dropped.
        if (mINativeDecoderListener != null) {
            mINativeDecoderListener.onNewAudioFrame(data, length, timestamps, flag);
        }

    }

    public void setActualStartTimeUs(long actualStartTimeUs) {
        LogU.d("setActualStartTimeUs " + actualStartTimeUs);
        // Only a KdSurface takes the start time; other surfaces ignore it.
        if (mSurface instanceof KdSurface) {
            ((KdSurface) mSurface).setActualStartTimeUs(actualStartTimeUs);
        }
    }

    public void receiveVideoFrameFromNative(byte[] buffer, int size, long dts, int videoWidth, int videoHeight) {
        LogU.d("receiveVideoFrameFromNative " + dts);
        // Without a surface there is nothing to draw on, so the frame is dropped.
        if (mSurface == null) {
            LogU.e("surface is null ");
            return;
        }

        Bitmap bitmap = null;
        // The frame's dts goes to a KdSurface before drawing.
        if (mSurface instanceof KdSurface) {
            ((KdSurface) mSurface).setFrameDTS(dts);
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        // The bytes are read as RGB_565, two bytes per pixel, at videoWidth by videoHeight.
        bitmap = generateBitmap(byteBuffer, videoWidth, videoHeight, false);
        Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = mSurface.lockCanvas(null);
        // The source is scaled to fill the whole canvas, so a 640x360 frame drawn into an 800x800
        // canvas is stretched vertically.
        Rect targetRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        LogU.d("sourceRect " + sourceRect + " targetRect " + targetRect);
        canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
        mSurface.unlockCanvasAndPost(canvas);
        LogU.d("Image loaded " + bitmap.getWidth() + ", " + bitmap.getHeight());
        // The bitmap is freed after posting, and a new one is created for each frame.
        bitmap.recycle();
    }

    /**
     * Returns null if creation or the pixel copy throws. needFlip mirrors the bitmap vertically,
     * and the only caller passes false.
     */
    private Bitmap generateBitmap(ByteBuffer byteBuffer, int width, int height, boolean needFlip) {
        byteBuffer.position(0);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != bitmap && needFlip) {
            Matrix matrix = new Matrix();
            matrix.postScale(1.0f, -1.0f, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
        }
        return bitmap;
    }

    private native void nativeSetDecodeType(long ptr, int type);

    private native long nativeInit();

    private native int nativeSetDataSource(long ptr, String dataSource);

    private native void nativeSetSurface(long ptr, Surface surface);

    private native boolean nativeDecodeNextFrame(long ptr);

    private native void nativeRelease(long ptr);

    private native void nativeSetTrimTime(long ptr, long trimInMs, long trimOutMs);

    private native boolean nativeSeek(long ptr, long timeUs);

    private native int nativeReadNextPacket(long ptr);

    private native int nativeDecodeNextVideoPacket(long ptr);

    private native long nativeGetLong(long ptr, String key);

    private native int nativeGetInt(long ptr, String key);

    private native boolean nativeHasAudio(long ptr);

    private native boolean nativeIsPcmAudio(long ptr);
}

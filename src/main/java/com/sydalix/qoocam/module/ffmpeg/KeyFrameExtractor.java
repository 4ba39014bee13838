/*
 * Produces RGB_565 thumbnails of a video through a native extractor addressed by the handle
 * mNativePtr. init opens the file and passes the current output size to native code; getFrameAt
 * fills a direct buffer with one frame, turns it into a Bitmap and also saves a JPEG. Native code
 * can push frames to onNewKeyFrameFromNative, which forwards them to the listener. setOutputSize
 * must come before init, because the size reaches the native side only there, while getFrameAt
 * sizes its buffer from the current fields.
 */
package com.sydalix.qoocam.module.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.qoocam.module.util.LogU;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A easy key frame extractor way to get thumbnail
 */

public class KeyFrameExtractor {
    private final String TAG = "KeyFrameExtractor";
    private IKeyFrameListener mIKeyFrameListener = null;
    /**
     * 0 means not initialised or already released.
     */
    private long mNativePtr = 0;

    public KeyFrameExtractor() {
        // The native libraries must be loaded before any native method is called.
        FFmpegLibraries.loadLibrariesOnce();
    }

    private int outWidth = 800;
    private int outHeight = 400;

    public void init(String path) {
        mNativePtr = nativeInitExtractor(path);
        setFrameOutputSize(mNativePtr, outWidth, outHeight);
    }

    public void setOutputSize(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    public Bitmap getFrameAt(long timestamps) {
        // Two bytes per RGB_565 pixel, so 800x400 needs 640,000 bytes. The buffer is direct and in
        // native order so native code can write into it.
        final ByteBuffer frameBuffer = ByteBuffer.allocateDirect(outWidth * outHeight * 2);
        Bitmap retBitmap = null;
        frameBuffer.order(ByteOrder.nativeOrder());
        frameBuffer.position(0);
        // Returns null when the native side yields no frame. A failed save is only logged, and the
        // bitmap is still returned.
        if(nativeGetFrameAt(mNativePtr, timestamps, frameBuffer)) {
            retBitmap = generateBitmap(frameBuffer, outWidth, outHeight, false);
            LogU.d("getFrameAt currentMs" + System.currentTimeMillis());
            String frameFilePath = "/sdcard/xeme/thumbnail_frame_" + timestamps + ".jpg";
            try {
                FileUtil.saveImage(retBitmap, frameFilePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retBitmap;
    }

    public boolean isInited() {
        return mNativePtr != 0;
    }

    /**
     * Zeroing the handle makes repeated calls do nothing and makes isInited() report false.
     */
    public void release() {
        if(mNativePtr != 0) {
            nativeRelease(mNativePtr);
            mNativePtr = 0;
        }
    }

    public void setKeyFrameListener(IKeyFrameListener l) {
        mIKeyFrameListener = l;
    }

    public interface IKeyFrameListener {
        void onNewKeyFrame(long time, Bitmap bitmap);
    }

    /**
     * Called from native code. The getLong in the log advances the buffer by 8 bytes, but
     * generateBitmap rewinds it to 0 before copying.
     */
    public void onNewKeyFrameFromNative(long time, byte[] buffer, int width, int height) {
        LogU.d("onNewKeyFrameFromNative " + time + " width " + width + " height " + height);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        LogU.d(" buffer size " + byteBuffer.getLong() + " limit " + byteBuffer.limit() + " width " + width + " height " + height);
        Bitmap bitmap = generateBitmap(byteBuffer, width, height, false);
        if(mIKeyFrameListener != null) {
            mIKeyFrameListener.onNewKeyFrame(time, bitmap);
        }
    }

    /**
     * If the copy throws, for example on a buffer too small for the size, the blank bitmap is
     * still returned. Flipping scales Y by -1 around the center to mirror vertically; both calls
     * in this class pass false.
     */
    private Bitmap generateBitmap(ByteBuffer byteBuffer, int width, int height, boolean needFlip) {
        byteBuffer.position(0);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bmp.copyPixelsFromBuffer(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(bmp != null && needFlip) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        return bmp;
    }

    /**
     * All methods that take a ptr expect the handle returned here.
     */
    private native long nativeInitExtractor(String cacheFilePath);
    private native boolean nativeLoadAllKeyFrame(long ptr);
    private native void nativecancel(long ptr);
    private native void nativeRelease(long ptr);
    private native boolean nativeGetFrameAt(long ptr, long position, ByteBuffer buffer);
    private native void setFrameOutputSize(long ptr, int width, int height);
}

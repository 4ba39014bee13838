/*
 * Produces Bitmap frames from a video through a native extractor. init opens the path natively and
 * creates a BaseParser for the same path. getFrameAt and getSrcSizeFrameAt then fill a direct
 * buffer with RGB_565 pixels at the current output size and wrap it in a Bitmap, and release frees
 * the native handle. Frames can also arrive through onNewKeyFrameFromNative, which hands them to
 * the registered listener. The output size fields size the Java buffers and, through the
 * three-argument setOutputSize, are also passed to the native side.
 */
package com.sydalix.meidacore.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Used to extract key frame from video.
 */
public class KeyFrameExtractor {

    private final String TAG = "KeyFrameExtractor";

    public interface IKeyFrameListener {
        /**
         * When load new key frame
         */
        void onNewKeyFrame(long timeUs, Bitmap bitmap);
    }

    private IKeyFrameListener mIKeyFrameListener = null;

    private long mNativePtr = 0;
    /**
     * Default output is 800x800; the buffers in getFrameAt and getSrcSizeFrameAt are sized from
     * these fields.
     */
    private int outWidth = 800;
    private int outHeight = 800;
    BaseParser mInfoParser;

    public KeyFrameExtractor() {
        FFmpegLibraries.loadLibrariesOnce();
    }

    /**
     * Must init first.
     *
     * @param path video path
     */
    public void init(String path) {
        // mInfoParser is created only here, so getSrcSizeFrameAt needs init to have run first.
        mNativePtr = nativeInitExtractor(path);
        mInfoParser = new BaseParser(path);
    }

    /**
     * @param width width for output
     * @param height height for output
     */
    public void setOutputSize(int width, int height) {
        // Changes only the Java-side size used to allocate and read buffers; unlike the
        // three-argument overload, the native extractor is not told.
        outWidth = width;
        outHeight = height;
    }

    /**
     * Unlike the two-argument form, this also sends the size to the native extractor so both sides
     * agree on the frame dimensions.
     */
    public void setOutputSize(int width, int height, boolean crop) {
        outWidth = width;
        outHeight = height;
        setFrameOutputSize(mNativePtr, width, height);
    }

    public Bitmap getFrameAt(long timeUs) {
        Bitmap bitmap = null;
        // RGB_565 uses two bytes per pixel, so the default 800x800 gives 1,280,000 bytes. The
        // buffer is direct and in native byte order so native code can write into it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(outWidth * outHeight * 2);
        buffer.order(ByteOrder.nativeOrder());
        buffer.position(0);
        // When native returns false, no bitmap is built and null is returned.
        if (nativeGetFrameAt(mNativePtr, timeUs, buffer)) {
            bitmap = generateBitmap(buffer, outWidth, outHeight, false);
            buffer.clear();
        }
        return bitmap;
    }

    public Bitmap getSrcSizeFrameAt(long timeUs) {
        Bitmap bitmap = null;
        ByteBuffer buffer = ByteBuffer.allocateDirect(outWidth * outHeight * 2);
        buffer.order(ByteOrder.nativeOrder());
        buffer.position(0);
        // Uses the same buffer and bitmap size as getFrameAt; for the two fisheye layouts the
        // bitmap is then rotated 90 degrees, which swaps its width and height.
        if (nativeSrcSizeGetFrameAt(mNativePtr, timeUs, buffer)) {
            bitmap = generateBitmap(buffer, outWidth, outHeight, false);
            buffer.clear();
            String layout = mInfoParser.getInfo().getLayout();
            if (BasicInfo.LAYOUT_FISHEYE_FB_EQUI.equals(layout)
                    || BasicInfo.LAYOUT_FISHEYE_TB_EQUI.equals(layout)) {
                Bitmap newBitmap = BitmapTools.adjustPhotoRotation(bitmap, 90);
                // The unrotated bitmap is freed once the rotated copy exists.
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

    public boolean isInited() {
        // Nonzero only between init and release.
        return mNativePtr != 0;
    }

    /**
     * Must release after init.
     */
    public void release() {
        if (mNativePtr != 0) {
            nativeRelease(mNativePtr);
            mNativePtr = 0;
        }
    }

    /**
     * Sets the listener notified from {@link KeyFrameExtractor#onNewKeyFrameFromNative(long, byte[], int, int)}.
     *
     * @param iKeyFrameListener
     */
    public void setKeyFrameListener(IKeyFrameListener iKeyFrameListener) {
        this.mIKeyFrameListener = iKeyFrameListener;
    }

    /**
     * Called from native with a new key frame.
     *
     * @param time   frame time stamp
     * @param buffer frame data
     * @param width  image width
     * @param height img height
     */
    public void onNewKeyFrameFromNative(long time, byte[] buffer, int width,
                                        int height) {
        LogU.d("onNewKeyFrameFromNative " + time + " width " + width
                + " height " + height);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        // getLong moves the position forward by 8 bytes, but generateBitmap resets it to 0, so
        // every byte is still read as pixels.
        LogU.d(" buffer size " + byteBuffer.getLong() + " limit " + byteBuffer.limit() + " width " + width + " height " + height);
        // The frame is converted even when no listener is set; it is delivered only if one is set.
        Bitmap bitmap = generateBitmap(byteBuffer, width, height, false);
        if (mIKeyFrameListener != null) {
            mIKeyFrameListener.onNewKeyFrame(time, bitmap);
        }
    }

    /**
     * Returns null if creation or the pixel copy throws; the exception is printed, not rethrown.
     * With needFlip the bitmap is mirrored vertically around its centre, and every caller in this
     * class passes false.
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

    private native long nativeInitExtractor(String path);

    private native void setFrameOutputSize(long ptr, int width, int height);

    private native void nativeRelease(long ptr);

    private native boolean nativeGetFrameAt(long ptr, long timeUs,
                                            ByteBuffer buffer);

    private native boolean nativeSrcSizeGetFrameAt(long ptr, long timeUs,
                                            ByteBuffer buffer);

    private native boolean nativeLoadAllKeyFrame(long ptr);

    private native void nativecancel(long ptr);
}

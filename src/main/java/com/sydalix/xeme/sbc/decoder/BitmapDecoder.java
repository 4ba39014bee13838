/*
 * Draws raw, already-decoded pixel frames onto a Surface. setFormat sizes a Bitmap from the stream
 * format. Each decodeFrame then copies the bytes into that bitmap and draws it into a fixed area
 * of the surface. setFormat has to run before decodeFrame, because the bitmap is created there.
 */
package com.sydalix.xeme.sbc.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.common.util.LogU;

import java.nio.ByteBuffer;

public class BitmapDecoder extends AbsDecoder {

    private Bitmap videoFrameBitmap;
    private ByteBuffer bmpBuf;
    private byte[] pixelBuf;
    /**
     * Serves as both the lockCanvas dirty rect and the draw destination, so every frame is
     * stretched to 4320x2160 whatever its own size.
     */
    private Rect drawFrameRect = new Rect(0,0,4320,2160);

    public BitmapDecoder(Surface surface) {
        super(surface);
    }

    @Override
    public void setFormat(ICatchVideoFormat format) {
        LogU.d(" format " + format);

        Bitmap.Config videoBitmapConfig = Bitmap.Config.ARGB_8888;
        // Codec 134 gives 4-byte ARGB_8888 pixels and 130 gives 2-byte RGB_565; any other codec
        // throws.
        if(134 == format.getCodec()){
            videoBitmapConfig = Bitmap.Config.ARGB_8888;
        }else if(130 == format.getCodec()){
            videoBitmapConfig = Bitmap.Config.RGB_565;
        }else {
            throw new RuntimeException("format has not support "+ format.getCodec());
        }

        int bitmapWidth = format.getVideoW();
        int bitmapHeight = format.getVideoH();
        // Create video frame bitmap
        videoFrameBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, videoBitmapConfig);
        pixelBuf = new byte[bitmapWidth * bitmapHeight * 4];
        bmpBuf = ByteBuffer.wrap(pixelBuf);
    }

    @Override
    public void decodeFrame(byte[] data, int length, long pts) {
        // copyPixelsFromBuffer needs at least width*height*bytes-per-pixel bytes; e.g. 1920x1080
        // in ARGB_8888 needs 8,294,400 bytes.
        bmpBuf = ByteBuffer.wrap(data,0,length);
        // Copy video frame data to video frame bitmap
        videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);
        if (mSurface != null && mSurface.isValid()) {
            Canvas canvas = mSurface.lockCanvas(drawFrameRect);
            canvas.drawBitmap(videoFrameBitmap, null, drawFrameRect, null);
            try {
                mSurface.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            LogU.e(" surface is not valid");
        }
    }

    @Override
    public void release() {
        // Only the bitmap is freed; decoding again needs setFormat to create a new one.
        if (videoFrameBitmap != null && !videoFrameBitmap.isRecycled()) {
            videoFrameBitmap.recycle();
            videoFrameBitmap = null;
        }
    }

    @Override
    public void setFormat(int type, int width, int height) {

    }
}

/*
 * Turns one still image into a short clip. setup draws the image, stretched to fill the surface,
 * once. decodeFrame then only counts frames and reports progress through the callback without
 * drawing again. Once the counter passes FRAME_COUNT the callback hears that the animation and
 * stream ended, and presentation time is always the start time plus one second.
 */
package com.sydalix.meidacore.decoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;

public class ImageToVideoDecoder extends VideoTrackDecoder {

    private int mFrameIndex = 0;

    /**
     * previewPos steps from 0 to 1 in increments of 1/30.
     */
    private final int FRAME_COUNT = 30;
    public ImageToVideoDecoder() {
    }

    @Override
    public void setMedia(InputMedia media) {
        super.setMedia(media);
    }


    @Override
    public boolean setup(Surface surface) {
        // Returns false without touching the surface when loading fails; otherwise the bitmap is
        // stretched to the canvas size, ignoring aspect ratio, and recycled after posting.
        Bitmap image = FileUtil.loadImage(mInputMedia.uri);
        if(image!=null){
            Rect sourceRect = new Rect(0,0,image.getWidth(),image.getHeight());
            Canvas canvas = surface.lockCanvas(null);
            Rect targetRect = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
            LogU.d("sourceRect " + sourceRect + " targetRect " + targetRect);
            canvas.drawBitmap(image, sourceRect, targetRect, null);
            surface.unlockCanvasAndPost(canvas);
            LogU.d("Image loaded " + image.getWidth() + ", " + image.getHeight());
            image.recycle();
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void setDecodeCallBack(IDecoderCallBack callBack) {
        super.setDecodeCallBack(callBack);
    }

    @Override
    public synchronized boolean decodeFrame() {
        LogU.d("decodeFrame " + mFrameIndex);
        // Calls with index 0 through 30 report progress, 31 calls in all. The 32nd and every later
        // call fire onAnimationFinished and onEOF and return false, since the index stops growing.
        if (mFrameIndex > FRAME_COUNT) {
            if (mCallBack != null) {
                mCallBack.onAnimationFinished(null, 0);
                mCallBack.onEOF(false,true);
            }
            return false;
        } else {
            float previewPos = (float) mFrameIndex / (float) FRAME_COUNT;
            if (mCallBack != null) {
                mCallBack.onDecodeProgress(0, previewPos, 0f);
                mCallBack.onAnimationInProgress(previewPos, null);
            }
        }
        mFrameIndex++;
        return true;
    }

    @Override
    public void setPresentationStartTimeUs(long timeUs) {
        super.setPresentationStartTimeUs(timeUs);
    }

    @Override
    public long getPresentationTimeUs() {
        LogU.d("getPresentationTimeUs mPresentationStartTimeUs " + mPresentationStartTimeUs);
        return mPresentationStartTimeUs+1000*1000;
    }

    @Override
    public void release() {

    }
}

/*
 * Shows a still image as a short clip. setup draws the image onto the surface once, and each
 * decodeFrame call then reports a progress step that drives the in-animation, until it reports end
 * of stream. The clip's presentation time is always one second after its start.
 */
package com.sydalix.qoocam.module.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.qoocam.module.util.LogU;

public class ImageToVideoDecoder extends VideoTrackDecoder {
    private int mFrameIndex = 0;
    private final int FRAME_COUNT = 30;

    public ImageToVideoDecoder() {
    }

    public void setMedia(InputMedia mediaPathList) {
        super.setMedia(mediaPathList);
    }

    /**
     * Stretches the whole bitmap to fill the surface's canvas without keeping its aspect ratio,
     * then recycles it. Returns false without drawing if the image cannot be loaded.
     */
    public boolean setup(Surface surface) {
        final Bitmap bitmap = FileUtil.loadImage(mInputMedia.uri);
        if (bitmap == null) {
            return false;
        }
        //draw bitmap
        Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas canvas = surface.lockCanvas(null);

        Rect rect2 = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());;
        LogU.d("sourceRect " + rect1 + " targetRect " + rect2);
        canvas.drawBitmap(bitmap, rect1, rect2, null);
        surface.unlockCanvasAndPost(canvas);

        LogU.d("Image loaded " + bitmap.getWidth()
                + ", " + bitmap.getHeight());

        bitmap.recycle();
        return true;
    }

    public void setDecodeCallBack(IDecoderCallBack callback) {
        super.setDecodeCallBack(callback);
    }

    public synchronized boolean decodeFrame() {
        LogU.d("decodeFrame " + mFrameIndex);
        // Calls at indexes 0 to 30 report progress from 0 to 1 in steps of 1/30. The next call, at
        // index 31, reports the finish and end of stream. Because the index no longer advances
        // after that, each later call takes the same branch.
        float progress = (float)mFrameIndex / FRAME_COUNT;
        if (mFrameIndex > 30) {
            if (mCallBack != null) {
                mCallBack.onAnimationFinished(null);
                mCallBack.onEOF(false, true);
            }
            return false;
        }
        if (mCallBack != null) {
            mCallBack.onDecodeProgress(0, progress, 0);
            mCallBack.onAnimationInProgress(progress, null);
        }
        mFrameIndex++;

        return true;
    }

    public void setPresentationStartTimeUs(long time) {
        super.setPresentationStartTimeUs(time);
    }

    public long getPresentationTimeUs() {
        LogU.d("getPresentationTimeUs mPresentationStartTimeUs " + mPresentationStartTimeUs);
        // A fixed one second past the start, matching progress from 0 to 1 as a one-second span.
        return mPresentationStartTimeUs + 1000 * 1000;
    }

    /**
     * Holds nothing to free, because setup has already recycled the bitmap.
     */
    public void release() {

    }



}

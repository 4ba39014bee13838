/*
 * Computes which rectangle of a drawing surface to show and reports it to a listener, optionally
 * animating from a crop region toward a centered fit that keeps the crop's aspect ratio.
 * setSurfaceSize must run before updateCropRect, because every pixel conversion reads
 * mSurfaceSize. updateCropRect turns a fractional RectF into pixels and derives the fitted target
 * size. It then either jumps straight to the end state or starts a Timer whose ticks call
 * calculateViewPort to interpolate center and size. Every change to center, size, zoom or pan goes
 * through updateViewportRect, which rebuilds both rectangles and fires onViewportChange; during
 * animation that callback runs on the Timer's thread.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Size;

import java.util.Timer;
import java.util.TimerTask;

public class ViewportAnimation {
    private final String TAG = "ViewportAnimation";
    private Rect mViewPortRect = new Rect();// 需要显示的图片区域（mCropCenter，mCropSize，mViewportScale，offsetXY）
    private Rect mFullImageViewPortRect = new Rect();// 完整的图片区域（不考虑scale的情况）(mCropCenter,mCropSize);
    private Rect mCropRect = new Rect();// watermask rect
    private Point mCropCenter = new Point();
    private Size mCropSize = new Size(0, 0);
    private Size mTargetViewportSize = new Size(0, 0);//最终的图片尺寸
    private Size mSurfaceSize;
    private long mStartTime = 0;//开始展示水印的时刻（开始缩放动画）
    /**
     * Animation length in milliseconds, set by updateCropRect from how much of the surface width
     * the crop covers.
     */
    private double duration = 0;
    private Timer mViewportAnimateTask = null;

    private boolean mCropAnimationEnable = false;//是否开启水印缩放动画

    private float mViewportScale = 1;//镜头缩放
    private int mOffsetX = 0;//镜头偏移
    private int mOffsetY = 0;//镜头偏移

    private IViewportListener mIViewportListener = null;

    public void setSurfaceSize(Size surfaceSize) {
        mSurfaceSize = new Size(surfaceSize.getWidth(), surfaceSize.getHeight());
        mCropCenter = new Point(mSurfaceSize.getWidth() / 2, mSurfaceSize.getHeight() / 2);
        // The starting crop is square, using the surface width for both sides, and is centered on
        // the surface.
        mCropSize = new Size(surfaceSize.getWidth(), surfaceSize.getWidth() * (1));
    }

    public float getViewportScale() {
        return mViewportScale;
    }

    public void setViewportScale(float scale) {
        Log.d(TAG, "setViewportScale " + mViewportScale + " Scale " + scale);
        mViewportScale = scale;
        updateViewportRect();
    }

    public void setOffsetXY(int offsetX, int offsetY) {
        // Offsets accumulate, so each call adds a delta to the current pan instead of setting an
        // absolute position.
        mOffsetX += offsetX;
        mOffsetY += offsetY;
        // Pan limits grow with zoom, and the integer division runs before the float multiply. For
        // example, center (540, 960) at scale 1 gives maxX = (int)(270*1.3) = 351 and maxY = 480.
        int maxX = (int) (mCropCenter.x / 2 * mViewportScale * (1.3));
        int maxY = (int) (mCropCenter.y / 2 * mViewportScale);
        if (Math.abs(mOffsetX) > maxX) {
            mOffsetX = mOffsetX > 0 ? maxX : -maxX;
        }
        if (Math.abs(mOffsetY) > maxY) {
            mOffsetY = mOffsetY > 0 ? maxY : -maxY;
        }
        updateViewportRect();
    }

    public void setDefaultOffsetXY() {
        mViewportScale = 1;
        mOffsetX = 0;
        mOffsetY = 0;
        updateViewportRect();
    }

    public Rect getFullImageViewPortRect() {
        return mFullImageViewPortRect;
    }

    public void updateCropRect(RectF rectF, boolean isNeedAnimation) {
        mCropAnimationEnable = isNeedAnimation;
        mViewportScale = 1;
        mOffsetY = 0;
        mOffsetX = 0;
        // RectF values are fractions of the surface, so left 0.25 on a 1080-wide surface becomes
        // pixel 270.
        mCropRect.set(new Rect((int) (rectF.left * mSurfaceSize.getWidth()), (int) (rectF.top * mSurfaceSize.getHeight()),
                (int) (rectF.right * mSurfaceSize.getWidth()), (int) (rectF.bottom * mSurfaceSize.getHeight())));
        //mTargetViewportSize为scale=1，offset=[0,0]情况下，图片展示大小
        float widthRate = 1.f * mCropRect.width() / mSurfaceSize.getWidth();
        float heightRate = 1.f * mCropRect.height() / mSurfaceSize.getHeight();
        // The axis with the larger ratio fills the surface and the other keeps the crop's aspect.
        // For example, a 540x540 crop on 1080x1920 gives widthRate 0.5 and heightRate 0.28125, so
        // the target is 1080x1080.
        if (widthRate > heightRate) {
            //以宽铺满为标准
            mTargetViewportSize = new Size(mSurfaceSize.getWidth(), (int) (mCropRect.height() / widthRate));
        } else {
            //以高铺满为标准
            mTargetViewportSize = new Size((int) (mCropRect.width() / heightRate), mSurfaceSize.getHeight());
        }
        if (isNeedAnimation) {
            //展示缩放动画
            mCropCenter.set(mCropRect.centerX(), mSurfaceSize.getHeight() - mCropRect.centerY());
            mCropSize = new Size(mCropRect.width(), mCropRect.height());
            mStartTime = System.currentTimeMillis();//动画开始时刻
            // Smaller crops animate longer: a 540-wide crop on a 1080-wide surface gives
            // 1080*0.3/540*1000 = 600 ms.
            duration = mSurfaceSize.getWidth() * 0.3 / mCropSize.getWidth() * 1000;
        } else {
            // These expressions reduce to the surface center, the same end state the animation
            // reaches at percent 1.
            mCropCenter.x = mCropRect.centerX() + (mSurfaceSize.getWidth() / 2 - mCropRect.centerX());
            mCropCenter.y = mSurfaceSize.getHeight() - mCropRect.centerY() + (mCropRect.centerY() - mSurfaceSize.getHeight() / 2);
            mCropSize = new Size(mTargetViewportSize.getWidth(), mTargetViewportSize.getHeight());
        }
        updateViewportRect();
        if (isNeedAnimation) {
            startViewportAnimation();
        }
    }

    private void calculateViewPort() {
        // Stops when the size has reached the target and the center is within 10 px of the surface
        // center, or when a later non-animated updateCropRect turned animation off. At percent 1
        // the values match the target, so the following tick stops the Timer.
        if ((mCropSize.getWidth() >= mTargetViewportSize.getWidth() && mCropSize.getHeight() >= mTargetViewportSize.getHeight()
            && Math.abs(mCropCenter.x - mSurfaceSize.getWidth() / 2) < 10 && Math.abs(mCropCenter.y - mSurfaceSize.getHeight() / 2) < 10)
                || !mCropAnimationEnable) {
            Log.d(TAG, "reach bounds");
            stopViewportAnimation();
            return;
        }
        //mCropCenter  和  mCropSize　逐渐逼近到　mTargetViewportSize
        double percent = (System.currentTimeMillis() - mStartTime) / duration;
        Log.d(TAG, " percent " + percent);
        if (percent > 1) {
            percent = 1;
        }
        // Linear interpolation from the crop's center and size at percent 0 to the surface center
        // and target size at percent 1.
        mCropCenter.x = mCropRect.centerX() + (int) ((mSurfaceSize.getWidth() / 2 - mCropRect.centerX()) * percent);
        mCropCenter.y = mSurfaceSize.getHeight() - mCropRect.centerY() + (int) ((mCropRect.centerY() - mSurfaceSize.getHeight() / 2) * percent);
        int width = mCropRect.width() + (int) ((mTargetViewportSize.getWidth() - mCropRect.width()) * (percent));
        int height = mCropRect.height() + (int) ((mTargetViewportSize.getHeight() - mCropRect.height()) * (percent));
        mCropSize = new Size(width, height);
        Log.d(TAG, "mCropCenter=  " + mCropCenter + " mCropSize= " + mCropSize);
        updateViewportRect();
    }

    private void updateViewportRect() {
        // The current size times mViewportScale, centered on mCropCenter, then shifted left by
        // mOffsetX and down by mOffsetY. For example, center (540, 960), size 1080x1080 and scale
        // 2 give (-540, -120, 1620, 2040).
        mViewPortRect = new Rect(mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale) - mOffsetX,
                mCropCenter.y - (int) (mCropSize.getHeight() / 2 * mViewportScale) + mOffsetY,
                mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale) + (int) (mCropSize.getWidth() * mViewportScale) - mOffsetX,
                mCropCenter.y - (int) (mCropSize.getHeight() / 2 * mViewportScale) + (int) (mCropSize.getHeight() * mViewportScale) + mOffsetY);
        // Uses the same centering but ignores scale and offset. A new Rect is assigned each time,
        // so references returned earlier by getFullImageViewPortRect keep their old values.
        mFullImageViewPortRect = new Rect(mCropCenter.x - mCropSize.getWidth() / 2, mCropCenter.y - mCropSize.getHeight() / 2,
                mCropCenter.x - mCropSize.getWidth() / 2 + mCropSize.getWidth(), mCropCenter.y - mCropSize.getHeight() / 2 + mCropSize.getHeight());
        Log.d(TAG, "updateViewportRect mViewPortRect=" + mViewPortRect);
        if(mIViewportListener != null){
            mIViewportListener.onViewportChange(mViewPortRect);
        }
    }

    private void startViewportAnimation() {
        // Cancelling first keeps only one animation running. A fresh Timer is needed because a
        // cancelled Timer cannot be scheduled again.
        if (mViewportAnimateTask != null) {
            mViewportAnimateTask.cancel();
        }
        mViewportAnimateTask = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                calculateViewPort();
            }
        };
        // The first tick runs immediately, then one runs every 25 ms on the Timer's background
        // thread.
        mViewportAnimateTask.schedule(task, 0, 25);
    }

    private void stopViewportAnimation() {
        if (mViewportAnimateTask != null) {
            mViewportAnimateTask.cancel();
        }
    }

    public void setViewportListener(IViewportListener listener){
        mIViewportListener = listener;
    }

    public interface IViewportListener{
        void onViewportChange(Rect viewportRect);
    }
}

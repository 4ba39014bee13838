/*
 * Draws a faint full circle as the track, then a white arc with round caps whose sweep follows the
 * progress, then passes the canvas to an optional centre-draw callback. setProgress and
 * setOnCenterDraw both invalidate, so each change leads to a new onDraw that works out the
 * geometry again from the current size.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0-100), e.g. a download; what is
 * drawn in its middle is left to an OnCenterDraw (OnTextCenter writes the number).
 */
public class ArcProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRimRect = new RectF();
    private int mProgress;
    private OnCenterDraw mOnCenterDraw;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both rings share a 4 dp stroke, which is 8 px at density 2.0.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(stroke);
        mBgPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0, and the sweep never exceeds one
        // full turn.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setOnCenterDraw(OnCenterDraw onCenterDraw) {
        mOnCenterDraw = onCenterDraw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rim rect is inset by half the stroke because the stroke is centred on the rect's
        // edge and would otherwise be cut off at the view bounds. The ring fills the top-left
        // square whose side is min(width, height).
        float half = mBgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mRimRect.set(half, half, size - half, size - half);
        canvas.drawArc(mRimRect, 0, 360, false, mBgPaint);
        // A start angle of -90 is twelve o'clock. Progress 25 sweeps 360*25/100 = 90 degrees and
        // ends at three o'clock.
        canvas.drawArc(mRimRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
        if (mOnCenterDraw != null) {
            // Half the square's side is passed as the centre's x, its y and the radius, because
            // the square starts at the view origin.
            float radius = size / 2;
            mOnCenterDraw.draw(canvas, mRimRect, radius, radius, radius, mProgress);
        }
    }

    /**
     * Draws the middle of the ring; innerRadius and relativeWidth are the centre's x and y.
     */
    public interface OnCenterDraw {
        void draw(Canvas canvas, RectF rimRect, float innerRadius, float relativeWidth,
                  float relativeHeight, int percent);
    }
}

/*
 * Draws and drives a horizontal bar whose value runs from -50 to +50, with zero marked by a tick
 * in the middle. Drawing and touch share one mapping: progressToX turns a value into an x on the
 * track and trackTouch inverts it. Both rest on trackLeft and trackWidth, which leave room for the
 * thumb inside the padding. Every change, whether from code or from touch, goes through the
 * private setProgress. That method clamps the value, drops repeats, redraws and notifies the
 * listener, flagging whether the user caused the change.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose zero is in the middle: the progress runs from -getCenterProgress() at the
 * left end to +getCenterProgress() at the right end, and the filled part goes from the centre to
 * the thumb.
 */
public class CenterSeekBar extends View {

    private static final int CENTER_PROGRESS = 50;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private int mProgress = 0;
    private OnSeekBarChangeListener mListener;

    public CenterSeekBar(Context context) {
        this(context, null);
    }

    public CenterSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The thumb radius of 8 dp is also the inset at both ends, so the thumb is never drawn
        // past the padding.
        mThumbRadius = 8 * density;
        mTrackPaint.setColor(0x66FFFFFF);
        mTrackPaint.setStrokeWidth(2 * density);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStrokeWidth(2 * density);
        mThumbPaint.setColor(Color.WHITE);
    }

    /** Half of the range: the progress at the right end. */
    public int getCenterProgress() {
        return CENTER_PROGRESS;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Values outside ±50 are clamped. An unchanged value returns early, so the listener hears
        // only real changes.
        progress = Math.max(-CENTER_PROGRESS, Math.min(CENTER_PROGRESS, progress));
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - mThumbRadius - trackLeft();
    }

    private float progressToX(int progress) {
        // Maps -50 to trackLeft, 0 to the middle and +50 to the right end. With trackLeft 20 and
        // width 200, progress 25 gives 20 + 200*75/100 = 170.
        return trackLeft() + trackWidth() * (progress + CENTER_PROGRESS) / (2f * CENTER_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, mTrackPaint);
        float centerX = progressToX(0);
        float thumbX = progressToX(mProgress);
        // A short vertical tick, one thumb radius tall, marks zero.
        canvas.drawLine(centerX, y - mThumbRadius / 2, centerX, y + mThumbRadius / 2, mProgressPaint);
        // The fill runs from the centre toward the thumb, leftward for negative values.
        canvas.drawLine(centerX, y, thumbX, y, mProgressPaint);
        canvas.drawCircle(thumbX, y, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // trackTouch divides by the track width, so touches are refused when the width is zero or
        // negative.
        if (!isEnabled() || trackWidth() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag once it has started here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before onStopTrackingTouch, so the listener
                // receives the last value first.
                trackTouch(event.getX());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void trackTouch(float x) {
        // Inverse of progressToX: with width 200, a touch 150 px past trackLeft gives ratio 0.75,
        // and round(75) - 50 = 25. Touches beyond the ends are clamped by setProgress.
        float ratio = (x - trackLeft()) / trackWidth();
        setProgress(Math.round(ratio * 2 * CENTER_PROGRESS) - CENTER_PROGRESS, true);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CenterSeekBar seekBar);

        void onStopTrackingTouch(CenterSeekBar seekBar);
    }
}

/*
 * Draws a border that grows clockwise around the view's edge as a progress fraction rises: the top
 * edge left to right, the right edge downward, the bottom edge right to left, then the left edge
 * upward. setProgress turns the fraction into a length along the perimeter and stores up to four
 * line segments, which onDraw paints with the stroke set up in init. Every layout pass resets
 * progress to almost zero.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class BorderProcess extends View {

    private Paint mCropGridPaint;
    private float[] mBorderPoints = null;
    private int mLineCount = 0;
    public BorderProcess(Context context) {
        super(context);
        init();
    }

    public BorderProcess(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderProcess(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BorderProcess(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        LogU.d(" init ");
        mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCropGridPaint.setColor(getResources().getColor(R.color.xeme_green_light));
        mCropGridPaint.setStrokeWidth(Util.dip2px(7));
        mCropGridPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a 1080x1920 view, 0.0001 of the 6000 px perimeter truncates to 0, so each layout pass
        // wipes any earlier progress.
        setProgress(0.0001f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each segment is four floats (x0, y0, x1, y1) starting at i*4, so mLineCount must match
        // the array length divided by 4.
        for (int i = 0 ; i < mLineCount ; i++){
            canvas.drawLines(mBorderPoints, i * 4, 4, mCropGridPaint);
        }
    }

    public void setProgress(float progress){
        // Length drawn is the perimeter times the progress, truncated. Example: a 100x50 view at
        // progress 0.5 gives 300*0.5 = 150.
        int drawingCount = (int)((getWidth() * 2 + getHeight() * 2) * progress);

        // Each branch adds the next edge once the length passes the previous corner. Example on
        // 100x50: 150 reaches the bottom-right corner in the second branch. 210 falls in the third
        // branch, with the bottom edge ending at x = 100-(210-50-100) = 40.
        if (drawingCount < getWidth()){
            mBorderPoints = new float[]{
                    0, 0,
                    drawingCount, 0
            };
            mLineCount = 1;
        }else if (drawingCount <= getHeight() + getWidth()){
            mBorderPoints = new float[]{
                    0, 0,
                    getWidth(), 0,
                    getWidth(), 0,
                    getWidth(), drawingCount - getWidth()
            };
            mLineCount = 2;
        }else if (drawingCount <= getWidth() * 2 + getHeight()){
            mBorderPoints = new float[]{
                    0, 0,
                    getWidth(), 0,
                    getWidth(), 0,
                    getWidth(), getHeight(),
                    getWidth(), getHeight(),
                    getWidth() - (drawingCount - getHeight() - getWidth()), getHeight()
            };
            mLineCount = 3;
        }else {
            mBorderPoints = new float[]{
                    0, 0,
                    getWidth(), 0,
                    getWidth(), 0,
                    getWidth(), getHeight(),
                    getWidth(), getHeight(),
                    0, getHeight(),
                    0, getHeight(),
                    0, getHeight() - (drawingCount - getWidth() * 2 - getHeight())
            };
            mLineCount = 4;
        }

        postInvalidate();
    }
}

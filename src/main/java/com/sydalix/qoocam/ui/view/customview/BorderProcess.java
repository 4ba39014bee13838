/*
 * Draws a stroked border that grows clockwise around the view's edges, starting at the top-left
 * corner, in proportion to a progress fraction. setProgress turns the fraction into a length along
 * the perimeter, rebuilds the endpoint array with four floats per segment, and requests a redraw.
 * onDraw then draws one segment per stored line. Each layout resets progress to a near-zero value.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

/**
 * A {@link View} that draws a border along its edges whose length follows a progress value.
 */
public class BorderProcess extends View {

    /**
     * Each segment is stored as x0, y0, x1, y1; mLineCount tells onDraw how many groups of four
     * floats are valid.
     */
    private float[] mBorderPoints = null;   //数组中的点已两个为一组表示一条直线
    private int mLineCount = 0;     //直线的条数
    private Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderProcess(Context context) {
        super(context);
        init();
    }

    public BorderProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderProcess(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BorderProcess(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LogU.d(" init ");
        mCropGridPaint.setColor(getResources().getColor(R.color.xeme_green_light));
        // The 7 dp width is converted to pixels, and STROKE style draws lines without filling.
        mCropGridPaint.setStrokeWidth(Util.dp2px(7.0f));
        mCropGridPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Any earlier progress is lost on relayout. For example, a 200×100 view has a perimeter of
        // 600, and 600×0.0001 truncates to 0, a zero-length top line.
        setProgress(0.0001f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw edge lines
        for (int i = 0; i < mLineCount; i++) {
            // The offset i*4 with count 4 draws exactly one segment per pass.
            canvas.drawLines(mBorderPoints, i * 4, 4, mCropGridPaint);
        }
    }

    //根据长度设置点的位置，边从 左上角-》右上角-》右下角-》左下角
    public void setProgress(float progress) {
        // The length is truncated to an int. For a 200×100 view, progress 0.5 gives 300, which
        // falls in the right-edge branch ending at y = 100.
        int len = (int) ((getWidth() * 2 + getHeight() * 2) * progress);
        if (len < getWidth()) {
            // line 1
            mBorderPoints = new float[4];
            mBorderPoints[0] = 0;
            mBorderPoints[1] = 0;

            mBorderPoints[2] = len;
            mBorderPoints[3] = 0;
            mLineCount = 1;
            postInvalidate();
            return;
        }

        if (len <= getHeight() + getWidth()) {
            // line 2
            mBorderPoints = new float[8];
            mBorderPoints[0] = 0;
            mBorderPoints[1] = 0;

            mBorderPoints[2] = getWidth();
            mBorderPoints[3] = 0;

            //draw line 2
            mBorderPoints[4] = getWidth();
            mBorderPoints[5] = 0;
            mBorderPoints[6] = getWidth();
            mBorderPoints[7] = len - getWidth();

            mLineCount = 2;
            postInvalidate();
            return;
        }

        // For example, 0.7 gives 420, which is at most 500, so the bottom edge runs from x = 200
        // to 200 − (420 − 300) = 80.
        if (len <= getWidth() * 2 + getHeight()) {
            //line 3
            mBorderPoints = new float[12];
            mBorderPoints[0] = 0;
            mBorderPoints[1] = 0;

            mBorderPoints[2] = getWidth();
            mBorderPoints[3] = 0;

            //draw line 2
            mBorderPoints[4] = getWidth();
            mBorderPoints[5] = 0;
            mBorderPoints[6] = getWidth();
            mBorderPoints[7] = getHeight();

            //draw line 3
            mBorderPoints[8] = getWidth();
            mBorderPoints[9] = getHeight();
            mBorderPoints[10] = (getWidth() - (len - getHeight() - getWidth()));
            mBorderPoints[11] = getHeight();

            mLineCount = 3;
            postInvalidate();
            return;
        }

        //line 4
        mBorderPoints = new float[16];
        mBorderPoints[0] = 0;
        mBorderPoints[1] = 0;

        mBorderPoints[2] = getWidth();
        mBorderPoints[3] = 0;

        //line 2
        mBorderPoints[4] = getWidth();
        mBorderPoints[5] = 0;
        mBorderPoints[6] = getWidth();
        mBorderPoints[7] = getHeight();

        //line 3
        mBorderPoints[8] = getWidth();
        mBorderPoints[9] = getHeight();
        mBorderPoints[10] = 0;
        mBorderPoints[11] = getHeight();

        //line 4
        mBorderPoints[12] = 0;
        mBorderPoints[13] = getHeight();
        mBorderPoints[14] = 0;
        mBorderPoints[15] = (getHeight() - (len - getWidth() * 2 - getHeight()));
        mLineCount = 4;
        postInvalidate();
    }

}

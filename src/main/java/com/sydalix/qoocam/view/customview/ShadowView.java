/*
 * Draws a strip of translucent overlays across a timeline: shaded spans for speed changes with
 * their labels, shaded smart-track segments, and a trim window with border graphics and dimmed
 * areas outside it. Callers pass in TimePointUIBean items that hold pixel start and end positions,
 * a key time and a label. The public methods edit three pieces of state (the speed list, the
 * smart-track list and the current trim) and then ask for a redraw. onDraw paints speed shading
 * first, then smart-track shading, then the trim frame, so later layers sit on top. A smart-track
 * segment is opened by addSmartTrackUIPoint, grown by refreshCurPoistion and closed by
 * addSmartTractEndPoint, in that order.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.viewutil.TimePointUIBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShadowView extends View {

    private Paint mSpeedPaint = null;
    private Paint mTrimLinePaint = null;
    private Paint mSmartTrackPaint = null;

    private Paint mSpeedTextPaint = null;

    private Paint mTrimShadowPaint = null;

    /**
     * Height in pixels of the trim border drawables; the top and bottom trim strips are placed
     * against it.
     */
    private int height = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);

    /**
     * Width of each trim border drawable; the top and bottom strips are a third of this thick.
     */
    private int mTrimToplineThickness = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);



    /**
     * Kept sorted on each add so drawSpeedShadow can walk the points from left to right.
     */
    private List<TimePointUIBean> mListSpeedUIPonints = new ArrayList<TimePointUIBean>();
    private List<TimePointUIBean> mListSmartTrackUIPonints = new ArrayList<TimePointUIBean>();

    private List<TimePointUIBean> mListTrimUIPoints = new ArrayList<TimePointUIBean>();

    private IOnFocusChangeListener mIOnFocusChangeListener = null;

    /**
     * Trim window to frame; null once dismissTrim runs.
     */
    private TimePointUIBean mTrimPointUI = null;
    /**
     * Last trim window drawn. dismissTrim does not clear it, unlike mTrimPointUI, so the dimming
     * outside the window stays after the borders are gone.
     */
    private TimePointUIBean mTrimShadowPoint = null;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mSpeedPaint = new Paint();
        mSpeedPaint.setColor(Util.getColorById(R.color.color_speed_shadow));
        mSpeedPaint.setStyle(Paint.Style.FILL);
        mSpeedPaint.setAlpha(100);

        mSmartTrackPaint = new Paint();
        mSmartTrackPaint.setColor(Util.getColorById(R.color.color_smart_track_shadow));
        mSmartTrackPaint.setStyle(Paint.Style.FILL);
        mSmartTrackPaint.setAlpha(100);

        mSpeedTextPaint = new Paint();
        mSpeedTextPaint.setColor(Color.WHITE);
        mSpeedTextPaint.setTextAlign(Paint.Align.CENTER);
        int textSize = Util.dip2px(20f);
        mSpeedTextPaint.setTextSize(textSize);

        mTrimLinePaint = new Paint();
        mTrimLinePaint.setColor(Color.WHITE);
        mTrimLinePaint.setStyle(Paint.Style.FILL);

        mTrimShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrimShadowPaint.setColor(Util.getColorById(R.color.share_dialog_color));
    }

    /**
     * Leaves the trim state as it is; only the speed and smart-track lists are emptied.
     */
    public void clearAllPoints() {
        mListSpeedUIPonints.clear();
        mListSmartTrackUIPonints.clear();
        invalidate();
    }

    public void addSpeedUIPoint(TimePointUIBean point) {
        mListSpeedUIPonints.add(point);
        // Uses the natural ordering of TimePointUIBean, which that class must provide.
        Collections.sort(mListSpeedUIPonints);
        invalidate();
    }

    /**
     * Only the first point whose key matches is relabelled; a whole speed shows without decimals,
     * so 2.0 shows as "2x" and 2.5 as "2.5x".
     */
    public void resetSingleSpeedPoint(long keyPosition, float speed) {
        for (TimePointUIBean uiPoint : mListSpeedUIPonints) {
            if (uiPoint.mKeyPointPosition == keyPosition) {
                uiPoint.mUIText = (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "x";
                invalidate();
                break;
            }
        }
    }

    public void resetSingleSpeedPointPosition(long keyPosition, int position) {
        for (TimePointUIBean uiPoint : mListSpeedUIPonints) {
            if (uiPoint.mKeyPointPosition == keyPosition) {
                uiPoint.mStartPosition = position;
                invalidate();
                break;
            }
        }
    }

    /**
     * Rewrites the key of the first match, so later lookups must use startTime instead of the old
     * key.
     */
    public void resetSingleSpeedPointTimeUs(long keyPosition, long startTime) {
        for (TimePointUIBean uiPoint : mListSpeedUIPonints) {
            if (uiPoint.mKeyPointPosition == keyPosition) {
                uiPoint.mKeyPointPosition = startTime;
                invalidate();
                break;
            }
        }
    }

    public void addSmartTrackUIPoint(TimePointUIBean point) {
        mListSmartTrackUIPonints.add(point);
        invalidate();
    }

    /**
     * Removes at most one speed point and one smart-track point with that key. Each loop stops at
     * its first match, so the list is not iterated again after the removal.
     */
    public void removeUIPoint(long keyPosition) {
        removeSpeedUIPointByPosition(keyPosition);
        removeSmartTrackByPosition(keyPosition);
        invalidate();
    }

    public void removeSpeedUIPointByPosition(long keyPosition) {
        for (TimePointUIBean uiPoint : mListSpeedUIPonints) {
            if (uiPoint.mKeyPointPosition == keyPosition) {
                mListSpeedUIPonints.remove(uiPoint);
                break;
            }
        }
    }

    public void removeSmartTrackByPosition(long keyPosition) {
        for (TimePointUIBean point : mListSmartTrackUIPonints) {
            if (point.mKeyPointPosition == keyPosition) {
                mListSmartTrackUIPonints.remove(point);
                break;
            }
        }
    }


    /**
     * Closes the newest segment: its end becomes the given point's start and its open flag is
     * cleared, so refreshCurPoistion stops growing it. With no segments it only redraws.
     */
    public void addSmartTractEndPoint(TimePointUIBean point) {
        int len = mListSmartTrackUIPonints.size();
        if (len > 0) {
            mListSmartTrackUIPonints.get(len - 1).mEndPosition = point.mStartPosition;
            mListSmartTrackUIPonints.get(len - 1).bSmartTrackStart = false;
        }
        invalidate();
    }

    /**
     * While the newest segment is still open, moves its end forward to the playback position; it
     * never moves backward. No redraw is requested here, so the change appears on the next draw.
     */
    public void refreshCurPoistion(int posotion) {
        int len = mListSmartTrackUIPonints.size();
        if (len > 0) {
            TimePointUIBean point = mListSmartTrackUIPonints.get(len - 1);
            if (point.mEndPosition < posotion && point.bSmartTrackStart) {
                mListSmartTrackUIPonints.get(len - 1).mEndPosition = posotion;
            }
        }
    }

    /**
     * postInvalidate lets this run off the UI thread, unlike the invalidate calls above.
     */
    public void refreshTrimPosition(int start, int end) {
        LogU.d("refreshTrimPosition " + start + " end " + end);
        mTrimPointUI = new TimePointUIBean();
        mTrimPointUI.mStartPosition = start;
        mTrimPointUI.mEndPosition = end;
        postInvalidate();
    }

    public void dismissTrim() {
        mTrimPointUI = null;
        postInvalidate();
    }

    /**
     * Hit test against the smart-track segments with strict bounds, so a position exactly on a
     * start or end misses. On the first hit the listener gets that segment with focus 2; when
     * nothing is hit it gets null with focus 0.
     */
    public boolean isFloatOnSmartTrackMask(int position) {
        for (TimePointUIBean point : mListSmartTrackUIPonints) {
            LogU.d(" position " + position+ " start " + point.mStartPosition + " end " + point.mEndPosition);
            if (position < point.mEndPosition && position > point.mStartPosition) {
                if(mIOnFocusChangeListener != null){
                    mIOnFocusChangeListener.onFocusChange(point, 2);
                }
                return true;
            }

        }
        if(mIOnFocusChangeListener != null){
            mIOnFocusChangeListener.onFocusChange(null, 0);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSpeedShadow(canvas);
        drawSmartTrackShadow(canvas);
        drawTrimShadow(canvas);
    }

    /**
     * Shades runs of speed points. A run starts at the first labelled point after a reset and ends
     * at the next "1x" point's start or, for the last point, at its own end. For example, "2x" at
     * 100, "1x" at 300 and "0.5x" at 500 ending at 700 give shading over 100–300 and 500–700, with
     * labels for 2x and 0.5x only.
     */
    private void drawSpeedShadow(Canvas canvas){
        int len = mListSpeedUIPonints.size();
        int startPosition = 0;
        int endPosition = 0;
        boolean bOneSpeed = false;
        for (int i = 0; i < len; i++) {
            TimePointUIBean ui = mListSpeedUIPonints.get(i);
            if (ui.mUIText != null) {
                // Zero means no run is open; a run that really starts at 0 reads the same.
                if (startPosition == 0) {
                    startPosition = ui.mStartPosition;
                }
                if (i == len - 1) {
                    endPosition = ui.mEndPosition;
                }
                if (ui.mUIText.equals("1x")) {
                    endPosition = ui.mStartPosition;
                    bOneSpeed = true;
                }

                // Reached only at a "1x" point or at the last point; the reset after a "1x" point
                // lets the next labelled point open a new run.
                if (endPosition > 0) {
                    if (bOneSpeed) {
                        canvas.drawRect(startPosition, 0, endPosition, ui.mUIHeight, mSpeedPaint);
                        startPosition = 0;
                        endPosition = 0;
                    } else {
                        canvas.drawRect(startPosition, 0, endPosition, ui.mUIHeight, mSpeedPaint);
                    }

                }
                if (!bOneSpeed) {
                    // Baseline that centres the text vertically: half the canvas height minus the
                    // midpoint of ascent and descent.
                    int textBaseY = (int) (canvas.getHeight()/2 - (mSpeedTextPaint.descent() + mSpeedTextPaint.ascent()) / 2);  //计算该行的实际Y坐标
                    // The label sits 25dp to the right of the point's start.
                    canvas.drawText(ui.mUIText, ui.mStartPosition + Util.dip2px(25), textBaseY, mSpeedTextPaint);  //输出该行文本信息
                } else {
                    // A "1x" point draws no label; clearing the flag lets the next point be
                    // handled normally.
                    bOneSpeed = false;
                }
            }
        }
    }

    private void drawSmartTrackShadow(Canvas canvas){
        for (TimePointUIBean uiBean : mListSmartTrackUIPonints) {
            canvas.drawRect(uiBean.mStartPosition, 0, uiBean.mEndPosition, uiBean.mUIHeight, mSmartTrackPaint);
        }
    }

    /**
     * With start 100, end 400 and a thickness of 12, the left border covers 100–112, the strips
     * 112–388 and the right border 388–400.
     */
    private void drawTrimShadow(Canvas canvas){
        if (mTrimPointUI != null) {

            int width = mTrimPointUI.mEndPosition - mTrimPointUI.mStartPosition;
            int startPositon = mTrimPointUI.mStartPosition;

            Drawable drawable = getResources().getDrawable(R.drawable.icon_trim_left_border);
            drawable.setBounds(startPositon,0,startPositon + mTrimToplineThickness,
                    height);
            drawable.draw(canvas);

            // Top strip, a third of the border width thick.
            canvas.drawRect(startPositon + mTrimToplineThickness,0,
                    startPositon + width - mTrimToplineThickness,mTrimToplineThickness/3,mTrimLinePaint);

            // Bottom strip, aligned with the bottom of the border height.
            canvas.drawRect(startPositon + mTrimToplineThickness,height - mTrimToplineThickness/3,
                    startPositon + width - mTrimToplineThickness,height,mTrimLinePaint);
            drawable = getResources().getDrawable(R.drawable.icon_trim_right_border);
            drawable.setBounds(startPositon+ width - mTrimToplineThickness,0,
                    startPositon + width,height);
            drawable.draw(canvas);

            mTrimShadowPoint = mTrimPointUI;
        }
        if(mTrimShadowPoint != null){
            // Uses getWidth/getHeight, which match the canvas's own view coordinates.
            if(mTrimShadowPoint.mStartPosition > 0) {
                canvas.drawRect(0,0,mTrimShadowPoint.mStartPosition,
                        getHeight(),mTrimShadowPaint);
            }
            if(mTrimShadowPoint.mEndPosition < getWidth()) {
                canvas.drawRect(mTrimShadowPoint.mEndPosition,0,getWidth(),
                        getHeight(), mTrimShadowPaint);
            }
        }
    }

    /**
     * Focus values sent by this view are 2 for a hit and 0, with a null point, for a miss.
     */
    public interface IOnFocusChangeListener{
        void onFocusChange(TimePointUIBean point, int focus);
    }

    public void setOnFocusChangeListener(IOnFocusChangeListener onFocusChangeListener){
        mIOnFocusChangeListener = onFocusChangeListener;
    }
}

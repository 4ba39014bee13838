/*
 * Draws translucent overlays across a progress bar: speed-change ranges with rate labels,
 * smart-track ranges, and a trim window with border drawables, edge lines and dimmed areas outside
 * it. Callers pass points whose positions are pixel x values and whose keys are times, through
 * add, reset and remove methods, most of which then redraw. onDraw paints the three layers in the
 * order speed, smart track, trim. While trimming is switched on, dragging near the trim window's
 * end edge moves that edge and reports the new range to the listener.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.viewutil.TimePointUIBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进度条上的阴影视图
 */
public class ShadowView extends View {
    /**
     * onFocusChange receives the smart-track range under a position with type 2, or null with type
     * 0 when there is none. trimChange receives the trim window's start and end x after each drag
     * step.
     */
    public interface IOnFocusChangeListener{
        void onFocusChange(TimePointUIBean timePointUIBean, int type);
        void trimChange(int startPosition, int endPosition);
    }
    private Paint mSpeedPaint = null;
    private Paint mTrimLinePaint = null;
    private Paint mSmartTrackPaint = null;
    private Paint mSpeedTextPaint = null;
    private Paint mTrimShadowPaint = null;
    /**
     * Bar height in pixels. It sets the height of the trim borders and lines and is the limit for
     * the speed label baseline.
     */
    private int height = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_height);
    /**
     * Width of each trim border drawable. A third of it is the thickness of the top and bottom
     * trim lines.
     */
    private int mTrimToplineThickness = getResources().getDimensionPixelSize(R.dimen.brodasid_line_width);

    private List<TimePointUIBean> mListSpeedUIPonints = new ArrayList<>();
    private List<TimePointUIBean> mListSmartTrackUIPonints = new ArrayList<>();
    private List<TimePointUIBean> mListTrimUIPoints = new ArrayList<>();

    private IOnFocusChangeListener mIOnFocusChangeListener = null;
    /**
     * Current trim window. While it is null, no borders are drawn and touches are not consumed.
     */
    private TimePointUIBean mTrimPointUI = null;
    /**
     * Last trim window drawn. dismissTrim clears only mTrimPointUI, so the dimmed areas outside
     * this range are still painted afterwards.
     */
    private TimePointUIBean mTrimShadowPoint = null;
    /**
     * Set by a press near the end edge and cleared on up or cancel. While it is set, each touch
     * event moves the end edge.
     */
    private boolean mStartTrim = false;
    private boolean mTrimAble = false;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        setLayerType(LAYER_TYPE_HARDWARE, null);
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
        mSpeedTextPaint.setColor(0xFFFFFFFF);
        mSpeedTextPaint.setTextAlign(Paint.Align.CENTER);
        mSpeedTextPaint.setTextSize(Util.dp2px(20));
        mTrimLinePaint = new Paint();
        mTrimLinePaint.setColor(0xFFFFFFFF);
        mTrimLinePaint.setStyle(Paint.Style.FILL);
        mTrimShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrimShadowPaint.setColor(Util.getColorById(R.color.share_dialog_color));
        // This runs in the constructor before layout, so getWidth() gives 0 here. The end clamp in
        // refreshTrimPosition uses whatever setShadowViewWidth later supplies.
        mShadowViewWidth = getWidth();
    }

    public void setTrimSwitch(boolean trimAble) {
        mTrimAble = trimAble;
    }

    /**
     * Minimum trim window width. refreshTrimPosition ignores narrower ranges.
     */
    private int thumbnailWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_bg_width2);
    private Drawable mDrawableTrimStart = getResources().getDrawable(R.drawable.icon_trim_left_border);
    private Drawable mDrawableTrimEnd = getResources().getDrawable(R.drawable.icon_trim_right_border);
    private int mShadowViewWidth = 0;

    public void setShadowViewWidth(int width) {
        mShadowViewWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTrimAble) {
            return false;
        }
        if (mTrimPointUI != null) {
            int startPosition;
            int x = (int) event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPosition = mTrimPointUI.mEndPosition;
                    // A press within 50 px of the current end edge starts a drag. With the end at
                    // 400, any x from 351 to 449 qualifies, and the same down event already moves
                    // the edge to x.
                    if (x < (startPosition + 50) && x > startPosition - 50) {
                        mStartTrim = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Up and cancel fall through to default, so the release itself moves nothing.
                case MotionEvent.ACTION_CANCEL:
                    mStartTrim = false;
                default:
                    break;
            }
            // The start stays fixed and the end follows the finger. If refreshTrimPosition rejects
            // the move, the listener still gets the unchanged previous range.
            if (mStartTrim) {
                startPosition = mTrimPointUI.mStartPosition;
                refreshTrimPosition(startPosition, x);
                if (mIOnFocusChangeListener != null) {
                    mIOnFocusChangeListener.trimChange(mTrimPointUI.mStartPosition, mTrimPointUI.mEndPosition);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the speed and smart-track lists are emptied. The trim window is kept.
     */
    public void clearAllPoints() {
        mListSpeedUIPonints.clear();
        mListSmartTrackUIPonints.clear();
        invalidate();
    }

    public void addSpeedUIPoint(TimePointUIBean cutPoint) {
        mListSpeedUIPonints.add(cutPoint);
        // Re-sorting on every add lets drawSpeedShadow walk the points in the bean's natural
        // order.
        Collections.sort(mListSpeedUIPonints);
        invalidate();
    }

    /**
     * A whole speed shows without decimals, so 2.0 shows as "2x" and 1.5 as "1.5x".
     */
    static String speedText(float speed) {
        return (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "x";
    }

    /**
     * Only the first point with a matching key is relabelled. If none matches, nothing is redrawn.
     */
    public void resetSingleSpeedPoint(long keyPointPosition, float rate) {
        for (TimePointUIBean timePointUIBean : mListSpeedUIPonints) {
            if (timePointUIBean.mKeyPointPosition == keyPointPosition) {
                timePointUIBean.mUIText = speedText(rate);
                invalidate();
                break;
            }
        }
    }

    public void resetSingleSpeedPointPosition(long keyPointPosition, int startPosition) {
        for (TimePointUIBean timePointUIBean : mListSpeedUIPonints) {
            if (timePointUIBean.mKeyPointPosition == keyPointPosition) {
                // The list is not re-sorted after a move, so the drawing order stays as it was.
                timePointUIBean.mStartPosition = startPosition;
                invalidate();
                break;
            }
        }
    }

    public void resetSingleSpeedPointTimeUs(long oldTimeUS, long newTimeUs) {
        for (TimePointUIBean timePointUIBean : mListSpeedUIPonints) {
            if (timePointUIBean.mKeyPointPosition == oldTimeUS) {
                // Later lookups for this point must use newTimeUs.
                timePointUIBean.mKeyPointPosition = newTimeUs;
                invalidate();
                break;
            }
        }
    }


    /**
     * Smart-track points stay in insertion order. The last one is the range that
     * addSmartTractEndPoint closes and refreshCurPoistion grows.
     */
    public void addSmartTrackUIPoint(TimePointUIBean smartTrackKeyPoint) {
        mListSmartTrackUIPonints.add(smartTrackKeyPoint);
        invalidate();

    }

    /**
     * At most one matching point is removed from each list.
     */
    public void removeUIPoint(long timeUs) {
        removeSpeedUIPointByPosition(timeUs);
        removeSmartTrackByPosition(timeUs);
        invalidate();
    }

    public void removeSpeedUIPointByPosition(long timeUs) {
        for (TimePointUIBean timePointUIBean : mListSpeedUIPonints) {
            if (timePointUIBean.mKeyPointPosition == timeUs) {
                mListSpeedUIPonints.remove(timePointUIBean);
                // The loop stops right after the removal because continuing a for-each over a
                // structurally changed ArrayList throws ConcurrentModificationException.
                break;
            }
        }
    }

    public void removeSmartTrackByPosition(long timeUs) {
        for (TimePointUIBean timePointUIBean : mListSmartTrackUIPonints) {
            if (timePointUIBean.mKeyPointPosition == timeUs) {
                mListSmartTrackUIPonints.remove(timePointUIBean);
                break;
            }
        }
    }

    /**
     * Closes the newest smart-track range at the end point's start. Clearing bSmartTrackStart
     * stops refreshCurPoistion from extending it, and on an empty list this only redraws.
     */
    public void addSmartTractEndPoint(TimePointUIBean endPoint) {
        int size = mListSmartTrackUIPonints.size();
        if (size > 0) {
            mListSmartTrackUIPonints.get(size - 1).mEndPosition = endPoint.mStartPosition;
            mListSmartTrackUIPonints.get(size - 1).bSmartTrackStart = false;
        }
        invalidate();
    }

    /**
     * The newest range only grows while it is open: an end of 120 becomes 150 for 150 but stays
     * 120 for 100. Nothing is invalidated here, so the change shows at the next redraw.
     */
    public void refreshCurPoistion(int curEndPosition) {
        int size = mListSmartTrackUIPonints.size();
        if (size > 0) {
            TimePointUIBean timePointUIBean = mListSmartTrackUIPonints.get(size - 1);
            if (timePointUIBean.mEndPosition < curEndPosition && timePointUIBean.bSmartTrackStart) {
                mListSmartTrackUIPonints.get(size - 1).mEndPosition = curEndPosition;
            }
        }
    }

    public void refreshTrimPosition(int startPosition, int endPosition) {
        LogU.d("refreshTrimPosition " + startPosition + " end " + endPosition);
        // The width is checked before the end is clamped to mShadowViewWidth. With thumbnailWidth
        // 60 and start 100, an end of 150 is ignored, and an end of 900 with a view width of 720
        // becomes 720.
        if ((endPosition - startPosition) < thumbnailWidth) {
            return;
        }
        if (endPosition > mShadowViewWidth) {
            endPosition = mShadowViewWidth;
        }
        if (mTrimPointUI == null) {
            // The window object is created on first use and reused afterwards. postInvalidate
            // allows calls from a non-UI thread.
            mTrimPointUI = new TimePointUIBean();
        }
        mTrimPointUI.mStartPosition = startPosition;
        mTrimPointUI.mEndPosition = endPosition;
        postInvalidate();
    }

    public void dismissTrim() {
        mTrimPointUI = null;
        postInvalidate();
    }

    public boolean isFloatOnSmartTrackMask(int position) {
        for (TimePointUIBean timePointUIBean : mListSmartTrackUIPonints) {
            LogU.d(" position " + position + " start " + timePointUIBean.mStartPosition + " end " + timePointUIBean.mEndPosition);
            // The bounds are strict, so a position exactly on a start or end does not count. The
            // first containing range in insertion order wins, and the listener is notified on
            // every call.
            if (position < timePointUIBean.mEndPosition && position > timePointUIBean.mStartPosition) {
                if (mIOnFocusChangeListener != null) {
                    mIOnFocusChangeListener.onFocusChange(timePointUIBean, 2);
                }
                return true;
            }
        }
        if (mIOnFocusChangeListener != null) {
            mIOnFocusChangeListener.onFocusChange(null, 0);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSpeedShadow(canvas);
        drawSmartTrackShadow(canvas);
        // Trim is drawn last so its dimming also covers the speed and smart-track shadows outside
        // the window.
        drawTrimShadow(canvas);


    }

    private void drawSpeedShadow(Canvas canvas) {
        int size = mListSpeedUIPonints.size();
        int mStartPosition = 0;
        int oldEndPotion = 0;
        boolean bIs1x = false;
        // A shaded run starts at the first pending labelled point and ends at the next "1x"
        // point's start, or at the last point's end. For 2x at 100, 1x at 300 and a last 0.5x
        // spanning 400 to 600, the rectangles are 100–300 and 400–600, with labels only for 2x and
        // 0.5x. Points without a label are skipped.
        for (int i = 0; i < size; i++) {
            TimePointUIBean timePointUIBean = mListSpeedUIPonints.get(i);
            if (timePointUIBean.mUIText != null) {
                // A start of 0 means no run is open, so a point at x 0 leaves the run unset.
                if (mStartPosition == 0) {
                    mStartPosition = timePointUIBean.mStartPosition;
                }
                if (i == size - 1) {
                    oldEndPotion = timePointUIBean.mEndPosition;
                }
                if (timePointUIBean.mUIText.equals("1x")) {
                    bIs1x = true;
                    oldEndPotion = timePointUIBean.mStartPosition;
                }
                if (oldEndPotion > 0) {
                    if (bIs1x) {
                        canvas.drawRect(mStartPosition, 0, oldEndPotion, timePointUIBean.mUIHeight, mSpeedPaint);
                        mStartPosition = 0;
                        oldEndPotion = 0;
                    } else {
                        canvas.drawRect(mStartPosition, 0, oldEndPotion, timePointUIBean.mUIHeight, mSpeedPaint);
                    }
                }
                if (!bIs1x) {
                    // This centres the glyphs vertically in the canvas. If that baseline would
                    // fall below the bar height, half of 58 dp is used instead.
                    int top = (int) ((canvas.getHeight() / 2) - (mSpeedTextPaint.descent() + mSpeedTextPaint.ascent()) / 2);
                    if (top > height) {
                        top = (Util.dp2px(58) / 2);
                    }
                    // With centre alignment, the label's middle sits 25 dp right of its point's
                    // start.
                    canvas.drawText(timePointUIBean.mUIText, (timePointUIBean.mStartPosition + Util.dp2px(25)), top, mSpeedTextPaint);
                } else {
                    bIs1x = false;
                }
            }
        }
    }

    private void drawSmartTrackShadow(Canvas canvas) {
        for (TimePointUIBean timePointUIBean : mListSmartTrackUIPonints) {
            // Open ranges are drawn up to their current end as well.
            canvas.drawRect(timePointUIBean.mStartPosition, 0, timePointUIBean.mEndPosition, timePointUIBean.mUIHeight, mSmartTrackPaint);
        }
    }

    private void drawTrimShadow(Canvas canvas) {
        if (mTrimPointUI != null) {
            int distance = (mTrimPointUI.mEndPosition - mTrimPointUI.mStartPosition);
            int startPosition = mTrimPointUI.mStartPosition;
            // With thickness 12, start 100 and end 400, the left border spans 100–112, the lines
            // span 112–388 at 4 px high, and the right border spans 388–400.
            mDrawableTrimStart.setBounds(startPosition, 0, startPosition + mTrimToplineThickness, height);
            mDrawableTrimStart.draw(canvas);
            canvas.drawRect(startPosition + mTrimToplineThickness, 0, (startPosition + distance) - mTrimToplineThickness,
                    mTrimToplineThickness / 3, mTrimLinePaint);
            canvas.drawRect(startPosition + mTrimToplineThickness, height - mTrimToplineThickness / 3,
                    (startPosition + distance) - mTrimToplineThickness, height, mTrimLinePaint);
            mDrawableTrimEnd.setBounds(startPosition + distance - mTrimToplineThickness, 0, startPosition + distance, height);
            mDrawableTrimEnd.draw(canvas);
            mTrimShadowPoint = mTrimPointUI;
        }
        if (mTrimShadowPoint != null) {
            // The areas left of the start and right of the end are dimmed across the view's full
            // height. Each side is skipped when its span would be empty.
            if (mTrimShadowPoint.mStartPosition > 0) {
                // getWidth and getHeight match the canvas's own view coordinates.
                canvas.drawRect(0, 0, mTrimShadowPoint.mStartPosition, getHeight(), mTrimShadowPaint);
            }
            if (mTrimShadowPoint.mEndPosition < getWidth()) {
                canvas.drawRect(mTrimShadowPoint.mEndPosition, 0, getWidth(), getHeight(), mTrimShadowPaint);
            }
        }
    }

    public void setOnFocusChangeListener(IOnFocusChangeListener l) {
        // Replaces any earlier listener. Null turns off both callbacks.
        mIOnFocusChangeListener = l;
    }
}

/*
 * An ImageView that, once dragging is allowed, can be dragged horizontally between leftMargin and
 * rightMargin and reports what happened through DragViewCallBack. onMeasure caches the view's size
 * and bounds. ACTION_DOWN records the start point and calls onActionDown. Each ACTION_MOVE past a
 * small threshold moves the view with layout() and reports scroolTo with the new left edge.
 * ACTION_UP stores the final position as RelativeLayout margins, so the parent must be a
 * RelativeLayout, then reports either seekToPosition or onClickView.
 */
package com.sydalix.qoocam.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressLint("AppCompatCustomView")
public class DragView extends ImageView {

    /**
     * All four methods are called only from onTouchEvent; the long argument is the view's left
     * edge in parent pixels.
     */
    interface DragViewCallBack {
        void onClickView(View view);

        void onActionDown(DragView view);

        void seekToPosition(View view, long l);

        void scroolTo(View view, long l);
    }


    /**
     * Touch position at ACTION_DOWN, in the view's own coordinates; each move's offset is measured
     * from it.
     */
    private float downX;
    private float downY;
    private int width = 0;
    private int height = 0;
    private int leftMargin = 0;
    private int rightMargin = 0;
    /**
     * Last bounds placed by layout(); ACTION_UP turns l and t into margins and passes l to the
     * callback.
     */
    private int l = 0, r = 0, t = 0, b = 0;
    private DragViewCallBack mCallBack = null;
    private boolean isDrag = false;
    /**
     * Stays false until setAllowDrag(true); until then touches are consumed but nothing moves and
     * no callback fires.
     */
    private boolean mAllowDrag = false;
    private int mPointType = 0;

    /**
     * leftMargin and rightMargin bound the left and right edges in parent coordinates; pointType 2
     * or 3000 makes the view ignore moves.
     */
    public DragView(Context context, int leftMargin, int rightMargin, int pointType) {
        super(context);
        mPointType = pointType;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        setScaleType(ScaleType.CENTER);
    }

    /**
     * Margins stay 0 here until setLeftMargin and setRightMargin are called.
     */
    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDragViewCallBack(DragViewCallBack Callback) {
        mCallBack = Callback;
    }


    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    public void setAllowDrag(boolean mAllowDrag) {
        this.mAllowDrag = mAllowDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Before the first layout pass these can still be 0; checkCoordinate refreshes them on
        // ACTION_DOWN.
        l = getLeft();
        r = getRight();
        t = getTop();
        b = getBottom();

    }


    public int getStatusBarHeight() {
        @SuppressLint({"NewApi", "LocalSuppress"}) int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Keeps the parent from taking over the gesture; it runs even when dragging is off, and
        // returning true below keeps the rest of the gesture coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (!mAllowDrag) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on every press, so a press that never passes the move threshold ends as a
                // click.
                isDrag = false;
                downX = event.getX();
                downY = event.getY();
                checkCoordinate();
                if (mCallBack != null)
                    mCallBack.onActionDown(this);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mPointType == 2 || mPointType == 3000) {
                    break;
                }
                Log.e("kid", "ACTION_MOVE");
                setScaleType(ScaleType.FIT_CENTER);
                // getX is relative to the view, which moves with each layout(), so mX is the
                // finger's shift against the view; down at x=20 and now at x=35 gives mX=15,
                // moving a left edge of 100 to 115.
                float mX = event.getX() - downX;
                // only horizontal movement is tracked
                if (Math.abs(mX) > 10 || Math.abs(0) > 10f) {
                    Log.e("kid", "Drag");
                    isDrag = true;
                    l = (int) (getLeft() + mX);
                    r = l + width;
                    t = (int) (getTop() + 0);
                    b = t + height;
                    // Clamp keeping width fixed: with leftMargin 0, rightMargin 500 and width 40,
                    // l=480 gives r=520, so r becomes 500 and l 460. The left bound is tested
                    // first and wins if both would apply.
                    if (l < leftMargin) {
                        l = leftMargin;
                        r = l + width;
                    } else if (r > rightMargin) {
                        r = rightMargin;
                        l = r - width;
                    }
                    // layout() moves the view at once without a layout pass; ACTION_UP writes
                    // margins so a later pass keeps it there.
                    layout(l, t, r, b);
                    if (mCallBack != null)
                        mCallBack.scroolTo(this, l);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                setPressed(false);
                setScaleType(ScaleType.CENTER);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                // Right and bottom margins are zeroed; only the left and top of the last placed
                // bounds are kept.
                params.setMargins(l, t, 0, 0);
                setLayoutParams(params);
                if (isDrag) {
                    if (mCallBack != null)
                        mCallBack.seekToPosition(this, l);
                } else {
                    if (mCallBack != null)
                        mCallBack.onClickView(this);
                }
                break;
            }
            // A cancelled gesture only clears the pressed state: no margins are written and no
            // callback fires.
            case MotionEvent.ACTION_CANCEL: {
                setPressed(false);
                break;
            }
        }
        return true;
    }

    /**
     * Refreshes the cached bounds when l is 0 or less, which happens when onMeasure ran before the
     * view was placed.
     */
    private void checkCoordinate() {
        if (l <= 0) {
            l = getLeft();
            r = getRight();
            t = getTop();
            b = getBottom();
        }
    }
}

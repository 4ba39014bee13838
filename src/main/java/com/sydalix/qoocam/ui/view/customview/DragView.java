/*
 * An image view that can be dragged horizontally between leftMargin and rightMargin and reports
 * what happens through DragViewCallBack. ACTION_DOWN records the touch point and calls
 * onActionDown. A move of more than 10 pixels relays out the view and calls scroolTo with the new
 * left edge. ACTION_UP stores the position in the RelativeLayout margins and then calls
 * seekToPosition after a drag, or onClickView otherwise. Drag handling runs only while
 * setAllowDrag(true) is set.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DragView extends ImageView {
    private int leftMargin = 0;// 最左边距
    private int rightMargin = 0;// 最右边距

    private int width = 0, height = 0;
    /**
     * Cached bounds from onMeasure, updated while dragging and written into the layout margins on
     * release.
     */
    private int left = 0, right = 0, top = 0, bottom = 0; // 获取坐标，防止重复修改
    private int mPointType;// 拖动图标类型
    private boolean isDrag = false;//是否拖动了

    /**
     * While false, onTouchEvent returns false, so this view does not take the gesture.
     */
    private boolean mAllowDrag = false;
    private DragViewCallBack mCallBack = null;//onClick 的回调

    public DragView(Context context, int leftMargin, int rightMargin, int pointType) {
        super(context);
        this.mPointType = pointType;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        setScaleType(ScaleType.CENTER);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDragViewCallBack( DragViewCallBack mCallBack ) {
        this.mCallBack = mCallBack;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public void setAllowDrag( boolean allowDrag ) {
        mAllowDrag = allowDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        left = getLeft();
        right = getRight();
        top = getTop();
        bottom = getBottom();
    }

    /**
     * Touch position in the view's own coordinates at ACTION_DOWN.
     */
    private float downX = 0, downY = 0;

    public int getStatusBarHeight() {
        // Looks up the platform status bar height dimension; getDimensionPixelSize throws if the
        // identifier is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Asks the parent not to intercept this gesture, even when dragging is disabled.
        getParent().requestDisallowInterceptTouchEvent(true);
        float disX = 0.0f, disY = 0.0f;
        if (mAllowDrag) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    isDrag = false;
                    downX = event.getX();
                    downY = event.getY();

                    // Refreshes the cached bounds if they were never set.
                    checkCoordinate();
                    if (mCallBack != null) {
                        mCallBack.onActionDown(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Views with point type 2 or 3000 ignore move events.
                    if (mPointType == 2 || mPointType == 3000) {
                        break;
                    }
                    Log.e("kid", "ACTION_MOVE");
                    setScaleType(ScaleType.FIT_CENTER);
                    // getX is relative to the view, and the view moves with the finger, so this is
                    // the finger's shift from where it first touched the view.
                    disX = event.getX() - downX;
                    // only horizontal dragging is supported
                    disY = 0;
                    // Movement of 10 pixels or less is not a drag, so a small wobble still counts
                    // as a click on release.
                    if (Math.abs(disX) > 10 || Math.abs(disY) > 10) {
                        isDrag = true;
                        Log.e("kid", "Drag");
                        left = (int) (getLeft() + disX);
                        right = left + width;

                        top = (int) (getTop() + 0f);
                        bottom = top + height;

                        // Example: with width 40 and rightMargin 500, a left edge of 480 gives
                        // right 520, which is clamped to 500, giving left 460.
                        if (left < leftMargin) {    // 左移出界
                            left = leftMargin;
                            right = left + width;
                        } else if (right > rightMargin) { // 右移出界
                            right = rightMargin;
                            left = right - width;
                        }

                        layout(left, top, right, bottom);

                        if( mCallBack != null ) {
                            mCallBack.scroolTo(this, left);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    setScaleType(ScaleType.CENTER);//图片居中显示
                    // The parent must be a RelativeLayout; storing the margins keeps the dragged
                    // position after the next layout pass.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
                    params.setMargins(left, top, 0, 0);
                    this.setLayoutParams(params);

                    if (isDrag && mCallBack != null) {
                        mCallBack.seekToPosition(this, left);
                    }else if( mCallBack != null ) {
                        mCallBack.onClickView(this);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    private void checkCoordinate() {
        // Only refreshes when the cached left is zero or less, so a position set by dragging is
        // kept.
        if (left <= 0) {
            left = getLeft();
            right = getRight();
            top = getTop();
            bottom = getBottom();
        }
    }

    interface DragViewCallBack {
        public void scroolTo(View view, long time);

        public void seekToPosition(View view, long time);

        public void onClickView(View view);

        public void onActionDown(DragView v);
    }
}

/*
 * A FrameLayout that the user drags around with one finger. It moves itself by changing its
 * translation, and it treats a touch that never started a drag as a click. DOWN records the start
 * point and clears the drag flag. MOVE moves the view once the finger passes a 5-pixel threshold.
 * UP fires the click listener only if no drag happened. With touch disabled, no event is consumed.
 */
package com.sydalix.webrtc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DrawFrameLayout extends FrameLayout {

    private static final String TAG = DrawFrameLayout.class.getName();
    private int mLastX;
    private int mLastY;
    private boolean mMoveFlag;
    private boolean mTouchAble = true;

    public DrawFrameLayout(Context context) {
        super(context);
    }

    public DrawFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchAble) {
            // Returning false leaves the event unconsumed, so this view gets no further events of
            // the gesture.
            return false;
        }
        // Screen coordinates are used so the deltas stay correct while the view itself is
        // translated under the finger.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int moveX = x - mLastX;
            int moveY = y - mLastY;
            // The last point is not updated below the threshold, so small moves add up. From a
            // DOWN at (100,100), a MOVE to (103,102) is ignored; a later MOVE to (106,100) shifts
            // the view by (6,0) and sets the flag. After that, every move is followed.
            if (mMoveFlag || Math.abs(moveX) >= 5 || Math.abs(moveY) >= 5) {
                mMoveFlag = true;
                setTranslationX(getTranslationX() + moveX);
                setTranslationY(getTranslationY() + moveY);
                mLastX = x;
                mLastY = y;
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mMoveFlag = false;
            mLastX = x;
            mLastY = y;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // callOnClick runs the listener set through setOnClickListener, if one exists.
            if (!mMoveFlag) {
                // 点击的代码放这边
                callOnClick();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public boolean isTouchAble() {
        return mTouchAble;
    }

    public void setTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }
}

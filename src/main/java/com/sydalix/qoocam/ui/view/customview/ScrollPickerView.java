package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker: the items sit side by side, the selected one in the middle. A drag moves
 * the row; on release it settles on the nearest item and reports it as chosen by the user.
 * Subclasses draw one item (drawItem) at the given centre.
 */
public abstract class ScrollPickerView<T> extends View {

    private List<T> mData = new ArrayList<>();
    private int mSelectedPosition = 0;
    private float mMoveOffset = 0;
    private float mLastX;
    private boolean mDisallowTouch = false;
    private OnSelectedListener mListener;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Width of one item in pixels. */
    protected float getItemSize() {
        return 80 * getResources().getDisplayMetrics().density;
    }

    protected abstract void drawItem(Canvas canvas, List<T> data, int position, float centerX,
                                     float centerY, boolean selected);

    public void setData(List<? extends T> data) {
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        if (mSelectedPosition >= mData.size()) {
            mSelectedPosition = Math.max(0, mData.size() - 1);
        }
        invalidate();
    }

    public List<T> getData() {
        return mData;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Selects the item at position; with notify the listener hears of it (not as a user's choice).
     */
    public void setSelectedPositionWithNotify(int position, boolean notify) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mSelectedPosition = position;
        mMoveOffset = 0;
        invalidate();
        if (notify && mListener != null) {
            mListener.onSelected(this, position, false);
        }
    }

    public void setDisallowTouch(boolean disallowTouch) {
        mDisallowTouch = disallowTouch;
    }

    public boolean isDisallowTouch() {
        return mDisallowTouch;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemSize = getItemSize();
        float centerX = getWidth() / 2f + mMoveOffset;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float x = centerX + (i - mSelectedPosition) * itemSize;
            if (x < -itemSize || x > getWidth() + itemSize) {
                continue;
            }
            drawItem(canvas, mData, i, x, centerY, i == mSelectedPosition && mMoveOffset == 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisallowTouch || mData.isEmpty()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveOffset += event.getX() - mLastX;
                mLastX = event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps;
                if (Math.abs(mMoveOffset) < getItemSize() / 4) {
                    // a tap selects the item under the finger
                    steps = Math.round((event.getX() - getWidth() / 2f) / getItemSize());
                } else {
                    steps = -Math.round(mMoveOffset / getItemSize());
                }
                int position = Math.max(0, Math.min(mData.size() - 1, mSelectedPosition + steps));
                mMoveOffset = 0;
                mSelectedPosition = position;
                invalidate();
                if (mListener != null) {
                    mListener.onSelected(this, position, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position, boolean fromUser);
    }
}

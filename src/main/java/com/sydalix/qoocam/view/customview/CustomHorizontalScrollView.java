/*
 * A HorizontalScrollView subclass that keeps the Context it was built with and hands touch
 * handling and flinging straight to the base class, so it scrolls exactly like a plain
 * HorizontalScrollView.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private Context context = null;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Returns the base class result unchanged, so touch scrolling and its consumption rules stay
     * those of HorizontalScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }
}

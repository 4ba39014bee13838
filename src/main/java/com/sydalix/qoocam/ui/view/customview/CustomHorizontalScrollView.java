/*
 * A HorizontalScrollView whose touch and fling overrides pass events to the base class unchanged,
 * so it scrolls like the standard view.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    private Context context;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns the base class result, so the scroll view keeps its default touch handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }
}

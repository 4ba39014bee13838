/*
 * Holds off the parent's interception for the whole of each gesture, so swipes on this pager turn
 * its own pages instead of the enclosing pager's.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside another pager (a page of the guide): while the finger is on it, the outer
 * pager does not take the swipe, so this one turns its own pages.
 */
public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            // Set on every event except UP and CANCEL, because a parent clears the flag when a new
            // gesture starts. It is released on UP or CANCEL so the parent may intercept the next
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}

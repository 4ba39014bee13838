/*
 * A VideoView that sizes itself purely from the space its parent offers, ignoring the video's own
 * dimensions.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class GuideVideoView extends VideoView {
    public GuideVideoView(Context context) {
        super(context);
    }

    public GuideVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, an EXACTLY or AT_MOST spec yields its full size and an UNSPECIFIED
        // spec yields 0; a 1080x600 AT_MOST parent gives a 1080x600 view.
        int height  = getDefaultSize(0, heightMeasureSpec);
        int width = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(width, height);

    }
}

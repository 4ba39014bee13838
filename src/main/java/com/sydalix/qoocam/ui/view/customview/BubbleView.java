/*
 * Clickable RelativeLayout that inflates its bubble layout into itself and keeps that layout's
 * content TextView, so setContent can change the shown text.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class BubbleView extends RelativeLayout {
    private TextView mTvBubbleContent = null;

    public BubbleView(Context context, AttributeSet set) {
        super(context, set);
        initialize(context, set);
    }

    private void initialize(Context context, AttributeSet set) {
        this.setClickable(true);
        mTvBubbleContent = (TextView) inflate(context, R.layout.layout_bubble_view, this).findViewById(R.id.bubble_content);
    }

    public void setContent(String content) {
        // Skips the update if the content view was not found in the inflated layout.
        if (mTvBubbleContent != null)
            mTvBubbleContent.setText(content);
    }
}

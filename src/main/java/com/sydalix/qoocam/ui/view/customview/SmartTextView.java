package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自适应文字大小的TextView
 */
public class SmartTextView extends AppCompatTextView
{

    /**
     * Text is measured with this copy so that trial sizes do not change the paint used for
     * drawing.
     */
    private Paint testPaint = new Paint();
    private float cTextSize;
    private float maxTextSize;

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        testPaint.set(this.getPaint());
        //max text size
        cTextSize = this.getTextSize();
        maxTextSize = cTextSize;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText().toString();
        int barWidth = getWidth();
        int barHeight = getHeight();
        refitText(text, barWidth, barHeight);
    }

    /**
     * Starts from the maximum text size and steps down 1 px until both the line height and the
     * text width fit inside the padding.
     */
    private void refitText(String text, int barWidth, int barHeight) {

        // Skipped until the view is laid out. With a positive height but a width no larger than
        // the padding, text can never fit and the loop stops at 1 px.
        if (barHeight > 0) {
            int textHeight = barHeight - getPaddingTop() - getPaddingBottom();
            int textWidth = barWidth - getPaddingLeft() - getPaddingRight();



            //Set max text size
            cTextSize = maxTextSize;
            testPaint.setTextSize(cTextSize);

            // Shrink the size until the text fits
            while (cTextSize > 1 && ((testPaint.descent() - testPaint.ascent()) > textHeight || testPaint.measureText(text) > textWidth)) {
                cTextSize -= 1;
                testPaint.setTextSize(cTextSize);
            }

            // Set to the final size
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
        }
    }


}

package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Shrinks its text size in 1 px steps until one line fits inside the padded width and height.
 */
public class SmartTextView extends AppCompatTextView {

    private Paint testPaint;
    private float cTextSize;
    private float maxTextSize;

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        testPaint = new Paint();
        testPaint.set(this.getPaint());
        cTextSize = this.getTextSize();
        maxTextSize = cTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting runs on every draw. setTextSize requests a new layout and redraw, which then
        // fits again from the maximum size.
        refitText(this.getText().toString(), this.getWidth(), this.getHeight());
    }

    private void refitText(String text, int textWidth, int textHeight) {
        if (textHeight > 0) {
            final int targetHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();

            final int textViewWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

            cTextSize = maxTextSize;
            testPaint.setTextSize(cTextSize);
            // Loops until both height and width fit, starting from the maximum size, so the text
            // grows back when it gets shorter.
            while (cTextSize > 0 && ((testPaint.descent() - testPaint.ascent()) > targetHeight
                    || testPaint.measureText(text) > textViewWidth)) {
                cTextSize -= 1;
                testPaint.setTextSize(cTextSize);
            }

            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
        }
    }
}

package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/**
 * A ScrollPickerView of texts (shooting modes, parameter values): the selected text is larger
 * and in the selected colour, the others in the normal colour.
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedColor = Color.WHITE;
    private int mNormalColor = 0x99FFFFFF;
    private final float mTextSize;

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = 14 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Colours (ARGB) of the selected and of the other texts.
     */
    public void setColor(int selectedColor, int normalColor) {
        mSelectedColor = selectedColor;
        mNormalColor = normalColor;
        invalidate();
    }

    @Override
    protected void drawItem(Canvas canvas, List<CharSequence> data, int position, float centerX,
                            float centerY, boolean selected) {
        CharSequence text = data.get(position);
        if (text == null) {
            return;
        }
        mPaint.setColor(selected ? mSelectedColor : mNormalColor);
        mPaint.setTextSize(selected ? mTextSize * 1.2f : mTextSize);
        float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text.toString(), centerX, baseline, mPaint);
    }
}

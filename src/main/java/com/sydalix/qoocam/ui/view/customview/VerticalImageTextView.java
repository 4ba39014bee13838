/*
 * Vertical compound view showing an image above one line of text, configured from styleable
 * indices 0 to 4 with defaults for each. Click listeners and the enabled state are passed on to
 * the inner views, so the inflated content area handles presses and the children show their
 * enabled state. The static helpers convert between dp and px using the display density.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class VerticalImageTextView extends LinearLayout {

    private ImageView imageview = null;
    private TextView text = null;
    private View contentView = null;

    /**
     * This constructor initializes without attributes, so the default image, text and style apply.
     */
    public VerticalImageTextView(Context context) {
        super(context);
        initialize(context, null);
    }

    public VerticalImageTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public VerticalImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        setClickable(true);
        // The layout's children attach directly to this view.
        View view = inflate(context, R.layout.linear_vertical_image_text, this);
        contentView = view.findViewById(R.id.layout_content);
        imageview = (ImageView) view.findViewById(R.id.image);
        text = (TextView) view.findViewById(R.id.text);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalImageTextView);
        // If indices 0 and 2 are absent, the download button image and the download string are
        // used.
        int drawable = ta.getResourceId(0, R.drawable.btn_download_sel);
        int textId = ta.getResourceId(2, R.string.download);
        // Gives a pixel size, or 45 if the attribute is absent; it is then divided by the density,
        // so 45 at density 3 becomes a text size of 15.
        int textSizeDim = ta.getLayoutDimension(4, 45);
        // Null when the attribute is absent, which selects the white fallback below.
        ColorStateList textColor = ta.getColorStateList(3);
        // Defaults to 5 px and is applied as the text's top padding, which is the gap between
        // image and text.
        int  marginTop  = ta.getDimensionPixelOffset(1, 5);

        imageview.setImageResource(drawable);
        text.setText(textId);
        int textSize = px2dip(getContext(), textSizeDim);
        text.setTextSize(textSize);
        if (textColor != null) {
            text.setTextColor(textColor);
        } else {
            text.setTextColor(Color.WHITE);
        }
        text.setSingleLine(true);
        text.setPadding(0,marginTop,0,0);
        ta.recycle();
    }

    public void setImageSrc(final int resourceID) {
        imageview.setImageResource(resourceID);
    }

    public void setTextID(final int resourceID) {
        text.setText(resourceID);
    }

    public void setText(final String resString) {
        text.setText(resString);
    }

    public void setTextColor(final int resID) {
        text.setTextColor(Util.getColorById(resID));
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest integer: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 45 px at density 3 gives 15.5, which truncates to 15.
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the inner content view, not to this layout, so presses are handled
        // by the inflated area.
        contentView.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children get the same state so their enabled and disabled looks follow this view.
        super.setEnabled(enabled);
        contentView.setEnabled(enabled);
        imageview.setEnabled(enabled);
        text.setEnabled(enabled);
    }
}

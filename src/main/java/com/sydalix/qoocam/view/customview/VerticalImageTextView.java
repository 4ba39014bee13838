/*
 * Stacks an image and a single-line text, both set from XML attributes with fallbacks, and offers
 * setters to change the image, text and color later. The text size is read from the attributes as
 * a pixel value and converted to dip before it is applied.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

public class VerticalImageTextView extends LinearLayout {
	private ImageView imageview = null;
	private TextView text = null;
	/**
	 * This constructor initializes without attributes, so the default image, text and style apply.
	 */
	public VerticalImageTextView(Context context) {
		super(context);
		initialize(context, null);
	}

	public VerticalImageTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public VerticalImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, attrs);
	}

	private void initialize(Context context, AttributeSet attrs) {
		setClickable(true);
		View view = inflate(context, R.layout.linear_vertical_image_text, this);
		imageview = (ImageView) view.findViewById(R.id.image);
		text = (TextView) view.findViewById(R.id.text);
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalImageTextView);
		int srcId = ta.getResourceId(0, R.drawable.btn_download_sel);
		int textId = ta.getResourceId(2, R.string.download);
		// Index 4 defaults to 45; at density 3 px2dip turns it into (int)(45 / 3 + 0.5) = 15, and
		// setTextSize reads that number in sp.
		int textSize = ta.getLayoutDimension(4, 45);
		ColorStateList textColor = ta.getColorStateList(3);
		int padding = ta.getDimensionPixelOffset(1, 5);
		imageview.setImageResource(srcId);
		text.setText(textId);
		text.setTextSize(px2dip(getContext(),textSize));
		if (textColor != null) {
			text.setTextColor(textColor);
		} else {
			// -1 is the int 0xFFFFFFFF, opaque white, used when no color list is given.
			text.setTextColor(-1);
		}
		
		text.setSingleLine(true);

		// Only the top padding is set, adding index 1's value (default 5 px) of space above the
		// text.
		text.setPadding(0, padding, 0, 0);
		ta.recycle();
	}

	public void setImageSrc(int srcId) {
		imageview.setImageResource(srcId);
	}

	public void setTextID(int txtId) {
		text.setText(txtId);
	}

	public void setText(String txt) {
		text.setText(txt);
	}
	
	public void setTextColor(int colorId){
		text.setTextColor(Util.getColorById(colorId));
	}
	
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dip at density 2.75 gives
        // (int)(27.5 + 0.5) = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }
    
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

}

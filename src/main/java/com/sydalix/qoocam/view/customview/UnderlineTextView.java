/*
 * Shows one title with an underline that is visible only while this layout has focus. A focus
 * change first refreshes the underline, then tells the focus callback only when focus is gained,
 * and then reaches the superclass. Taps on the title reach the click callback. Both callbacks are
 * optional and are checked for null each time.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;

public class UnderlineTextView extends LinearLayout {
	private TextView mTvTitle = null;
	private View mUnderline = null;
	private FocusChangedCallback mFocusChangedCallback = null;
	private ClickCallback mOnClickCallback = null;


	public UnderlineTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
		setListener();
	}

	private void initialize(Context context, AttributeSet attrs) {
		setClickable(true);
		View view = inflate(context, R.layout.underline_textview, this);

		mTvTitle = (TextView)view.findViewById(R.id.line_text_title);
		mUnderline = (View)view.findViewById(R.id.underline);

		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
		// Index 1 of the styleable array is read as a string resource id, and without it the title
		// falls back to R.string.download.
		int titleId = ta.getResourceId(1,R.string.download);
		mTvTitle.setText(titleId);
		ta.recycle();
	}

	public void setFocusChangedCallBack(FocusChangedCallback cb) {
		mFocusChangedCallback = cb;
	}

	public void setClickCallBack(ClickCallback cb) {
		mOnClickCallback = cb;
	}

	private void setListener() {
		// Sets the starting underline state; the view has no focus while it is being built, so
		// this leaves the underline invisible.
		controlUnderLine();

		// The listener sits on the inner title view, not on this layout, so only taps that land on
		// the title reach the click callback.
		mTvTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickCallback != null) {
					mOnClickCallback.onClick();
				}
			}
		});
	}

	private void controlUnderLine() {
		if (isFocused()) {
			mUnderline.setVisibility(VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the underline's space, so the title does not shift
			// when focus moves.
			mUnderline.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
		controlUnderLine();

		// Losing focus still hides the underline above but sends no callback, so the value passed
		// here is always true.
		if (gainFocus && mFocusChangedCallback != null) {
			mFocusChangedCallback.onFocusChanged(gainFocus);
		}

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The default handling performs the click of a tap, so a click listener runs once per tap.
		return super.onTouchEvent(event);
	}

    public void setTitleText(String title){
        if(mTvTitle!=null){
            mTvTitle.setText(title);
        }
    }


	// Callback to listen to view focus state changes.
	public interface FocusChangedCallback {
		void onFocusChanged(boolean inFocus);
	}


	// Callback to listen to underlineTextView clicked.
	public interface ClickCallback {
		void onClick();
	}
}

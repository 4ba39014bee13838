/*
 * Compound view made of a title TextView and an underline view that is visible only while this
 * layout has focus. The title text comes from styleable index 1 and falls back to the download
 * string. Taps on the title go to ClickCallback, and gaining focus is reported to
 * FocusChangedCallback. The only constructor takes attributes, so the view is built from layout
 * XML.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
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

    public interface ClickCallback {
        public void onClick();
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
        setListener();
    }

    private void initialize(Context context, AttributeSet attrs) {
        setClickable(true);
        // With this view passed as the root, the inflated children are attached directly to this
        // LinearLayout.
        View view = inflate(context, R.layout.underline_textview, this);
        mTvTitle = (TextView) view.findViewById(R.id.line_text_title);
        mUnderline = view.findViewById(R.id.underline);

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.UnderlineTextView);
        // If index 1 is not set in XML, the download string is shown.
        int textId = ta.getResourceId(1, R.string.download);
        mTvTitle.setText(textId);
        ta.recycle();
    }

    public void setFocusChangedCallBack(FocusChangedCallback callback) {
        mFocusChangedCallback = callback;
    }

    public void setClickCallBack(ClickCallback callback) {
        mOnClickCallback = callback;
    }

    private void setListener() {
        // The view has no focus during construction, so the underline starts hidden.
        controlUnderLine();
        // The listener sits on the title rather than on this layout, so only taps on the title
        // text reach the click callback.
        mTvTitle.setOnClickListener(v -> {
            if (mOnClickCallback != null) {
                mOnClickCallback.onClick();
            }
        });
    }

    private void controlUnderLine() {
        if (isFocused()) {
            mUnderline.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the underline's space, so the text does not shift when focus
            // changes.
            mUnderline.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        controlUnderLine();
        // The callback runs only when focus is gained; losing focus only hides the underline.
        if (gainFocus) {
            if (mFocusChangedCallback != null) {
                mFocusChangedCallback.onFocusChanged(gainFocus);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super performs the click of a tap, so a click listener runs once per tap.
        return super.onTouchEvent(event);
    }

    public interface FocusChangedCallback {
        public void onFocusChanged(boolean focused);
    }

    public void setTitleText(String resID) {
    	// If the title view is not bound yet, the text is dropped.
    	if(mTvTitle != null){
    		mTvTitle.setText(resID);
    	}
    }

}

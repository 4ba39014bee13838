/*
 * Shows a notice bar inflated from a layout: a message text, an optional underlined link button
 * and an optional close button on a coloured background. initialize sets the first look from XML
 * attributes, setViewType later switches between preset styles, and setTitleText and setLinkText
 * change the texts. A tap on the close button, or on the link when a link listener is set (which
 * runs first), passes the current message text to the CancelCallback, which decides what happens
 * to the bar.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class NoticeTextView extends RelativeLayout implements View.OnClickListener {

    /**
     * Child views looked up in initialize; they stay null unless an AttributeSet constructor ran.
     */
    private RelativeLayout mLayout = null;
    private TextView text = null;
    private Button linkText = null;
    private ImageButton BtnDelete = null;
    private linkListener mLinkListener = null;
    private NoticeTextView.CancelCallback mCancelCallback = null;
    /**
     * Style codes for setViewType; any other value leaves the current look unchanged.
     */
    public static final int SUCCESS_MODE = 100;
    public static final int ERROR_MODE = 101;
    public static final int ERROR_LINK_MODE = 102;
    public static final int MESSAGE_MODE = 103;
    public static final int WARNING_MODE = 104;
    public static final int MESSAGE_MANUAL_MODE = 105;

    public interface linkListener {
        public void onClick(View view);
    }

    public void setCancelCallback(NoticeTextView.CancelCallback callback) {
        this.mCancelCallback = callback;
    }

    /**
     * Receives the notice's current message text when a tap dismisses it.
     */
    public interface CancelCallback {
        public void cancel(String message);
    }

    public void setLinkListener(linkListener linklistener) {
        this.mLinkListener = linklistener;
        LogU.d("setLinkListener " + linklistener);
    }

    public void setTitleText(String message) {
        if (text != null) text.setText(message);
    }

    public void setLinkText(String message) {
        if (linkText != null) linkText.setText(message);
    }

    /**
     * Applies a preset style: background colour, which of the close and link buttons show, and
     * text colours. ERROR_MODE, WARNING_MODE and MESSAGE_MANUAL_MODE show the close button; only
     * ERROR_LINK_MODE shows the link. WARNING_MODE sets only the message colour, so the link keeps
     * its previous colour. Needs the views set up by initialize.
     */
    public void setViewType(int TYPE) {

        switch (TYPE) {
            case SUCCESS_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_success));
                BtnDelete.setVisibility(GONE);
                linkText.setVisibility(GONE);

                linkText.setTextColor(Util.getColorById(R.color.white));
                text.setTextColor(Util.getColorById(R.color.white));
                break;
            case ERROR_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_error));
                linkText.setVisibility(GONE);
                BtnDelete.setVisibility(VISIBLE);
                BtnDelete.setImageResource(R.drawable.btn_close_white);

                linkText.setTextColor(Util.getColorById(R.color.white));
                text.setTextColor(Util.getColorById(R.color.white));

                break;
            case ERROR_LINK_MODE:

                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_error));
                BtnDelete.setVisibility(GONE);
                linkText.setVisibility(VISIBLE);

                linkText.setTextColor(Util.getColorById(R.color.white));
                text.setTextColor(Util.getColorById(R.color.white));
                break;
            case MESSAGE_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_message));
                BtnDelete.setVisibility(GONE);
                linkText.setVisibility(GONE);

                linkText.setTextColor(Util.getColorById(R.color.black));
                text.setTextColor(Util.getColorById(R.color.black));
                break;
            case MESSAGE_MANUAL_MODE:

                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_message));
                BtnDelete.setVisibility(VISIBLE);
                linkText.setVisibility(GONE);

                linkText.setTextColor(Util.getColorById(R.color.black));
                text.setTextColor(Util.getColorById(R.color.black));
                break;
            case WARNING_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_success));
                linkText.setVisibility(GONE);
                BtnDelete.setVisibility(VISIBLE);
                BtnDelete.setImageResource(R.drawable.btn_close_white);

                text.setTextColor(Util.getColorById(R.color.white));


        }
    }

    /**
     * Does not inflate the layout, so the child views stay null and setTitleText and setLinkText
     * do nothing.
     */
    public NoticeTextView(Context context) {
        super(context);
    }

    public NoticeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public NoticeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Dispatches by view id; a link tap with no listener only logs and leaves the bar as it is.
     */
    @Override
    public void onClick(View view) {
        LogU.d("onClick " + view.getId());
        switch (view.getId()) {
            case R.id.btn_delete_notice:
                LogU.d("btn_delete_notice");
                goneSelf();
                break;
            case R.id.tx_link:
                LogU.d("tx_link " + mLinkListener);
                if (mLinkListener != null) {
                    mLinkListener.onClick(view);
                    goneSelf();
                } else {
                    LogU.d("null");
                }
                break;

        }
    }

    /**
     * Changes no visibility itself; it only reports the message text to the CancelCallback, if one
     * is set.
     */
    private void goneSelf() {
        LogU.d("goneSelf");
        if (mCancelCallback != null) mCancelCallback.cancel(text.getText().toString());
    }

    /**
     * Read in initialize from the styleable attribute at index 6; stays false with the
     * one-argument constructor.
     */
    Boolean isWarning = false;

    /**
     * Inflates the notice layout into this view, looks up its children and reads the
     * NoticeTextView attributes by index in the styleable array. Defaults come first, the warning
     * flag swaps them for the warning pair, and colour attributes at indices 0 and 5 override
     * either. Example: warning set with no colour attributes gives the bg_read background and
     * white text; adding index 0 replaces only the background. Both texts fall back to the same
     * string resource when missing.
     */
    private void initialize(Context context, AttributeSet attrs) {

        View view = inflate(context, R.layout.notice, this);
        mLayout = (RelativeLayout) view.findViewById(R.id.layout_notice);
        BtnDelete = (ImageButton) view.findViewById(R.id.btn_delete_notice);
        text = (TextView) view.findViewById(R.id.tx_notice);
        linkText = (Button) view.findViewById(R.id.tx_link);

        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NoticeTextView);

        // Clickable so taps on the bar's background are consumed here instead of reaching views
        // beneath it.
        setClickable(true);

        int mLayoutColor = getResources().getColor(R.color.white_50);
        int mTextColor = getResources().getColor(R.color.black);

        isWarning = a.getBoolean(6, false);

        if (isWarning) {
            mLayoutColor = getResources().getColor(R.color.bg_read);
            mTextColor = getResources().getColor(R.color.white);
        }

        mLayoutColor = a.getColor(0, mLayoutColor);
        mTextColor = a.getColor(5, mTextColor);
        int textResId = a.getResourceId(4, R.string.download);
        int linkTextResId = a.getResourceId(3, R.string.download);
        Boolean isDeleteButton = a.getBoolean(1, false);
        Boolean isLinkText = a.getBoolean(2, false);

        text.setText(textResId);
        linkText.setText(linkTextResId);

        if (isDeleteButton) {
            BtnDelete.setVisibility(VISIBLE);
        } else {
            BtnDelete.setVisibility(GONE);
        }

        if (isLinkText) {
            linkText.setVisibility(VISIBLE);
        } else {
            linkText.setVisibility(GONE);
        }


        if (isWarning) {
            linkText.setTextColor(getResources().getColor(R.color.white));
            BtnDelete.setImageResource(R.drawable.btn_close);
        } else {
            linkText.setTextColor(getResources().getColor(R.color.black));
            BtnDelete.setImageResource(R.drawable.btn_close);
        }


        mLayout.setBackgroundColor(mLayoutColor);
        text.setTextColor(mTextColor);

        BtnDelete.setOnClickListener(this);
        linkText.setOnClickListener(this);
        // Recycled only after every attribute has been read; the array must not be used
        // afterwards.
        a.recycle();
    }

    public boolean isWarning() {
        return isWarning;
    }
}

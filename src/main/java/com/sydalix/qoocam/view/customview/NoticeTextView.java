/*
 * A banner, inflated from R.layout.notice, made of message text, an underlined link button and a
 * close button. Styled attributes set its first colors, texts and visibility; setViewType later
 * restyles it for one of the six mode constants. Clicks on the close or link button arrive in
 * onClick. The link first calls linkListener; both then reach goneSelf, which hands the current
 * message text to CancelCallback. Hiding or removing the banner is left to that callback's owner.
 */
package com.sydalix.qoocam.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class NoticeTextView extends RelativeLayout implements View.OnClickListener {

    /**
     * Mode values accepted by setViewType; any other value leaves the banner as it is.
     */
    public static final int SUCCESS_MODE = 100;

    public static final int ERROR_MODE = 101;

    public static final int ERROR_LINK_MODE = 102;

    public static final int MESSAGE_MODE = 103;

    public static final int WARNING_MODE = 104;

    public static final int MESSAGE_MANUAL_MODE = 105;

    private RelativeLayout mLayout = null;
    private TextView text = null;
    private Button linkText = null;
    private ImageButton BtnDelete = null;
    private linkListener mLinkListener = null;
    private CancelCallback mCancelCallback = null;
    /**
     * Read from styled attribute index 6 in initialize; it chooses the default background and text
     * colors.
     */
    Boolean isWarning = false;

    public void setCancelCallback(CancelCallback mCancelCallback) {
        this.mCancelCallback = mCancelCallback;
    }

    public void setLinkListener(linkListener mLinkListener) {
        this.mLinkListener = mLinkListener;
        LogU.d("setLinkListener " + mLinkListener);
    }

    public interface linkListener {
        void onClick(View view);
    }

    public interface CancelCallback {
        void cancel(String text);
    }

    /**
     * Does nothing when the view was built with the one-argument constructor, which never inflates
     * the children.
     */
    public void setTitleText(String str) {
        if (text != null) {
            text.setText(str);
        }
    }

    public void setLinkText(String str) {
        if (linkText != null) {
            linkText.setText(str);
        }
    }

    /**
     * Each mode sets the background, the close and link visibility, and the text colors. Only
     * ERROR_MODE and WARNING_MODE change the close icon, so other modes keep whichever icon was
     * last set (btn_close at first). WARNING_MODE leaves the link color as it was.
     */
    @SuppressLint({"ResourceAsColor", "ResourceType"})
    public void setViewType(int mode) {
        switch (mode) {
            case SUCCESS_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_success));
                BtnDelete.setVisibility(GONE);
                linkText.setVisibility(GONE);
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
            case ERROR_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_error));
                linkText.setVisibility(GONE);
                BtnDelete.setVisibility(VISIBLE);
                BtnDelete.setImageResource(R.drawable.btn_close_white);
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
            case WARNING_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_success));
                linkText.setVisibility(GONE);
                BtnDelete.setVisibility(VISIBLE);
                BtnDelete.setImageResource(R.drawable.btn_close_white);
                text.setTextColor(Util.getColorById(R.color.white));
                break;
            case MESSAGE_MANUAL_MODE:
                mLayout.setBackgroundColor(Util.getColorById(R.color.notice_message));
                BtnDelete.setVisibility(VISIBLE);
                linkText.setVisibility(GONE);
                linkText.setTextColor(Util.getColorById(R.color.black));
                text.setTextColor(Util.getColorById(R.color.black));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        LogU.d("onClick " + v.getId());
        // Only the close and link buttons register this listener, in initialize, so those two ids
        // are the only cases.
        switch (v.getId()) {
            case R.id.btn_delete_notice:
                LogU.d("btn_delete_notice");
                goneSelf();
                break;
            case R.id.tx_link:
                LogU.d("tx_link " + mLinkListener);
                // With no linkListener the click is only logged and the callback is not told.
                if (mLinkListener != null) {
                    mLinkListener.onClick(v);
                    goneSelf();
                } else {
                    LogU.d("null");
                }
                break;
        }
    }

    /**
     * Reads the current message text, so the callback sees what setTitleText last set.
     */
    private void goneSelf() {
        LogU.d("goneSelf");
        if (mCancelCallback != null)
            mCancelCallback.cancel(text.getText().toString());
    }

    /**
     * Skips initialize, leaving the child fields null; setViewType needs them, so only XML-built
     * instances can use it.
     */
    public NoticeTextView(Context context) {
        super(context);
    }

    public NoticeTextView(Context context,
                          @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public NoticeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.notice, this);
        mLayout = view.findViewById(R.id.layout_notice);
        BtnDelete = view.findViewById(R.id.btn_delete_notice);
        text = view.findViewById(R.id.tx_notice);
        linkText = view.findViewById(R.id.tx_link);
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Values are read by position within R.styleable.NoticeTextView: 0 background color, 1
        // show close, 2 show link, 3 link text, 4 message text, 5 text color, 6 warning.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.NoticeTextView);
        // Makes the banner consume taps on its background instead of letting them reach views
        // behind it.
        setClickable(true);
        isWarning = ta.getBoolean(6, false);
        // Defaults apply only when the attribute is absent: a warning banner gets bg_read with
        // white text, any other gets white_50 with black text.
        int def_bg_color = isWarning ? getResources().getColor(R.color.bg_read) : getResources().getColor(R.color.white_50);
        int def_text_color = isWarning ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black);
        int bg_color = ta.getColor(
                0,
                def_bg_color);
        int text_color = ta.getColor(
                5,
                def_text_color);
        // Both the message and the link fall back to R.string.download when no string resource is
        // given.
        int text = ta.getResourceId(
                4,
                R.string.download);
        int linkString = ta.getResourceId(
                3,
                R.string.download);
        Boolean isShowDelete = ta.getBoolean(1, false);
        Boolean isShowLink = ta.getBoolean(2, false);
        this.text.setText(text);
        linkText.setText(linkString);
        if (isShowDelete)
            BtnDelete.setVisibility(VISIBLE);
        else
            BtnDelete.setVisibility(GONE);
        if (isShowLink)
            linkText.setVisibility(VISIBLE);
        else
            linkText.setVisibility(GONE);
        // Both branches set the same btn_close icon; only the link color follows the warning flag.
        if (isWarning) {
            linkText.setTextColor(getResources().getColor(R.color.white));
            BtnDelete.setImageResource(R.drawable.btn_close);
        } else {
            linkText.setTextColor(getResources().getColor(R.color.black));
            BtnDelete.setImageResource(R.drawable.btn_close);
        }
        mLayout.setBackgroundColor(bg_color);
        this.text.setTextColor(text_color);

        BtnDelete.setOnClickListener(this);
        linkText.setOnClickListener(this);

        // The TypedArray must not be read after this, so every attribute is read above first.
        ta.recycle();
    }

    public boolean isWarning() {
        return isWarning;
    }
}

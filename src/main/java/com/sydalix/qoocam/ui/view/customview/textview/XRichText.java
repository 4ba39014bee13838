package com.sydalix.qoocam.ui.view.customview.textview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView for rich text (the privacy policy): text given in the layout is read as HTML and
 * its links can be tapped.
 */
public class XRichText extends AppCompatTextView {

    public XRichText(Context context) {
        this(context, null);
    }

    public XRichText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public XRichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CharSequence text = getText();
        if (text != null && text.length() > 0) {
            setText(Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY));
        }
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

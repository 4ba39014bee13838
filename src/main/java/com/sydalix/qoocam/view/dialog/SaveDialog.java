/*
 * Builds a small, centered 90 by 90 dp message dialog through its Builder. The Builder collects
 * the strings, and create() inflates the layout, writes the message and passes the message
 * TextView back to the dialog so setMessage can change it later. A SaveDialog made with the plain
 * constructors has no TextView, so its setMessage does nothing.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

public class SaveDialog extends Dialog {
    private TextView mTextView = null;

    public SaveDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SaveDialog(Context context) {
        super(context);
    }

    /**
     * Private, so only the Builder can wire the message view; this is what makes setMessage work.
     */
    private void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setMessage(String message) {
        // Without a TextView from the Builder the call is silently ignored.
        if (mTextView != null)
            mTextView.setText(message);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;

        /**
         * Constructor using a context for this builder and the {@link SaveDialog} it creates.
         */
        public Builder(Context context) {

            mContext = context;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Casts the resource text to String, so the resource must resolve to plain text rather
            // than styled text.
            mMessage = (String) mContext.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // Stored only; create() reads mMessage and never shows mTitle.
            mTitle = (String) mContext.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Each call builds a new dialog from the current builder fields; a message that was never
         * set leaves the text as null.
         */
        public SaveDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final SaveDialog dialog = new SaveDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_alert, null);
            TextView tv01 = (TextView) layout.findViewById(R.id.tvDialogMessage01);
            tv01.setText(mMessage);
            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;
            // Both sides get the same dp value, which makes a square window; touching outside does
            // not cancel it.
            lp.width = Util.dip2px(90.0f);
            lp.height = Util.dip2px(90.0f);
            lp.alpha = 1.0f; // 透明度
            dialog.getWindow().setAttributes(lp);
            dialog.setTextView(tv01);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

}

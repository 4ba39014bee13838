/*
 * Builds a small centered message dialog through its Builder and lets the caller replace the
 * message later. create inflates dialog_alert, puts the builder's message into it, fixes the
 * window at 150 by 90 dp and hands the message view to the dialog, so setMessage works on dialogs
 * built this way.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class SaveDialog extends Dialog {

    private TextView mTextView = null;

    public SaveDialog(Context context, int theme) {
        super(context, theme);
    }

    public SaveDialog(Context context) {
        super(context);
    }

    private void setTextView(TextView textView) {
        mTextView = textView;
    }

    /**
     * Does nothing on a dialog made directly with a constructor, because only Builder.create
     * supplies the text view.
     */
    public void setMessage(String message) {
        if (mTextView != null) {
            mTextView.setText(message);
        }
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mTitle;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resolves the resource text at once and casts it to String.
         */
        public Builder setMessage(int message) {
            mMessage = (String) mContext.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            mTitle = (String) mContext.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public SaveDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always uses the Dialog style; the builder offers no way to choose another theme.
            SaveDialog dialog = new SaveDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_alert, null);
            TextView tvMessage = layout.findViewById(R.id.tvDialogMessage01);
            tvMessage.setText(mMessage);
            dialog.setContentView(layout);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            params.x = 0;
            params.y = 0;
            params.width = Util.dp2px(150);
            params.height = Util.dp2px(90);
            params.alpha = 1.0f;
            dialog.getWindow().setAttributes(params);
            dialog.setTextView(tvMessage);
            // Only outside touches are blocked; the back key keeps its default behavior here.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }


}

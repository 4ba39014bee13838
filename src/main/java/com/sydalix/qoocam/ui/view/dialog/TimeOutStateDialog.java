/*
 * Shows a titled two-button prompt and reports the choice through CallStateCallBack's agree or
 * cancel. The layout, click handling and window size are all set up in the constructor, and
 * setTitle replaces the title afterwards. The back key and outside touches do not close it. Only a
 * button press while a callback is set, or a dismiss from code, ends it.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class TimeOutStateDialog extends Dialog {
    private TextView mTvButtonOk = null;
    private TextView mTvButtonCancle = null;
    private TextView mTvTitle = null;
    private CallStateCallBack mCallBack = null;
    private Context mContext;

    public TimeOutStateDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    public void setCallBack(CallStateCallBack callBack) {
        this.mCallBack = callBack;
    }

    private void setDialogContentView() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_out, null);
        mTvButtonOk = dialogView.findViewById(R.id.style_button_ok);
        mTvTitle = dialogView.findViewById(R.id.mCallDialogTitle);
        mTvButtonCancle = dialogView.findViewById(R.id.style_button_cancel);
        // With no callback set, the click does nothing, not even dismiss. With a callback, the
        // dialog closes before agree runs.
        mTvButtonOk.setOnClickListener(v -> {
            if (mCallBack != null) {
                dismiss();
                mCallBack.agree();
            }
        });
        mTvButtonCancle.setOnClickListener(v -> {
            if (mCallBack != null) {
                dismiss();
                mCallBack.cancel();
            }
        });
        setCanceledOnTouchOutside(false);
        setContentView(dialogView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        // 271 dp, the same width the other dialogs here use, converted to pixels by Util.dp2px.
        lp.width = Util.dp2px(271.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * A call with a String resolves to this overload rather than Dialog.setTitle(CharSequence), so
     * it sets the layout's title text instead of the window title.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back keeps the dialog up until a button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface CallStateCallBack {
        void agree();
        void cancel();
    }
}

/*
 * Centred 271 dp alert with a single OK button, which closes it and calls agree() on the optional
 * callback. Neither the back key nor outside taps close it, so OK is the only way out offered to
 * the user.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class CallStateDialog extends Dialog {

    private Context mContext = null;
    private TextView mTvButtonOk = null;
    private TextView mTvTitle = null;
    private CallStateCallBack mCallBack = null;

    public CallStateDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    public interface CallStateCallBack {
        void agree();
    }

    public void setCallBack(CallStateCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private void setDialogContentView() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_call_state, null);
        mTvTitle = layout.findViewById(R.id.mCallDialogTitle);
        mTvButtonOk = layout.findViewById(R.id.style_button_ok);
        // A default title from the string resources is set at construction; setTitle() can replace
        // it later.
        mTvTitle.setText(Util.getStringById(R.string.p2p_reject_offer));
        mTvButtonOk.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.agree();
            }
        });
        setCanceledOnTouchOutside(false);
        setContentView(layout);

        // The width is 271 dp converted by Util.dp2px, the height follows the content, and alpha 1
        // keeps the window fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(271);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence), so only a String argument reaches the title
     * view here.
     */
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog open until OK is tapped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Centred 271 dp confirmation dialog: OK closes it and calls agree() on the optional callback,
 * while Cancel only closes it. Neither outside taps nor the back key close it, so the user must
 * pick a button.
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

public class HangUpPanoramicCallDialog extends Dialog {

    private Context mContext = null;
    private TextView mTvButtonOk = null;
    private TextView mTvButtonCancel = null;
    private TextView mTvContent = null;
    private TextView mTvTitle = null;
    private IPrivacyPolicyCallBack mCallBack = null;

    public HangUpPanoramicCallDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    public interface IPrivacyPolicyCallBack {
        void agree();
    }

    public void setCallBack(IPrivacyPolicyCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private void setDialogContentView() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_call_hang_up, null);
        mTvContent = (TextView) layout.findViewById(R.id.tv_title);
        mTvButtonOk = (TextView) layout.findViewById(R.id.style_button_ok);
        mTvButtonCancel = (TextView) layout.findViewById(R.id.style_button_cancel);
        mTvButtonOk.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.agree();
            }
        });

        // Cancel reports nothing, so callers learn of a cancel only because agree() is never
        // called.
        mTvButtonCancel.setOnClickListener(v -> {
            dismiss();
        });

        setCanceledOnTouchOutside(false);
        setContentView(layout);

        // The width is 271 dp through Util.dp2px, the height follows the content, and alpha 1
        // keeps the window opaque. The zero offsets keep it at the centre set by gravity.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so only the two buttons let the user dismiss the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

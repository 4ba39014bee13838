/*
 * Centred 271 dp two-button dialog that reports its outcome to an optional callback. OK dismisses
 * it and then calls agree(); Cancel dismisses it and then calls fail(). Outside taps and the back
 * key are blocked, so the user can close it only with a button, and each button reports its
 * choice.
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

public class JumpToKuaiDialog extends Dialog {

    private Context mContext = null;
    private TextView mTvButtonOk = null;
    private TextView mTvButtonCancel = null;
    private TextView mTvContent = null;
    private TextView mTvTitle = null;
    private IPrivacyPolicyCallBack mCallBack = null;

    public JumpToKuaiDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    /**
     * One of these runs for each button tap, after the dialog has already been dismissed.
     */
    public interface IPrivacyPolicyCallBack {
        void fail();
        void agree();
    }

    public void setCallBack(IPrivacyPolicyCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    private void setDialogContentView() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_jump_to_kuai, null);
        mTvContent = (TextView) layout.findViewById(R.id.tv_title);
        mTvButtonOk = (TextView) layout.findViewById(R.id.style_button_ok);
        mTvButtonCancel = (TextView) layout.findViewById(R.id.style_button_cancel);
        mTvButtonOk.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.agree();
            }
        });

        mTvButtonCancel.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.fail();
            }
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

    /**
     * Writes into the tv_title view, which is bound in the constructor, so calls made any time
     * after construction take effect.
     */
    public void setContent(String content) {
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because the back key is consumed, a back press calls neither fail() nor agree(); the
        // dialog simply stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a centred, 271 dp wide alert with a warning image, a title, and one OK button. The title
 * is preset from a string resource and can be replaced with setTitle. The back key is swallowed
 * and outside touches do not cancel it, so the OK button is the only way the user can close it.
 * The click reaches the caller through CallStateCallBack.agree().
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class NetWorkStateDialog extends Dialog {

    private Context mContext = null;

    private TextView mTvButtonOk = null;
    private TextView mTvTitle = null;

    private CallStateCallBack mCallBack = null;
    private ImageView mWarnIv;

    public NetWorkStateDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    public void setCallBack(CallStateCallBack callBack) {
        mCallBack = callBack;
    }

    private void setDialogContentView() {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_net_state, null);
        mTvTitle = (TextView) v.findViewById(R.id.mCallDialogTitle);
        mTvButtonOk = (TextView) v.findViewById(R.id.style_button_ok);
        mWarnIv = (ImageView) v.findViewById(R.id.mCallDialogIv);
        // Default title; a later setTitle(String) call replaces it.
        mTvTitle.setText(Util.getStringById(R.string.p2p_reject_offer));
        mTvButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing and calling agree() both depend on a callback being set; with none,
                // tapping OK leaves the dialog open.
                if (mCallBack != null) {
                    // The dialog is dismissed first and agree() is called afterwards.
                    dismiss();
                    mCallBack.agree();
                }
            }
        });

        setCanceledOnTouchOutside(false);
        setContentView(v);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(271.0f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden image frees its space in the layout.
     */
    public void setHeadImageVisiable(boolean isVisiable) {
        if (mWarnIv != null) {
            if (isVisiable) {
                mWarnIv.setVisibility(View.VISIBLE);
            } else {
                mWarnIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Consumes the back key so it cannot dismiss the dialog; other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface CallStateCallBack {

        void agree();

    }
}

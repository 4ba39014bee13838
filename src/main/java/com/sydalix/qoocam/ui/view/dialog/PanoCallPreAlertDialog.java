/*
 * Shows a fixed-size 271 by 310 dp centred dialog with a confirm button and a cancel icon. Confirm
 * dismisses the dialog and then calls CallStateCallBack.agree(). Cancel only dismisses it. The
 * back key is swallowed and outside touches are ignored, so only these two controls close the
 * dialog.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class PanoCallPreAlertDialog extends Dialog {

    private Context mContext = null;

    private TextView mTvButtonOk = null;
    private TextView mTvTitle = null;

    private CallStateCallBack mCallBack = null;
    private ImageView mIvCancle;

    public PanoCallPreAlertDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        setDialogContentView();
    }

    public void setCallBack(CallStateCallBack callBack) {
        mCallBack = callBack;
    }

    private void setDialogContentView() {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_share_net, null);
        mTvButtonOk = (TextView) v.findViewById(R.id.mGoShareBtn);
        mIvCancle = (ImageView) v.findViewById(R.id.mGoShareCancel);
        mTvButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the confirm button does nothing; only the cancel icon can
                // then close the dialog.
                if (mCallBack != null) {
                    dismiss();
                    mCallBack.agree();
                }
            }
        });
        // Cancel closes the dialog without telling the callback, so callers hear only about
        // agreement.
        mIvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        setContentView(v);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        // Unlike the other dialogs here, the height is fixed rather than wrapped, so content
        // taller than 310 dp does not grow the window.
        lp.width = Util.dp2px(271.0f);
        lp.height = Util.dp2px(310.0f);
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * Consumes the back key; all other keys fall through to the default Dialog handling.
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

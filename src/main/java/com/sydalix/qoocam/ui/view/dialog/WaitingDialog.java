/*
 * Shows a non-interactive waiting box in one of two layouts: a message layout whose text
 * setTitleText can change, or a loading layout. Both are centred, 271 dp wide, and ignore outside
 * touches. The message layout has a fixed 100 dp height, while the loading layout wraps its
 * content.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class WaitingDialog extends Dialog {
    private int mDialogWidth = 271;
    private int mDialogHeight = 100;
    private TextView mTextTitle = null;

    public WaitingDialog(Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    /**
     * isLoadingView is a Boolean, so passing null unboxes and throws NullPointerException; true
     * picks the loading layout.
     */
    public WaitingDialog(Context context, Boolean isLoadingView) {
        super(context, R.style.Dialog);
        if (isLoadingView) {
            initViewLoading();
        } else {
            initView();
        }
    }

    private void initView() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, null);
        mTextTitle = (TextView) dialogView.findViewById(R.id.tvDialogMessage01);
        setContentView(dialogView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        // The height is fixed at mDialogHeight (100 dp), unlike the loading layout, which wraps
        // its content.
        lp.height = Util.dp2px(mDialogHeight);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Only works after initView; with the loading layout, mTextTitle stays null and this call
     * throws NullPointerException.
     */
    public void setTitleText(String str) {
        LogU.d("setTitleText " + str);
        mTextTitle.setText(str);
    }

    private void initViewLoading() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_lodding, null));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }
}

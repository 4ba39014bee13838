/*
 * A fixed-position modal dialog shown centred on screen, built either from a message layout with a
 * settable title text or from a loading layout, chosen at construction. Each variant sets its own
 * content view and then resizes the window.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class WaitingDialog extends Dialog{
    /**
     * Sizes are in dip and pass through Util.dip2px before reaching the window; the height is used
     * only by the message variant.
     */
    private int mDialogWidth = 271;
    private int mDialogHeight = 100;
    private TextView mTextTitle = null;
    public WaitingDialog(@Nullable Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    /**
     * A true isloading builds the loading layout; false builds the same message layout as the
     * one-argument constructor.
     */
    public WaitingDialog(@Nullable Context context,Boolean isloading) {
        super(context, R.style.Dialog);
        if(isloading){
            initViewLodding();
        }else{
            initView();
        }
    }
 private void initView(){
        View viewCenter = LayoutInflater.from(getContext()).inflate(R.layout.dialog_alert, null);
        // Only this path assigns mTextTitle, so setTitleText needs a dialog built without the
        // loading flag.
        mTextTitle = (TextView) viewCenter.findViewById(R.id.tvDialogMessage01);
        setContentView(viewCenter);

     // getAttributes returns the window's parameters, and the edits below take effect only when
     // they are handed back through setAttributes.
     WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
     getWindow().setGravity(Gravity.CENTER);
     setCanceledOnTouchOutside(false);
     layoutParams.x=0;
     layoutParams.y=0;
     layoutParams.width= Util.dip2px(mDialogWidth);
     layoutParams.height= Util.dip2px(mDialogHeight);
     layoutParams.alpha=1.0f;
     getWindow().setAttributes(layoutParams);

 }

    public void setTitleText(String title){
        LogU.d("setTitleText "+title);
        mTextTitle.setText(title);
    }
 private void initViewLodding(){
     View viewCenter = LayoutInflater.from(getContext()).inflate(R.layout.dialog_lodding, null);
        setContentView(viewCenter);

     WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
     getWindow().setGravity(Gravity.CENTER);
     setCanceledOnTouchOutside(false);
     layoutParams.x=0;
     layoutParams.y=0;
     layoutParams.width= Util.dip2px(mDialogWidth);
     // Height wraps the loading layout's content instead of using the fixed dip height of the
     // message variant.
     layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
     layoutParams.alpha=1.0f;
     getWindow().setAttributes(layoutParams);
 }


}

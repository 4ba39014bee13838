/*
 * Shows a centered, modal progress dialog with a title, a progress bar and one cancel button. The
 * back key is consumed and outside taps do not cancel, so the cancel button or the caller's own
 * dismiss() are the only ways out. Tapping the button runs the optional listener, then dismisses.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;

public class ProgressDialog extends Dialog {
    private TextView mTextTitle = null;
    private ProgressBar mProgressBar = null;
    private TextView mTextCancel = null;
    /**
     * Width in dp; it goes through Util.dip2px once in initView, so changing it later has no
     * effect on the window.
     */
    private int mDialogWidth = 271;
    private IOnClickListener mIOnClickListener = null;
    private ImageView mIvLineCenter = null;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View loginView = mInflater.inflate(R.layout.dialog_progress, null);
        mTextTitle = (TextView) loginView.findViewById(R.id.style_dialog_title);
        mTextCancel = (TextView) loginView.findViewById(R.id.text_cancel);
        mProgressBar = (ProgressBar) loginView.findViewById(R.id.progress_bar);

        //center line, hidden together with the cancel button
        mIvLineCenter = (ImageView) loginView.findViewById(R.id.line_center);

        this.setContentView(loginView);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        this.getWindow().setGravity(Gravity.CENTER);
        // Together with the back-key override, this leaves the cancel button or a direct dismiss()
        // as the only ways to close the dialog.
        this.setCanceledOnTouchOutside(false);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = Util.dip2px(mDialogWidth); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f; // 透明度
        this.getWindow().setAttributes(lp);
        setListener();
    }

    public void hideCancelButton() {
        if (mTextCancel != null) {
            mTextCancel.setVisibility(View.GONE);
        }
        if (mIvLineCenter != null) {
            // INVISIBLE, not GONE, so the center line keeps its layout space while the cancel text
            // collapses.
            mIvLineCenter.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes the back key so the dialog stays open; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setListener() {
        mTextCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing; with no
                // listener set the tap only dismisses.
                if (mIOnClickListener != null) {
                    mIOnClickListener.onclick();
                }
                ProgressDialog.this.dismiss();
            }
        });
    }

    public void setTitleText(String title) {
        LogU.d("setTitleText " + title);
        mTextTitle.setText(title);

    }

    /**
     * The value goes straight to the ProgressBar, which clamps it to its range of 0 to max.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setButtonText(String text) {
        mTextCancel.setText(text);

    }

    public void setButtonListener(IOnClickListener onclick) {
        mIOnClickListener = onclick;

    }

    public interface IOnClickListener {
        void onclick();
    }
}

/*
 * Shows a centered progress dialog, 271 dp wide, with a title, an optional message, a progress bar
 * and one cancel button. initView inflates dialog_progress and wires the button during
 * construction, so the setters can be called right after the dialog is created. A cancel tap calls
 * the listener set by setButtonListener and then closes the dialog, unless setAutoDismiss(false)
 * was called. The back key and outside touches never close it.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class ProgressDialog extends Dialog {
    private TextView mTextTitle = null;
    private TextView mTextMessage = null;
    private ProgressBar mProgressBar = null;
    private TextView mTextCancel = null;
    private int mDialogWidth = 271;
    private IOnClickListener mIOnClickListener = null;
    private ImageView mIvLineCenter = null;
    /**
     * When true, the default, a cancel tap closes the dialog after the listener runs; when false,
     * the caller must dismiss it.
     */
    private boolean mIsAutoDismiss=true;

    public ProgressDialog(Context context) {
        super(context, R.style.Dialog);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_progress, null);
        mTextTitle = view.findViewById(R.id.style_dialog_title);

        mTextMessage = view.findViewById(R.id.text_message);
        // Hidden until setMessage is given a non-null text.
        mTextMessage.setVisibility(View.GONE);

        mTextCancel = view.findViewById(R.id.text_cancel);

        mProgressBar = view.findViewById(R.id.progress_bar);

        mIvLineCenter = view.findViewById(R.id.line_center);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        params.x = 0;
        params.y = 0;
        params.width = Util.dp2px(mDialogWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        setListener();
    }

    /**
     * The button is taken out of the layout with GONE, while the center line only turns INVISIBLE
     * and so keeps its space.
     */
    public void hideCancelButton() {
        if (mTextCancel != null) {
            mTextCancel.setVisibility(View.GONE);
        }

        if (mIvLineCenter != null) {
            mIvLineCenter.setVisibility(View.INVISIBLE);
        }
    }

    public void setAutoDismiss(boolean isAutoDismiss) {
        mIsAutoDismiss = isAutoDismiss;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        // The listener runs before any dismiss, so it still sees the dialog open.
        mTextCancel.setOnClickListener(view -> {
            if (mIOnClickListener != null) {
                mIOnClickListener.onclick();
            }
            if (mIsAutoDismiss){
                dismiss();
            }
        });
    }


    public void setTitleText(String title) {
        LogU.d("setTitleText " +title);
        mTextTitle.setText(title);
    }

    /**
     * A null message hides the message line again; any other text, even an empty one, shows it.
     */
    public void setMessage(String msg) {
        if (msg != null) {
            mTextMessage.setVisibility(View.VISIBLE);
            mTextMessage.setText(msg);
        } else {
            mTextMessage.setVisibility(View.GONE);
        }
    }

    /**
     * No clamping is done here; the ProgressBar applies its own range.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setButtonText(String text) {
        mTextCancel.setText(text);
    }

    public void setButtonListener(IOnClickListener onClickListener) {
        mIOnClickListener = onClickListener;
    }

    public interface IOnClickListener {
        void onclick();
    }
}

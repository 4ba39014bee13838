/*
 * Shows a centred modal dialog with a title, a message, and three option buttons, and reports
 * which button was tapped as index 0, 1 or 2. The constructor inflates the layout, sizes the
 * window, labels the buttons from the options array, and then wires the buttons. Every button
 * dismisses the dialog after notifying the callback. The back key and outside touches are both
 * blocked, so one of the buttons must be used to close it.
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
import android.widget.Button;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class OptionsDialog extends Dialog {
    private Context mContext = null;

    private String[] mListOptionsContent = null;

    /**
     * Only mDialogWidth is applied: it becomes the window width through Util.dp2px, while the
     * height wraps the content.
     */
    private int mDialogHeight = 200, mDialogWidth = 300;

    private TextView mTitleText = null, mContentText = null;

    private Button mBtnOption1 = null, mBtnOption2 = null, mBtnOption3 = null;

    private OptionsDialogCallBack mCallBack = null;

    public OptionsDialog(Context context, String[] ListOptionsContent) {
        super(context, R.style.Dialog);
        mContext = context;
        mListOptionsContent = ListOptionsContent;
        setDialogContentView();
    }

    private void setDialogContentView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.options_dialog,
                null);

        mTitleText = (TextView) v.findViewById(R.id.options_dialog_title);
        mContentText = (TextView) v.findViewById(R.id.options_dialog_content);
        mBtnOption1 = (Button) v.findViewById(R.id.button_option1);
        mBtnOption2 = (Button) v.findViewById(R.id.button_option2);
        mBtnOption3 = (Button) v.findViewById(R.id.button_option3);

        setContentView(v);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);

        // Runs only after the views are found, since both calls use the button fields.
        initData();
        setListener();
    }

    /**
     * Labels are applied only when the array has at least three entries; extra entries are
     * ignored. With a null or shorter array, every button keeps its text from the layout.
     */
    public void initData() {
        if (mListOptionsContent != null && mListOptionsContent.length >= 3) {
            mBtnOption1.setText(mListOptionsContent[0]);
            mBtnOption2.setText(mListOptionsContent[1]);
            mBtnOption3.setText(mListOptionsContent[2]);
        }
    }

    public void setOptionCallBack(OptionsDialogCallBack callBack) {
        mCallBack = callBack;
    }

    private void setListener() {

        // The button index equals the array slot that supplied its label: 0 for the first entry, 1
        // for the second, 2 for the third.
        mBtnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.OptionsIndex(0);
                }
                // Dismisses even when no callback is set, so a tap always closes the dialog.
                dismiss();
            }
        });

        mBtnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.OptionsIndex(1);
                }
                dismiss();
            }
        });

        mBtnOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.OptionsIndex(2);
                }
                dismiss();
            }
        });
    }

    /**
     * Swallowing the back key, together with setCanceledOnTouchOutside(false), means only the
     * three buttons can close the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The null checks matter only before the views are found; after construction both text fields
     * are set.
     */
    public void setAlertTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    public void setMsg(String msg) {
        if (mContentText != null) {
            mContentText.setText(msg);
        }
    }

    public interface OptionsDialogCallBack {
        void OptionsIndex(int index);
    }

}

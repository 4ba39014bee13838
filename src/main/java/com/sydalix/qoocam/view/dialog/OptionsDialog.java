/*
 * Modal dialog with a title, message and three option buttons whose labels come from the
 * constructor array. Outside touches and the back key are both blocked, so the user leaves it by
 * pressing a button, which reports index 0, 1 or 2 to OptionsDialogCallBack and then dismisses.
 * Layout, window sizing, labels and click listeners are all set up in the constructor.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

public class OptionsDialog extends Dialog {
    private Context mContext = null;
    private int mDialogHeight = 200;
    /**
     * Width passed through Util.dip2px; the height follows the content.
     */
    private int mDialogWidth = 300;
    private TextView mTitleText = null;
    private TextView mContentText = null;
    private Button mBtnOption1 = null;
    private Button mBtnOption2 = null;
    private Button mBtnOption3 = null;
    private OptionsDialogCallBack mCallBack = null;
    /**
     * Button labels by index: 0 for the top button, 1 the middle, 2 the bottom.
     */
    private String[] mListOptionsContent = null;
    public OptionsDialog(@NonNull Context context, String[] Options ) {
        super(context, R.style.Dialog);
        mContext = context;
        mListOptionsContent = Options;
        setDialogContentView();
    }

    private void setDialogContentView(){
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.options_dialog, null);
        mTitleText = (TextView)layoutView.findViewById(R.id.options_dialog_title);
        mContentText = (TextView)layoutView.findViewById(R.id.options_dialog_content);
        mBtnOption1 = (Button)layoutView.findViewById(R.id.button_option1);
        mBtnOption2 = (Button)layoutView.findViewById(R.id.button_option2);
        mBtnOption3 = (Button)layoutView.findViewById(R.id.button_option3);
        setContentView(layoutView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Together with onKeyDown, this keeps the dialog open until an option is chosen.
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dip2px(mDialogWidth); //宽度
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(lp);
        initData();
        setListener();
    }

    public void initData(){
        // A null array or fewer than three labels leaves every button with its layout text;
        // entries past index 2 are ignored.
        if (mListOptionsContent == null || mListOptionsContent.length < 3){
            return;
        }

        mBtnOption1.setText(mListOptionsContent[0]);
        mBtnOption2.setText(mListOptionsContent[1]);
        mBtnOption3.setText(mListOptionsContent[2]);
    }

    public interface OptionsDialogCallBack{
        //from top to bottom, begin from 0;
        void OptionsIndex(int index);
    }

    /**
     * Without a callback, the buttons still dismiss the dialog.
     */
    public void setOptionCallBack(OptionsDialogCallBack callBack){
        mCallBack = callBack;
    }

    private void setListener(){
        mBtnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null){
                    mCallBack.OptionsIndex(0);
                }
                // Dismiss follows the callback whatever it does, so a callback cannot keep the
                // dialog open.
                dismiss();
            }
        });

        mBtnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null){
                    mCallBack.OptionsIndex(1);
                }
                dismiss();
            }
        });

        mBtnOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null){
                    mCallBack.OptionsIndex(2);
                }
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

            // Consumes the back key so it neither cancels nor dismisses; other keys get Dialog's
            // default handling.
            if(keyCode ==KeyEvent.KEYCODE_BACK){
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Title and message setters can be called before or after show().
     */
    public void setAlertTitle(String tittle){
        if (mTitleText != null){
            mTitleText.setText(tittle);
        }
    }

    public void setMsg(String msg){
        if (mContentText != null){
            mContentText.setText(msg);
        }
    }
}

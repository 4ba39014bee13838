/*
 * Wraps a centered, fixed-width alert with a title, message and OK/cancel buttons, in one of four
 * styles chosen at construction. Every constructor ends in the four-argument one, which inflates
 * one of two layouts, hides views for the style, sizes the window and wires the buttons. The back
 * key is consumed and outside touches do not cancel, so the dialog closes through its buttons or a
 * call to dismiss. Each button reports to the optional DialogCallBack before dismissing.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

/**
 * 封装系统弹窗，统一风格样式
 * 具体说明见注释
 *
 */
public class StyleDialog extends Dialog {
    /**
     * Only the OK button
     */
    public static final int  REMINDER_STYLE         = 101;
    /**
     * No button area
     */
    public static final int  WARNING_STYLE          = 102;

    /**
     * Keeps every view of the standard layout, both buttons included.
     */
    public static final int  DEFAULT_STYLE          = 100;
    private Context mContext = null;
    private int mDialogHeight=200;
    private int mDialogWidth=271;
    private DialogCallBack mCallBack = null;
    //是否是系统弹窗
    private boolean mSystemDiglog = false;
    private TextView titleText;
    private TextView okBtn;
    private TextView cancelBtn;
    private TextView ContentText;
    private int mDialogStyle = DEFAULT_STYLE;
    /**
     * Uses the warning layout, shows only OK and left-aligns the message with side padding.
     */
    public static final int WARNING_REMINDER_STYLE = 103;
    private ImageView mImgDivline = null;
    private View mTwoButtonLayout = null;
    private View mLineCenter = null;

    public StyleDialog(Context context, int style, boolean showTitle) {
        this(context, false, style, showTitle);
    }

    public StyleDialog(Context context,boolean showTitle){
        this(context, false , DEFAULT_STYLE, showTitle);
    }

    /**
     * A true mSystemDiglog sets the window type to TYPE_TOAST instead of keeping the default type.
     */
    public StyleDialog(Context context, boolean mSystemDiglog,int style, boolean showTitle) {
        super(context, R.style.Dialog);
        mDialogStyle = style;
        this.mSystemDiglog = mSystemDiglog;
        this.mContext = context;
        setDialogContentView(showTitle);
    }

    public void setContentLeftDirection() {
        if (ContentText != null) {
            ContentText.setGravity(Gravity.LEFT);
        }
    }

    private void setDialogContentView(boolean showTitle) {
        LayoutInflater inflater = null;
        View dialogContent;
        // Both layouts must supply the same view ids, since the lookups below run for either one.
        if (mDialogStyle == WARNING_REMINDER_STYLE) {
            dialogContent = LayoutInflater.from(mContext)
                    .inflate(R.layout.warning_style_dialog, null);
        } else {
            inflater = LayoutInflater.from(mContext);
            dialogContent = inflater.inflate(R.layout.style_dialog,
                    null);
        }

        titleText = (TextView) dialogContent.findViewById(R.id.style_dialog_title);
        okBtn = (TextView) dialogContent.findViewById(R.id.style_button_ok);
        cancelBtn = (TextView) dialogContent.findViewById(R.id.style_button_cancel);
        ContentText = (TextView) dialogContent.findViewById(R.id.style_dialog_content);
        mImgDivline = (ImageView) dialogContent.findViewById(R.id.dividing_line);
        mLineCenter = dialogContent.findViewById(R.id.line_center);
        mTwoButtonLayout = dialogContent.findViewById(R.id.tow_dialog_button);
        // With the title hidden, setAlertTitle still sets its text but nothing shows.
        if (!showTitle) {
            titleText.setVisibility(View.GONE);
        }
        switch (mDialogStyle){
            case REMINDER_STYLE:
                mDialogHeight = 130;
                cancelBtn.setVisibility(View.GONE);
                mImgDivline.setVisibility(View.GONE);
                break;
            // WARNING_STYLE removes the whole button row, so with back swallowed and outside
            // touches ignored, only a call to dismiss closes the dialog.
            case WARNING_STYLE:
                mDialogHeight = 120;
                mTwoButtonLayout.setVisibility(View.GONE);
                mLineCenter.setVisibility(View.GONE);
                break;
            case WARNING_REMINDER_STYLE:
                cancelBtn.setVisibility(View.GONE);
                mImgDivline.setVisibility(View.GONE);
                ContentText.setGravity(Gravity.LEFT);
                ContentText.setPadding(Util.dip2px(10), 0,
                        Util.dip2px(10), 0);
                break;
            default:
                break;
        }


        setContentView(dialogContent);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        this.getWindow().setGravity(Gravity.CENTER);
        if (mSystemDiglog) {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        this.setCanceledOnTouchOutside(false);
        params.x = 0;
        params.y = 0;
        // The 271 dp width and a wrapping height hold for every style.
        params.width = Util.dip2px(mDialogWidth);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1f;
        this.getWindow().setAttributes(params);

        // Wired last, after every view field has been assigned.
        setListener();
    }

    private void setListener() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, the reverse of ShareStateDialog's order.
                if (mCallBack != null) {
                    mCallBack.onclickOk();
                }
                dismiss();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onclickCancel();
                }

                dismiss();

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes back, so it never cancels the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCallBack(DialogCallBack callBack) {
        mCallBack = callBack;
    }

    public void setAlertTitle(String text) {
        if (null != titleText) {
            titleText.setText(text);
        }
    }

    public void setMsg(String text){
        if (null != ContentText) {
            ContentText.setText(text);
        }
    }

    public void setMoveScroll() {
        // Lets the message scroll when its text is taller than the view.
        ContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setOkMsg(String text){
        // Unlike setMsg there is no null check; okBtn is assigned during construction.
        okBtn.setText(text);
    }

    public interface DialogCallBack{
        void onclickOk();
        void  onclickCancel();
    }
}

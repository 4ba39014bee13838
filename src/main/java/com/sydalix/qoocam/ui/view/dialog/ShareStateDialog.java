/*
 * Shows a one-off result dialog whose icon, title, body text and buttons are chosen by a style
 * code passed at construction. The constructor inflates the layout, applies the two-button flag
 * and then the per-style changes, and finally wires the buttons. After that, callers may replace
 * the title, message and button text through the setters. Both buttons dismiss the dialog first
 * and then notify the optional DialogCallBack. The style cannot be changed once the dialog is
 * built, because it is read only during construction.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class ShareStateDialog extends Dialog {
    /**
     * Style codes 100 to 109 select the changes made in setDialogContentView. SUCCESS_STYLE (107),
     * and any value not listed in the switch, keeps the layout defaults untouched.
     */
    public static final int SHARE_SUCCESS_STYLE = 100;
    public static final int SHARE_FAIL_STYLE = 101;
    public static final int SHARE_CANCEL_STYLE = 102;
    public static final int EXPORT_FINISHED_STYLE = 103;
    public static final int DOWNLOAD_FINISHED_STYLE = 104;
    public static final int DOWNLOAD_CANCELLED_STYLE = 105;
    public static final int DOWNLOAD_FAIL_STYLE = 106;
    public static final int SUCCESS_STYLE = 107;
    public static final int FAILED_STYLE = 108;
    public static final int GO_TO_STYLE = 109;
    private int mDialogStyle;
    private Context mContext;
    /**
     * Width in dp, converted to pixels with Util.dp2px when the window params are filled in.
     */
    private int mDialogWidth = 271;
    /**
     * When true, the cancel button and its dividing line are made visible; otherwise they keep
     * whatever visibility the layout gives them.
     */
    private boolean mHasTowButton;

    private ImageView mImageDialogIcon = null;
    private TextView mTvDialogTitle = null;
    private TextView mTvDialogContent = null;
    private TextView mBtnOk = null;
    private TextView mBtnCancel = null;
    private View mCenterLine = null;
    private ImageView IvDividingLine = null;
    /**
     * Stays null until setDialogCallback is called; while it is null, button clicks only dismiss.
     */
    private DialogCallBack mCallBack = null;

    public ShareStateDialog(Context context, int style) {
        this(context, style, false);
    }

    /**
     * The fields must be assigned before setDialogContentView reads mContext, mHasTowButton and
     * mDialogStyle. The views must be found before setListener attaches handlers to mBtnOk and
     * mBtnCancel.
     */
    public ShareStateDialog(Context context, int style, boolean hasTowButton) {
        super(context, R.style.Dialog);
        mHasTowButton = hasTowButton;
        mContext = context;
        mDialogStyle = style;
        setDialogContentView();
        setListener();
    }

    public void setDialogCallback(DialogCallBack callBack) {
        this.mCallBack = callBack;
    }

    private void setListener() {
        // dismiss runs before the callback, so the dialog is already closing when onClickOk runs.
        mBtnOk.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.onClickOk();
            }
        });
        
        mBtnCancel.setOnClickListener(v -> {
            dismiss();
            if (mCallBack != null) {
                mCallBack.onClickCancel();
            }
        });
    }

    private void setDialogContentView() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_state, null);
        mImageDialogIcon = dialogView.findViewById(R.id.warning_icon);
        mTvDialogTitle = dialogView.findViewById(R.id.dialog_title);
        mTvDialogContent = dialogView.findViewById(R.id.dialog_content);
        mBtnOk = dialogView.findViewById(R.id.style_button_ok);
        mBtnCancel = dialogView.findViewById(R.id.style_button_cancel);
        IvDividingLine = dialogView.findViewById(R.id.dividing_line);
        mCenterLine = dialogView.findViewById(R.id.line_center);
        // The style switch below never touches mBtnCancel or the dividing line, so this flag alone
        // decides whether a cancel button shows.
        if (mHasTowButton) {
            mBtnCancel.setVisibility(View.VISIBLE);
            IvDividingLine.setVisibility(View.VISIBLE);
        }

        // Several styles hide mBtnOk and mCenterLine together, leaving the cancel button, if the
        // flag showed it, as the clickable exit. For example, DOWNLOAD_FINISHED_STYLE (104) sets
        // the completed title and hides OK.
        switch (mDialogStyle) {
            case SHARE_SUCCESS_STYLE:
                mTvDialogContent.setVisibility(View.GONE);
                mBtnOk.setVisibility(View.GONE);
                mCenterLine.setVisibility(View.GONE);
                break;
            case SHARE_FAIL_STYLE:
                mImageDialogIcon.setImageResource(R.drawable.icon_failed);
                mTvDialogTitle.setText(Util.getStringById(R.string.share_fail));
                break;
            case SHARE_CANCEL_STYLE:
                mImageDialogIcon.setImageResource(R.drawable.icon_failed);
                break;
            case EXPORT_FINISHED_STYLE:
                mTvDialogTitle.setText(R.string.str_completed);
                mTvDialogContent.setText(R.string.export_success_warning);
                mBtnOk.setVisibility(View.GONE);
                mCenterLine.setVisibility(View.GONE);
                break;
            case DOWNLOAD_FINISHED_STYLE:
                mTvDialogTitle.setText(R.string.str_completed);
                mBtnOk.setVisibility(View.GONE);
                mCenterLine.setVisibility(View.GONE);
                break;
            case DOWNLOAD_CANCELLED_STYLE:
                mImageDialogIcon.setImageResource(R.drawable.icon_failed);
                mTvDialogTitle.setText(Util.getStringById(R.string.msg_download_cancelled));
                mTvDialogContent.setVisibility(View.GONE);
                mBtnOk.setVisibility(View.GONE);
                mCenterLine.setVisibility(View.GONE);
                break;
            case DOWNLOAD_FAIL_STYLE:
                mImageDialogIcon.setImageResource(R.drawable.icon_failed);
                // Clears the body text while leaving the content view visible, unlike setDialogMsg
                // with an empty string.
                mTvDialogContent.setText(null);
                mBtnOk.setVisibility(View.GONE);
                mCenterLine.setVisibility(View.GONE);
                break;
            case FAILED_STYLE:
                mImageDialogIcon.setImageResource(R.drawable.icon_failed);
                break;
            case GO_TO_STYLE:
                // Only the OK button colour changes; the icon and texts keep the layout defaults.
                mBtnOk.setTextColor(getContext().getColor(R.color.xeme_green_light));
                break;
        }
        setContentView(dialogView);

        // Touches outside the dialog do not close it; the back key still does, because this class
        // does not override onKeyDown.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
    }

    /**
     * A null or empty msg hides the content view entirely, since TextUtils.isEmpty treats null as
     * empty. For example, setDialogMsg("") collapses the body, while setDialogMsg("Done") shows
     * it.
     */
    public void setDialogMsg(String msg) {
        mTvDialogContent.setText(msg);
        int visible = TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE;
        mTvDialogContent.setVisibility(visible);
    }

    public void setDialogTitle(String title) {
        mTvDialogTitle.setText(title);
    }

    public void setBtnOkText(String text) {
        mBtnOk.setText(text);
    }

    public void setBtnOKTextColor(int color) {
        mBtnOk.setTextColor(color);
    }

    public void setBtnCancelText(String text) {
        if (mBtnCancel != null) {
            mBtnCancel.setText(text);
        }
    }

    /**
     * Both methods run after the dialog has been dismissed, so implementors need not close it
     * themselves.
     */
    public interface DialogCallBack {
        void onClickOk();
        void onClickCancel();
    }
}

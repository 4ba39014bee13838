/*
 * Builds a general confirm/alert dialog whose layout and visible parts are picked by a style code,
 * with an optional title. Construction inflates one of three layouts by style and looks up the
 * shared view ids in it. It then hides parts per style, sizes and centres the window, and wires
 * both buttons to the optional DialogCallBack. The back key is swallowed and outside touches are
 * ignored, so a user leaves only through a visible button. show() does nothing when the owning
 * Activity is finishing, which requires the context to be an Activity.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class StyleDialog extends Dialog {
    /**
     * Codes run from 100 to 106. REMINDER_PANORAMIC_STYLE (106), and any unlisted value, uses
     * style_dialog with no per-style changes.
     */
    public static final int DEFAULT_STYLE = 100;
    public static final int REMINDER_STYLE = 101;
    public static final int WARNING_STYLE = 102;
    public static final int WARNING_REMINDER_STYLE = 103;
    public static final int UP_DOWN_STYLE = 104;
    public static final int MESSAGE_STYLE = 105;
    public static final int REMINDER_PANORAMIC_STYLE = 106;
    private Context mContext;
    private int mDialogHeight = 200;
    private int mDialogWidth = 271;
    private DialogCallBack mCallBack = null;
    private ImageView mImgDivline = null;
    /**
     * Set only through the four-argument constructor; the other two constructors pass false.
     */
    private boolean mSystemDialog;
    private View mTwoButtonLayout = null;
    private View mLineCenter = null;
    private TextView mTitleText;
    private TextView mOKBtn;
    private TextView mCancelBtn;
    private TextView mTvContent;
    private int mDialogStyle;

    /**
     * Shorthand for DEFAULT_STYLE as a non-system dialog.
     */
    public StyleDialog(Context context, boolean isShowTitle) {
        this(context, false, DEFAULT_STYLE, isShowTitle);
    }

    public StyleDialog(Context context, int style, boolean isShowTitle) {
        this(context, false, style, isShowTitle);
    }

    public StyleDialog(Context context, boolean systemDialog, int style, boolean isShowTitle) {
        super(context, R.style.Dialog);
        mDialogStyle = style;
        mSystemDialog = systemDialog;
        mContext = context;
        setDialogContentView(isShowTitle);
    }

    /**
     * Whichever layout is inflated must provide the ids that later steps use for its style,
     * because most of those views are used without null checks. For example, setListener needs
     * both button ids in every layout.
     */
    private void setDialogContentView(boolean isShowTitle) {
        View dialogView;
        switch (mDialogStyle) {
            case WARNING_REMINDER_STYLE: {
                dialogView = LayoutInflater.from(mContext).inflate(R.layout.warning_style_dialog, null);
                break;
            }
            case UP_DOWN_STYLE: {
                dialogView = LayoutInflater.from(mContext).inflate(R.layout.style_up_down_dialog, null);
                break;
            }
            case DEFAULT_STYLE:
            case REMINDER_STYLE:
            case WARNING_STYLE:
            // This empty case falls through into default, so these four styles share style_dialog
            // with 106 and with unknown codes.
            case MESSAGE_STYLE: {
            }
            default: {
                dialogView = LayoutInflater.from(mContext).inflate(R.layout.style_dialog, null);
                break;
            }
        }

        mTitleText = dialogView.findViewById(R.id.style_dialog_title);
        mOKBtn = dialogView.findViewById(R.id.style_button_ok);
        mCancelBtn = dialogView.findViewById(R.id.style_button_cancel);
        mTvContent = dialogView.findViewById(R.id.style_dialog_content);
        mImgDivline = dialogView.findViewById(R.id.dividing_line);
        mLineCenter = dialogView.findViewById(R.id.line_center);
        mTwoButtonLayout = dialogView.findViewById(R.id.tow_dialog_button);

        // MESSAGE_STYLE hides the title below regardless of isShowTitle.
        if (!isShowTitle) {
            mTitleText.setVisibility(View.GONE);
        }
        switch (mDialogStyle) {
            case DEFAULT_STYLE: {
                break;
            }
            case REMINDER_STYLE: {
                mCancelBtn.setVisibility(View.GONE);
                mImgDivline.setVisibility(View.GONE);
                break;
            }
            case WARNING_STYLE: {
                // Hides the whole button row. With the back key blocked and outside touches
                // ignored, a WARNING_STYLE dialog can only be closed from code, and the same holds
                // for MESSAGE_STYLE.
                mTwoButtonLayout.setVisibility(View.GONE);
                mLineCenter.setVisibility(View.GONE);
                break;
            }
            case WARNING_REMINDER_STYLE: {
                mCancelBtn.setVisibility(View.GONE);
                mImgDivline.setVisibility(View.GONE);
                // Left-aligns the content and adds 10 dp of padding on each side.
                mTvContent.setGravity(Gravity.START);
                mTvContent.setPadding(Util.dp2px(10.0f), 0, Util.dp2px(10.0f), 0);
                break;
            }
            case MESSAGE_STYLE: {
                mTitleText.setVisibility(View.GONE);
                mTwoButtonLayout.setVisibility(View.GONE);
                mLineCenter.setVisibility(View.GONE);
                // Adds 30 dp of padding above the text and 40 dp below it, because the title and
                // buttons are gone.
                mTvContent.setPadding(0, Util.dp2px(30.0f), 0, Util.dp2px(40.0f));
                break;
            }
            default:
                break;
        }

        setContentView(dialogView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // A transparent background and zero dim show only the content, without darkening the
        // screen behind it.
        if (mDialogStyle == MESSAGE_STYLE) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setDimAmount(0);
        }
        if (mSystemDialog) {
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_TOAST);
        }
        setCanceledOnTouchOutside(false);
        lp.x = 0;
        lp.y = 0;
        lp.width = Util.dp2px(mDialogWidth);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;

        // Writes the edited params back so the 271 dp width and the wrap-content height take
        // effect.
        dialogWindow.setAttributes(lp);
        // Listeners attach after the buttons are found. Hidden buttons still get listeners but
        // cannot be clicked while they are gone.
        setListener();
    }

    public void setTextGravity(int gravity) {
        if (mTvContent != null) {
            mTvContent.setGravity(gravity);
        }
    }

    public void setContentLeftDirection() {
        if (mTvContent != null) {
            mTvContent.setGravity(Gravity.LEFT);
        }
    }

    private void setListener() {
        // The callback runs before dismiss, so onClickOk sees the dialog still showing; without a
        // callback, a click just dismisses.
        mOKBtn.setOnClickListener(v -> {
            if (mCallBack != null) {
                mCallBack.onClickOk();
            }
            dismiss();
        });

        mCancelBtn.setOnClickListener(v -> {
            if (mCallBack != null) {
                mCallBack.onClickCancel();
            }
            dismiss();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means back never closes this dialog; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setCallBack(DialogCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setAlertTitle(String title) {
        if (mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    public void setMsg(String msg) {
        if (mTvContent != null) {
            mTvContent.setText(msg);
        }
    }

    /**
     * This CharSequence overload keeps spans such as styled text; a plain String argument resolves
     * to the overload above.
     */
    public void setMsg(CharSequence msg) {
        if (mTvContent != null) {
            mTvContent.setText(msg);
        }
    }

    /**
     * Lets long content scroll inside the text view. It uses mTvContent without a null check, so
     * call it after construction.
     */
    public void setMoveScroll() {
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void show() {
        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        // A finishing Activity turns show into a silent no-op.
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }
        super.show();
    }

    public interface DialogCancelClick {
        public void onCancelClick();
    }

    /**
     * Lets callers implement only onClickOk; a cancel click then does nothing beyond the dismiss.
     */
    public static abstract class DialogOkCallBack implements DialogCallBack {
        public void onClickCancel() {
        }
    }

    public interface DialogCallBack {
        public void onClickOk();

        public void onClickCancel();
    }

    public void setOkMsg(String okMsg) {
        mOKBtn.setText(okMsg);
    }

    public void setCancelMsg(String msg) {
        mCancelBtn.setText(msg);
    }

    public void setCancelTextColor(int color) {
        mCancelBtn.setTextColor(color);
    }

    public void setOkTextColor(int color) {
        mOKBtn.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
    }
}

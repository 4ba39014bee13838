/*
 * Shows a centered status dialog after a share, export or download, with an icon, title, message
 * and up to two buttons. The style code and the two-button flag are read once in the constructor.
 * It inflates the layout, adjusts icon, text and visibility for the style, and then wires the
 * buttons; the setters only change texts afterwards. Either button dismisses the dialog and then
 * reports to the optional DialogCallBack.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

public class ShareStateDialog extends Dialog {
	public static final int SHARE_SUCCESS_STYLE		= 100;
	public static final int SHARE_FAIL_STYLE		= 101;
	public static final int SHARE_CANCEL_STYLE		= 102;
	public static final int EXPORT_FINISHED_STYLE   = 103;
	public static final int DOWNLOAD_FINISHED_STYLE = 104;
	public static final int DOWNLOAD_CANCELLED_STYLE= 105;
	public static final int DOWNLOAD_FAILL_STYLE    = 106;
	public static final int SUCCESS_STYLE     		= 107;
	public static final int FAILED_STYLE     		= 108;

	private int mDialogStyle = SHARE_SUCCESS_STYLE;
	/**
	 * Width in dp, turned into pixels with Util.dip2px when the window parameters are filled in.
	 */
	private int mDialogWidth = 271;
	private Context mContext = null;
	private ImageView mImageDialogIcon = null;
	private TextView mTvDialogTitle = null;
	private TextView mTvDialogContent = null;
	private TextView mBtnOk = null;
	private TextView mBtnCancel = null;
	private View mCenterLine = null;
	private ImageView IvDividingLine = null;
	/**
	 * Read only while the view is built, so a different two-button mode needs a new dialog.
	 */
	private boolean mHasTowButton = false;
	private DialogCallBack mCallBack = null;

	public ShareStateDialog(@NonNull Context context, int style) {
		this(context, style, false);
	}
	
	public ShareStateDialog(@NonNull Context context, int style, boolean hasTowButton) {
		super(context, R.style.Dialog);
		mHasTowButton = hasTowButton;
		mContext = context;
		mDialogStyle = style;
		// Must run before setListener, which dereferences the button fields this call assigns.
		setDialogContentView();
		setListener();
	}

	public void setDialogCallback(DialogCallBack cb) {
		mCallBack = cb;
	}

	private void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback can open
				// another dialog without this one still showing.
				dismiss();
				if (mCallBack != null) {
					mCallBack.onclickOk();
				}
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mCallBack != null) {
					mCallBack.onclickCancel();
				}
			}
		});
	}

	private void setDialogContentView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
	    View dialogContent = inflater.inflate(R.layout.dialog_share_state,
	    		null);

	    mImageDialogIcon = (ImageView) dialogContent.findViewById(R.id.warning_icon);
	    mTvDialogTitle = (TextView) dialogContent.findViewById(R.id.dialog_title);
	    mTvDialogContent = (TextView) dialogContent.findViewById(R.id.dialog_content);
	    mBtnOk = (TextView) dialogContent.findViewById(R.id.style_button_ok);
		mBtnCancel = (TextView) dialogContent.findViewById(R.id.style_button_cancel);
		IvDividingLine = (ImageView) dialogContent.findViewById(R.id.dividing_line);
		mCenterLine = dialogContent.findViewById(R.id.line_center);
		// Cancel and its divider are made visible only in two-button mode; otherwise the layout's
		// own visibility stands.
		if (mHasTowButton) {
			mBtnCancel.setVisibility(View.VISIBLE);
			IvDividingLine.setVisibility(View.VISIBLE);
		}

		// SUCCESS_STYLE matches no case and keeps the layout as inflated, while SHARE_CANCEL_STYLE
		// and FAILED_STYLE change only the icon. Every style that hides the OK button also hides
		// the center line beside it.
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
		case DOWNLOAD_FAILL_STYLE:
			mImageDialogIcon.setImageResource(R.drawable.icon_failed);
			// Empties the message instead of hiding it as the cancelled case does, so setDialogMsg
			// can still fill it later.
			mTvDialogContent.setText(null);
			mBtnOk.setVisibility(View.GONE);
			mCenterLine.setVisibility(View.GONE);
			break;
		case FAILED_STYLE:
			mImageDialogIcon.setImageResource(R.drawable.icon_failed);
			break;
		default:
			break;
		}
		
		setContentView(dialogContent);
		setCanceledOnTouchOutside(false);
		// Centered, with no offset, the 271 dp width and a height that wraps the content.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		getWindow().setGravity(Gravity.CENTER);
		params.x = 0;
		params.y = 0;
		params.width = Util.dip2px(mDialogWidth);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.alpha = 1f;
	}
	
	public void setDialogMsg(String msg) {
		mTvDialogContent.setText(msg);
	}
	
	public void setDialogTitle(String title) {
		mTvDialogTitle.setText(title);
	}

	public void setBtnOkText(String text) {
		mBtnOk.setText(text);
	}

	public void setBtnCancelText(String text) {
		// Only this setter checks for null; the others assume the views found in the layout.
		if (mBtnCancel != null) {
			mBtnCancel.setText(text);
		}
	}

	public interface DialogCallBack {
		public void onclickOk();
		public void onclickCancel();
	}
}

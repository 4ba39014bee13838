/*
 * Drives a camera firmware upgrade through a chain of dialogs. Pressing Ok on the prompt from
 * showUpgradeFirmware or showStrongUpgradeDialog calls selectUpgrade. selectUpgrade either starts
 * the transfer at once or, when isEgo is set, first goes through an optional format warning and
 * the checks in upgradeCondition. updateFirmware hands the file to the current camera, whose
 * callback moves the UI from the progress dialog to an upgrading dialog and then to a success,
 * upgrade-failed or retryable transfer-failed dialog. The static isFirmwareUpgrading flag is
 * raised when the transfer starts and lowered on cancel, transfer failure, success or failure.
 * Call setParameter before an isEgo upgrade is selected.
 */
package com.sydalix.qoocam.ui.presenter.activity.connect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.blankj.utilcode.util.ToastUtils;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;

public class FirmwareUpgradeManagerNew {
	/**
	 * Created on first use and reused afterwards; each later show resets its progress to 0.
	 */
	private ProgressDialog mTransferDialog = null;
	private ShareStateDialog mUpgradeSuccessDialog = null;
	private ShareStateDialog mTransferFailedDialog = null;
	private ShareStateDialog mUpgradeFailedDialog = null;
	private StyleDialog burnTipDialog = null;
	private StyleDialog mUpgradingDialog = null;
	private Context mContext = null;
	/**
	 * When true the user can't back out: the transfer dialog hides its cancel button and the
	 * transfer-failed dialog swallows the back key.
	 */
	private boolean mStrongUpgrade = false;
	private StyleDialog mUpgradeDialog = null;
	private StyleDialog mStrongUpgradeDialog = null;
	private String mFirmwarePath = null;
	/**
	 * Set by updateFirmware and read by cancleTransfer, so a cancel before any transfer has
	 * started does nothing.
	 */
	private ICamera mCamera = null;
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that constructs this
	 * object; showUpgradeSuccess relies on it.
	 */
	private Handler mHandler = new Handler();
	private boolean isEgo = false;
	/**
	 * These flags and isEgo are filled by setParameter and later passed to upgradeCondition; with
	 * batteryPresent false by default, an isEgo upgrade is refused until setParameter supplies
	 * real values.
	 */
	private boolean hasEnoughBattery = true;
	private boolean hasEnoughCapacity = true;
	private boolean batteryPresent = false;
	private boolean disConnect = false;
	private boolean isShooting = false;

	/**
	 * Static, so every instance shares it; it is true from updateFirmware until a cancel, transfer
	 * failure, success or upgrade failure clears it.
	 */
	public static boolean isFirmwareUpgrading = false;

	private UpgradeConditionListener mUpgradeConditionListener;
	private StyleDialog.DialogCancelClick mDialogOkCallBack;

	private ProgressDialog.IOnClickListener progressCancelListener;

	public FirmwareUpgradeManagerNew(Context context, String
			FirmwarePath, boolean strongUpgrade) {
		this.mContext = context;
		this.mStrongUpgrade = strongUpgrade;
		this.mFirmwarePath = FirmwarePath;
	}

	/**
	 * Stores the camera state that updateEgoFirmware later passes to upgradeCondition; SD-card
	 * presence isn't among these values because it is read live from the camera.
	 */
	public void setParameter(boolean isEgo, boolean hasEnoughBattery,
	                         boolean hasEnoughCapacity, boolean disConnect, boolean batteryPresent,boolean isShooting) {
		this.isEgo = isEgo;
		this.hasEnoughBattery = hasEnoughBattery;
		this.hasEnoughCapacity = hasEnoughCapacity;
		this.disConnect = disConnect;
		this.batteryPresent = batteryPresent;
		this.isShooting = isShooting;
	}


	public void setUpgradeConditionListener(UpgradeConditionListener listener) {
		mUpgradeConditionListener = listener;
	}

	public void setDialogOkCallBack(StyleDialog.DialogCancelClick callback) {
		mDialogOkCallBack = callback;
	}


	/**
	 * Closes the progress dialog and shows or refreshes the failure dialog with ErrorInfo; Ok on
	 * that dialog runs selectUpgrade again, so a failed transfer can restart with the same
	 * settings.
	 */
	public void showTransferFailed(final String ErrorInfo) {
		ThreadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTransferDialog != null) {
					mTransferDialog.dismiss();
				}
				if (mTransferFailedDialog == null) {
					mTransferFailedDialog = new ShareStateDialog(mContext, 108, !mStrongUpgrade);
					mTransferFailedDialog.setDialogTitle(Util.getStringById(R.string.Transfer_failed));
					mTransferFailedDialog.setDialogMsg(ErrorInfo);
					mTransferFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
					mTransferFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
						@Override
						public void onClickOk() {
							selectUpgrade();
						}

						@Override
						public void onClickCancel() {

						}
					});

					// In a strong upgrade the back-key down event is consumed so the dialog can't
					// be closed that way; other keys pass through.
					if (mStrongUpgrade)
						mTransferFailedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
									return true;
								else
									return false;
							}
						});
				}
				// Needed on reuse, because the dialog is built only once and a later failure must
				// replace the message set at creation.
				mTransferFailedDialog.setDialogMsg(ErrorInfo);
				// show() throws BadTokenException when the context's window is no longer valid,
				// for example after the activity has gone; the exception is printed instead of
				// crashing.
				try {
					if (!mTransferFailedDialog.isShowing()) {
						mTransferFailedDialog.show();
					}
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the progress dialog for a new transfer and closes a transfer-failed dialog left from
	 * an earlier attempt, which is the retry path.
	 */
	private void showTransferDialog() {
		if (mTransferDialog == null) {
			mTransferDialog = new ProgressDialog(mContext);
			mTransferDialog.setTitleText(Util.getStringById(R.string.str_transfering));
			mTransferDialog.setButtonText(Util.getStringById(R.string.cancel));
			mTransferDialog.setProgress(0);
			mTransferDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
				@Override
				public void onclick() {
					// The outside listener is told first, then the camera transfer is stopped.
					if (progressCancelListener != null) {
						progressCancelListener.onclick();
					}
					cancleTransfer();
				}
			});
			if (mStrongUpgrade)
				mTransferDialog.hideCancelButton();
		}
		if (mTransferFailedDialog != null) {
			mTransferFailedDialog.dismiss();
		}
		if (!mTransferDialog.isShowing()) {
			mTransferDialog.setProgress(0);
			mTransferDialog.show();
		}
	}

	/**
	 * Asks the camera to stop and ignores its result, clearing the upgrade flag at once rather
	 * than on confirmation.
	 */
	private void cancleTransfer() {
		if (null != mCamera) {
			mCamera.stopUpgradeFirmware(new ICommandCallBack() {
				@Override
				public void onResult(int result, float progress, Object parameter) {
				}
			});
			isFirmwareUpgrading = false;
		}
	}

	/**
	 * Starts the transfer on whichever camera is current at call time and keeps it in mCamera for
	 * cancel; with no camera it returns before raising the flag.
	 */
	public void updateFirmware() {
		mCamera = CameraManager.getInstance().getCamera();
		if (mCamera == null) {
			return;
		}
		isFirmwareUpgrading = true;
		// Non-isEgo cameras get type 0 and no burn; isEgo cameras use type 261 and take the burn
		// choice from CheckUpdateNew.
		int type = 0;
		boolean needBurn = false;
		if (isEgo) {
			needBurn = CheckUpdateNew.getInstance().isBurn();
			type = 261;
		}
		mCamera.upgradeFirmware(mFirmwarePath, type, needBurn, CheckUpdateNew.getInstance().getVersionName(), new IUpgradeCallBack() {
			@Override
			public void upgradeProgress(int Progress) {
				showUpgradeProgress(Progress);
			}

			@Override
			public void upgrading() {
				showUpgrading();
			}

			@Override
			public void transferComplete() {
				transfercomplete();
			}

			@Override
			public void transferFailure(String ErrorInfo) {
				// Maps the camera's error code to a user message; low_battery picks its text by
				// camera type, and null or any other code falls back to the literal unknown
				// mistake.
				String info;
				if (ErrorInfo != null) {
					switch (ErrorInfo) {
						case "low_battery":
							if (CameraManager.getInstance().getCameraType() == 258) {
								info = Util.getStringById(R.string.low_power);
							} else {
								info = Util.getStringById(R.string.low_power_unicorn);
							}
							break;
						case "recording_error":
							info = Util.getStringById(R.string.qoocam_shooting);
							break;
						case "no_sdcard_error":
							info = Util.getStringById(R.string.notice_no_SD);
							break;
						default:
							info = "unknown mistake";
							break;
					}
				} else {
					info = "unknown mistake";
				}
				isFirmwareUpgrading = false;
				showTransferFailed(info);
			}

			@Override
			public void upgradSuccessed() {
				// The success dialog may appear up to 20 seconds later, but the flag is cleared
				// right away.
				showUpgradeSuccess();
				isFirmwareUpgrading = false;
			}

			@Override
			public void upgradeFailed(String ErrorInfo) {
				// The camera's ErrorInfo is dropped here; the failure dialog shows only fixed
				// text.
				showUpgradeFailed();
				isFirmwareUpgrading = false;
			}
		});

	}

	/**
	 * Does nothing until showTransferDialog has created the dialog.
	 */
	public void showUpgradeProgress(int Progress) {
		if (mTransferDialog != null)
			mTransferDialog.setProgress(Progress);
	}

	public void showUpgradeSuccess() {
		// camera type 258 shows the result at once, the others only after a delay
		int reboot_delay = CameraManager.getInstance().getCameraType() == 258 ? 0 : 20000;
		// Posted through mHandler rather than ThreadUtils, so it runs on the looper of the thread
		// that constructed this object.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mUpgradingDialog != null)
					mUpgradingDialog.dismiss();
				if (mUpgradeSuccessDialog == null) {
					mUpgradeSuccessDialog = new ShareStateDialog(mContext, 107);
					mUpgradeSuccessDialog.setDialogTitle(Util.getStringById(R.string.upgrade_success));
					mUpgradeSuccessDialog.setDialogMsg(Util.getStringById(R.string.upgrade_success_warning));
				}
				if (!mUpgradeSuccessDialog.isShowing()) {
					mUpgradeSuccessDialog.show();
				}
			}
		}, reboot_delay);
	}

	/**
	 * Closes the upgrading dialog and shows fixed upgrade-failed text, building that dialog once
	 * and reusing it.
	 */
	public void showUpgradeFailed() {
		ThreadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUpgradingDialog != null)
					mUpgradingDialog.dismiss();
				if (mUpgradeFailedDialog == null) {
					mUpgradeFailedDialog = new ShareStateDialog(mContext, 108);
					mUpgradeFailedDialog.setDialogTitle(Util.getStringById(R.string.upgrade_failed));
					mUpgradeFailedDialog.setDialogMsg(Util.getStringById(R.string.upgrade_failed_warning));
				}
				if (!mUpgradeFailedDialog.isShowing()) {
					mUpgradeFailedDialog.show();
				}
			}
		});
	}

	/**
	 * Marks the end of the transfer phase: the progress dialog closes and the upgrading dialog
	 * opens.
	 */
	public void showUpgrading() {
		ThreadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mTransferDialog != null)
					mTransferDialog.dismiss();
				if (mUpgradingDialog == null) {
					mUpgradingDialog = new StyleDialog(mContext, 101, true);
					mUpgradingDialog.setAlertTitle(Util.getStringById(R.string.str_upgrading));
					mUpgradingDialog.setMsg(Util.getStringById(R.string.upgrading_warning));
					mUpgradingDialog.setOkMsg(Util.getStringById(R.string.str_off));
					mUpgradingDialog.setCallBack(new StyleDialog.DialogOkCallBack() {
						@Override
						public void onClickOk() {
							mUpgradingDialog.dismiss();
						}
					});
				}
				// The cast means mContext must be an Activity here; the dialog isn't shown once
				// that activity is finishing.
				if (!mUpgradingDialog.isShowing() && !((Activity) mContext).isFinishing()) {
					mUpgradingDialog.show();
				}
			}
		});
	}

	private void transfercomplete() {
	}

	/**
	 * Shows the warning prompt that starts a normal upgrade; Ok calls selectUpgrade, and Cancel is
	 * forwarded to mDialogOkCallBack if one is set.
	 */
	public void showUpgradeFirmware(final int CheckResult, final String Content) {

		StyleDialog.DialogCallBack dialogCallback = new StyleDialog.DialogCallBack() {
			@Override
			public void onClickOk() {
				selectUpgrade();
			}

			@Override
			public void onClickCancel() {
				if (null != mDialogOkCallBack) {
					mDialogOkCallBack.onCancelClick();
				}
			}
		};
		if (mUpgradeDialog == null) {
			mUpgradeDialog = new StyleDialog(mContext, true);
			mUpgradeDialog.setContentLeftDirection();
			mUpgradeDialog.setOkMsg(Util.getStringById(R.string.disconnect_confirm));
			mUpgradeDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
			mUpgradeDialog.setMsg(Util.getStringById(R.string.str_powerup_msg));
			mUpgradeDialog.setCallBack(dialogCallback);
		}
		// The callback is set again on each show so a dialog built on an earlier call uses this
		// call's callback.
		if (!mUpgradeDialog.isShowing()) {
			mUpgradeDialog.setCallBack(dialogCallback);
			mUpgradeDialog.show();
		}
	}

	/**
	 * Chooses the path after the user accepts: non-isEgo cameras start the transfer directly with
	 * no condition checks, while isEgo cameras first get the burn warning when CheckUpdateNew asks
	 * for it and then go through upgradeCondition.
	 */
	private void selectUpgrade() {
		if (!isEgo) {
			showTransferDialog();
			updateFirmware();
		} else {
			if (CheckUpdateNew.getInstance().isBurn()) {
				isBurn();
			} else {
				updateEgoFirmware();
			}
		}
	}


	/**
	 * Shows the burn warning, whose Ok leads on to updateEgoFirmware; it returns without a dialog
	 * if CheckUpdateNew no longer asks for burning.
	 */
	private void isBurn() {
		if (!CheckUpdateNew.getInstance().isBurn()) {
			return;
		}

		StyleDialog.DialogCallBack dialogCallback = new StyleDialog.DialogCallBack() {
			@Override
			public void onClickOk() {
				updateEgoFirmware();
			}

			@Override
			public void onClickCancel() {
				if (null != mDialogOkCallBack) {
					mDialogOkCallBack.onCancelClick();
				}
			}
		};
		if (burnTipDialog == null) {
			burnTipDialog = new StyleDialog(mContext, true);
			burnTipDialog.setContentLeftDirection();
			burnTipDialog.setOkMsg(Util.getStringById(R.string.format));
			burnTipDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
			burnTipDialog.setMsg(Util.getStringById(R.string.burn_tips));
			burnTipDialog.setCallBack(dialogCallback);
		}
		burnTipDialog.show();
	}

	/**
	 * Reads SD-card presence from the camera's live state and combines it with the stored flags;
	 * if any check fails, the transfer isn't started and the condition listener is told instead.
	 */
	private void updateEgoFirmware() {
		ICamera camera = CameraManager.getInstance().getCamera();
		if (camera == null) {
			return;
		}
		boolean storage = camera.getState(null).existSDCard;
		if (upgradeCondition(storage, hasEnoughBattery, batteryPresent, hasEnoughCapacity, disConnect, isShooting)) {
			showTransferDialog();
			updateFirmware();
		} else {
			if (mUpgradeConditionListener != null) {
				mUpgradeConditionListener.onError();
			}
		}
	}

	/**
	 * Prompt for the strong variant: Ok leads to selectUpgrade as usual, but Cancel does nothing
	 * and mDialogOkCallBack isn't called.
	 */
	public void showStrongUpgradeDialog() {
		if (mStrongUpgradeDialog == null) {
			mStrongUpgradeDialog = new StyleDialog(mContext, 101, true);
			mStrongUpgradeDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
			mStrongUpgradeDialog.setMsg(Util.getStringById(R.string.str_powerup_msg));
			mStrongUpgradeDialog.setCallBack(new StyleDialog.DialogCallBack() {
				@Override
				public void onClickOk() {
					selectUpgrade();
				}

				@Override
				public void onClickCancel() {
				}
			});
		}
		mStrongUpgradeDialog.show();
	}

	/**
	 * Checks in a fixed order and stops at the first failure: shooting, SD card, battery present,
	 * enough battery, then SD space. Each failure shows one toast, closes the prompt dialogs and
	 * disconnects if asked. For example, with the SD card present and batteryPresent and
	 * hasEnoughBattery both false, only the insert-battery toast appears. The parameters shadow
	 * the fields of the same names.
	 */
	public boolean upgradeCondition(boolean existSDCard, boolean hasEnoughBattery, boolean batteryPresent,
	                                boolean hasEnoughCapacity, boolean disConnect, boolean isShooting) {
		/**
		 * Upgrade can't be done while shooting.
		 */
		if (isShooting) {
			ToastUtils.showLong(Util.getStringById(R.string.connect_camera_is_shooting));
			dialogDismiss();
			showDisconnect(disConnect);
			return false;
		}

		if (!existSDCard) {
			ToastUtils.showLong(Util.getStringById(R.string.notice_no_SD));
			dialogDismiss();
			showDisconnect(disConnect);
			return false;
		} else if (!batteryPresent) {
			ToastUtils.showLong(Util.getStringById(R.string.insert_battery_tip));
			dialogDismiss();
			showDisconnect(disConnect);
			return false;
		} else if (!hasEnoughBattery) {
			ToastUtils.showLong(Util.getStringById(R.string.has_no_enough_battery));
			dialogDismiss();
			showDisconnect(disConnect);
			return false;
		} else if (!hasEnoughCapacity) {
			ToastUtils.showLong(Util.getStringById(R.string.insufficient_sd_card_space));
			showDisconnect(disConnect);
			dialogDismiss();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Drops the camera connection only when the caller asked for it through the disConnect flag.
	 */
	private void showDisconnect(boolean disConnect) {
		if (disConnect) {
			CameraManager.getInstance().getCamera().disConnect();
		}
	}

	/**
	 * Package-private, so only code in this package can implement it; onError carries no detail
	 * because upgradeCondition has already shown the reason as a toast.
	 */
	interface UpgradeConditionListener {
		void onError();
	}

	public void setProgressCancelListener(ProgressDialog.IOnClickListener listener) {
		progressCancelListener = listener;
	}

	/**
	 * Closes only the three prompt dialogs that lead into an upgrade; the progress, upgrading and
	 * result dialogs stay open.
	 */
	private void dialogDismiss() {
		if (burnTipDialog != null && burnTipDialog.isShowing()) {
			burnTipDialog.dismiss();
		}
		if (mStrongUpgradeDialog != null && mStrongUpgradeDialog.isShowing()) {
			mStrongUpgradeDialog.dismiss();
		}
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
		}
	}

}

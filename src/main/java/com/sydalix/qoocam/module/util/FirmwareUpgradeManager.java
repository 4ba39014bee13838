/*
 * Drives the camera firmware upgrade user interface. The user confirms the upgrade in a dialog,
 * then updateFirmware connects a CameraUpgradeUtil on a background thread and registers SDK event
 * listeners. Transfer progress, transfer failure and upgrade state arrive through mUpgradeCallBack
 * or the handler and switch between the transfer, upgrading, success and failure dialogs. Each
 * dialog is built lazily once and reused, and most updates are posted to the UI thread. In
 * strong-upgrade mode the transfer cannot be cancelled, and the back key is blocked on the failure
 * dialog.
 */
package com.sydalix.qoocam.module.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.update.CameraUpgradeUtil;
import com.sydalix.qoocam.module.update.UpgradeViewCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;

public class FirmwareUpgradeManager {
    private ProgressDialog mTransferDialog = null;
    private ShareStateDialog mUpgradeSuccessDialog = null;
    private ShareStateDialog mTransferFailedDialog = null;
    private ShareStateDialog mUpgradeFailedDialog = null;
    private StyleDialog mUpgradingDialog = null;
    private Context mContext = null;
    private CameraUpgradeUtil mCameraUpgradeUtil = null;
    private SDKEvent sdkEvent = null;
    /**
     * When true, the transfer dialog's cancel button is hidden, and the transfer-failed dialog
     * gets a false third argument and consumes the back key.
     */
    private boolean mStrongUpgrade = false;
    private StyleDialog mUpgradeDialog = null;
    private StyleDialog mStrongUpgradeDialog = null;

    public FirmwareUpgradeManager(Context context, boolean strongupgrade) {
        this.mContext = context;
        mStrongUpgrade = strongupgrade;
    }

    // Message codes posted by SDKEvent for the registered upgrade events
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 19:
                    showUpgrading();
                    break;
                case 20:
                    showUpgradeFailed();
                    break;
                case 13:
                    mCameraUpgradeUtil.disconnect();
                    showUpgradeSuccess();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted to the UI thread because it may be called from the upgrade callback on a worker
     * thread. The message is set only when the dialog is first built, so later calls keep showing
     * the first ErrorInfo.
     */
    public void showTransferFailed(final String ErrorInfo) {

        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTransferDialog != null) {
                    mTransferDialog.dismiss();
                }

                if (mTransferFailedDialog == null) {
                    mTransferFailedDialog = new ShareStateDialog(mContext, 108,
                            !mStrongUpgrade);
                    mTransferFailedDialog.setDialogTitle(Util.getStringById(R.string.Transfer_failed));
                    mTransferFailedDialog.setDialogMsg(ErrorInfo);
                    mTransferFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
                    mTransferFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {

                        @Override
                        public void onclickOk() {
                            // Retrying reopens the transfer dialog and restarts the whole connect
                            // sequence.
                            showTransferDialog();
                            updateFirmware();
                        }

                        @Override
                        public void onclickCancel() {
                        }
                    });
                    if (mStrongUpgrade) {
                        mTransferFailedDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Consuming the back-key press keeps the dialog from being
                                // dismissed with back in strong-upgrade mode.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                    }
                }
                // The show check prevents stacking when failures are reported repeatedly.
                if (!mTransferFailedDialog.isShowing()) {
                    mTransferFailedDialog.show();
                }
            }
        });
    }

    /**
     * Adapts CameraUpgradeUtil's reports to this class's dialog methods; a false completion status
     * shows the failure dialog.
     */
    private UpgradeViewCallBack mUpgradeCallBack = new UpgradeViewCallBack() {

        @Override
        public void updateCurProgress(int progress, int tag) {
            showUpgradeProgress(progress);
        }

        @Override
        public void transferFailure(String Errorinfo) {
            showTransferFailed(Errorinfo);
        }

        @Override
        public void updateCompleteState(boolean status) {
            if (status) {
                showUpgradeSuccess();
            } else {
                showUpgradeFailed();
            }
        }

        @Override
        public void updating() {
            showUpgrading();
        }

        @Override
        public void transferComplete() {
            transfercomplete();
        }
    };

    /**
     * Called from dialog button handlers on the UI thread. It is built once, closes any failure
     * dialog and resets progress to 0 each time it is shown, so a retry starts from zero.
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
                    cancleTransfer();
                }
            });
            if (mStrongUpgrade) {
                mTransferDialog.hideCancelButton();
            }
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
     * Disconnecting the upgrade service is the only cancellation step; no dialog is changed here.
     */
    private void cancleTransfer() {
        if (mCameraUpgradeUtil != null) {
            mCameraUpgradeUtil.disconnect();
        }
    }

    /**
     * When CameraConnect rejects the upgrade, only the failure dialog is shown. Otherwise the same
     * CameraUpgradeUtil is reused across retries, connectService runs off the UI thread, and event
     * listeners are registered.
     */
    public void updateFirmware() {
        if (CameraConnect.getInstance().checkUpgrade()) {
            if (mCameraUpgradeUtil == null) {
                mCameraUpgradeUtil = new CameraUpgradeUtil(mContext, mUpgradeCallBack, mStrongUpgrade);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCameraUpgradeUtil.connectService();
                }
            }).start();
            addEventListener();
        } else {
            showTransferFailed(CameraConnect.getInstance().getUpgradeErrorMessage());
        }
    }

    private void transfercomplete() {
    }

    public void showUpgradeProgress(int progress) {
        if (mTransferDialog != null) {
            mTransferDialog.setProgress(progress);
        }
    }

    /**
     * Closes the upgrading dialog first so the success dialog replaces it.
     */
    public void showUpgradeSuccess() {
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mUpgradingDialog != null) {
                    mUpgradingDialog.dismiss();
                }
                if (mUpgradeSuccessDialog == null) {
                    mUpgradeSuccessDialog = new ShareStateDialog(mContext,
                            107);
                    mUpgradeSuccessDialog.setDialogTitle(Util.getStringById(R.string.upgrade_success));
                    mUpgradeSuccessDialog.setDialogMsg(Util.getStringById(
                            R.string.upgrade_success_warning));
                }
                if (!mUpgradeSuccessDialog.isShowing()) {
                    mUpgradeSuccessDialog.show();
                }
            }
        });
    }

    /**
     * Closes the upgrading dialog first so the failure dialog replaces it.
     */
    public void showUpgradeFailed() {
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mUpgradingDialog != null) {
                    mUpgradingDialog.dismiss();
                }
                if (mUpgradeFailedDialog == null) {
                    mUpgradeFailedDialog = new ShareStateDialog(mContext,
                            108);
                    mUpgradeFailedDialog.setDialogTitle(Util.getStringById(R.string.upgrade_failed));
                    mUpgradeFailedDialog.setDialogMsg(Util.getStringById(
                            R.string.upgrade_failed_warning));
                }
                if (!mUpgradeFailedDialog.isShowing()) {
                    mUpgradeFailedDialog.show();
                }
            }
        });
    }

    /**
     * Replaces the transfer progress dialog once the camera starts applying the firmware.
     */
    public void showUpgrading() {
        ThreadUtils.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTransferDialog != null) {
                    mTransferDialog.dismiss();
                }
                if (mUpgradingDialog == null) {
                    mUpgradingDialog = new StyleDialog(mContext,
                            102, true);
                    mUpgradingDialog.setAlertTitle(Util.getStringById(R.string.str_upgrading));
                    mUpgradingDialog.setMsg(Util.getStringById(R.string.upgrading_warning));
                }
                if (!mUpgradingDialog.isShowing()) {
                    mUpgradingDialog.show();
                }
            }
        });
    }

    /**
     * Registration happens only once. If the SDKEvent constructor throws, sdkEvent stays null and
     * the next call retries; if a later addEventListener throws, sdkEvent is already set and no
     * retry occurs.
     */
    private void addEventListener() {
        if (sdkEvent == null) {
            try {
                sdkEvent = new SDKEvent(mHandler);
                sdkEvent.addEventListener(97);
                sdkEvent.addEventListener(99);
                sdkEvent.addEventListener(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The version and name are formatted into the message only when the dialog is first built, so
     * later calls show the first values. Confirming opens the transfer dialog and starts the
     * upgrade.
     */
    public void showUpgradeFirmware(int version, String name) {
        if (mUpgradeDialog == null) {
            mUpgradeDialog = new StyleDialog(mContext, true);
            mUpgradeDialog.setOkMsg(Util.getStringById(R.string.str_transfer));
            mUpgradeDialog.setAlertTitle(Util.getStringById(R.string.transfer_firmware));
            String msg = String.format
                    (Util.getStringById(R.string.transfer_content),
                            version, name);

            mUpgradeDialog.setMsg(msg);
            mUpgradeDialog.setCallBack(new StyleDialog.DialogCallBack() {

                @Override
                public void onclickOk() {
                    showTransferDialog();
                    updateFirmware();
                }

                @Override
                public void onclickCancel() {
                }
            });
        }

        if (!mUpgradeDialog.isShowing()) {
            mUpgradeDialog.show();
        }
    }

    /**
     * Unlike the other dialogs, this one is shown without an isShowing check. Confirming starts
     * the same transfer sequence as showUpgradeFirmware.
     */
    public void showStrongUpgradeDialog() {
        if (mStrongUpgradeDialog == null) {
            mStrongUpgradeDialog = new StyleDialog(mContext, 101, true);
            mStrongUpgradeDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            mStrongUpgradeDialog.setMsg(Util.getStringById(R.string.str_powerup_msg));
            mStrongUpgradeDialog.setCallBack(new StyleDialog.DialogCallBack() {

                @Override
                public void onclickOk() {
                    showTransferDialog();
                    updateFirmware();
                }

                @Override
                public void onclickCancel() {
                }
            });
        }
        mStrongUpgradeDialog.show();
    }
}

/*
 * Decides where the app goes when a camera preview is requested: straight to the preview screen
 * when a camera is already reachable, otherwise to the Wi-Fi selection screen. checkCameraConnect
 * tries routes in a fixed order: the existing camera link, a USB camera, a camera access point,
 * remote control, then STA mode. The last three start an asynchronous connect through
 * connectCamera. That method shows a waiting dialog and lets the connect callback navigate and
 * dismiss it.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.KeyEvent;

import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.util.UsbUtil;
import com.sydalix.qoocam.ui.presenter.activity.connect.FirmwareUpgradeManagerNew;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;

public class StartCameraPreview {
    /**
     * Host activity: it owns the dialog window, supplies resources and services, and is finished
     * whenever another screen is launched from here.
     */
    private Activity mCurActivity = null;
    private FirmwareUpgradeManagerNew mFirmwareUpgradeManager = null;
    private WaitingDialog mWaitingDialog = null;
    private static final int MAX_CONNECT_TIME = 20000;
    private static final int TIME_OUT_CHECK = 100;

    public StartCameraPreview(Activity activity) {
        mCurActivity = activity;
    }

    private void showConnectingDialog() {
        // Hops to the UI thread because connectCamera can run off it, and the dialog must be built
        // and shown there.
        ThreadUtils.runOnUiThread(() ->
                showWaitDialog(mCurActivity.getResources().getString(R.string.status_connecting))
        );
    }

    private void showWaitDialog(String currentWorkingDialogString) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(mCurActivity);
            // Consumes only the back key's down event; every other key or action goes to the
            // dialog's default handling.
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });
        }

        // Skips showing when the dialog is already up or the activity is finishing. The title is
        // set at once, while show is posted to run later on the UI thread.
        if (!mWaitingDialog.isShowing() && !mCurActivity.isFinishing()) {
            mWaitingDialog.setTitleText(currentWorkingDialogString);
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWaitingDialog.show();
                }
            });
        }
    }

    private void dismissWaitDialog() {
        ThreadUtils.runOnUiThread(() -> {
            // The dialog is created lazily, so it is still null if no connect was ever attempted.
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        });
    }

    public void startPreview() {
        // With preview requested, every branch of the check that returns true navigates or starts
        // a connect by itself, so only the no-route case is handled here.
        if(!checkCameraConnect(true)) {
          startSelectWifiAcitivity();
        }
    }

    private void startSelectWifiAcitivity(){
        Intent wifiSelectIntent = new Intent(mCurActivity, SelectWifiActivity.class);
        mCurActivity.startActivity(wifiSelectIntent);
        mCurActivity.finish();
    }

    private void startPriviewAcitity() {
        Intent priviewIntent = new Intent(mCurActivity, PreviewActivityNew.class);
        mCurActivity.startActivity(priviewIntent);
        mCurActivity.finish();
    }

    /**
     * Returns true when a camera is linked or a connect attempt has merely started, so true does
     * not mean the connection succeeded. With bPreview false, only the connect callback can change
     * screens.
     */
    public boolean checkCameraConnect(Boolean bPreview){
        boolean bConnected = false;
        if(CameraManager.getInstance().checkCameraConnect()) {
            bConnected = true;
            if(bPreview){
                startPriviewAcitity();
            }
        } else {
            UsbManager mUsbManager = (UsbManager) mCurActivity.getSystemService(Context.USB_SERVICE);
            UsbDevice device = UsbUtil.findUsbCameraDevice(mUsbManager);
            if (device != null && bPreview){
                bConnected = true;
                Intent priviewIntent = new Intent(mCurActivity, PreviewActivityNew.class);
                priviewIntent.putExtra("from_usb_insert", device);
                mCurActivity.startActivity(priviewIntent);
                mCurActivity.finish();
                // After handing the USB device to the preview screen, remote control mode is
                // turned off.
                GlobalSetting.getInstance().setRemoteControlEnable(false);
            }
            else if (device != null) {
                bConnected = true;
            }else{
                // A non-negative result means the phone's Wi-Fi is on a camera access point, and
                // that value is passed on as the camera type.
                int cameraType = APConnectManager.getInstance().checkConnectedQooCamAp();
                if (cameraType >= 0) {
                    bConnected = true;
                    connectCamera(bPreview, cameraType);
                }else {
                    if (GlobalSetting.getInstance().isRemoteControlEnable()){
                        GlobalSetting.getInstance().setCommonEquipmentType(1);
                        // Remote mode counts as connected only when the stored address is a valid
                        // IP and its connect is started.
                        if (NetworkUtil.isIP(GlobalSetting.getInstance().getRemoteControlIp())) {
                            bConnected = true;
                            connectCamera(bPreview, 257);
                        }
                    }else if(GlobalSetting.getInstance().isStaModeEnable()){
                        // STA mode counts as connected before any connect finishes. For example, a
                        // stored type 261 sets equipment type 3 and connects as 261, while any
                        // other type, such as 257, sets 1 and connects as 257.
                        bConnected = true;
                        if(CameraManager.getInstance().getCameraType() == 261) {
                            GlobalSetting.getInstance().setCommonEquipmentType(3);
                            connectCamera(bPreview, 261);
                        }else{
                            GlobalSetting.getInstance().setCommonEquipmentType(1);
                            connectCamera(bPreview, 257);
                        }
                    }
                }
            }
        }

        return bConnected;
    }

    /**
     * Synchronized so that overlapping calls cannot interleave the dialog setup and the connect
     * request.
     */
    private synchronized void connectCamera(final boolean isPreview, final int cameraType) {
        showConnectingDialog();
        CameraConnectNew.getInstance().ConnectCamera((resId, msg, isRestart) -> {
            if (resId == 0) {
                if (isPreview) {
                    startPriviewAcitity();
                } else {
                    // When not previewing, a camera of type 257 or 261 that reports it is shooting
                    // still opens the preview, unless the host already is the preview screen.
                    if (CameraManager.getInstance().getCameraType() == 257
                            || CameraManager.getInstance().getCameraType() == 261) {
                        if (CameraManager.getInstance().getCamera().getState(null).isShooting) {
                            if (mCurActivity != null && !(mCurActivity instanceof PreviewActivityNew)) {
                                startPriviewAcitity();
                            }
                        }
                    }

                    CameraManager.getInstance().getCamera().setOptionValue(55334, "1", null);
                    CameraManager.getInstance().getCamera().setOptionValue(55334, "1", null);
                }
            } else if (resId == -2) {
                // result -2: stay on the current screen
            } else {
                // On failure the Wi-Fi selection screen opens only in preview mode; otherwise the
                // user stays where they are.
                if (isPreview) {
                    startSelectWifiAcitivity();
                }
            }
            // Runs after every outcome, including -2, so the dialog opened at the start is always
            // closed.
            dismissWaitDialog();
        }, cameraType);
    }
}

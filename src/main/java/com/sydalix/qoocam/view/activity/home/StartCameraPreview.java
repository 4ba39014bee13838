/*
 * Opens the camera preview from a host activity, first connecting to the camera when needed.
 * checkCameraConnect follows one of three paths. With a live connection it opens PreviewActivity
 * at once. With no connection but a camera Wi-Fi SSID, it starts CameraConnect.ConnectCamera
 * behind a waiting dialog and a delayed timeout message. In any other case it returns false, and
 * startPreview then sends the user to SelectWifiActivity. The connection callback and the timeout
 * handler share the dialog, the mStartPreviewActivity flag and the host activity, which they
 * finish when they leave for another screen.
 */
package com.sydalix.qoocam.view.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.util.FirmwareUpgradeManager;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.view.activity.player.PreviewActivity;
import com.sydalix.qoocam.view.dialog.WaitingDialog;

public class StartCameraPreview {

    /**
     * Delay in milliseconds before the TIME_OUT_CHECK message fires.
     */
    private static final int MAX_CONNECT_TIME = 20000;
    private static final int TIME_OUT_CHECK = 100;

    /**
     * Host used for dialogs, intents and finish().
     */
    private Activity mCurActivity = null;

    private FirmwareUpgradeManager mFirmwareUpgradeManager = null;
    private WaitingDialog mWaitingDialog = null;
    /**
     * Read by the timeout handler. While false, a timeout closes the dialog and may leave for
     * Wi-Fi selection.
     */
    private boolean mCameraConnectSuccess = false;
    /**
     * Kept so the handler, which runs later, knows whether a failed connect should leave the
     * screen.
     */
    private boolean mStartPreviewActivity = false;

    public StartCameraPreview(Activity activity) {
        mCurActivity = activity;
    }

    public void startPreview() {
        // False only when no camera is connected and the phone is not on a camera Wi-Fi.
        if (!checkCameraConnect(true)) {
            // 进入连接摄像头界面
            mCurActivity.startActivity(new Intent(mCurActivity, SelectWifiActivity.class));
            mCurActivity.finish();
        }
    }

    private void showConnectingDialog() {
        showWaitDialog(mCurActivity.getResources().getString(R.string.status_connecting));
    }

    private void showWaitDialog(String title) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(mCurActivity);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed, so the connecting dialog cannot be closed by the user.
                        return true;
                    }
                    return false;
                }
            });
        }
        mWaitingDialog.setTitleText(title);
        mWaitingDialog.show();
    }

    private void dismissWaitDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Returns true when already connected or when a connection attempt has started, even though
     * its result is not known yet.
     */
    public boolean checkCameraConnect(Boolean bStartPreviewActivity) {

        mStartPreviewActivity = bStartPreviewActivity;

        // Both the global camera object and the connection state must be present to count as
        // connected.
        if (GlobalInfo.getInstance().getCurrentCamera() == null || !CameraConnect.getInstance().isCameraConnected()) {
            final String ssid = Util.getCurrentSSID(mCurActivity);
            if (ssid.startsWith("QOOCAM")) {
                mHandler.sendEmptyMessageDelayed(TIME_OUT_CHECK, MAX_CONNECT_TIME);
                showConnectingDialog();

                startCheckConnect();
                CameraConnect.getInstance().ConnectCamera(new CameraConnect.CallBack() {

                    @Override
                    public void handleMsg(int msg, String str) {
                        // Pending timeouts are removed first, so the timeout cannot act after a
                        // result has arrived.
                        stopCheckConnect();
                        // 0 means connected: the camera is named after the SSID, then preview
                        // opens, or when preview is not wanted, openPhysicalButton(false) is
                        // called on the current camera.
                        if (msg == 0) {
                            XemeApplication.mCamera.setName(ssid);
                            if (bStartPreviewActivity) {
                                mCurActivity.startActivity(new Intent(mCurActivity, PreviewActivity.class));
                                mCurActivity.finish();
                            } else {
                                MyCamera mCamera = GlobalInfo.getInstance().getCurrentCamera();
                                if (mCamera != null) {
                                    mCamera.openPhysicalButton(false);
                                }
                            }
                        }
                        else if (msg == -2) {
                            // -2 shows the forced firmware upgrade dialog. The manager is created
                            // once per instance.
                            if (mFirmwareUpgradeManager == null) {
                                mFirmwareUpgradeManager = new FirmwareUpgradeManager(mCurActivity, true);
                            }
                            mFirmwareUpgradeManager.showStrongUpgradeDialog();
                        } else {
                            if (msg == -2) {
                                CameraConnect.getInstance().disConnectCamera(true);
                            }
                            // 进入连接摄像头界面
                            if (bStartPreviewActivity) {
                                mCurActivity.startActivity(new Intent(mCurActivity, SelectWifiActivity.class));
                                mCurActivity.finish();
                            }
                        }
                        // The waiting dialog is closed for every result code.
                        dismissWaitDialog();
                    }
                });
                return true;
            }
        } else {

            // When already connected and preview is not wanted, nothing is shown.
            if (bStartPreviewActivity) {
                showConnectingDialog();
                mCurActivity.startActivity(new Intent(mCurActivity, PreviewActivity.class));
                mCurActivity.finish();
            }
            return true;
        }

        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT_CHECK:
                    if (!mCameraConnectSuccess) {
                        dismissWaitDialog();
                        // 连接失败
                        if (mStartPreviewActivity && mCurActivity != null) {
                            mCurActivity.startActivity(new Intent(mCurActivity, SelectWifiActivity.class));
                            mCurActivity.finish();
                        }
                    }
                    break;
            }
        }
    };

    private void startCheckConnect() {
        mHandler.sendEmptyMessageDelayed(TIME_OUT_CHECK, MAX_CONNECT_TIME);
    }

    private void stopCheckConnect() {
        // removeMessages drops every pending TIME_OUT_CHECK message, not only the latest.
        if (mHandler.hasMessages(TIME_OUT_CHECK)) {
            mHandler.removeMessages(TIME_OUT_CHECK);
        }
    }

}

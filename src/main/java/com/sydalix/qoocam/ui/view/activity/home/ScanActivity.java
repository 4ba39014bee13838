/*
 * Scans a Wi-Fi QR code, joins that camera's access point, then connects to the camera and returns
 * RESULT_OK to the caller. onScannerCompletion passes the decoded text to processingScanResult,
 * which parses it with parseWifiInfo and shows the connect button only when an SSID and a password
 * were found. The button starts APConnectManager.connectAp, whose success leads to connectCamera.
 * Losing the network leads to a dialog that opens the system Wi-Fi settings. The camera connect
 * callback posts its outcome to mHandler, which either finishes with RESULT_OK or shows a failure
 * dialog. mCurScanWifiInfo, connectingSSID and connectingKey carry the scanned network from the
 * scan step to the connect steps.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.sydalix.camera.ICamera;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.camera.connect.IConnectApCallBack;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;

public class ScanActivity extends Activity implements OnScannerCompletionListener {
    private ScannerView mScannerView = null;
    private Button mBtnBack = null;
    private TextView mTvTitle = null;
    private Button mConnectCamera = null;
    private View mScannerError;
    private WifiInfo mCurScanWifiInfo = null;
    private String connectingSSID = "";
    private String connectingKey = "12345678";
    /**
     * This flag stops connectCamera from starting a second connect if the access point reports
     * success more than once; only startConnectWifi clears it.
     */
    private boolean mCameraConnecting = false;
    private WaitingDialog mProgressdlg = null;
    private Vibrator mVibrator = null;
    private boolean mWifiConnecting = false;
    private APConnectManager mAPConnectManager = null;

    public static final String KEY_CONNECT = "key_connect";
    public static final int MSG_CAMERA_CONNECT_SUCCESS = 103;
    public static final int MSG_CAMERA_CONNECT_FAILURE = 104;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        changeStatusBarStatus();
        initView();
        initData();
        setListener();
    }

    public void changeStatusBarStatus() {
        Util.changeStatusBar(this,R.color.white,true);
    }


    private void initView() {
        mScannerView = findViewById(R.id.scanner_view);
        mScannerView.setOnScannerCompletionListener(this);
        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.text_header_title);
        mConnectCamera = findViewById(R.id.connect_camera);
        mScannerError = findViewById(R.id.scanner_error);
        findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
    }

    private void initData() {
        mAPConnectManager = APConnectManager.getInstance();
        mScannerView.setDrawText("", true);
        mScannerView.setScanMode("QR_CODE");
        mTvTitle.setText(Util.getStringById(R.string.str_scan_connect));
    }

    private void setListener() {
        mBtnBack.setOnClickListener(view -> finish());
        mConnectCamera.setOnClickListener(view -> startConnectWifi());

    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        if (rawResult != null) {
            String barcodeFormat = rawResult.getText();
            processingScanResult(barcodeFormat);
        }
    }

    @Override
    protected void onResume() {
        // The scanner's camera preview runs only while the activity is in the foreground.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback keeps APConnectManager from calling back into this activity after
        // it is destroyed.
        mAPConnectManager.setConnectApCallBack(null);
        super.onDestroy();
    }

    private void processingScanResult(String barcode) {
        if (null != barcode) {
            mCurScanWifiInfo = parseWifiInfo(barcode);
            // The SSID defaults to a non-empty value, so a code with no S: field passes this check
            // on its password alone.
            if (!TextUtils.isEmpty(mCurScanWifiInfo.password) && !TextUtils.isEmpty(mCurScanWifiInfo.ssid)) {
                vibration();
                mScannerError.setVisibility(View.INVISIBLE);
                mConnectCamera.setVisibility(View.VISIBLE);
                mConnectCamera.setText(String.format(Util.getStringById(R.string.str_add_wifi), mCurScanWifiInfo.ssid));
            } else {
                // After a failed read, scanning restarts one second later and the connect button
                // is hidden.
                mScannerView.restartPreviewAfterDelay(1000L);
                mConnectCamera.setVisibility(View.INVISIBLE);
                mScannerError.setVisibility(View.VISIBLE);
            }
        }
    }

    private void vibration() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The 20 ms vibration runs on a pool thread rather than the UI thread.
        ThreadPoolManager.executeTaskInThread(() -> mVibrator.vibrate(20));
    }

    public void closeWaitDialog() {
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            // The dialog is set to null after dismissal, so the next showWaitDialog builds a fresh
            // one; while the activity is finishing, the dialog is neither dismissed nor released.
            mProgressdlg = null;
        }
    }

    public void showWaitDialog() {

        if (mProgressdlg == null) {
            mProgressdlg = new WaitingDialog(this);
            mProgressdlg.setTitleText(getResources().getString(R.string.Connecting));
            mProgressdlg.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            });
        }
        if (mProgressdlg != null) {
            mProgressdlg.show();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private class WifiInfo {
        public String ssid = "QooCam";
        public String password = "";
        public String wifiMode = "";
    }

    /**
     * Splits the text on semicolons and keeps the fields starting with T:, S: or P:. For example,
     * WIFI:T:WPA;S:Cam1;P:abcdefgh;; gives the mode WPA, the SSID Cam1 and the password abcdefgh,
     * and trailing empty pieces are dropped by split. Fields that are not recognised are ignored,
     * and values for missing fields stay at their defaults.
     */
    private WifiInfo parseWifiInfo(String wifiInfo){
        WifiInfo wifiInfoResult = new WifiInfo();
        String[] wifiInfos = wifiInfo.split(";");
        if (null != wifiInfos) {
            for (String data : wifiInfos) {
                if (null != data) {
                    if (data.startsWith("WIFI:T:")) {
                        wifiInfoResult.wifiMode = data.replace("WIFI:T:", "");
                    } else if (data.startsWith("S:")) {
                        wifiInfoResult.ssid = data.replace("S:", "");
                    } else if (data.startsWith("P:")) {
                        wifiInfoResult.password = data.replace("P:", "");
                    }
                }
            }
        }
        return wifiInfoResult;
    }


    private void startConnectWifi() {
        if (null != mCurScanWifiInfo) {
            // Below Android Q the waiting dialog appears as soon as the join starts; on Q and
            // later it first appears when connectCamera runs.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                showWaitDialog();
            }
            connectingSSID = mCurScanWifiInfo.ssid;
            connectingKey = mCurScanWifiInfo.password;
            mCameraConnecting = false;
            mWifiConnecting = false;
            mAPConnectManager.connectAp(connectingSSID, connectingKey,new IConnectApCallBack() {
                @Override
                public void onSuccess() {
                    connectCamera();
                }

                @Override
                public void onFailure() {
                    WifiConnectFail();
                }

                @Override
                public void onLost() {
                    // When the network drops, any current camera is disconnected before the user
                    // is offered the system Wi-Fi settings.
                    ICamera curCamera =  CameraManager.getInstance().getCurCamera();
                    if (curCamera != null) {
                        curCamera.disConnect();
                    }
                    gotoWifiSetting();
                }
            });
        }
    }



    public void startPreview() {
        setResult(RESULT_OK);
        finish();
    }

    private void gotoWifiSetting() {
        if (isFinishing()) {
            return;
        }
        StyleDialog dialog = new StyleDialog(this, StyleDialog.REMINDER_PANORAMIC_STYLE, false);
        dialog.setMsg(getResources().getString(R.string.goto_system_settings_connect_wifi_camera));
        dialog.setCallBack(new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                finish();
            }
        });
        dialog.show();
    }

    private void connectCamera() {
        if (mCameraConnecting) {
            return;
        }
        showWaitDialog();
        mCameraConnecting = true;
        int camera_type;
        // The SSID is upper-cased before the prefix tests, so the match ignores case. An SSID that
        // matches neither prefix falls back to camera type 258 with equipment type 0.
        if (connectingSSID.toUpperCase().startsWith("QOOCAM 8K")) {
            camera_type = 257;
            GlobalSetting.getInstance().setCommonEquipmentType(1);
        } else if (connectingSSID.toUpperCase().startsWith("QOOCAM EGO")) {
            camera_type = 261;
            GlobalSetting.getInstance().setCommonEquipmentType(3);
        } else {
            camera_type = 258;
            GlobalSetting.getInstance().setCommonEquipmentType(0);
        }
        CameraConnectNew.getInstance().ConnectCamera((index, error, mCamera) -> {
            if (index == 0) {
                // The Wi-Fi credentials are saved through APConnectManager only after the camera
                // connect succeeds.
                mAPConnectManager.saveConnectedCameraWifi(connectingSSID, connectingKey);
                mHandler.sendEmptyMessage(MSG_CAMERA_CONNECT_SUCCESS);
            } else if (index != -2) {
                mHandler.sendEmptyMessage(MSG_CAMERA_CONNECT_FAILURE);
            }
        }, camera_type);
    }


    //相机连接失败
    public void CameraConnectFail() {
        if (isFinishing()) {
            return;
        }
        // The check above skips the failure dialog when the activity is closing; the dialog itself
        // is built on the UI thread.
        runOnUiThread(() -> {
            closeWaitDialog();
            StyleDialog dialog = new StyleDialog(ScanActivity.this, StyleDialog.REMINDER_STYLE, false);
            dialog.setMsg(getResources().getString(R.string.connection_failed));
            dialog.show();
        });
    }

    //Wifi连接失败
    public void WifiConnectFail() {
        closeWaitDialog();
        StyleDialog dialog = new StyleDialog(this, StyleDialog.REMINDER_STYLE, true);
        dialog.setAlertTitle(getResources().getString(R.string.connecting_failed));
        dialog.setMsg(getResources().getString(R.string.connect_failed_reason));
        dialog.setTextGravity(Gravity.LEFT);
        dialog.show();
    }

    /**
     * This handler is the single place where camera connect results turn into UI changes: success
     * closes the dialog and finishes with RESULT_OK through startPreview, and failure shows the
     * connection-failed dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //相机连接成功
                case MSG_CAMERA_CONNECT_SUCCESS:
                    closeWaitDialog();
                    startPreview();
                    break;
                //相机连接失败
                case MSG_CAMERA_CONNECT_FAILURE:
                    CameraConnectFail();
                    break;
            }
        }
    };
}

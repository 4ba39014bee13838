/*
 * Reads a Wi-Fi SSID and password from the launching intent and switches the device to that
 * network on a background thread. A button then starts a camera scan through a ScanCamera that is
 * created on first use, and a waiting dialog stays up until the scan reports back. On success the
 * found devices go to the global params holder if it is a WirelessConnectHolder, and the camera
 * list screen opens; on failure the dialog is only closed. The dialog is built once and reused for
 * later scans.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.common.util.StringUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.connect.HiWifiManager;
import com.sydalix.qoocam.model.camera.connect.ScanCamera;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.WirelessConnectHolder;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;

import java.util.List;

public class WaitCameraConnectActivity extends AppCompatActivity {

    private Button mBtnScanCamera = null;
    private WaitingDialog mProgressdlg = null;
    private ScanCamera mScanCamera = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_camera_connect);
        // initView must run before setListener, because the listener is attached to the button
        // that initView looks up.
        initView();
        setListener();
        initData();
    }

    private void initView() {
        this.mBtnScanCamera = (Button) findViewById(R.id.btn_scan_camera);
    }

    private void initData() {
        Intent intent = getIntent();
        // Either extra may be null if the intent lacks it; the values go to changeWifi unchanged.
        String ssid = intent.getStringExtra("camera_wifi_ssid");
        String pwd =  intent.getStringExtra("camera_wifi_password");
        changeWifi(ssid, pwd);
    }

    private void setListener() {
        this.mBtnScanCamera.setOnClickListener(view -> {
            scanCamera();
        });
    }

    private void scanCamera() {
        showWaitDialog();
        // The scanner is kept in a field so repeated taps reuse one instance.
        if (mScanCamera == null) {
            mScanCamera = new ScanCamera();
        }
        mScanCamera.scanCamera(new ScanCamera.ICameraScanCallBack() {
            @Override
            public void sanSuccess(List<ScanDeviceTool.DeviceInfo> listDevice) {
                disWaitDialog();
                BaseParamsSetHolder baseParamsSetHolder = GlobalSetting.getInstance().getParamsSetHolder();
                // If the holder is any other type or null, the device list is dropped and no
                // screen opens, though the dialog has already been dismissed.
                if (baseParamsSetHolder instanceof WirelessConnectHolder) {
                    ((WirelessConnectHolder) baseParamsSetHolder).setListDevice(listDevice);
                    Intent intent = new Intent(WaitCameraConnectActivity.this, CameraListActivity.class);
                    WaitCameraConnectActivity.this.startActivity(intent);
                }
            }

            @Override
            public void scanFailure() {
                disWaitDialog();
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }

    private void disWaitDialog() {
        // The scan callbacks may arrive off the UI thread, so the dismissal is posted to it.
        runOnUiThread(() -> {
            if (this.mProgressdlg != null && this.mProgressdlg.isShowing()) {
                this.mProgressdlg.dismiss();
            }
        });
    }

    private void showWaitDialog() {
        if (this.mProgressdlg == null) {
            this.mProgressdlg = new WaitingDialog(this);
            this.mProgressdlg.setTitleText(getResources().getString(R.string.Connecting));
            this.mProgressdlg.setOnKeyListener((dialog, keyCode, event) -> {
                // Only ACTION_DOWN is handled, so one back press calls onBackPressed once and not
                // again on key up.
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
        if (this.mProgressdlg != null) {
            this.mProgressdlg.show();
        }
    }


    private void changeWifi(final String SSID, final String KEY) {
        // The disconnect and reconnect run on a new thread so they do not block the UI thread. The
        // SSID and key are wrapped by StringUtil.doubleQuote before connecting.
        new Thread() {
            @Override
            public void run() {
                HiWifiManager wifiManager = new HiWifiManager(WaitCameraConnectActivity.this);
                wifiManager.disconnectWifi();
                wifiManager.connectNetwork(StringUtil.doubleQuote(SSID), StringUtil.doubleQuote(KEY));
            }
        }.start();
    }



}

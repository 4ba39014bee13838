/*
 * Lets the user type a camera IP address and connect to it as a remote camera, retrying once
 * before giving up. A click on the connect button either drops an active remote connection or
 * starts an attempt through checkCameraState. That method validates the IP, counts the try, arms a
 * 20 s timeout and schedules connectCamera. The connect callback only posts SUCCESS or FAILURE to
 * mHandler, and the main-thread handleMessage does all UI and settings work. A timeout is turned
 * into a failure, which either retries or ends the attempt. mGlobalSetting is assigned in initData
 * after setListener runs, which works because the listeners read it only on a click.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalix.common.util.NetworkUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;

/**
 * Remote control connection settings activity
 */
public class RemoteControlSettingActivity extends Activity{
    private EditText mEtInputIP = null;
    private Button mRemoteTitleBack = null;
    private TextView mTvConnectCamera = null;
    private TextView  mTvConnectState = null;
    private String mCameraIp = null;
    private GlobalSetting mGlobalSetting = null;
    private WaitingDialog mProgressdlg = null;
    private Handler mHandler = null;
    /**
     * Attempts made since the last click of the connect button; checkCameraState raises it and the
     * FAILURE case compares it with MAX_TRY_COUNT.
     */
    private int mCurTryCount = 0;

    private static final int CAMERA_CONNECT_SUCCESS = 100;
    private static final int CAMERA_CONNECT_FAILURE = 101;
    private static final int CAMERA_CONNECT_TIMEOUT = 102;
    //20s timeout
    private static final int MAX_TIME_OUT = 20000;
    //try two times
    private static final int MAX_TRY_COUNT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        initView();
        setListener();
        initData();
    }

    private void initView(){
        mRemoteTitleBack = findViewById(R.id.remote_title_back);
        mEtInputIP = findViewById(R.id.camera_ip_edit);
        mTvConnectCamera = findViewById(R.id.remote_connect);
        mTvConnectState = findViewById(R.id.connect_state);
    }

    private void setListener() {
        mRemoteTitleBack.setOnClickListener( view -> finish());
        mTvConnectCamera.setOnClickListener( view -> {
            // When remote control is on and a camera is still connected, the button acts as a
            // disconnect and switches its label back to connect.
            if(mGlobalSetting.isRemoteControlEnable() && CameraManager.getInstance().checkCameraConnect())
            {
                CameraManager.getInstance().getCamera().disConnect();
                mGlobalSetting.setRemoteControlEnable(false);
                mTvConnectCamera.setText(Util.getStringById(R.string.connect));
            }
            else {
                mCurTryCount = 0;
                int delayTime = 0;
                // An existing connection is dropped first, and the first attempt waits 3000 ms for
                // that disconnect; with no connection the attempt is scheduled with no delay.
                if(CameraManager.getInstance().checkCameraConnect()) {
                    delayTime = 3000;
                    CameraManager.getInstance().getCamera().disConnect();
                }
                CameraManager.getInstance().destroyCamera();
                checkCameraState(delayTime);
            }
        });

        mEtInputIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // mCameraIp follows every edit and is only validated when a connection is
                // attempted.
                mCameraIp = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initData() {
        mGlobalSetting = GlobalSetting.getInstance();
        // The Handler is created inside onCreate on the main thread, so connect results posted
        // from any thread are handled there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A connect answer that comes after the user left the screen is dropped.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what){
                    case CAMERA_CONNECT_SUCCESS:
                        mTvConnectCamera.setText(Util.getStringById(R.string.str_disconnect));
                        dismissWaitDialog();
                        mGlobalSetting.setRemoteControlEnable(true);
                        mHandler.removeMessages(CAMERA_CONNECT_TIMEOUT);
                        startPreviewActivity();
                        break;
                    case CAMERA_CONNECT_FAILURE:
                        // The counter makes two attempts per click: the click resets it to 0, the
                        // first checkCameraState raises it to 1, and a failure at 1 retries and
                        // raises it to 2. A failure at 2 shows the error and clears the remote
                        // control flag.
                        if(mCurTryCount >= MAX_TRY_COUNT) {
                            dismissWaitDialog();
                            mGlobalSetting.setRemoteControlEnable(false);
                            mHandler.removeMessages(CAMERA_CONNECT_TIMEOUT);
                            showErrorState(Util.getStringById(R.string.str_remote_connect_fail));
                        } else {
                            checkCameraState(0);
                        }
                        break;
                    case CAMERA_CONNECT_TIMEOUT:
                         // A timeout reuses the failure path, so it also counts toward the retry
                         // limit.
                         mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
                        break;
                }
            }
        };
        // setText also fires the TextWatcher, which sets mCameraIp to the same saved value.
        mCameraIp = mGlobalSetting.getRemoteControlIp();
        mEtInputIP.setText(mCameraIp);
        mEtInputIP.requestFocus();
        // The label shows disconnect only if the saved flag is on and the camera really is
        // connected.
        if(mGlobalSetting.isRemoteControlEnable() && CameraManager.getInstance().checkCameraConnect())
        {
            mTvConnectCamera.setText(Util.getStringById(R.string.str_disconnect));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued attempts, retries and timeouts end with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startPreviewActivity() {
        Intent intent = new Intent(this, PreviewActivityNew.class);
        startActivity(intent);
        finish();
    }

    private void checkCameraState(int delayTime){
        // Null or malformed input shows an error and starts nothing: no try is counted, no dialog
        // is shown and no timeout is set.
        if(null != mCameraIp && NetworkUtil.isIP(mCameraIp))
        {
            mCurTryCount++;
            showErrorState("");
            showWaitDialog();
            // The 20 s timeout starts counting here, so it includes the delayTime before
            // connectCamera runs.
            mHandler.sendEmptyMessageDelayed(CAMERA_CONNECT_TIMEOUT, MAX_TIME_OUT);
            mHandler.postDelayed(() -> connectCamera(), delayTime);
        }
        else{
            showErrorState(Util.getStringById(R.string.str_connect_ip_error));
        }
    }

    /**
     * Before the result is known, this saves the flag and the IP to the global settings. After a
     * final failure the FAILURE case turns the flag off again, but the saved IP stays.
     */
    private void connectCamera(){
        int delayTime = 0;
        if(CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().getCamera().disConnect();
            delayTime = 3000;
        }
        mGlobalSetting.setRemoteControlEnable(true);
        mGlobalSetting.setRemoteControlIp(mCameraIp);
        mHandler.postDelayed(() -> {
            mGlobalSetting.setCommonEquipmentType(1);
            // The callback only posts a message, so the screen is updated only in handleMessage; a
            // result index of 0 is a success, and any other index is a failure.
            CameraConnectNew.getInstance().ConnectCamera((index, error, mCamera) -> {
                if(index == 0)
                {
                    mHandler.sendEmptyMessage(CAMERA_CONNECT_SUCCESS);
                }
                else
                {
                    mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
                }
            },257);
        },delayTime);
    }

    /**
     * 显示等待Dialog
     */
    private void showWaitDialog() {
        if (mProgressdlg == null) {
            mProgressdlg = new WaitingDialog(this);
            mProgressdlg.setTitleText(getResources().getString(R.string.Connecting));
            // Only the ACTION_DOWN of the back key is consumed; it goes to onBackPressed, so
            // backing out of the dialog leaves the screen, and onDestroy then clears pending
            // messages.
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
        // The dialog is not shown while the activity is finishing.
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.show();
        }
    }

    /**
     * 关闭等待Dialog
     */
    private void dismissWaitDialog() {

        if (mProgressdlg != null && mProgressdlg.isShowing()) {
            mProgressdlg .dismiss();
        }
    }

    private void showErrorState(String errorMessage){
        mTvConnectState.setText(errorMessage);
    }

}

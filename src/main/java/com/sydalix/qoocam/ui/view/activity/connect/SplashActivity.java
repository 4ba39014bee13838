/*
 * The launch screen. It shows the app version and takes a Wi-Fi multicast lock. Then it either
 * shows the privacy-policy dialog or waits one second before calling startApp. startApp runs the
 * application's lazy init the first time the policy is accepted and records the acceptance. It
 * then posts a message to mHandler. The handler opens GuideActivity on first use and
 * TemplateActivity after that, and finishes this screen. Pressing back clears pending handler work
 * so a delayed jump does not fire. onDestroy releases the lock.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.connect.CameraDetector;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.XemeApplication;
import com.sydalix.qoocam.ui.view.activity.home.PrivacyActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.dialog.PrivacyPolicyDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动欢迎页
 */
public class SplashActivity extends Activity {

    private TextView mTextVersionName = null;

    /**
     * Message codes understood only by mHandler below.
     */
    private final int MSG_STOP_DETECT = 400;

    private final int MSG_START_GUIDE = 401;

    private final int MSG_START_SELECT_WIFI = 402;

    private final int MSG_START_ALBUM = 403;

    private PrivacyPolicyDialog mPrivacyPolicyDialog = null;

    WifiManager.MulticastLock multicastLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mTextVersionName = findViewById(R.id.text_version_name);
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(this.getPackageName(), 0);
            mTextVersionName.setText("V" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The multicast lock is held from launch so camera discovery can receive multicast
        // packets. It is kept in a field and released when the activity is destroyed.
        allowMulticast();

        if (!GlobalSetting.getInstance().isAgreePrivacyPolicy()) {
            showPrivacyPolicyDialog();
        } else {
            //显示启动图片，延时1000ms跳转到主页；
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    startApp();
                }
            }, 1000);
        }

    }

    /**
     * 显示隐私协议对话框；
     */
    private void showPrivacyPolicyDialog() {
        // Built once and reused. The two link callbacks open PrivacyActivity and differ only in
        // the "privacy_agreement" extra value; refusing finishes the splash.
        if (mPrivacyPolicyDialog == null) {
            mPrivacyPolicyDialog = new PrivacyPolicyDialog(this);
            mPrivacyPolicyDialog.setCallBack(new PrivacyPolicyDialog.IPrivacyPolicyCallBack() {
                @Override
                public void callbackServiceAgreement() {
                    Intent intentService = new Intent(SplashActivity.this, PrivacyActivity.class);
                    intentService.putExtra("privacy_agreement", 100);
                    startActivity(intentService);
                }

                @Override
                public void callbackPrivacypolicy() {
                    Intent intentPrivacy = new Intent(SplashActivity.this, PrivacyActivity.class);
                    intentPrivacy.putExtra("privacy_agreement", 101);
                    startActivity(intentPrivacy);
                }

                @Override
                public void agree() {
                    startApp();
                }

                @Override
                public void refuse() {
                    finish();
                }
            });

        }
        // Both operands are evaluated here. The dialog is shown only if it is not already up and
        // the activity is not finishing, which avoids opening a window for a closing activity.
        if (!mPrivacyPolicyDialog.isShowing() & !isFinishing()) {
            mPrivacyPolicyDialog.show();
        }
    }

    private void startApp() {
        // The flag must be read before setAgreePrivacyPolicy(true) below. That way lazyInit runs
        // only on the dialog's agree path and not on the delayed path, where the flag was already
        // set.
        if(!GlobalSetting.getInstance().isAgreePrivacyPolicy()){
            ((XemeApplication) getApplication()).lazyInit();
        }
        GlobalSetting.getInstance().setAgreePrivacyPolicy(true);
        if (!GlobalSetting.getInstance().isFirstUse()) {
            mHandler.sendEmptyMessage(MSG_START_ALBUM);
        } else {
            // The first-use flag is cleared before navigating, so the guide is shown only on the
            // very first start.
            GlobalSetting.getInstance().setFirstUse(false);
            mHandler.sendEmptyMessage(MSG_START_GUIDE);
        }
    }

    /**
     * 关闭相机搜索
     */
    private void stopDetect() {
        Log.d("SplashActivity", "stopDetect");
        CameraDetector.getInstance().stopDetect();
    }

    // 相机扫描，增加组播锁
    private void allowMulticast() {
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The lock is kept in a field so onDestroy can release it.
        multicastLock = wm.createMulticastLock("multicast.test");
        multicastLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Splashcreen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Splashcreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Releases only a lock that is still held.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        super.onDestroy();
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread creating it. Here
     * that is the thread constructing the activity, so handleMessage runs on the UI thread. Each
     * navigation case starts the next screen and then finishes the splash.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_STOP_DETECT:
                    stopDetect();
                    break;
                case MSG_START_GUIDE: // 启动引导相机连接时的提示页面
                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                    SplashActivity.this.finish();
                    break;
                case MSG_START_SELECT_WIFI:
                    startActivity(new Intent(SplashActivity.this, SelectWifiActivity.class));
                    SplashActivity.this.finish();
                    break;
                case MSG_START_ALBUM:
                    startActivity(new Intent(SplashActivity.this, TemplateActivity.class));
                    SplashActivity.this.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // removeCallbacksAndMessages(null) drops every pending message and posted Runnable,
            // including the one-second startApp task. Leaving with back therefore does not launch
            // another screen afterwards.
            if (mHandler != null) { //如果没有启动handler就接收到返回键;
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        return super.onKeyDown(keyCode, event);

    }



}

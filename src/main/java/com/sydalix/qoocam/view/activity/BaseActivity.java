/*
 * Base for the app's presenter-backed screens. onCreate sets the content, either from a layout id
 * or, when the id is -1, from a view built in code and shown in immersive full screen. It then
 * wires a camera heartbeat listener and the presenter and calls the subclass hooks in a fixed
 * order. A lost camera heartbeat sends the user back to TemplateActivity on a fresh task. onResume
 * and onPause report page visits to Umeng analytics, and onDestroy undoes the heartbeat
 * registration and the presenter attach.
 */
package com.sydalix.qoocam.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends FragmentActivity {

    protected T mPresenter;
    /**
     * Only disConnected acts; the other heartbeat events are ignored here.
     */
    private CameraMessenger.HeartbeatListener mHeartbeatListener = new CameraMessenger.HeartbeatListener() {
        @Override
        public void disConnected() {
            disConnectedCamera();
            XemeApplication.mCamera.setName(null);
        }

        @Override
        public void onBatteryStatusChange(Boolean battery) {

        }

        @Override
        public void onBatteryLeaveChange(int leave) {

        }

        @Override
        public void onSDCardStatusChange(Boolean sdcard) {

        }

        @Override
        public void onSDRemainChange(Float remain) {

        }

        @Override
        public void received(String info) {

        }
    };

    public void disConnectedCamera() {
        // Posted through runOnUiThread so this works whichever thread the heartbeat callback
        // arrives on. CLEAR_TASK with NEW_TASK removes every activity in the task and leaves
        // TemplateActivity as its only one, started with show_disconnect set to true.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(BaseActivity.this, TemplateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("show_disconnect", true);
                startActivity(intent);
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getlayoutResourceId();

        // -1 means the subclass builds its view in getLayoutView. The listener hides the bars
        // again whenever the system shows them, which it detects by the FULLSCREEN bit being clear
        // in the new visibility flags.
        if (layoutResId == -1) {
            setImmersiveSticky();

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                setImmersiveSticky();
                            }
                        }
                    });

            setContentView(getLayoutView());
        } else {
            setContentView(layoutResId);
            changeStatusBarStatus();
        }

        CameraMessenger.getInstance().registerHeartbeatListener(mHeartbeatListener);

        // The presenter already exists during initView but gets its view only afterwards, so
        // initData and setListener run with it attached. The cast to V is unchecked, so each
        // subclass must itself implement V.
        mPresenter = createPresenter();
        initView();
        mPresenter.attachView((V) BaseActivity.this);
        GlobalInfo.getInstance().setCurrentApp(this);
        initData();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end is logged before onPause, the reverse of the order used in onResume.
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraMessenger.getInstance().unRegisterHeartbeatListener(mHeartbeatListener);
        mPresenter.detachView();
    }

    protected void setImmersiveSticky() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide navigation bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // Hide status bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected void showLossConnectDialog() {
        //TODO  show dialog.
    }

    protected abstract T createPresenter();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected abstract int getlayoutResourceId();

    protected abstract View getLayoutView();

    /**
     * Applies the white status bar. onCreate calls it only on the layout-id path, and subclasses
     * may override it.
     */
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.white, true);
    }



}

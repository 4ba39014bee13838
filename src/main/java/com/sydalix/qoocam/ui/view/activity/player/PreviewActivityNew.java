/*
 * Camera preview screen, acting as the view in a presenter pair. createPresenter reads the launch
 * extras, and initView binds the layout and gives the presenter its render view and view model.
 * Lifecycle events are forwarded to the presenter, and user actions become presenter calls. The
 * presenter answers through the PreviewCallBackNew methods, which swap fragments, dialogs, notices
 * and button states. mCaptureUIState, set in showCaptureUIState, decides what the shutter and back
 * key do and which sub-menu fragment is shown.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityPreviewBinding;
import com.sydalix.qoocam.databinding.DialogSharePanoramicCallBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.CameraConstants;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.panoramiccall.SharePanoCallCore;
import com.sydalix.qoocam.ui.presenter.activity.home.PreviewPresenterNew;
import com.sydalix.qoocam.ui.presenter.callback.PreviewCallBackNew;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadVlogActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.CalibrationImagePreviewActivity;
import com.sydalix.qoocam.ui.view.activity.home.LiveDeploymentActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.PanoCallPreAlertDialog;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.P2PWebRtcChatFragment;
import com.sydalix.qoocam.ui.view.fragment.ParameterFragment;
import com.sydalix.qoocam.ui.view.fragment.ShootModeFragment;
import com.sydalix.qoocam.ui.view.fragment.VlogSetFragment;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.sydalix.qoocam.ui.viewmodel.UIControlModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机预览与拍摄界面: 预览画面、快门、拍摄模式与参数、直播、vlog、全景通话、相册与设置入口。
 * 业务由 PreviewPresenterNew 完成，本界面只把用户操作交给它，并按它的回调更新界面。
 * Extras: "from_usb_insert" (UsbDevice, 从 USB 插入启动), "SELECT_MEDIA_TYPE" (1: 为镜头校准拍一张照片，
 * 结果 "key_uri" 交回启动者)。
 */
public class PreviewActivityNew extends BaseActivity<PreviewCallBackNew, PreviewPresenterNew>
        implements PreviewCallBackNew, ShootModeFragment.OnShootModeListener,
        ParameterFragment.OnUIChangedListener {

    public static final String EXTRA_FROM_USB_INSERT = "from_usb_insert";
    public static final String EXTRA_SELECT_MEDIA_TYPE = "SELECT_MEDIA_TYPE";
    /**
     * Request code for the calibration preview. onActivityResult passes its OK result on to this
     * screen's caller.
     */
    private static final int REQUEST_CALIBRATION_IMAGE = 301;

    private ActivityPreviewBinding mBinding;
    private NoticeViewManager mNoticeViewManager;
    private UIControlModel mUIControlModel;
    private ShootModeFragment mShootModeFragment;
    private ParameterFragment mParameterFragment;
    private VlogSetFragment mVlogSetFragment;
    private P2PWebRtcChatFragment mP2PChatFragment;
    private WaitingDialog mWaitingDialog;
    private ProgressDialog mDownloadDialog;
    private StyleDialog mMessageDialog;
    private Dialog mSharePanoCallDialog;
    /** 最近一次的拍摄界面状态 (showCaptureUIState)，状态值除 3 余 1 时正在拍摄 */
    private int mCaptureUIState = CameraConstants.VIDEO_READY;
    /**
     * True while shrinkPreviewInPanoramicCall has scaled the preview down.
     * recoverPreviewInPanoramicCall uses it to report whether there was anything to undo.
     */
    private boolean mPreviewShrunk = false;

    @Override
    protected PreviewPresenterNew createPresenter() {
        // Null unless the screen was launched by a USB insert. The presenter receives the device,
        // or null, when it is created.
        UsbDevice device = getIntent().getParcelableExtra(EXTRA_FROM_USB_INSERT);
        PreviewPresenterNew presenter = new PreviewPresenterNew(this, device);
        // Defaults to 0 when the extra is absent. Only 1 selects the calibration capture.
        presenter.setSelectMediaType(getIntent().getIntExtra(EXTRA_SELECT_MEDIA_TYPE, 0));
        return presenter;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_preview;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        mBinding = ActivityPreviewBinding.bind(mRootView);
        mNoticeViewManager = new NoticeViewManager(this, mBinding.layoutNoticeView.lvNoticetion);
        mUIControlModel = new ViewModelProvider(this).get(UIControlModel.class);
        mPresenter.setUIControlModel(mUIControlModel);
        mPresenter.setRenderView(mBinding.playView);

        // commitNow attaches the shoot-mode fragment synchronously, so it is in place as soon as
        // initView returns.
        mShootModeFragment = ShootModeFragment.newInstance(mPresenter.getShootMode());
        mShootModeFragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_shoot, mShootModeFragment).commitNow();

        // The multi-self count picker appears only when the presenter reports that mode. initData
        // fills its adapter under the same check.
        mBinding.moreSelfSelect.getRoot().setVisibility(mPresenter.getMoreSelfMode() ? View.VISIBLE : View.GONE);
        mBinding.lineRecording.setVisibility(View.GONE);
        mBinding.photoCountDown.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        if (mPresenter.getMoreSelfMode()) {
            mBinding.moreSelfSelect.gvMoreSelfCount.setAdapter(new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, mPresenter.getMoreSelfCountData()));
        }
        setIndicatorData();
    }

    @Override
    protected void setListener() {
        // The shutter goes through onShutterClick, which can start or stop a capture. The
        // recording button below can only stop.
        mBinding.btnRecord.setOnClickListener(v -> onShutterClick());
        mBinding.btnRecording.setOnClickListener(v -> mPresenter.stopCapture());
        mBinding.btnAlbum.setOnClickListener(v -> startActivity(new Intent(this, AlbumActivity.class)));
        mBinding.btnSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        mBinding.btnRhinoSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        mBinding.btnSet.setOnClickListener(v -> toggleParameterFragment());
        // Home opens the template screen and closes the preview.
        mBinding.btnHome.setOnClickListener(v -> {
            startActivity(new Intent(this, TemplateActivity.class));
            finish();
        });
        mBinding.ivBack.setOnClickListener(v -> onBackPressed());
        // 直播 Pro (界面模式 5) 由相机推流，设置页按相机的路径打开
        mBinding.btnLiveDeploy.setOnClickListener(v -> startLiveDeploymentActivity(mPresenter.getShootMode() == CameraConstants.UI_LIVE_PRO_MODE));
        // Toggles the shoot-mode picker container between shown and hidden.
        mBinding.btnShootMode.setOnClickListener(v -> mBinding.fragmentShoot.setVisibility(
                mBinding.fragmentShoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        mBinding.btnProjectionMode.setOnClickListener(v ->
                mPresenter.setProjectionMode(mPresenter.getNextProjectionMode()));
        mBinding.btnAntishake.setOnClickListener(v -> {
            // The button is refreshed right after the switch, from the presenter's new anti-shake
            // state.
            mPresenter.switchAntiShakeForRhino();
            displayAntiShakeSwitch(mPresenter.isAntiShake());
        });
        // Any checked id other than the plane live button selects 360 live.
        mBinding.rgLiveModeSwitch.setOnCheckedChangeListener((group, checkedId) ->
                mPresenter.setCurLiveMode(checkedId == R.id.rb_vlog_live
                        ? LiveManager.LIVE_MODE_PLANE : LiveManager.LIVE_MODE_360));
        // 相机状态同步来的值已记在 LiveManager，只有用户改了才发给相机
        mBinding.rgLiveProModeSwitch.setOnCheckedChangeListener((group, checkedId) ->
                mPresenter.set180LiveProFlag(checkedId == R.id.rb_180_live_pro,
                        (checkedId == R.id.rb_180_live_pro) != LiveManager.getInstance().isLivePro180()));
        // position is the zero-based row in the multi-self count list.
        mBinding.moreSelfSelect.gvMoreSelfCount.setOnItemClickListener(
                (parent, view, position, id) -> mPresenter.setMoreSelfCount(position));
        // Keeps the radio group in step with the view model, treating null as 360. Calling check
        // here also fires the change listener above.
        mUIControlModel.get180LiveProSwitch().observe(this, is180 ->
                mBinding.rgLiveProModeSwitch.check(Boolean.TRUE.equals(is180)
                        ? R.id.rb_180_live_pro : R.id.rb_360_live_pro));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 拍摄模式选择器的界面在 super.onStart() 中才建好，断开状态要等它建好再显示
        if (!mPresenter.getCameraConnectState() && getIntent().getParcelableExtra(EXTRA_FROM_USB_INSERT) == null) {
            showDisconnected();
        }
        mPresenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBinding.playView.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        // Runs in the reverse order of onResume: presenter first, then the render view, then the
        // base class.
        mPresenter.onPause();
        mBinding.playView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the wait dialog before the window goes away, then lets the presenter release its
        // resources.
        dismissWaitDialog();
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running screen reconnects only when it carries a USB
        // device. A null device is ignored.
        UsbDevice device = intent.getParcelableExtra(EXTRA_FROM_USB_INSERT);
        if (device != null) {
            mPresenter.processUsbConnect(device);
        }
    }

    @Override
    public void onBackPressed() {
        // While shooting, back stops the capture instead of leaving the screen.
        if (isShooting()) {
            mPresenter.stopCapture();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 校准照片选好后交回启动本界面的校准界面
        if (requestCode == REQUEST_CALIBRATION_IMAGE && resultCode == RESULT_OK) {
            // Passes the calibration preview's result Intent on unchanged and closes this screen.
            // A cancelled result keeps the screen open.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private boolean isShooting() {
        // Remainder 1 means shooting: a state of 7 gives 7 % 3 = 1, while 6 and 8 give 0 and 2.
        return mCaptureUIState % 3 == 1;
    }

    /**
     * 快门: 拍摄中则停止; 否则先查电量、温度和存储卡，再开始。
     */
    private void onShutterClick() {
        if (isShooting()) {
            mPresenter.stopCapture();
            return;
        }
        // The controls stay disabled while the checks run, so a second tap cannot start another
        // round. They are enabled again on the UI thread whatever the outcome.
        setControlClickable(false);
        // isMaxTemperature 等待相机应答(至多 5 秒)，不在界面线程上查
        new Thread(() -> {
            // The checks stop at the first failure: the temperature query is skipped when the
            // battery is low, and the storage check is skipped when either earlier check fails.
            boolean lowBattery = mPresenter.isLowBattery();
            boolean hot = !lowBattery && mPresenter.isMaxTemperature();
            boolean noSpace = !lowBattery && !hot && !mPresenter.hasEnoughSDMemory();
            runOnUiThread(() -> {
                // The screen may close during the wait. Then nothing is shown and the controls are
                // left as they are.
                if (isFinishing()) {
                    return;
                }
                setControlClickable(true);
                if (lowBattery) {
                    showBatteryLowDialog();
                } else if (hot) {
                    showTemperatureHighDialog();
                } else if (noSpace) {
                    showLowMemoryDialog();
                } else {
                    // All checks passed, so the presenter takes over starting the capture.
                    mPresenter.prepareCapture();
                }
            });
        }).start();
    }

    @Override
    public void onShootModeChanged(int index, boolean fromUser) {
        mPresenter.changedShootMode(index, fromUser);
    }

    @Override
    public void onUIChanged(int curPropertyID, String id) {
        mPresenter.setParameterValue(curPropertyID, id);
    }

    @Override
    public void onInitUI(int... aPropertyID) {
        mPresenter.getParameterValue(aPropertyID);
    }

    private void toggleParameterFragment() {
        // A second tap removes the parameter fragment. Each time it opens, a new instance is built
        // for the current shoot mode.
        if (mParameterFragment != null && mParameterFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(mParameterFragment).commit();
            mBinding.btnSet.setSelected(false);
            return;
        }
        mParameterFragment = ParameterFragment.newInstance(mPresenter.getShootMode(), false, false);
        mParameterFragment.setOnUIChangedListener(this);
        showSubFragment(mParameterFragment);
        mBinding.btnSet.setSelected(true);
    }

    private void showSubFragment(Fragment fragment) {
        // Allowing state loss lets presenter callbacks swap the sub-menu even after the state is
        // saved. Such a change may then be missing when the screen is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_sub, fragment).commitAllowingStateLoss();
    }

    private void removeSubFragment() {
        // Removes whatever fills the sub-menu container, parameter or vlog fragment alike, and
        // clears the settings button's selection.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_sub);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        mBinding.btnSet.setSelected(false);
    }

    /**
     * vlog、平面直播和全景通话用 VlogSetFragment 作为子菜单。
     */
    private void showVlogSetFragment(int fragmentId) {
        // Each call creates a new fragment and replaces any current sub-menu. The fragment shares
        // the preview view and the presenter's vlog manager.
        mVlogSetFragment = VlogSetFragment.newInstance(fragmentId);
        mVlogSetFragment.setRenderView(mBinding.playView);
        mVlogSetFragment.setVlogManager(mPresenter.getVlogManager());
        showSubFragment(mVlogSetFragment);
    }

    private void setIndicatorData() {
        List<String> indicators = mPresenter.getListIndicatorData();
        // A null list from the presenter shows an empty indicator grid.
        if (indicators == null) {
            indicators = new ArrayList<>();
        }
        mBinding.indicateBox.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, indicators));
    }

    private StyleDialog showStyleDialog(String msg, StyleDialog.DialogCallBack callBack) {
        // Without a callback, the dialog uses the reminder style and OK only closes it. With one,
        // the default style is used and the callback handles OK. The dialog is returned so callers
        // can close it later.
        StyleDialog dialog = new StyleDialog(this, callBack == null ? StyleDialog.REMINDER_STYLE
                : StyleDialog.DEFAULT_STYLE, false);
        dialog.setMsg(msg);
        if (callBack != null) {
            dialog.setCallBack(callBack);
        } else {
            dialog.setCallBack(new StyleDialog.DialogOkCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        return dialog;
    }

    // ---------------- PreviewCallBackNew ----------------
    // The presenter calls some of these from the camera's reply and event threads: those change
    // the views in runOnUiThread.

    @Override
    public void showDisconnected() {
        // The no-data placeholder covers the preview. The notice's action opens Wi-Fi selection
        // and closes this screen.
        mBinding.previewNodata.setVisibility(View.VISIBLE);
        mNoticeViewManager.showError(Util.getStringById(R.string.notice_disconnected),
                Util.getStringById(R.string.notice_detedted), v -> {
                    startActivity(new Intent(this, SelectWifiActivity.class));
                    finish();
                }, false);
        setControlClickable(false);
    }

    @Override
    public void showConnected() {
        // The disconnected notice is found by its title text, so it must be the same string
        // resource that showDisconnected uses.
        mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.notice_disconnected));
        mBinding.previewNodata.setVisibility(View.GONE);
        setControlClickable(true);
    }

    @Override
    public void showBatteryLowDialog() {
        showStyleDialog(getString(R.string.has_no_enough_battery), null);
    }

    @Override
    public void showLowMemoryDialog() {
        runOnUiThread(() -> showStyleDialog(getString(R.string.insufficient_sd_card_space), null));
    }

    @Override
    public void showTemperatureHighDialog() {
        runOnUiThread(() -> showStyleDialog(getString(R.string.temp_high), null));
    }

    @Override
    public void showStreamExpiredDialog(boolean isQoocamByo) {
        showStyleDialog(getString(R.string.live_url_expired), new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                // OK reopens live setup with the flag received here.
                startLiveDeploymentActivity(isQoocamByo);
            }
        });
    }

    @Override
    public void showUsbLiveUi(boolean isUsbLive) {
        mBinding.usbLiveConnectUi.getRoot().setVisibility(isUsbLive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShootModePosition(int mode) {
        runOnUiThread(() -> mShootModeFragment.setPositionNoNotify(mode));
    }

    @Override
    public void setIndicatorLayout(int mode) {
        // A mode above 0 shows the indicator grid. 0 or less hides it.
        mBinding.indicateBox.setVisibility(mode > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showShootPosition(int position) {
        mBinding.indicateBox.setVisibility(View.VISIBLE);
        // Scrolls to the zero-based position and marks it checked.
        mBinding.indicateBox.setSelection(position);
        mBinding.indicateBox.setItemChecked(position, true);
    }

    @Override
    public void setControlClickable(boolean controlClickable) {
        mBinding.btnRecord.setEnabled(controlClickable);
        mBinding.btnSet.setEnabled(controlClickable);
        mBinding.btnProjectionMode.setEnabled(controlClickable);
        mBinding.btnLiveDeploy.setEnabled(controlClickable);
        // The fragment may not be attached yet, or may already be gone. In that case only the
        // buttons change.
        if (mShootModeFragment.isAdded()) {
            mShootModeFragment.setDisallowTouch(!controlClickable, false);
        }
    }

    @Override
    public void showShortShootTime(int seconds) {
        NewToast.showCenterToast(this, getString(R.string.template_shoot_too_short, seconds));
    }

    @Override
    public void showPhotoDownCount(int count) {
        // A count of 0 or less hides the countdown, though its text is still updated.
        mBinding.photoCountDown.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mBinding.photoCountDown.setText(String.valueOf(count));
    }

    @Override
    public void showSDFull(boolean isSDFull) {
        runOnUiThread(() -> {
            if (isSDFull) {
                mNoticeViewManager.showError(getString(R.string.sd_card_full));
            } else {
                mNoticeViewManager.removeViewByTitleName(getString(R.string.sd_card_full));
            }
        });
    }

    @Override
    public void showNoSD(Boolean isNoSD) {
        // Null counts as false.
        if (Boolean.TRUE.equals(isNoSD)) {
            mNoticeViewManager.showError(getString(R.string.notice_no_SD));
        } else {
            mNoticeViewManager.removeViewByTitleName(getString(R.string.notice_no_SD));
        }
    }

    @Override
    public void showBatteryLow(boolean isBatteryNoLow) {
        runOnUiThread(() -> {
            // true shows the low-battery warning notice, and false removes it.
            if (isBatteryNoLow) {
                mNoticeViewManager.showWarning(getString(R.string.camera_battery_low_tip));
            } else {
                mNoticeViewManager.removeViewByTitleName(getString(R.string.camera_battery_low_tip));
            }
        });
    }

    @Override
    public void showDownloadingDialog(boolean isAutoDownload) {
        runOnUiThread(() -> {
            // One progress dialog is created lazily and reused. Each call resets it to 0 and shows
            // it again.
            if (mDownloadDialog == null) {
                mDownloadDialog = new ProgressDialog(this);
                mDownloadDialog.hideCancelButton();
            }
            mDownloadDialog.setAutoDismiss(isAutoDownload);
            mDownloadDialog.setMessage(getString(R.string.downloading));
            mDownloadDialog.setProgress(0);
            mDownloadDialog.show();
        });
    }

    @Override
    public void showDownLoadProgress(int progress) {
        // Progress that arrives before showDownloadingDialog has built the dialog is dropped.
        if (mDownloadDialog != null) {
            mDownloadDialog.setProgress(progress);
        }
    }

    @Override
    public void showDownloadConfirmDialog() {
        showStyleDialog(getString(R.string.str_choose_download), new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                // OK hands the download to the presenter.
                mPresenter.download();
            }
        });
    }

    @Override
    public void dismissDownLoadProgress() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
    }

    @Override
    public void showMoreSelfComplete() {
        // Closes the wait dialog that showStartMoreSelf opened.
        dismissWaitDialog();
        // 合成好的多我照片已是当前选中的媒体，交给全景编辑
        startActivity(new Intent(this, PanoramaActivity.class));
    }

    @Override
    public void showCaptureUIState(int uiState) {
        // Stored first because isShooting reads the field.
        mCaptureUIState = uiState;
        boolean shooting = isShooting();
        mBinding.btnRecord.setVisibility(shooting ? View.GONE : View.VISIBLE);
        mBinding.btnRecording.setVisibility(shooting ? View.VISIBLE : View.GONE);
        // Any new state hides the time-lapse wait view that timeLapseMoving shows.
        mBinding.shootWait.setVisibility(View.GONE);
        // 录像类(视频、延时视频、直播、vlog、全景通话)拍摄中显示录制时间
        boolean timed = uiState == CameraConstants.VIDEO_DOING || uiState == CameraConstants.TIME_LAPSE_VIDEO_DOING
                || uiState == CameraConstants.TIME_HYPER_LAPSE_VIDEO_DOING || uiState == CameraConstants.LIVE_DOING
                || uiState == CameraConstants.LIVE_PRO_DOING || uiState == CameraConstants.VLOG_DOING
                || uiState == CameraConstants.PANORAMIC_CALL_DOING;
        mBinding.lineRecording.setVisibility(timed ? View.VISIBLE : View.GONE);
        mBinding.hdrPhotoCount.setVisibility(uiState == CameraConstants.HDR_DOING ? View.VISIBLE : View.GONE);
        // Rounds the state down to a multiple of 3, so every state of one mode matches that mode's
        // READY constant. For example, 7 - 7 % 3 = 6.
        int base = uiState - uiState % 3;
        // The live mode switches show only while ready, not while shooting. The live setup button
        // shows in both states.
        mBinding.rgLiveModeSwitch.setVisibility(base == CameraConstants.LIVE_READY && !shooting ? View.VISIBLE : View.GONE);
        mBinding.rgLiveProModeSwitch.setVisibility(base == CameraConstants.LIVE_PRO_READY && !shooting ? View.VISIBLE : View.GONE);
        mBinding.btnLiveDeploy.setVisibility(base == CameraConstants.LIVE_READY || base == CameraConstants.LIVE_PRO_READY ? View.VISIBLE : View.GONE);
        mBinding.fragmentShoot.setVisibility(shooting ? View.INVISIBLE : View.VISIBLE);
        mBinding.btnAlbum.setEnabled(!shooting);
        mBinding.btnSettings.setEnabled(!shooting);
        // The vlog, panoramic call and plane-live modes get a fresh matching sub-menu on every
        // state change. Leaving them removes it once. Because removal runs only while a vlog
        // fragment is recorded, a parameter fragment stays open when moving between other modes.
        if (base == CameraConstants.VLOG_READY) {
            showVlogSetFragment(VlogSetFragment.VLOG_UI);
        } else if (base == CameraConstants.PANORAMIC_CALL_READY) {
            showVlogSetFragment(VlogSetFragment.PANORAMIC_CALL_UI);
        } else if (base == CameraConstants.LIVE_READY && mPresenter.isPlaneLiveMode()) {
            showVlogSetFragment(VlogSetFragment.VLOG_LIVE_UI);
        } else if (mVlogSetFragment != null) {
            mVlogSetFragment = null;
            removeSubFragment();
        }
    }

    @Override
    public void setGridViewMaxCount(int shootMode) {
        // Uses at least one column even for 0 or less, then rebuilds the adapter from the
        // presenter's current list.
        mBinding.indicateBox.setNumColumns(Math.max(1, shootMode));
        setIndicatorData();
    }

    @Override
    public void showShootModeIcon(boolean show) {
        mBinding.btnShootMode.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.btnProjectionMode.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWaitDialog(String info) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            // Created lazily and reused. The isFinishing check keeps a dialog from opening on a
            // closing window.
            if (mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog(this);
            }
            mWaitingDialog.setTitleText(info);
            mWaitingDialog.show();
        });
    }

    @Override
    public void dismissWaitDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public void changeProjectionModeIcon(int icon) {
        mBinding.btnProjectionMode.setImageResource(icon);
    }

    @Override
    public void timeLapseMoving() {
        runOnUiThread(() -> mBinding.shootWait.setVisibility(View.VISIBLE));
    }

    /**
     * Both values are multiplied by 1024 into bytes before formatting, so 1048576 becomes
     * 1073741824 bytes. The two short sizes are joined with a slash.
     */
    @Override
    public void upDateSDRemain(double remain, double total) {
        // 容量以 KB 计
        mBinding.sdRemain.setText(Formatter.formatShortFileSize(this, (long) (remain * 1024))
                + "/" + Formatter.formatShortFileSize(this, (long) (total * 1024)));
    }

    /**
     * Overload for sizes the caller has already formatted as text.
     */
    @Override
    public void upDateSDRemain(String used, String total) {
        mBinding.sdRemain.setText(used + "/" + total);
    }

    @Override
    public void updateRecordTime(String recordTime) {
        mBinding.textRecordTime.setText(recordTime);
    }

    @Override
    public void updateBatteryLevel(int level, int status, Boolean isCharging) {
        mBinding.electricityPercentage.setText(level + "%");
        // status sets the battery drawable's level. A null isCharging counts as not charging.
        mBinding.btnBattery.setImageLevel(status);
        mBinding.btnBattery.setSelected(Boolean.TRUE.equals(isCharging));
    }

    @Override
    public void updateHdrPhotoCount(int count) {
        runOnUiThread(() -> {
            mBinding.hdrPhotoCount.setVisibility(View.VISIBLE);
            mBinding.hdrPhotoCount.setText(String.valueOf(count));
        });
    }

    @Override
    public void updateSwitchModeHint(int status, boolean isShooting) {
        // status is a string resource id, shown as a message notice.
        mNoticeViewManager.showMessage(getString(status));
    }

    @Override
    public void startLoadTemplateActivity() {
        // Closes the download dialog before the template loader opens.
        dismissDownLoadProgress();
        Intent intent = new Intent(this, LoadTemplateActivity.class);
        intent.putExtra("SHOOT_TO_TEMPLATE", true);
        startActivity(intent);
    }

    @Override
    public void updateParameterFragmentUIValue(int updateKey, String value) {
        // The presenter calls this from the camera's reply thread.
        runOnUiThread(() -> {
            // The fragment may have been closed by the time this runs. The value is then dropped.
            if (mParameterFragment != null && mParameterFragment.isAdded()) {
                mParameterFragment.upDateUI(updateKey, value);
            }
        });
    }

    @Override
    public void updateTimeLapseCount(String currentCaptureCount) {
        runOnUiThread(() -> {
            // During time-lapse the record-time text shows the capture count, and the recording
            // line is forced visible.
            mBinding.textRecordTime.setText(currentCaptureCount);
            mBinding.lineRecording.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void vibration() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 100 ms vibration, skipped when the service is absent.
            vibrator.vibrate(100);
        }
    }

    @Override
    public void changePreview(int status, boolean isShooting, boolean isDownloading) {
        // Only isDownloading is used. During a download the preview is hidden but keeps its layout
        // space.
        mBinding.playView.setVisibility(isDownloading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void startLiveDeploymentActivity(boolean isUSBTransferOutputMode) {
        // The presenter checks the stream before the setup screen opens. live_mode_value is 1 for
        // USB output mode and 0 otherwise.
        mPresenter.checkStreamForLive();
        Intent intent = new Intent(this, LiveDeploymentActivity.class);
        intent.putExtra("live_mode_value", isUSBTransferOutputMode ? 1 : 0);
        startActivity(intent);
    }

    @Override
    public void setMainViewSize(double height, boolean isRotate) {
        runOnUiThread(() -> {
            // height 是宽高比，不大于 0 时预览铺满
            ViewGroup.LayoutParams lp = mBinding.playView.getLayoutParams();
            int width = ((View) mBinding.playView.getParent()).getWidth();
            // For example, a parent 1080 wide with a ratio of 1.78 gives a height of 606. A parent
            // not yet laid out has width 0 and falls back to filling it.
            if (height > 0 && width > 0) {
                lp.width = width;
                lp.height = (int) (width / height);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mBinding.playView.setLayoutParams(lp);
        });
    }

    @Override
    public void showHDMIControlUI() {
        mBinding.previewNodata.setVisibility(View.VISIBLE);
        mNoticeViewManager.showManualMessage(getString(R.string.hdmi_in_preview));
    }

    @Override
    public void showMessageDialog(String msg, boolean isAutoDismiss, boolean finish) {
        // A null message shows nothing.
        if (msg == null) {
            return;
        }
        // Only one message dialog is kept: an open one is closed before the new one is shown.
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.dismiss();
        }
        mMessageDialog = showStyleDialog(msg, new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                if (finish) {
                    finish();
                }
            }
        });
        if (isAutoDismiss) {
            // 2000 ms later, the message dialog current at that time is closed if it is still
            // showing.
            mBinding.getRoot().postDelayed(() -> {
                if (mMessageDialog != null && mMessageDialog.isShowing()) {
                    mMessageDialog.dismiss();
                }
            }, 2000);
        }
    }

    @Override
    public void switchToMode(int switchMode) {
        // Not posted, so this must be called on the main thread, unlike setShootModePosition.
        mShootModeFragment.setPosition(switchMode);
    }

    @Override
    public void showSharePanoCallDialog(String filePath) {
        DialogSharePanoramicCallBinding binding = DialogSharePanoramicCallBinding.inflate(LayoutInflater.from(this));
        List<Map<String, Object>> items = new ArrayList<>();
        // The list keeps enum order, so a grid position maps straight to the platform at the same
        // index.
        List<SharePanoCallCore.Platform> platforms = Arrays.asList(SharePanoCallCore.Platform.values());
        for (SharePanoCallCore.Platform platform : platforms) {
            Map<String, Object> item = new HashMap<>();
            item.put("shareitem_icon", platform.imgRes);
            item.put("shareitem_text", getString(platform.textRes));
            items.add(item);
        }
        binding.gvPlatforms.setAdapter(new SimpleAdapter(this, items, R.layout.item_dialog_share,
                new String[]{"shareitem_icon", "shareitem_text"}, new int[]{R.id.iv_icon, R.id.tv_from}));
        mSharePanoCallDialog = new Dialog(this, R.style.fullScreenDialog);
        mSharePanoCallDialog.setContentView(binding.getRoot());
        binding.ivBack.setOnClickListener(v -> mSharePanoCallDialog.dismiss());
        // Tapping a platform shares filePath with the call's title and text. Success closes the
        // dialog and opens the call fragment. A cancel error code stays silent, and any other code
        // shows a failure toast.
        binding.gvPlatforms.setOnItemClickListener((parent, view, position, id) ->
                SharePanoCallCore.ShareFactory.createShare(this, platforms.get(position)).share(filePath,
                        getString(R.string.pano_call_share_title), getString(R.string.pano_call_share_content),
                        null, new SharePanoCallCore.ISharePanoramicCallResult() {
                            @Override
                            public void onSuccess() {
                                mSharePanoCallDialog.dismiss();
                                showPanoramicCallFragment();
                            }

                            @Override
                            public void onFailed(int errCode) {
                                if (errCode != SharePanoCallCore.ERR_CANCEL) {
                                    NewToast.showCenterToast(PreviewActivityNew.this, getString(R.string.share_fail));
                                }
                            }
                        }));
        mSharePanoCallDialog.show();
    }

    @Override
    public void showLowMemory() {
        runOnUiThread(() -> mNoticeViewManager.showError(getString(R.string.low_memory)));
    }

    @Override
    public void onStartRecodeVideo() {
        mBinding.textRecordTime.setText("00:00:00");
        mBinding.lineRecording.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopRecord() {
        mBinding.lineRecording.setVisibility(View.GONE);
    }

    @Override
    public void changeShootModeFailure() {
        runOnUiThread(() -> NewToast.showCenterToast(this, getString(R.string.change_shoot_mode_fail)));
    }

    @Override
    public void displayAntiShakeSwitch(boolean canUse) {
        // Visibility depends only on the device kind. canUse sets just the selected look.
        mBinding.btnAntishake.setVisibility(mPresenter.isQooCamFun() ? View.VISIBLE : View.GONE);
        mBinding.btnAntishake.setSelected(canUse);
    }

    @Override
    public void refreshShootModeList() {
        mShootModeFragment.refreshShootModeList();
    }

    @Override
    public void removeAllErrorInfo() {
        mNoticeViewManager.removeAllErrorInfo();
    }

    @Override
    public void displayPreview(boolean display) {
        // INVISIBLE keeps the preview's layout size while the placeholder shows.
        mBinding.playView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        mBinding.previewNodata.setVisibility(display ? View.GONE : View.VISIBLE);
    }

    @Override
    public void gotoCalibrationImagePreview() {
        Intent intent = new Intent(this, CalibrationImagePreviewActivity.class);
        // 这张照片只为校准而拍，用完即从相机删除
        intent.putExtra(CalibrationImagePreviewActivity.KEY_DELETE_FILE, true);
        // The result comes back to onActivityResult under REQUEST_CALIBRATION_IMAGE.
        startActivityForResult(intent, REQUEST_CALIBRATION_IMAGE);
    }

    @Override
    public void displayLowPreviewQualityHint(boolean display) {
        // false does not remove an earlier hint.
        if (display) {
            mNoticeViewManager.showMessage(getString(R.string.low_preview_quality_hint));
        }
    }

    @Override
    public void showErrorNotice(String content) {
        mNoticeViewManager.showError(content);
    }

    @Override
    public boolean recoverPreviewInPanoramicCall() {
        // Returns false when the preview was not shrunk, so callers can tell whether anything was
        // restored.
        if (!mPreviewShrunk) {
            return false;
        }
        mPreviewShrunk = false;
        mBinding.playView.setScaleX(1f);
        mBinding.playView.setScaleY(1f);
        return true;
    }

    @Override
    public void shrinkPreviewInPanoramicCall() {
        mPreviewShrunk = true;
        // With the pivot at the top-right corner, scaling to 0.3 keeps the preview in that corner,
        // so 1080 by 1920 draws as about 324 by 576. Only the drawing shrinks; the layout size
        // stays the same.
        mBinding.playView.setPivotX(mBinding.playView.getWidth());
        mBinding.playView.setPivotY(0);
        mBinding.playView.setScaleX(0.3f);
        mBinding.playView.setScaleY(0.3f);
    }

    @Override
    public void showStartMoreSelf(String content) {
        showWaitDialog(content);
    }

    @Override
    public void showPanoramicCallFragment() {
        // Each call creates a new chat fragment, replacing any already in the container.
        mP2PChatFragment = new P2PWebRtcChatFragment();
        mBinding.fragmentP2pChat.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_p2p_chat, mP2PChatFragment).commit();
    }

    @Override
    public void removePanoramicCallFragment() {
        // Restores the preview size first, then removes the chat fragment and hides its container.
        recoverPreviewInPanoramicCall();
        if (mP2PChatFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mP2PChatFragment).commitAllowingStateLoss();
            mP2PChatFragment = null;
        }
        mBinding.fragmentP2pChat.setVisibility(View.GONE);
    }

    @Override
    public void showShootModeForTemplate(int rate, boolean isIntercom) {
        mShootModeFragment.setPosition(rate);
        // isIntercom both locks touch and is passed as the second flag.
        mShootModeFragment.setDisallowTouch(isIntercom, isIntercom);
    }

    @Override
    public Runnable getDouyinOnErrorRunnable(String msg) {
        // The runnable shows a message dialog that neither closes itself nor closes the screen. It
        // is not posted, so it must run on the main thread.
        return () -> showMessageDialog(msg, false, false);
    }

    @Override
    public void showVlogConfirmDialog() {
        showStyleDialog(getString(R.string.vlog_generate_confirm), new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                startActivity(new Intent(PreviewActivityNew.this, LoadVlogActivity.class));
                // OK opens the vlog loader and closes the preview.
                finish();
            }
        });
    }

    @Override
    public void showNetworkCableNotInsert() {
        dismissWaitDialog();
        mNoticeViewManager.showError(getString(R.string.network_cable_not_insert));
    }

    @Override
    public void changeLiveDeployIcon() {
        // Selected whenever LiveManager has a current live platform.
        mBinding.btnLiveDeploy.setSelected(LiveManager.getInstance().getCurPlatform() != null);
    }
}

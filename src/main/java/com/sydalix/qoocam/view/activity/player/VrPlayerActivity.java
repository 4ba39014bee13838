/*
 * Runs a full-screen player for VR and 360 media: a KdVrView renders the content through a
 * VrPlayerPresenter, and a controls fragment sits over it with play, seek and edit controls. User
 * input from the seek bar, taps and the back button is passed to the presenter. The presenter
 * reports back through the VrPlayerCallback methods, which update the play button and progress,
 * show or dismiss dialogs, and open the edit screens. Callbacks that touch views are posted with
 * runOnUiThread. setListener depends on initView having already created the controls fragment and
 * looked up the views. mSeekBarState, mDisPlayUI and mMediaType are shared between the seek
 * listener, the tap handler and the progress callback.
 */
package com.sydalix.qoocam.view.activity.player;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.gvr.KdVrView;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.player.VrPlayerPresenter;
import com.sydalix.qoocam.presenter.callback.VrPlayerCallback;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.view.dialog.OptionsDialog;
import com.sydalix.qoocam.view.dialog.SaveDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.view.fragment.MediaPlayerControlsFragment;

/**
 * Describe: 播放VR视频的Activity
 */

public class VrPlayerActivity extends BaseActivity<VrPlayerCallback, VrPlayerPresenter> implements VrPlayerCallback {
    /**
     * 投影模式图标
     */
    public static final int PERSPECTIVE_ICON = R.drawable.icon_perspective;
    public static final int PLANET_ICON = R.drawable.icon_planet;
    public static final int CYLINDER_ICON = R.drawable.btn_cylinder;
    /**
     * Created by the layout in initView and handed to the presenter in initData; it is null before
     * initView runs.
     */
    private KdVrView mVrView = null;
    private boolean gyroExists = false;// 手机是否支持陀螺仪
    private boolean mDisPlayUI = true;// 播放界面是否显示
    private boolean mSeekBarState = false; // 设置播放界面不更新，为了进度条的拖动
    private View mPlayControl = null;
    private LinearLayout mLinConter = null;
    private boolean IsVR = false;
    private SaveDialog mLoadingDailog = null;
    private OptionsDialog mBitrateOptionDialog = null;
    private ImageButton mBtnVRBack = null;
    @SuppressLint("HandlerLeak")
    private BaseMediaControlsFragment mBaseMediaControlsFragment = null;
    private StyleDialog mDeleteConfirmDialog = null;
    private ShareHelper mShareHelper = null;

    /**
     * Set by displayUIByMediaType; any value other than 0 makes displayUI return early, so the
     * controls stay hidden for that media.
     */
    private int mMediaType = 0;

    /**
     * seekBar进度条变换的Listener
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made by code, such as SeekTo in updatePlayProgress, arrive with fromUser
            // false and are ignored here, so they do not loop back to the presenter.
            if (fromUser) {
                mPresenter.changeProgress(progress, true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this flag is set, updatePlayProgress stops moving the thumb and only refreshes
            // the time text when it gets progress -1.
            mSeekBarState = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is done once, when the finger lifts, using the final position. The flag is
            // cleared only after both calls, so any progress update that arrives during them is
            // still treated as part of the drag.
            mPresenter.seekTo(seekBar.getProgress());
            mPresenter.changeProgress(seekBar.getProgress(), true);
            mSeekBarState = false;
        }
    };

    /**
     * 单击事件回调
     */
    private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener = new BaseMediaControlsFragment.OnFragmentInteractionListener() {
        @Override
        public void onClickPlay(Boolean btnStartPlay) {
            // The button-state argument is not used; the presenter's playMedia decides what
            // happens.
            mPresenter.playMedia();
        }

        @Override
        public void onClickDownload() {

        }

        @Override
        public void onClickDelete() {

        }

        @Override
        public void onClickEdit() {
            LogU.d("play-edit, onClickEdit");
            mPresenter.EditMedia();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // After the presenter resumes, the controls are shown again; displayUI still keeps them
        // hidden when mMediaType is not 0.
        mPresenter.onResume();
        displayUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void disConnectedCamera() {
        LogU.d("disConnectedCamera");
    }

    @Override
    protected void onDestroy() {
        LogU.d("onDestroy  ");
        super.onDestroy();
        mPresenter.onDestroy();
        // Only asks the VM to collect garbage after the presenter has released its resources;
        // collection is not guaranteed.
        System.gc();
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_vrplayer;
    }

    @Override
    protected View getLayoutView() {
        // Records gyroscope support as a side effect and returns no view.
        gyroExists = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        setImmersiveSticky();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The system bars come back when the fullscreen flag is cleared, for example after
                // a swipe from the edge, and this re-applies sticky immersive mode.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    setImmersiveSticky();
                }
            }
        });

        mVrView = (KdVrView) findViewById(R.id.vr_view);
        mLinConter = (LinearLayout) findViewById(R.id.lin_conter);
        mPlayControl = (View) findViewById(R.id.play_control);
        mBtnVRBack = (ImageButton) findViewById(R.id.btn_vr_back);
        // Committed here so that mBaseMediaControlsFragment is non-null when setListener attaches
        // listeners to it. The loading dialog stays up until disLoadingDialog is called.
        switchFragment(1).commit();
        showLoadingDialog();
    }

    @Override
    protected void initData() {
        mPresenter.setupVrRender(mVrView);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPresenter.setmScreenOrientation(newConfig.orientation);
    }

    @Override
    protected void setListener() {
        mBaseMediaControlsFragment.setOnClickListener(mOnFragmentInteractionListener);
        mBaseMediaControlsFragment.setOnSeekBarChangeListener(mSeekListener);
        mBtnVRBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Only a single tap is used; rotation is ignored and onScale always returns 0.
        mVrView.setGestureListener(new KdVrView.GestureListener() {
            @Override
            public void onRotate(float actor, float xValue, float yValue, float distance) {

            }

            @Override
            public float onScale(float factor, float scaleFactor) {
                return 0;
            }

            @Override
            public void onSingTapUp(float xPosition, float yPosition) {
                LogU.d("onSingTapUp ");
                // Toggles the overlay. When mMediaType is not 0, displayUI returns at once and
                // mDisPlayUI stays false, so every tap calls it and the controls never come back.
                if (!mDisPlayUI) {
                    displayUI();
                } else {
                    hideUI();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected VrPlayerPresenter createPresenter() {
        return new VrPlayerPresenter(this);
    }

    private void hideUI() {
        LogU.d("hideUI mDisPlayUI " + mDisPlayUI);
        mDisPlayUI = false;
        mPlayControl.setVisibility(View.GONE);
    }


    private void displayUI() {

        if (mMediaType != 0) {
            return;
        }

        mDisPlayUI = true;
        mPlayControl.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter may call this from a non-UI thread, so the view change is posted to the UI
     * thread.
     */
    @Override
    public void setPlayerState(final boolean bStartPlay) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBaseMediaControlsFragment.setBtnPlay(bStartPlay);
            }
        });
    }

    @Override
    public void updatePlayProgress(final String CurTime, final String Duration, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When not dragging, the time text is always set, the duration only if it is
                // non-null, and the thumb only if progress is 0 or more; passing -1 updates the
                // text alone. During a drag, a call with progress 40 is ignored completely, while
                // one with -1 still updates the time.
                if (!mSeekBarState) {
                    mBaseMediaControlsFragment.setCurrentTime(CurTime);
                    if (Duration != null) {
                        mBaseMediaControlsFragment.setDuration(Duration);
                    }
                    if (progress >= 0) {
                        mBaseMediaControlsFragment.SeekTo(progress);
                    }
                } else {
                    if (progress == -1) {
                        mBaseMediaControlsFragment.setCurrentTime(CurTime);
                    }
                }
            }
        });
    }

    @Override
    public void finishActivity() {
        // The back button and the loading dialog's back key both end up here; the activity does
        // not call finish() itself but passes control to the presenter's EditMedia.
        mPresenter.EditMedia();
    }

    // 不显示player的操作条
    @Override
    public void displayUIByMediaType(final int mediaType, String url) {
        LogU.d("displayUIByMediaType");
        // The type is stored before hideUI so that later displayUI calls see it and stay hidden.
        mMediaType = mediaType;
        hideUI();
    }

    @Override
    public void startEditVideoActivity(String videoPath){
        LogU.d("play-edit, EditVideoActivityNew");
        // Opens the editor with no extras and closes the player.
        startActivity(new Intent(VrPlayerActivity.this, Edit360VideoActivity.class));
        finish();
    }

    @Override
    public void startPanoramaActivity(String videoPath){
        LogU.d("play-edit, getlayoutResourceId");
        // Same pattern as startEditVideoActivity: no extras, then the player is closed.
        startActivity(new Intent(VrPlayerActivity.this, PanoramaActivity.class));
        finish();
    }

    @Override
    public void startEdit3DImageActivity(String videoPath) {

        Intent mIntent = new Intent(VrPlayerActivity.this, Edit3DImageActivity.class);
        // The editor receives the path and the presenter's current media index under these two
        // keys.
        mIntent.putExtra("cur_media_path", videoPath);
        mIntent.putExtra("cur_media_index", mPresenter.getMediaIndex());
        startActivity(mIntent);
        finish(); //进入到3D编辑页面就关闭播放页面
    }

    @Override
    public void showLoadingDialog() {
        // Built once, on first use; later calls reuse the same dialog.
        if (mLoadingDailog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDailog = builder.create();
            mLoadingDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed while render setup is still running, so the user cannot
                        // leave mid-initialisation. After that it dismisses the dialog and calls
                        // finishActivity, and the event is reported as not handled.
                        if (!mPresenter.getInitRenderCompleteFlag()) {
                            return true;
                        } else {
                            disLoadingDialog();
                            finishActivity();
                        }
                    }
                    return false;
                }
            });
        }
        // The message is reset on every show, so the dialog always shows the loading text.
        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDailog.show();
    }

    @Override
    public void disLoadingDialog() {
        // Guards calls that come before showLoadingDialog has ever built the dialog.
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    @Override
    public void showExportingDialog() {

    }

    @Override
    public void disExportingDialog() {

    }

    @Override
    public void showExportingPrograss(int export_prograss) {

    }

    @Override
    public void displayShareDialog(String videoPath, int fileMediaType, int modeType, boolean projectionType) {
        // The helper is created on the first share and reused after that.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, null);
            mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
        }
        mShareHelper.setShareFileUrl(videoPath);
        mShareHelper.setShareMode(modeType);
        mShareHelper.setVR360Mode(projectionType);
        mShareHelper.setShowExportCompleteFlag(true);
        // A fileMediaType of 0 selects share type 6; every other value selects type 2.
        if (fileMediaType == 0) {
            mShareHelper.setShareType(6);
        } else {
            mShareHelper.setShareType(2);
        }
        mShareHelper.show(100);
    }

    @Override
    public void resetViewAngle() {
        // The presenter can call this before initView has found the view, hence the null check.
        if (mVrView != null) {
            mVrView.resetViewAngle();
        }
    }

    @Override
    public void changeTitleName() {

    }

    @Override
    public void showChangeMediaIcon(int ProjectionMode) {
    }

    @Override
    public void changeProjectionModeIcon(int ProjectionMode) {
    }

    @Override
    public void showExportBitrateOptions() {
        // Built lazily on first use. The index the user picks is passed straight to the presenter
        // as the export bitrate grade.
        if (mBitrateOptionDialog == null) {
            mBitrateOptionDialog = new OptionsDialog(this, Util.getStringArray(R.array.array_video_bitrate));
            mBitrateOptionDialog.setAlertTitle(Util.getStringById(R.string.video_bitrate));
            mBitrateOptionDialog.setMsg(Util.getStringById(R.string.str_export_bitrate_tip));
            mBitrateOptionDialog.setOptionCallBack(new OptionsDialog.OptionsDialogCallBack() {
                @Override
                public void OptionsIndex(int index) {
                    mPresenter.setExportBitrateGrade(index);
                }
            });
        }
        mBitrateOptionDialog.show();
    }


    /**
     * The mediaType argument is not read; a new MediaPlayerControlsFragment is always created. Any
     * previous controls fragment is hidden, the new one is added to the container, and the field
     * is updated. The caller must commit the returned transaction.
     */
    private FragmentTransaction switchFragment(int mediaType) {
        BaseMediaControlsFragment newFragment = new MediaPlayerControlsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!newFragment.isAdded()) {
            if (mBaseMediaControlsFragment != null) {
                transaction.hide(mBaseMediaControlsFragment);
            }
            transaction.add(R.id.fragment_operation, newFragment);
        } else {
            transaction.hide(mBaseMediaControlsFragment).show(newFragment);
        }
        mBaseMediaControlsFragment = newFragment;
        return transaction;
    }
}

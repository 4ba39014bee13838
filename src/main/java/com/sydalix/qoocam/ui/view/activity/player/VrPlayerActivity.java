/*
 * Hosts the 360/VR player screen: it wires a KdVrView renderer and a media-controls fragment to a
 * VrPlayerPresenter, and implements the presenter's callback so the presenter can drive the
 * screen. initView builds the controls fragment and shows a loading dialog, initData hands the
 * render view to the presenter, and setListener attaches seek, button and tap handlers, so
 * setListener needs initView to have run first. User input goes to presenter methods, and the
 * presenter reports back through callbacks such as updatePlayProgress, setPlayerState and the
 * start*Activity methods. The mSeekBarState and mDisPlayUI flags are shared between listeners and
 * callbacks to decide what the controls show.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.gvr.KdVrView;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.presenter.activity.player.VrPlayerPresenter;
import com.sydalix.qoocam.ui.presenter.callback.VrPlayerCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.dialog.OptionsDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.ui.view.fragment.MediaPlayerControlsFragment;

public class VrPlayerActivity extends BaseActivity<VrPlayerCallback, VrPlayerPresenter>
        implements VrPlayerCallback {

    public static final int CYLINDER_ICON = R.drawable.btn_cylinder;
    public static final int PERSPECTIVE_ICON = R.drawable.icon_perspective;
    public static final int PLANET_ICON = R.drawable.icon_planet;

    private KdVrView mVrView = null;
    private boolean gyroExists = false;
    /**
     * Tracks whether the controls are visible; the tap handler reads it to choose between
     * displayUI and hideUI.
     */
    private boolean mDisPlayUI = true;
    /**
     * True while the user drags the seek bar; updatePlayProgress then stops moving the bar so it
     * does not fight the finger.
     */
    private boolean mSeekBarState = false;
    private View mPlayControl = null;
    private LinearLayout mLinConter = null;
    private boolean IsVR = false;
    private SaveDialog mLoadingDailog = null;
    private OptionsDialog mBitrateOptionDialog = null;
    private ImageButton mBtnVRBack = null;
    private BaseMediaControlsFragment mBaseMediaControlsFragment = null;
    private StyleDialog mDeleteConfirmDialog = null;
    private ShareHelper mShareHelper = null;

    /**
     * Starts as video, so displayUI can show the controls until displayUIByMediaType records
     * another type.
     */
    private int mMediaType = Media.MEDIA_TYPE_VIDEO;

    private final SeekBar.OnSeekBarChangeListener mSeekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes not made by the user are ignored, so only drags reach the presenter.
                    if (fromUser) {
                        mPresenter.changeProgress(progress, true);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mSeekBarState = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The final position is sought once on release and then reported through
                    // changeProgress; the drag flag is cleared only afterwards, so progress
                    // updates resume after the seek is issued.
                    mPresenter.seekTo(seekBar.getProgress());
                    mPresenter.changeProgress(seekBar.getProgress(), true);
                    mSeekBarState = false;
                }
            };

    private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener =
            new BaseMediaControlsFragment.OnFragmentInteractionListener() {
                @Override
                public void onClickPlay(Boolean isPlaying) {
                    // The isPlaying argument is not used; the toggle is left to playMedia.
                    mPresenter.playMedia();
                }

                @Override
                public void onClickDownload() {

                }

                @Override
                public void onClickEdit() {
                    LogU.d("play-edit, onClickEdit");
                    mPresenter.EditMedia();
                }

                @Override
                public void onClickShare() {

                }

                @Override
                public void onClickDelete() {

                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
        // Controls are shown again on every resume, subject to the media-type check in displayUI.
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
    protected void onDestroy() {
        LogU.d("onDestroy  ");
        super.onDestroy();
        // The presenter is torn down after the activity's own teardown, followed by a request for
        // garbage collection.
        mPresenter.onDestroy();
        System.gc();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_vrplayer;
    }

    @Override
    protected View getLayoutView() {
        // Records whether the device has a gyroscope; the method itself returns null rather than a
        // view.
        gyroExists = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_GYROSCOPE);
        return null;
    }


    @Override
    protected void processRhinoCameraConnected(boolean bConnected) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        setImmersiveSticky();
        // Re-enters sticky immersive mode whenever the fullscreen flag is cleared, such as when
        // the system bars are revealed.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        setImmersiveSticky();
                    }
                });
        mVrView = (KdVrView) findViewById(R.id.vr_view);
        mLinConter = (LinearLayout) findViewById(R.id.lin_conter);
        mPlayControl = findViewById(R.id.play_control);
        mBtnVRBack = (ImageButton) findViewById(R.id.btn_vr_back);

        // Adds the controls fragment and, as a side effect, sets mBaseMediaControlsFragment, which
        // setListener and the progress callbacks rely on.
        switchFragment(1).commit();
        // The dialog stays up until disLoadingDialog is called, or until back is pressed after
        // rendering is ready.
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
        // Only the new orientation value is forwarded; the presenter decides what to do with it.
        mPresenter.setmScreenOrientation(newConfig.orientation);
    }

    @Override
    protected void setListener() {
        // Dereferences the fragment and view created in initView.
        mBaseMediaControlsFragment.setOnClickListener(mOnFragmentInteractionListener);
        mBaseMediaControlsFragment.setOnSeekBarChangeListener(mSeekListener);
        mBtnVRBack.setOnClickListener(view -> {
            // The back button goes through finishActivity, which calls the presenter's EditMedia
            // rather than finish.
            finishActivity();
        });
        mVrView.setGestureListener(new KdVrView.GestureListener() {
            @Override
            public void onSingTapUp(float x, float y) {
                LogU.d("onSingTapUp ");
                // A single tap toggles the controls; for non-video media displayUI returns early,
                // so taps can hide the controls but never show them.
                if (!mDisPlayUI) {
                    displayUI();
                } else {
                    hideUI();
                }
            }

            @Override
            public void onRotate(float f, float f1, float f2, float f3) {

            }

            @Override
            public float onScale(float f, float f1) {
                return 0;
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
        // controls are only shown for media type 0
        if (mMediaType != Media.MEDIA_TYPE_VIDEO) {
            return;
        }
        mDisPlayUI = true;
        mPlayControl.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPlayerState(boolean isPlaying) {
        // Posted to the UI thread so the presenter may call this from any thread.
        runOnUiThread(() -> mBaseMediaControlsFragment.setBtnPlay(isPlaying));
    }

    @Override
    public void updatePlayProgress(String currPosition, String duration, int currProgress) {
        runOnUiThread(() -> {
            // Outside a drag, a null duration leaves the shown duration unchanged and a negative
            // progress leaves the bar where it is. During a drag only the time label changes, and
            // only when currProgress is -1.
            if (!mSeekBarState) {
                mBaseMediaControlsFragment.setCurrentTime(currPosition);
                if (duration != null) {
                    mBaseMediaControlsFragment.setDuration(duration);
                }
                if (currProgress >= 0) {
                    mBaseMediaControlsFragment.SeekTo(currProgress);
                }
            } else {
                if (currProgress == -1) {
                    mBaseMediaControlsFragment.setCurrentTime(currPosition);
                }
            }
        });
    }

    @Override
    public void changeProjectionModeIcon(int projectionMode) {

    }

    @Override
    public void finishActivity() {
        mPresenter.EditMedia();
    }

    @Override
    public void changeTitleName() {
    }

    @Override
    public void displayUIByMediaType(int mediatype, String path) {
        LogU.d("displayUIByMediaType");
        // Stores the type so later displayUI calls know whether controls may show, then hides
        // them.
        mMediaType = mediatype;
        hideUI();
    }

    @Override
    public void startEditVideoActivity(String path) {
        LogU.d("play-edit, EditVideoActivityNew");
        Intent intent = new Intent(VrPlayerActivity.this, Edit360VideoActivity.class);
        startActivity(intent);
        // Each editor launch replaces this screen instead of stacking on top of it.
        finish();
    }

    @Override
    public void startPanoramaActivity(String path) {
        LogU.d("play-edit, getlayoutResourceId");
        Intent intent = new Intent(this, PanoramaActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void startEdit3DImageActivity(String path) {
        // Only this editor receives the media path and index as extras; the video and panorama
        // editors start without them.
        Intent intent = new Intent(this, Edit3DImageActivity.class);
        intent.putExtra("cur_media_path", path);
        intent.putExtra("cur_media_index", mPresenter.getMediaIndex());
        startActivity(intent);
        finish();
    }

    @Override
    public void showExportingDialog() {
    }

    @Override
    public void showExportingPrograss(int progress) {
    }

    @Override
    public void disExportingDialog() {
    }

    @Override
    public void showLoadingDialog() {
        // The dialog and its key listener are built once and reused; each call only resets the
        // message and shows it.
        if (mLoadingDailog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDailog = builder.create();
            mLoadingDailog.setOnKeyListener((dialog, keyCode, event) -> {
                // Only key-down events are handled. Back is swallowed until the presenter reports
                // render initialisation complete; after that it dismisses the dialog and leaves
                // through finishActivity. Every other key passes through.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (!mPresenter.getInitRenderCompleteFlag()) {
                            return true;
                        } else {
                            disLoadingDialog();
                            finishActivity();
                        }
                        break;
                    default:
                        return false;
                }
                return false;
            });
        }
        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDailog.show();
    }

    @Override
    public void disLoadingDialog() {
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    @Override
    public void displayShareDialog(String filePath, int mediaType, int ShareMode,
                                   boolean is360Video) {
        // The helper is created on the first share and reused after that.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, null);
            mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
        }
        // Per-share settings are reapplied on every call because the helper is reused.
        mShareHelper.setShareFileUrl(filePath);
        mShareHelper.setShareMode(ShareMode);
        mShareHelper.setVR360Mode(is360Video);
        mShareHelper.setShowExportCompleteFlag(true);
        // Media type 0 maps to share type 0 and any other value to 1, while show always uses the
        // picture mode.
        if (mediaType == 0) {
            mShareHelper.setShareType(0);
        } else {
            mShareHelper.setShareType(1);
        }
        mShareHelper.show(ShareHelper.SHARE_PICTURE_MODE);
    }

    @Override
    public void resetViewAngle() {
        if (mVrView != null) {
            mVrView.resetViewAngle();
        }
    }

    @Override
    public void showChangeMediaIcon(int filetype) {

    }

    @Override
    public void showExportBitrateOptions() {
        // Built lazily once; each time a grade is chosen it is forwarded to the presenter.
        if (mBitrateOptionDialog == null) {
            mBitrateOptionDialog =
                    new OptionsDialog(this,
                            Util.getStringArray(R.array.array_video_bitrate));
            mBitrateOptionDialog.setAlertTitle(
                    Util.getStringById(R.string.video_bitrate));
            mBitrateOptionDialog.setMsg(Util.getStringById(R.string.str_export_bitrate_tip));
            mBitrateOptionDialog.setOptionCallBack(grade -> {
                mPresenter.setExportBitrateGrade(grade);
            });
        }
        mBitrateOptionDialog.show();
    }

    /**
     * Creates a new MediaPlayerControlsFragment, hides the current one if there is one, and adds
     * the new one to the fragment_operation container. The returned transaction is not committed,
     * so the caller must commit it.
     */
    private FragmentTransaction switchFragment(int index) {
        BaseMediaControlsFragment fragmentTo = new MediaPlayerControlsFragment();
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        if (!fragmentTo.isAdded()) {
            if (mBaseMediaControlsFragment != null)
                transaction.hide(mBaseMediaControlsFragment);
            transaction.add(R.id.fragment_operation, fragmentTo);
        } else {
            transaction.hide(mBaseMediaControlsFragment)
                    .show(fragmentTo);
        }
        // Set before commit, so the field points at the new fragment as soon as this method
        // returns.
        mBaseMediaControlsFragment = fragmentTo;
        return transaction;
    }
}

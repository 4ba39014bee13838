/*
 * Plays one media item in a RenderView and hosts orientation-specific control fragments. Taps,
 * seeks, previous/next and download, delete and share requests go to OriginPlayerPresenterNew.
 * Through the OriginPlayerCallBack methods, the presenter pushes back progress, titles, loading
 * state, dialogs and navigation. initView creates the fragment factory and control fragments and
 * initData creates the gesture detector and notice manager; setListener uses all of these, so it
 * must run after both. mSeekBarState and mLastPlayProgress decide when presenter progress may move
 * the seek bar, and isCancelling decides which notice follows the end of a download. Keys are
 * swallowed until the presenter reports that render initialisation is complete.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeTools;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.player.OriginPlayerPresenterNew;
import com.sydalix.qoocam.ui.presenter.callback.OriginPlayerCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.dialog.BaseCenterRoundDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.RadioButtonSelectConfirmDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareCardDialogFragment;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.ui.view.fragment.MediaControlsFragmentFactory;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.util.HashMap;
import java.util.Map;

public class OriginPlayerActivity extends BaseActivity<OriginPlayerCallBack, OriginPlayerPresenterNew> implements OriginPlayerCallBack {
    /**
     * Drawable ids passed to changeProjectionModeIcon; within this class only TWO_DIMENSION_ICON
     * and PERSPECTIVE_ICON are used, in initView.
     */
    public static final int TWO_DIMENSION_ICON = R.drawable.icon_2d;
    public static final int PARALLEL_EYE_ICON = R.drawable.icon_parallel_eye;
    public static final int CYLINDER_ICON = R.drawable.btn_cylinder;
    public static final int PLANET_ICON = R.drawable.icon_planet;
    public static final int PERSPECTIVE_ICON = R.drawable.icon_perspective;
    private RadioButtonSelectConfirmDialog shareModeSelectDialog;
    private RadioButtonSelectConfirmDialog validityPeriodSelectDialog;

    private Button mBtnBack = null;
    private ImageButton mBtnLast = null;
    private ImageButton mBtnNext = null;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while set, setCurrentTime stops
     * moving the seek bar so the user's drag is not overwritten.
     */
    private boolean mSeekBarState = false;
    /**
     * Whether header and control bar are shown; the single-tap listener reads it to choose between
     * displayUI and hideUI.
     */
    private boolean mDisPlayUI = true;
    private Animation mEnterAnim = null;
    private Animation mExitAnim = null;
    private Animation mControlBarEnterAnim = null;
    private Animation mControlBarExitAnim = null;
    private RenderView mMainView = null;
    private GestureDetector mGestureDetector = null;
    private View mLinearHeader = null;
    private View mLayoutNext = null;
    private View mLayoutControl = null;
    private ImageView mIvLastFrame = null;
    private InnerGestureDetectorListener mGestureDetectorListener = null;
    private MediaControlsFragmentFactory mMediaControlsFragmentFactory = null;
    private BaseMediaControlsFragment mBaseMediaControlsFragment = null;
    private ProgressDialog mDownloadingDialog = null;
    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mPlayConfirmDialog = null;
    private RadioButtonSelectConfirmDialog mDownLoadDialog;
    private BaseCenterRoundDialog<View> mDownloadFinishDialog;
    /**
     * Set when the user presses cancel in the downloading dialog; showDownloadFinish and
     * showDownloadFailed read it to show the cancelled notice instead of their usual result, then
     * clear it.
     */
    private Boolean isCancelling = false;
    private TextView mTextTitle = null;
    private int mDurationSecond = 0;
    private SaveDialog mLoadingDailog = null;
    private LinearLayout llProjectionMode = null;
    private ImageView ivProjectionMode = null;
    private TextView tvProjectionMode = null;
    private ImageButton mIBtnProjectionMode = null;

    /**
     * Last media type received in displayUIByMediaType.
     */
    private int mMediaType = 1;
    private final int DISPLAY_LOW_PREVIEW = 100;
    private final int HIDE_LOW_PREVIEW = 101;
    /**
     * Created in initData; every notice-showing method here goes through it.
     */
    private NoticeViewManager mNoticeViewManager = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape selects control fragment 1 and portrait fragment 0; commitAllowingStateLoss is
        // used so the transaction does not throw if state has already been saved.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPresenter.setLandscape(true);
            switchFragment(1).commitAllowingStateLoss();
        } else {
            mPresenter.setLandscape(false);
            switchFragment(0).commitAllowingStateLoss();
        }
    }

    /**
     * Wall-clock start of this screen, set in onCreate before super; onDestroy reports the elapsed
     * seconds.
     */
    private long replayStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        replayStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_origin_video_play;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        mBtnBack = (Button) findViewById(R.id.title_back);
        mBtnLast = (ImageButton) findViewById(R.id.btn_last);
        mBtnNext = (ImageButton) findViewById(R.id.btn_next);
        mMainView = (RenderView) findViewById(R.id.playView);
        mTextTitle = (TextView) findViewById(R.id.tv_title);
        mLayoutNext = findViewById(R.id.layout_next);
        mLinearHeader = findViewById(R.id.linear_header);
        mLayoutControl = findViewById(R.id.layout_control);
        mIvLastFrame = (ImageView) findViewById(R.id.last_origin_frame);
        llProjectionMode = (LinearLayout) findViewById(R.id.ll_projection_mode);
        ivProjectionMode = (ImageView) findViewById(R.id.iv_projection_mode);
        tvProjectionMode = (TextView) findViewById(R.id.tv_projection_mode);
        mIBtnProjectionMode = (ImageButton) findViewById(R.id.projection_mode);
        // Both branches hide the projection container, so changeProjectionModeIcon puts the icon
        // on the image button; group-cloud media gets the 2D icon and other media the perspective
        // icon, both with the two_d label.
        if (mPresenter.isGroupCloud()) {
            llProjectionMode.setVisibility(View.GONE);
            changeProjectionModeIcon(TWO_DIMENSION_ICON, Util.getStringById(R.string.two_d));
        } else {
            llProjectionMode.setVisibility(View.GONE);
            changeProjectionModeIcon(PERSPECTIVE_ICON, Util.getStringById(R.string.two_d));
        }
        // Must exist before switchFragment is called below and before setListener registers
        // listeners on it.
        mMediaControlsFragmentFactory = new MediaControlsFragmentFactory();
        //运行时配置fragment
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both fragments are added, and the one for the current orientation is switched to
            // last, so it ends up visible and stored in mBaseMediaControlsFragment. For example,
            // in portrait, switchFragment(1) adds the landscape fragment, then switchFragment(0)
            // hides it and adds the portrait one.
            switchFragment(0).commit();
            switchFragment(1).commit();
        } else {
            switchFragment(1).commit();
            switchFragment(0).commit();
        }
        // Stays up until the presenter calls dismissLoading; back presses are held off until
        // render initialisation completes.
        showLoadingDialog();
    }

    @Override
    public void disConnectedCamera() {
        // finish is posted to the UI thread so this callback can be invoked from any thread.
        OriginPlayerActivity.this.runOnUiThread(() -> {
            finshActivty();
        });

    }


    private void showLoadingDialog() {
        // Built once and reused. The key listener only acts on ACTION_DOWN of the back key: it
        // consumes the key while render initialisation is unfinished, and afterwards closes the
        // dialog and the activity.
        if (mLoadingDailog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDailog = builder.create();
            mLoadingDailog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //play 相关事件完成之前不可返回
                        if (!mPresenter.getInitRenderCompleteFlag()) {
                            return true;
                        }
                        dismissLoading();
                        finshActivty();
                    }
                }
                // Returning false leaves every other key, and the back key after initialisation,
                // to normal dialog handling.
                return false;
            });
        }
        // Resets the text on every show, because setLoadPercent may have left a percentage from an
        // earlier load.
        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDailog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //play 相关事件完成之前不可返回
        if (!mPresenter.getInitRenderCompleteFlag()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDownloadingDialog() {
        // Created once. Cancel only flags isCancelling and asks the presenter to cancel; the
        // dialog itself is closed later by showDownloadFinish or showDownloadFailed.
        if (mDownloadingDialog == null) {
            mDownloadingDialog = new ProgressDialog(this);
            mDownloadingDialog.setTitleText(getResources().getString(R.string.downloading));
            mDownloadingDialog.setButtonText(getResources().getString(R.string.cancel));
            mDownloadingDialog.setProgress(2);
            mDownloadingDialog.setButtonListener(() -> {
                LogU.d(" progress dialog cancel clicked ");
                isCancelling = true;
                mPresenter.cancelAllDownload();
            });
        }
        // Progress is reset to 2 on each show so a reused dialog does not start at the previous
        // download's percentage.
        mDownloadingDialog.setProgress(2);
        mDownloadingDialog.show();
    }

    @Override
    public void showDownloadFinish() {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing())
                mDownloadingDialog.dismiss();
        }
        // A cancelled download reports the cancelled notice whichever way it ended. Otherwise
        // group-cloud media gets an info dialog, and other media a prompt to play the downloaded
        // file.
        if (isCancelling) {
            showDownloadCancelledDialog();
            isCancelling = false;
        } else {
            if (mPresenter.isGroupCloud()) {
                showDownLoadFinishDialog();
            } else {
                showPlayConfirmDialog();
            }
        }
    }

    @Override
    public void removedSdCard() {
        // Returns to the album with location 0; startAlbumActivity clears the task and finishes
        // this screen.
        startAlbumActivity(0);
    }

    private void showNoticeDialog(String message) {
        mNoticeViewManager.showSuccess(message);
    }

    @Override
    public void sdcardFull() {
        LogU.d("sdcard is full ");
        // The progress dialog is closed before the error notice so the notice is visible.
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing())
                mDownloadingDialog.dismiss();
        }
        mNoticeViewManager.showError(Util.getStringById(R.string.notice_phone_full));
    }

    @Override
    public void showLowPreview() {
        mNoticeViewManager.showManualHideMessage(Util.getStringById(R.string.notice_low_preview));
    }

    @Override
    public void changeProjectionModeIcon(int resId, String name) {

        // Writes to whichever projection control is in use: the container gets icon and label,
        // while the bare image button only gets the icon and name is ignored.
        if (llProjectionMode.getVisibility() == View.VISIBLE) {
            ivProjectionMode.setImageResource(resId);
            tvProjectionMode.setText(name);
        } else {
            mIBtnProjectionMode.setImageResource(resId);
        }
    }

    @Override
    public void resetViewAngle() {
        if (mMainView != null) {
            mMainView.resetViewAngle();
        }
    }


    @Override
    public void showDownloadFailed() {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing())
                mDownloadingDialog.dismiss();
        }
        // Same cancel handling as showDownloadFinish; a real failure is reported with error number
        // 1 in the formatted message.
        if (isCancelling) {
            showDownloadCancelledDialog();
            isCancelling = false;
        } else {
            showDownloadFailedDialog(0, 1);
        }
    }

    private void showDownloadCancelledDialog() {
        mNoticeViewManager.showMessage(Util.getStringById(R.string.msg_download_cancelled));
    }

    @Override
    protected void initData() {
        // The presenter receives the render view before listeners or gestures exist.
        mPresenter.initMainView(mMainView);
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        mGestureDetectorListener = new InnerGestureDetectorListener();
        // Null handler and ignoreMultitouch true; the listener only reacts to single taps.
        mGestureDetector = new GestureDetector(this, mGestureDetectorListener, null, true);
        // An orientation that is neither landscape nor portrait leaves the presenter's landscape
        // flag as it was.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPresenter.setLandscape(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPresenter.setLandscape(false);
        }
    }

    private void showPlayConfirmDialog() {
        // Created once; OK plays the just-downloaded media through the presenter, and cancel does
        // nothing.
        if (mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(OriginPlayerActivity.this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(R.string.play_confirm_dialog));
            mPlayConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    mPresenter.playCurDownloadMedia();
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
        mPlayConfirmDialog.show();
    }

    @Override
    protected void setListener() {
        mMediaControlsFragmentFactory.setOnClickListener(mOnFragmentInteractionListener);
        mMediaControlsFragmentFactory.setOnSeekBarChangeListener(mSeekListener);
        // Resetting mLastPlayProgress on previous/next stops isCanMoveSeekBar from comparing the
        // new item's progress with the old item's position.
        mBtnLast.setOnClickListener(v -> {
            mPresenter.playLast();
            mLastPlayProgress = 0;
        });
        mBtnNext.setOnClickListener(v -> {
            mPresenter.playNext();
            mLastPlayProgress = 0;
        });
        mBtnBack.setOnClickListener(v -> finish());
        // Feeds every touch to the gesture detector but returns false, so the RenderView still
        // receives and handles the event itself.
        mMainView.setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            return false;
        });
        // The container and the image button trigger the same projection-mode change; which one is
        // visible depends on displayUIByMediaType.
        llProjectionMode.setOnClickListener(v -> mPresenter.setProjectionMode());
        mIBtnProjectionMode.setOnClickListener(v -> mPresenter.setProjectionMode());
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed first. The stay time is whole seconds truncated by integer
        // division, e.g. 125400 ms gives 125.
        mPresenter.destroyPlayer();
        mNoticeViewManager.removeAllMessage();
        FillingPointUtil.addStayPoint("replay_stay", (int) ((System.currentTimeMillis() - replayStartTime) / 1000));
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    protected OriginPlayerPresenterNew createPresenter() {
        return new OriginPlayerPresenterNew(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
        // The media group is re-read from the launch intent on every resume. Cloud video and cloud
        // photo groups swap delete for share, and the default -1 matches neither, leaving the
        // buttons alone.
        int mediaGroup = getIntent().getIntExtra("cur_media_group", -1);
        //媒体组为 4 或 5 时隐藏删除按钮，显示分享按钮
        if (mediaGroup == FileManager.GROUP_TYPE_CLOUD_VIDEO || mediaGroup == FileManager.GROUP_TYPE_CLOUD_PHOTO) {
            mMediaControlsFragmentFactory.setBtnDeleteVisibility(View.GONE);
            mMediaControlsFragmentFactory.setBtnShareVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * 隐藏ui
     */
    private void hideUI() {
        // Marked hidden at once so a second tap during the exit animation calls displayUI.
        mDisPlayUI = false;
        // Loaded once and reused. setFillAfter keeps the header at its final animated position
        // until onAnimationEnd clears the animation and sets GONE, which also hides the
        // next/previous layout.
        if (mExitAnim == null) {
            mExitAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim);
            mExitAnim.setFillAfter(true);//让动画保持结束时的状态
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLinearHeader.clearAnimation();
                    mLinearHeader.setVisibility(View.GONE);
                    mLayoutNext.setVisibility(View.GONE);
                }
            });
        }
        mLinearHeader.startAnimation(mExitAnim);
        // The control bar has its own exit animation and is set GONE only when it ends.
        if (mControlBarExitAnim == null) {
            mControlBarExitAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.control_bar_exit);
            mControlBarExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutControl.clearAnimation();
                    mLayoutControl.setVisibility(View.GONE);
                }
            });
        }
        mLayoutControl.startAnimation(mControlBarExitAnim);
    }

    /**
     * 显示ui
     */
    private void displayUI() {
        // Views are made visible before their enter animations start; the next/previous layout
        // appears at once without animation.
        mDisPlayUI = true;
        if (mEnterAnim == null) {
            mEnterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim);
        }
        mLinearHeader.setVisibility(View.VISIBLE);
        mLinearHeader.startAnimation(mEnterAnim);
        if (mControlBarEnterAnim == null) {
            mControlBarEnterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.control_bar_enter);
        }
        mLayoutControl.setVisibility(View.VISIBLE);
        mLayoutControl.setAnimation(mControlBarEnterAnim);
        mLayoutNext.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayUIByMediaType(int isDownloaded, int mediatype, String strWarping) {
        // Posted to the UI thread. For the flat warping string both projection controls are
        // hidden; for any other warping only the image button is shown, since the container is
        // always GONE here.
        runOnUiThread(() -> {
            //如果为 2d 平面，隐藏投影模式控件
            if ("_90x90_flat_lr".equals(strWarping)) {
                llProjectionMode.setVisibility(View.GONE);
                mIBtnProjectionMode.setVisibility(View.GONE);
            } else {
                llProjectionMode.setVisibility(View.GONE);
                mIBtnProjectionMode.setVisibility(View.VISIBLE);
            }
            mMediaType = mediatype;
            Boolean isLocal = false;

            // Media whose source type is 1 is always treated as not downloaded, and the method
            // returns before logging.
            if (mPresenter.getCurrentMedia() != null && mPresenter.getCurrentMedia().getFromType() == 1) {
                mMediaControlsFragmentFactory.initView(0, isLocal, mediatype, strWarping);
                return;
            }
            mMediaControlsFragmentFactory.initView(isDownloaded, isLocal, mediatype, strWarping);
            LogU.d("displayUIByMediaType:  isDownloaded:  " + isDownloaded + "  MediaType:  " + mediatype + "  strWarping:  " + strWarping);
        });

    }


    @Override
    public void setShareEnabled(boolean enabled) {
        if (mBaseMediaControlsFragment != null) {
            mBaseMediaControlsFragment.setShareEnabled(enabled);
        }
    }

    @Override
    public void setDuration(String time) {
        runOnUiThread(() -> {
            mMediaControlsFragmentFactory.setDuration(time);
        });
    }

    @Override
    public void setCurrentTime(int progress, String currentTime) {
        // Called with progress -1 to update only the time text.
        LogU.d("setCurrentTime progress= " + progress + " duration= " + currentTime);
        // When no drag is in progress, the bar moves only if isCanMoveSeekBar accepts the value,
        // but the time text is always refreshed. During a drag, only a -1 progress updates the
        // text.
        runOnUiThread(() -> {
            if (!mSeekBarState) {
                if (isCanMoveSeekBar(progress)) {
                    mMediaControlsFragmentFactory.SeekTo(progress);
                }
                mMediaControlsFragmentFactory.setCurrentTime(currentTime);
            } else {
                if (progress == -1) {
                    mMediaControlsFragmentFactory.setCurrentTime(currentTime);
                }
            }
        });
    }

    /**
     * Rejects a value 1 to 499 units behind the last accepted one, so small backward jitter does
     * not move the bar. For example, with last 3000, 2800 is rejected and last stays 3000, while
     * 2400 is accepted and becomes last. Forward or equal values are always accepted.
     */
    private boolean isCanMoveSeekBar(int mCurTime) {
        boolean isCan = true;
        if (mLastPlayProgress - mCurTime > 0 && mLastPlayProgress - mCurTime < 500) {
            isCan = false;
        } else {
            mLastPlayProgress = mCurTime;
        }
        return isCan;
    }

    /**
     * Last progress accepted by isCanMoveSeekBar; reset to 0 on previous/next.
     */
    private int mLastPlayProgress = 0;

    @Override
    public void setPlaySelected(boolean isPlaying) {
        mMediaControlsFragmentFactory.setBtnPlay(isPlaying);
    }

    @Override
    public void setDownloadPercent(int percent) {
        LogU.d("setDownloadPercent: " + percent);
        // Updates are dropped unless the downloading dialog exists and is showing.
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                mDownloadingDialog.setProgress(percent);
            }
        }
    }

    @Override
    public void startEditVideoActivity(String filePath) {
        Intent intentPlay = new Intent(OriginPlayerActivity.this, Edit360VideoActivity.class);
        intentPlay.putExtra("Edit_video", filePath);
        startActivity(intentPlay);
    }

    @Override
    public void startEdit3DImageActivity(String filePath) {
        Intent intentPlay = new Intent(OriginPlayerActivity.this, Edit3DImageActivity.class);
        intentPlay.putExtra("mediaPath", filePath);
        startActivity(intentPlay);
    }

    @Override
    public void startPanoramaActivity(String filePath) {
        Intent intentPlay = new Intent(OriginPlayerActivity.this, PanoramaActivity.class);
        intentPlay.putExtra("mediaPath", filePath);
        startActivity(intentPlay);
    }

    private void startAlbumActivity(int location) {
        Intent mIntent = new Intent(OriginPlayerActivity.this, AlbumActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK is set, and this activity also finishes itself after launching.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra("AlbumType", location);
        startActivity(mIntent);
        finish();
    }

    @Override
    public void displayLastFrame(boolean bitmap) {
    }

    @Override
    public void setLoadPercent(int progress) {
        // -1 shows the plain loading text; other values are appended with %2d padding, so 5
        // becomes " 5%" and 42 becomes "42%".
        runOnUiThread(() -> {
            if (mLoadingDailog != null) {
                if (progress == -1) {
                    mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
                } else {
                    String mProgress = Util.getStringById(R.string.str_loading) + String.format("%2d", progress) + "%";
                    mLoadingDailog.setMessage(mProgress);
                }
            }
        });
    }

    @Override
    public void dismissLoading() {
        LogU.d("dismissLoading ");
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    @Override
    public void showLoadingDailog() {
        showLoadingDialog();
    }

    @Override
    public void finshActivty() {
        finish();
    }

    @Override
    public void setTextTitle(String title) {
        mTextTitle.setText(title);
    }

    @Override
    public void showChangeMediaIcon(int showType) {
        // 0 shows only previous, 1 only next, 2 both, and 4 neither; any other value, including 3,
        // leaves both buttons unchanged.
        switch (showType) {
            case 0:
                mBtnLast.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mBtnLast.setVisibility(View.INVISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                break;
            case 2:
                mBtnLast.setVisibility(View.VISIBLE);
                mBtnNext.setVisibility(View.VISIBLE);
                break;
            case 4:
                mBtnLast.setVisibility(View.INVISIBLE);
                mBtnNext.setVisibility(View.INVISIBLE);
                break;
        }

    }

    /**
     * Returns an uncommitted transaction so callers can choose commit or commitAllowingStateLoss.
     * A fragment not yet added is added into fragment_operation after hiding the current one; an
     * added fragment is shown and the current one hidden.
     */
    private FragmentTransaction switchFragment(int orientation) {
        BaseMediaControlsFragment targetFragment = mMediaControlsFragmentFactory
                .getMediaControlsFragmentByOrientation(orientation);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if (!targetFragment.isAdded()) {
            // 第一次使用switchFragment()时mBaseMediaControlsFragment为null，所以要判断一下
            if (mBaseMediaControlsFragment != null) {
                transaction.hide(mBaseMediaControlsFragment);
            }
            transaction.add(R.id.fragment_operation, targetFragment);
        } else {
            transaction.hide(mBaseMediaControlsFragment).show(targetFragment);
        }
        // Always updated, so the next call hides this fragment.
        mBaseMediaControlsFragment = targetFragment;
        return transaction;
    }

    private void showSelectValidityPeriodDialog() {

        // Built once. The four options map by position to seconds: 0 is one hour (3600), 1 is one
        // day (86400), 2 is seven days (604800) and 3 is thirty days (2592000). Any other position
        // leaves 0.
        if (validityPeriodSelectDialog == null) {
            final String[] items = new String[]{getString(R.string.share_one_hour),
                    getString(R.string.share_one_day),
                    getString(R.string.share_seven_day),
                    getString(R.string.share_one_month),
            };
            validityPeriodSelectDialog = new RadioButtonSelectConfirmDialog(this);
            validityPeriodSelectDialog.setData(items);
            validityPeriodSelectDialog.setTitle(getString(R.string.sharing_code));
            validityPeriodSelectDialog.setOkMsg(getString(R.string.apply));
            validityPeriodSelectDialog.setCancelMsg(getResources().getString(R.string.back));
            validityPeriodSelectDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = validityPeriodSelectDialog.getSelectedPosition();
                    int duration = 0;
                    switch (position) {
                        case 0:
                            duration = 3600;
                            break;
                        case 1:
                            duration = 86400;
                            break;
                        case 2:
                            duration = 604800;
                            break;
                        case 3:
                            duration = 2592000;
                            break;
                    }

                    // The duration in seconds and the password switch state go to the presenter
                    // together with the chosen position.
                    Map<String, Object> params = new HashMap<>();
                    params.put("duration", duration);
                    params.put("add_psw", validityPeriodSelectDialog.getCreatePassWord());
                    mPresenter.loadPinCode(params, position);
                }
            });
        }

        // Playback is paused before the dialog appears. The preselected option and password switch
        // come from the stored share_time index and share_password flag.
        mPresenter.onPause();
        int durationIndex = SettingSharedPreferences.getInt("share_time");
        boolean needPassWord = SettingSharedPreferences.getBoolean("share_password", false);
        validityPeriodSelectDialog.setSelectIndex(durationIndex);
        validityPeriodSelectDialog.setSwitchCheck(needPassWord);
        validityPeriodSelectDialog.show();

    }

    @Override
    public void showShareCardDialog(String pinCode) {
        // An empty or null pin code shows no card and only closes the loading dialog.
        if (!TextUtils.isEmpty(pinCode)) {
            ShareCardDialogFragment
                    .newInstance(pinCode)
                    .show(getSupportFragmentManager(), "share card");
        } else {
            dismissLoading();
        }
    }

    /**
     * Reverse of the mapping in showSelectValidityPeriodDialog; any other value gives an empty
     * string.
     */
    private String getDurationText(int duration) {
        if (duration == 3600) {
            return getResources().getString(R.string.share_one_hour);
        } else if (duration == 86400) {
            return getResources().getString(R.string.share_one_day);
        } else if (duration == 604800) {
            return getResources().getString(R.string.share_seven_day);
        } else if (duration == 2592000) {
            return getResources().getString(R.string.share_one_month);
        }
        return "";
    }

    private void showDownLoadFinishDialog() {
        // Created once, with only an OK button that closes it.
        if (mDownloadFinishDialog == null) {
            mDownloadFinishDialog = new BaseCenterRoundDialog<View>(this) {
                @Override
                protected int getCenterLayoutResource() {
                    return R.layout.layout_download_finish_tips;
                }
            };
            mDownloadFinishDialog.setShowCancel(false);
            mDownloadFinishDialog.setShowTitle(false);
            mDownloadFinishDialog.setOkClickListener(v -> {
                mDownloadFinishDialog.dismiss();
            });
        }
        mDownloadFinishDialog.show();
    }

    private void showDeleteConfirmDialog() {
        // Created once; only OK deletes through the presenter.
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    mPresenter.delete();
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    private void showDownloadFailedDialog(int errorCode, int errorNumber) {
        // errorCode is ignored; errorNumber is formatted into the message.
        String errorMessage = String.format(getResources().getString(R.string.msg_download_fail), errorNumber);
        mNoticeViewManager.showError(errorMessage);
    }

    @Override
    public void startPlayActivity(int type) {
        Intent intentPlay = null;
        // 0 opens the 360 video editor, 1 panorama and 2 the 3D image editor, with no extras.
        // Other values start nothing and keep this activity open.
        switch (type) {
            case 0:
                intentPlay = new Intent(this, Edit360VideoActivity.class);
                break;
            case 1:
                intentPlay = new Intent(this, PanoramaActivity.class);
                break;
            case 2:
                intentPlay = new Intent(this, Edit3DImageActivity.class);
                break;
            default:
                break;
        }
        if (intentPlay != null) {
            startActivity(intentPlay);
            finish();
        }
    }

    @Override
    public void showToast(String message) {
        NewToast.showCenterToast(getApplicationContext(), message);
    }

    private void showDownLoadDialog() {
        // Option 0 maps to APP_ALBUM and option 1 to LOCAL_ALBUM, chosen by comparing the selected
        // label's text. isCancelling is cleared and the progress dialog shown before the download
        // starts.
        if (mDownLoadDialog == null) {
            final String[] items = new String[]{getString(R.string.phone_album),
                    getString(R.string.device_album),
            };
            mDownLoadDialog = new RadioButtonSelectConfirmDialog(this);
            mDownLoadDialog.setShowValidityPeriod(false);
            mDownLoadDialog.setData(items);
            mDownLoadDialog.setTitle(getString(R.string.str_download));
            mDownLoadDialog.setOkMsg(getString(R.string.str_ok));
            mDownLoadDialog.setShowCancel(false);
            mDownLoadDialog.setShowPassWordView(false);
            mDownLoadDialog.setCanceledOnTouchOutside(true);
            mDownLoadDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = mDownLoadDialog.getSelectedPosition();
                    String download = items[index];
                    if (download.equals(getString(R.string.phone_album))) {
                        mPresenter.setDownLoadType(Constants.APP_ALBUM);
                    } else {
                        mPresenter.setDownLoadType(Constants.LOCAL_ALBUM);
                    }
                    isCancelling = false;
                    showDownloadingDialog();
                    mPresenter.startDownload();
                }
            });
        }
        mDownLoadDialog.show();
    }

    @Override
    public void dismissAllDialog() {
        // Each dialog goes through dismissDialog, which skips null or hidden dialogs, so this is
        // safe to call at any time.
        OriginPlayerActivity.this.dismissDialog(mDownloadingDialog);
        OriginPlayerActivity.this.dismissDialog(mDownLoadDialog);
        dismissDialog(mDownloadFinishDialog);
    }

    @Override
    public void showSDFull() {
        NewToast.showCenterToast(this, Util.getStringById(R.string.notice_phone_full));
        dismissAllDialog();
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Does not call super, so the default saving of view and fragment state is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private class InnerGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggles header and control bar on each single tap; returning false does not mark the
            // tap as consumed.
            if (!mDisPlayUI) {
                displayUI();
            } else {
                hideUI();
            }
            return false;
        }
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are forwarded live; programmatic SeekTo calls from setCurrentTime
            // are ignored here.
            if (fromUser) {
                mPresenter.changeProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Both this activity and the presenter are told a drag is in progress, so presenter
            // updates stop moving the bar.
            mSeekBarState = true;
            mPresenter.setSeeking(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the final position before clearing the flags, so setCurrentTime does not
            // move the bar until the seek has been issued.
            mPresenter.seekTo(seekBar.getProgress());
            mPresenter.changeProgress(seekBar.getProgress());
            mPresenter.setSeeking(false);
            mSeekBarState = false;
        }
    };

    private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener = new BaseMediaControlsFragment.OnFragmentInteractionListener() {
        @Override
        public void onClickPlay(Boolean isPlay) {
            // The isPlay argument is ignored; the presenter toggles play state itself.
            mPresenter.resumeOrPause();
        }

        @Override
        public void onClickDownload() {
            // Non-cloud groups start the download and show progress at once. Cloud groups first
            // ask where to save, through showDownLoadDialog.
            int mediaGroup = getIntent().getIntExtra("cur_media_group", -1);
            if (mediaGroup != FileManager.GROUP_TYPE_CLOUD_VIDEO && mediaGroup != FileManager.GROUP_TYPE_CLOUD_PHOTO) {
                mPresenter.startDownload();
                showDownloadingDialog();
            } else {
                showDownLoadDialog();
            }
        }

        @Override
        public void onClickDelete() {
            showDeleteConfirmDialog();
        }

        @Override
        public void onClickEdit() {
        }

        @Override
        public void onClickShare() {
            // Rapid repeat taps are dropped by TimeTools.isFastClick before the dialog opens.
            if (TimeTools.isFastClick()) return;
            showSelectValidityPeriodDialog();
        }
    };

}

/*
 * Plays one media item on a RenderView and hands playback, download, delete and projection work to
 * OriginPlayerPresenter, which reports back through the OriginPlayerCallBack methods implemented
 * here. Two orientation-specific control fragments come from MediaControlsFragmentFactory; both
 * are attached in initView, and rotation only swaps which one is visible. A loading dialog is
 * shown until the presenter finishes initialising the renderer, and the back key is swallowed
 * until then. While the user drags the seek bar, mSeekBarState stops player progress reports from
 * moving it, and a single tap on the render view toggles the header and control bar with
 * animations.
 */
package com.sydalix.qoocam.view.activity.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.player.OriginPlayerPresenter;
import com.sydalix.qoocam.presenter.callback.OriginPlayerCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.SaveDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.fragment.BaseMediaControlsFragment;
import com.sydalix.qoocam.view.fragment.MediaControlsFragmentFactory;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;

public class OriginPlayerActivity extends BaseActivity<OriginPlayerCallBack, OriginPlayerPresenter> implements OriginPlayerCallBack {

    private Button mBtnBack = null;
    private ImageButton mBtnLast = null;
    private ImageButton mBtnNext = null;
    private RenderView mMainView = null;
    private ImageView mIvLastFrame = null;

    private View mLinearHeader = null;
    private View mLayoutNext = null;

    private View mLayoutControl = null;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; setCurrentTime reads it so
     * the thumb is not moved under the user's finger.
     */
    private boolean mSeekBarState = false;

    /**
     * Starts true because the header and control bar are visible when the layout is inflated;
     * onSingleTapUp uses it to choose between hideUI and displayUI.
     */
    private boolean mDisPlayUI = true;

    private Animation mEnterAnim = null;
    private Animation mExitAnim = null;
    private Animation mControlBarEnterAnim = null;
    private Animation mControlBarExitAnim = null;

    private GestureDetector mGestureDetector = null;
    private InnerGestureDetectorListener mGestureDetectorListener = null;

    private MediaControlsFragmentFactory mMediaControlsFragmentFactory = null;
    private BaseMediaControlsFragment mBaseMediaControlsFragment = null;
    private ProgressDialog mDownloadingDialog = null;

    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mPlayConfirmDialog = null;
    /**
     * Set when the user presses cancel in the downloading dialog; showDownloadFinish and
     * showDownloadFailed read it to show the cancelled notice instead of their usual result, then
     * reset it.
     */
    private Boolean isCancelling = false;

    private TextView mTextTitle = null;
    private int mDurationSecond = 0;

    private SaveDialog mLoadingDailog = null;

    private ImageButton mIBtnProjectionMode = null;
    /**
     * Drawable ids the presenter passes to changeProjectionModeIcon; initView starts with the
     * perspective icon.
     */
    public static final int PLANET_ICON = R.drawable.icon_planet;
    public static final int CYLINDER_ICON = R.drawable.btn_cylinder;
    public static final int PERSPECTIVE_ICON = R.drawable.icon_perspective;
    private int mMediaType = 1;

    private final int DISPLAY_LOW_PREVIEW = 100;
    private final int HIDE_LOW_PREVIEW = 101;

    private NoticeViewManager mNoticeViewManager = null;
    /**
     * Last seek bar position accepted by isCanMoveSeekBar; reset to 0 whenever the previous or
     * next item is requested.
     */
    private int mLastPlayProgress = 0;

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fragment index 1 means landscape and 0 means portrait, matching the index computed in
        // initView. commitAllowingStateLoss lets the swap go through even if the activity's state
        // has already been saved, instead of throwing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPresenter.setLandscape(true);
            switchFragment(1).commitAllowingStateLoss();
        } else {
            mPresenter.setLandscape(false);
            switchFragment(0).commitAllowingStateLoss();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) @Override protected void initView() {
        mBtnBack = (Button) this.findViewById(R.id.title_back);
        mBtnLast = (ImageButton) this.findViewById(R.id.btn_last);
        mBtnNext = (ImageButton) this.findViewById(R.id.btn_next);
        mMainView = (RenderView) this.findViewById(R.id.playView);
        mTextTitle = (TextView) this.findViewById(R.id.title_value);

        mLayoutNext = this.findViewById(R.id.layout_next);

        mLinearHeader = this.findViewById(R.id.linear_header);

        mLayoutControl = this.findViewById(R.id.layout_control);
        mIvLastFrame = (ImageView) this.findViewById(R.id.last_origin_frame);
        mIBtnProjectionMode = (ImageButton) this.findViewById(R.id.projection_mode);
        changeProjectionModeIcon(PERSPECTIVE_ICON);

        mMediaControlsFragmentFactory = new MediaControlsFragmentFactory();
        // Adds the other orientation's controls first and then the current one's, which hides the
        // other fragment. Both fragments are attached from the start, and later rotations only
        // toggle visibility.
        int current = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
        switchFragment(1 - current).commit();
        switchFragment(current).commit();
        // The loading dialog stays up until the presenter calls dismissLoading.
        showLoadingDialog();
    }

    @Override public void disConnectedCamera() {
        super.disConnectedCamera();
    }

    /**
     * The dialog is built only once and reused. The message is reset on every show because
     * setLoadPercent may have appended a percentage to it.
     */
    private void showLoadingDialog() {
        if (mLoadingDailog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDailog = builder.create();
            mLoadingDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on key-down is consumed while the presenter reports the renderer as not
                    // yet initialised, so the user cannot leave mid-initialisation. Once it is
                    // initialised, back closes the dialog and finishes the activity. Every other
                    // key returns false and is handled normally.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (!mPresenter.getInitRenderCompleteFlag()) {
                            return true;
                        }
                        dismissLoading();
                        finshActivty();
                    }
                    return false;
                }
            });
        }
        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDailog.show();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key while rendering is still initialising; after that,
        // keys go to the default activity handling.
        if (!mPresenter.getInitRenderCompleteFlag()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built once. Its progress is set back to 2 on every show so a new download does not start
     * from the last run's value. Cancel only records the intent and asks the presenter to cancel;
     * the result arrives later through showDownloadFinish or showDownloadFailed.
     */
    private void showDownloadingDialog() {
        if (mDownloadingDialog == null) {
            mDownloadingDialog = new ProgressDialog(this);
            mDownloadingDialog.setTitleText(getResources().getString(R.string.downloading));
            mDownloadingDialog.setButtonText(getResources().getString(R.string.cancel));
            mDownloadingDialog.setProgress(2);
            mDownloadingDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
                @Override public void onclick() {
                    LogU.d(" progress dialog cancel clicked ");
                    isCancelling = true;
                    mPresenter.cancelAllDownload();
                }
            });
        }
        mDownloadingDialog.setProgress(2);
        mDownloadingDialog.show();
    }

    /**
     * Closes the progress dialog if it is showing. If the user cancelled, a cancelled notice is
     * shown and the flag cleared; otherwise the user is asked whether to play the downloaded
     * media.
     */
    @Override public void showDownloadFinish() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
        if (isCancelling) {
            showDownloadCancelledDialog();
            isCancelling = false;
        } else {
            showPlayConfirmDialog();
        }
    }

    @Override public void displayLastFrame(boolean flag) {
        if (mIvLastFrame != null) {
            if (flag) {
                mIvLastFrame.setVisibility(View.VISIBLE);
            } else {
                mIvLastFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override public void removedSdCard() {
        // Album type 0 is passed through to AlbumActivity, and this activity finishes.
        startAlbumActivity(0);
    }

    private void showNoticeDialog(String msg) {
        mNoticeViewManager.showSuccess(msg);
    }

    @Override public void sdcardFull() {
        LogU.d("sdcard is full ");
        // The progress dialog is closed before the error notice so the notice is not hidden behind
        // it.
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
        mNoticeViewManager.showError(Util.getStringById(R.string.notice_phone_full));
    }

    @Override public void showLowPreview() {
        // Uses the manual-hide message, so the notice stays until dismissed rather than timing out
        // like showError or showSuccess.
        mNoticeViewManager.showManualHideMessage(Util.getStringById(R.string.notice_low_preview));
    }

    @Override public void changeProjectionModeIcon(int resId) {
        // Requires initView to have run, since the button reference is assigned there.
        mIBtnProjectionMode.setImageResource(resId);
    }

    @Override public void resetViewAngle() {
        if (mMainView != null) {
            mMainView.resetViewAngle();
        }
    }

    /**
     * Mirrors showDownloadFinish: a cancellation takes priority over the failure, and otherwise a
     * failure notice is shown for one media item.
     */
    @Override public void showDownloadFailed() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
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

    @Override protected void initData() {
        // The presenter receives the render view before anything else in this method, and
        // setListener later attaches the touch handling to the same view.
        mPresenter.initMainView(mMainView);
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        mGestureDetectorListener = new InnerGestureDetectorListener();
        // A null handler makes the detector use the looper of the thread building it, here the
        // main thread.
        mGestureDetector = new GestureDetector(this, mGestureDetectorListener, null, true);
        // Only landscape and portrait update the presenter; any other reported orientation leaves
        // its landscape flag as it was.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPresenter.setLandscape(true);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPresenter.setLandscape(false);
        }
    }

    /**
     * Built once and reused. Only OK starts playback of the media that was just downloaded; cancel
     * does nothing.
     */
    private void showPlayConfirmDialog() {
        if (mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(R.string.play_confirm_dialog));
            mPlayConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override public void onclickOk() {
                    mPresenter.playCurDownloadMedia();
                }

                @Override public void onclickCancel() {
                }
            });
        }
        mPlayConfirmDialog.show();
    }

    @Override protected void setListener() {
        mMediaControlsFragmentFactory.setOnClickListener(mOnFragmentInteractionListener);
        mMediaControlsFragmentFactory.setOnSeekBarChangeListener(mSeekListener);
        // Resetting mLastPlayProgress stops isCanMoveSeekBar from judging the new item against the
        // old one. For example, a last value of 600 and a first new report of 300 differ by 300,
        // so without the reset that report would be dropped.
        mBtnLast.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPresenter.playLast();
                mLastPlayProgress = 0;
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPresenter.playNext();
                mLastPlayProgress = 0;
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Returning false leaves the event unconsumed, so the RenderView still gets its own touch
        // handling while the detector watches for taps.
        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
        mIBtnProjectionMode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPresenter.setProjectionMode();
            }
        });
    }

    @Override protected OriginPlayerPresenter createPresenter() {
        return new OriginPlayerPresenter(this);
    }

    @Override protected View getLayoutView() {
        return null;
    }

    @Override protected int getlayoutResourceId() {
        return R.layout.activity_origin_video_play;
    }

    @Override protected void onDestroy() {
        // The presenter releases the player before queued notices are removed, and only then does
        // the base class tear down.
        mPresenter.destroyPlayer();
        mNoticeViewManager.removeAllMessage();
        super.onDestroy();
    }

    @Override protected void onStop() {
        // The presenter is told before the base onStop, while onResume and onPause below call
        // super first.
        mPresenter.onStop();
        super.onStop();
    }

    @Override protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private class InnerGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Every single tap flips between hiding and showing. Returning false leaves the tap
         * unconsumed.
         */
        @Override public boolean onSingleTapUp(MotionEvent e) {
            if (!mDisPlayUI) {
                displayUI();
            } else {
                hideUI();
            }
            return false;
        }
    }

    /**
     * Animations are loaded lazily once and reused. setFillAfter keeps the header at the exit
     * animation's end position until the listener clears the animation and sets it GONE; the
     * next-item layout is hidden at the same moment. The control bar is hidden separately when its
     * own exit animation ends.
     */
    @SuppressWarnings("deprecation") private void hideUI() {
        mDisPlayUI = false;
        if (mExitAnim == null) {
            mExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pop_exit_anim);
            mExitAnim.setFillAfter(true);
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    mLinearHeader.clearAnimation();
                    mLinearHeader.setVisibility(View.GONE);
                    mLayoutNext.setVisibility(View.GONE);
                }
            });
        }
        mLinearHeader.startAnimation(mExitAnim);

        if (mControlBarExitAnim == null) {
            mControlBarExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.control_bar_exit);
            mControlBarExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }

                @Override public void onAnimationEnd(Animation animation) {
                    mLayoutControl.clearAnimation();
                    mLayoutControl.setVisibility(View.GONE);
                }
            });
        }

        mLayoutControl.startAnimation(mControlBarExitAnim);
    }

    /**
     * Views are made visible before their enter animations are attached, because GONE views set by
     * hideUI would not be drawn while animating. The next-item layout appears at once, with no
     * animation.
     */
    @SuppressWarnings("deprecation") private void displayUI() {
        mDisPlayUI = true;
        if (mEnterAnim == null) {
            mEnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pop_enter_anim);
        }
        mLinearHeader.setVisibility(View.VISIBLE);
        mLinearHeader.startAnimation(mEnterAnim);

        if (mControlBarEnterAnim == null) {
            mControlBarEnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.control_bar_enter);
        }

        mLayoutControl.setVisibility(View.VISIBLE);
        mLayoutControl.setAnimation(mControlBarEnterAnim);

        mLayoutNext.setVisibility(View.VISIBLE);
    }

    @Override public void displayUIByMediaType(int isDownloaded, int mediaType, String strWarping) {
        // The media type is stored, then the factory sets up the control fragments for it.
        mMediaType = mediaType;
        LogU.d("displayUIByMediaType:  isDownloaded:  " +
                isDownloaded +
                "  " +
                "MediaType:  " +
                mediaType +
                "  strWarping:  " +
                strWarping);
        mMediaControlsFragmentFactory.initView(isDownloaded,
                false,
                mediaType,
                strWarping);
    }

    @Override public void setDuration(final String duration) {
        // The update is posted to the UI thread, so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                mMediaControlsFragmentFactory.setDuration(duration);
            }
        });
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    @Override public void setCurrentTime(final int progress, final String duration) {
        // When the user is not dragging, the bar moves only if isCanMoveSeekBar accepts the
        // progress, but the time text always updates. While dragging, only a progress of -1
        // updates the text and the bar is left alone.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (!mSeekBarState) {
                    if (isCanMoveSeekBar(progress)) {
                        mMediaControlsFragmentFactory.SeekTo(progress);
                    }
                    mMediaControlsFragmentFactory.setCurrentTime(duration);
                } else {
                    if (progress == -1) {
                        mMediaControlsFragmentFactory.setCurrentTime(duration);
                    }
                }
            }
        });
    }

    // Small backward jumps (under 500) of the reported progress are ignored.
    private boolean isCanMoveSeekBar(int progress) {
        boolean isCanMoveSeekBar;
        // Only a backward step from the last accepted value of between 1 and 499 is rejected, and
        // the stored value is then kept. From 3000: a report of 2700 (difference 300) is rejected
        // and 3000 stays; 2400 (difference 600) is accepted and stored; 3200 (difference -200) is
        // accepted, as is an equal value (difference 0).
        if (mLastPlayProgress - progress > 0 && mLastPlayProgress - progress < 500) {
            isCanMoveSeekBar = false;
        } else {
            mLastPlayProgress = progress;
            isCanMoveSeekBar = true;
        }
        return isCanMoveSeekBar;
    }

    @Override public void setPlaySelected(boolean isSelected) {
        mMediaControlsFragmentFactory.setBtnPlay(isSelected);
    }

    @Override public void setDownloadPercent(int progress) {
        LogU.d("setDownloadPercent: " + progress);
        // Percent updates are dropped when the dialog is not showing, for example after sdcardFull
        // or a finished download closed it.
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.setProgress(progress);
        }
    }

    @Override public void startEditVideoActivity(String filePath) {
        Intent intent = new Intent(this, Edit360VideoActivity.class);
        intent.putExtra("Edit_video", filePath);
        startActivity(intent);
    }

    @Override public void startEdit3DImageActivity(String filePath) {
        Intent intent = new Intent(this, Edit3DImageActivity.class);
        intent.putExtra("mediaPath", filePath);
        startActivity(intent);
    }

    @Override public void startPanoramaActivity(String filePath) {
        Intent intent = new Intent(this, PanoramaActivity.class);
        intent.putExtra("mediaPath", filePath);
        startActivity(intent);
    }

    private void startAlbumActivity(int albumType) {
        Intent intent = new Intent(this, AlbumActivity.class);
        // setFlags replaces any existing flags on the intent with this one before the album type
        // is added, and this activity finishes right after starting the album.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("AlbumType", albumType);
        startActivity(intent);
        finish();
    }

    @Override public void setLoadPercent(final int progress) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mLoadingDailog != null) {
                    // A progress of -1 shows the plain loading text. Any other value is appended,
                    // padded to at least two characters by %2d: 7 gives " 7%" after the text, and
                    // 45 gives "45%".
                    if (progress == -1) {
                        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
                    } else {
                        String msg = Util.getStringById(R.string.str_loading) +
                                String.format("%2d", progress) +
                                "%";
                        mLoadingDailog.setMessage(msg);
                    }
                }
            }
        });
    }

    @Override public void dismissLoading() {
        LogU.d("dismissLoading ");
        if (mLoadingDailog != null) {
            mLoadingDailog.dismiss();
        }
    }

    @Override public void showLoadingDailog() {
        showLoadingDialog();
    }

    @Override public void finshActivty() {
        finish();
    }

    @Override public void setTextTitle(String namePlayItem) {
        mTextTitle.setText(namePlayItem);
    }

    @Override public void showChangeMediaIcon(int type) {
        // 0 shows only the previous button, 1 only the next, 2 both, and 4 neither. Any other
        // value, 3 included, leaves both buttons as they were. INVISIBLE keeps each button's space
        // in the layout.
        switch (type) {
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

    private final BaseMediaControlsFragment.OnFragmentInteractionListener mOnFragmentInteractionListener = new BaseMediaControlsFragment.OnFragmentInteractionListener() {

        // The isPlay argument is not used; the presenter decides whether to resume or pause.
        @Override public void onClickPlay(Boolean isPlay) {
            mPresenter.resumeOrPause();
        }

        @Override public void onClickEdit() {
        }

        // The download is started before the progress dialog is shown, which resets the dialog's
        // progress to 2.
        @Override public void onClickDownload() {
            mPresenter.startDownload();
            showDownloadingDialog();
        }

        @Override public void onClickDelete() {
            showDeleteConfirmDialog();
        }
    };

    /**
     * Returns the transaction without committing it, so the caller picks commit or
     * commitAllowingStateLoss. The first request for a fragment adds it to the container and hides
     * the previously current one, if any. Later requests hide the current fragment and show the
     * requested one. In both cases the requested fragment becomes mBaseMediaControlsFragment.
     */
    private FragmentTransaction switchFragment(int orientation) {
        BaseMediaControlsFragment baseMediaControlsFragment;
        baseMediaControlsFragment = mMediaControlsFragmentFactory.getMediaControlsFragmentByOrientation (orientation);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!baseMediaControlsFragment.isAdded()) {
            if (mBaseMediaControlsFragment != null){
                transaction.hide(mBaseMediaControlsFragment);
            }
            transaction.add(R.id.fragment_operation, baseMediaControlsFragment);
        } else {
                transaction.hide(mBaseMediaControlsFragment)
                        .show(baseMediaControlsFragment);
        }
        mBaseMediaControlsFragment = baseMediaControlsFragment;
        return transaction;
    }

    /**
     * Built once with a delete label on the OK button. Only OK calls the presenter to delete;
     * cancel does nothing.
     */
    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(this.getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(this.getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override public void onclickOk() {
                    mPresenter.delete();
                }

                @Override public void onclickCancel() {
                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is issued and the progress reported before the seeking flags are cleared,
            // so setCurrentTime starts moving the bar again only after the user's position has
            // been sent.
            mPresenter.seekTo(seekBar.getProgress());
            mPresenter.changeProgress(seekBar.getProgress());
            mPresenter.setSeeking(false);
            mSeekBarState = false;
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            mSeekBarState = true;
            mPresenter.setSeeking(true);
        }

        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are forwarded, so the presenter is updated live while dragging.
            // Changes made by SeekTo in setCurrentTime are not echoed back.
            if (fromUser) {
                mPresenter.changeProgress(progress);
            }
        }
    };

    private void showDownloadFailedDialog(int failedMediaCount, int totalMediaCount) {
        // Only totalMediaCount is formatted into the message; showDownloadFailed passes 1.
        String downloadFailedMessage = String.format(getResources().getString(R.string.msg_download_fail), totalMediaCount);
        mNoticeViewManager.showError(downloadFailedMessage);
    }

    @Override public void startPlayActivity(int type) {
        Intent intent = null;
        // 0 opens the 360 video editor, 1 the panorama screen and 2 the 3D image editor. Any other
        // type creates no intent, so nothing starts and this activity stays open. On a match, this
        // activity finishes after starting the new one.
        switch (type) {
            case 0:
                intent = new Intent(this, Edit360VideoActivity.class);
                break;
            case 1:
                intent = new Intent(this, PanoramaActivity.class);
                break;
            case 2:
                intent = new Intent(this, Edit3DImageActivity.class);
                break;
        }
        if (intent != null) {
            this.startActivity(intent);
            finish();
        }
    }
}

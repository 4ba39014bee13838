/*
 * Previews a 2D template video on a GLSurfaceView drawn by the presenter's renderer. It lets the
 * user change the aspect ratio, pick a filter, set transition effects between clips on the seek
 * bar, reset, and export and share the result. initView binds the views, initData sets up GL and
 * loads the seek bar, and setListener routes taps to the presenter. The presenter reports back
 * through the callback methods, and some of them post their view changes with runOnUiThread. Two
 * fields are shared state: mActionUiMode decides whether clip taps on the seek bar start playback,
 * and mPlayAnmiation decides which seek-bar progress the presenter's updates drive.
 */
package com.sydalix.qoocam.view.activity.edit;

import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.presenter.activity.edit.Edit360VideoPresenter;
import com.sydalix.qoocam.presenter.activity.edit.Load2DTemplatePresenter;
import com.sydalix.qoocam.presenter.callback.Load2DTemplateCallBack;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.customview.BorderProcess;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.view.customview.Video2DSeekBar;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;

/**
 * 2D template main ui
 *
 */
public class Load2DTemplateActivity extends BaseActivity<Load2DTemplateCallBack, Load2DTemplatePresenter> implements Load2DTemplateCallBack {

    /**
     * Ids for mActionUiMode, passed to switchActionUI to choose the bottom panel: the video action
     * bar, the filter list or the transition-effect list.
     */
    private static final int VIDEO_ACTION_UI = 100;
    private static final int FILTER_UI = 101;
    private static final int TRANSITION_EFFECT_UI = 102;
    private GLSurfaceView mSurfaceView = null;
    private Video2DSeekBar mSeekBar = null;
    private ImageButton mBtnBack = null;
    private ImageButton mBtnSave = null;
    private TextView mTvCurTime = null;
    private VerticalImageTextView mBtnAspectRatio = null;
    private VerticalImageTextView mBtnFilter = null;
    private ImageButton mBtnPlayIcon = null;
    private ShareHelper mShareHelper = null;
    private BorderProcess mBorderProcess = null;
    private NoticeViewManager mNoticeViewManager = null;
    private ImageButton mBtnReset = null;
    private View mActionFragmentView = null;
    private View mVideoActionBar = null;
    private EffectChoiceFragment mFilterFragment = null;
    private EffectChoiceFragment mTransitionEffectFragment = null;
    private StyleDialog mCloseConfirmDialog = null;
    private StyleDialog mResetConfirmDialog = null;
    /**
     * Seek-bar interval whose transition effect is being edited. It is set when an add-effect icon
     * is tapped and read by the transition fragment when it selects and applies an effect.
     */
    private int mVideoIntervalIndex = 0;
    /**
     * Icon for each aspect-ratio index, looked up in setRatio with the same index used for the
     * ratio arrays.
     */
    private TypedArray mResRatioIconArray;
    private RelativeLayout mLayoutMainView = null;
    /**
     * True while a transition effect is being previewed, so presenter progress goes to
     * setExcessiveEffectProgress instead of setPlayerProgress. setEffectMode sets it; filterBack
     * and resetAll clear it.
     */
    private boolean mPlayAnmiation = false;
    private View mLayoutControlBar = null;
    /**
     * Panel currently shown. It starts as the video action bar, matching the initial visibility.
     */
    private int mActionUiMode = VIDEO_ACTION_UI;

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_load_2d_template;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }


    @Override
    protected void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_2d_back);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.video_2d_surfaceView);
        mSeekBar = (Video2DSeekBar) findViewById(R.id.video_2d_seek_bar);
        mBtnSave = (ImageButton) findViewById(R.id.btn_2d_save);
        mBtnAspectRatio = (VerticalImageTextView) findViewById(R.id.img_2d_aspect_ratio);
        mBtnFilter = (VerticalImageTextView) findViewById(R.id.btn_2d_filter);
        mActionFragmentView = findViewById(R.id.filer_2d_fragment);
        mVideoActionBar = findViewById(R.id.video_2d_action_bar);
        mBtnReset = (ImageButton) findViewById(R.id.btn_2d_reset);
        mBorderProcess = (BorderProcess) findViewById(R.id.process_2d_border);
        mBtnPlayIcon = (ImageButton) findViewById(R.id.btn_2d_play);
        mLayoutMainView = (RelativeLayout) findViewById(R.id.layout_2d_main_view);
        mTvCurTime = (TextView) findViewById(R.id.video_2d_play_progress);
        mLayoutControlBar=findViewById(R.id.control_2d_bar);

    }

    @Override
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        // Hidden at start; the playOrPause callback shows it whenever playback is paused.
        mBtnPlayIcon.setVisibility(View.GONE);
        // A ratio of 1.0 makes the main view square, with height equal to the screen width.
        setMainViewRes(1.0f);
        // GLSurfaceView needs the config chooser and client version set before setRenderer. This
        // asks for 8-bit RGBA, a 16-bit depth buffer and an 8-bit stencil buffer, with an OpenGL
        // ES 2.0 context.
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(mPresenter.getGlRenderer());
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        mSeekBar.loadData();//进入界面进行数据加载
    }


    @Override
    protected void setListener() {
        // Tapping the video toggles playback, the same as the play icon.
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mPresenter.playOrPause();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseConfirmDialog();
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Controls are hidden and a processing notice is shown before the save starts.
                // Progress comes back through setSavingPercent, and completion through
                // showSavingFinish.
                showExportUI(true);
                mPresenter.shareMedia();
            }
        });
        mBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchActionUI(FILTER_UI);
            }
        });
        mSeekBar.setSeekBarCallBack(new Video2DSeekBar.IVideo2DSeekBarCallback() {
            @Override
            public void showAddTransitionEffectUI(int position) {
                // The interval is stored before switching panels because
                // showTransitionEffectFragment reads it to preselect that interval's current
                // effect.
                mVideoIntervalIndex = position;
                switchActionUI(TRANSITION_EFFECT_UI);
                mPresenter.playTargetAnimation(position);
            }

            @Override
            public void playMediaByIndex(int index) {
                // While the transition panel is open, clip taps do not start playback, so the
                // looping effect preview is not interrupted.
                if (mActionUiMode!=TRANSITION_EFFECT_UI){
                    mPresenter.playMediaByIndex(index);
                }
            }
        });
        mBtnPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.playOrPause();
            }
        });


        mBtnAspectRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter advances its own ratio index, and the returned index then drives
                // the layout, the icon and the renderer's aspect ratio.
                int index = mPresenter.getNextRatioIndex();
                setRatio(index);
            }
        });
    }

    @Override
    protected Load2DTemplatePresenter createPresenter() {
        return new Load2DTemplatePresenter(this, this);
    }



    /**
     * Only container visibility changes here. Both fragments share one container, and the show and
     * hide calls that pick one are made in the show methods. An id outside the three cases is
     * still stored but leaves visibility unchanged.
     */
    private void switchActionUI(int resId) {
        mActionUiMode = resId;
        switch (resId) {
            case VIDEO_ACTION_UI:
                mActionFragmentView.setVisibility(View.INVISIBLE);
                mVideoActionBar.setVisibility(View.VISIBLE);
                break;
            case FILTER_UI:
                mActionFragmentView.setVisibility(View.VISIBLE);
                mVideoActionBar.setVisibility(View.INVISIBLE);
                showFilterFragment();
                break;
            case TRANSITION_EFFECT_UI:
                mActionFragmentView.setVisibility(View.VISIBLE);
                mVideoActionBar.setVisibility(View.INVISIBLE);
                showTransitionEffectFragment();
                break;
        }

    }

    /**
     * The fragment is created and added once, with argument 0; the transition list uses 1. Later
     * calls only show it and hide the transition fragment, so the shared container shows one list
     * at a time.
     */
    private void showFilterFragment() {
        if (mFilterFragment == null) {
            mFilterFragment = EffectChoiceFragment.newInstance(0);
            mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                @Override
                public void filterBack() {
                    switchActionUI(VIDEO_ACTION_UI);
                }

                @Override
                public void setEffectMode(int mode) {
                    mPresenter.setFilterMode(mode);
                }
            });
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.filer_2d_fragment, mFilterFragment, "")
                    .commit();
        }
        if (mTransitionEffectFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .show(mFilterFragment).hide(mTransitionEffectFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(mFilterFragment)
                    .commitAllowingStateLoss();
        }
        // Reselects the presenter's current filter each time, so the list matches its state after
        // a reset or a reopen.
        mFilterFragment.setSelectPositon(mPresenter.getFilterMode());
    }

    private void showCloseConfirmDialog() {
        // The dialog is built on first use and reused. OK finishes the activity, and onDestroy
        // then releases the presenter.
        if (mCloseConfirmDialog == null) {
            mCloseConfirmDialog = new StyleDialog(this, false);
            mCloseConfirmDialog.setMsg(getResources().getString(R.string.close_confirm));
            mCloseConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    Load2DTemplateActivity.this.finish();
                }

                @Override
                public void onclickCancel() {
                    mCloseConfirmDialog.dismiss();
                }
            });
        }
        mCloseConfirmDialog.show();
    }


    private void showResetConfirmDialog() {
        if (mResetConfirmDialog == null) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
            mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    resetAll();
                }

                @Override
                public void onclickCancel() {
                    mResetConfirmDialog.dismiss();
                }
            });
        }
        mResetConfirmDialog.show();
    }

    /**
     * Clears the seek bar's effect marks, returns to the action bar and resets the presenter.
     * Clearing the flag sends progress back to normal playback.
     */
    private void resetAll() {
        mSeekBar.reset();
        switchActionUI(VIDEO_ACTION_UI);
        mPresenter.reset();
        mPlayAnmiation = false;
    }


    private void showTransitionEffectFragment() {
        if (mTransitionEffectFragment == null) {
            mTransitionEffectFragment = EffectChoiceFragment.newInstance(1);
            mTransitionEffectFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                @Override
                public void filterBack() {
                    // Leaving the panel stops the preview routing, clears the add-icon highlights
                    // and turns off the animation loop that showTransitionEffectFragment turned
                    // on.
                    mPlayAnmiation = false;
                    switchActionUI(VIDEO_ACTION_UI);
                    mSeekBar.clearAllAddIconSelectState();
                    mPresenter.setAnimationLoop(false);
                }

                @Override
                public void setEffectMode(int mode) {
                    // Choosing an effect turns on preview routing and applies the mode to the
                    // interval stored when the add icon was tapped.
                    mPlayAnmiation = true;
                    mPresenter.setTransitionEffect(mVideoIntervalIndex, mode);
                }
            });
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.filer_2d_fragment, mTransitionEffectFragment, "")
                    .commit();
        }

        if (mFilterFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mTransitionEffectFragment)
                    .hide(mFilterFragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mTransitionEffectFragment)
                    .commitAllowingStateLoss();
        }

        // Highlights the effect already set on this interval, then loops its animation while the
        // panel is open, until filterBack turns it off.
        mTransitionEffectFragment.setSelectPositon(mPresenter.getAnimationByInterval(mVideoIntervalIndex));
        mPresenter.setAnimationLoop(true);
    }


    /**
     * 显示saving进度
     */
    @Override
    public void setSavingPercent(float percent) {
        // The percent is a fraction; showSavingFinish pushes 1.0f to mark completion.
        mBorderProcess.setProgress(percent);
    }

    /**
     * 分享
     */
    @Override
    public void showSavingFinish(String shareUrl) {

        // The album refresh runs on the calling thread, while the view updates are posted to the
        // UI thread.
        Util.refreshAlbum(shareUrl);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoticeViewManager.removeAllViews();
                mBorderProcess.setProgress(1.0f);
                mBtnBack.setEnabled(true);
                // false marks the saved file as not a VR 360 video.
                displayShareDialog(shareUrl, false);
            }
        });

    }

    @Override
    public void playOrPause(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The play icon appears only while paused, so it doubles as a pause indicator.
                if (isPlaying) {
                    mBtnPlayIcon.setVisibility(View.GONE);
                } else {
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * 显示效果的过度
     */

    @Override
    public void setExcessiveEffectProgress(float progress) {
        // Ignored unless a transition effect is being previewed, so the preview does not move the
        // playback bar.
        if (mPlayAnmiation){
            mSeekBar.setExcessiveEffectProgress(progress);
        }

    }

    @Override
    public void setPlayerProgress(int position, float progress) {
        // The counterpart of setExcessiveEffectProgress: playback progress is dropped while an
        // effect preview runs.
        if (!mPlayAnmiation) {
            mSeekBar.setPlayerProgress(position, progress);
        }
    }

    /**
     * 设置播放时间
     *
     * @param playTime
     */
    @Override
    public void setEntirePlayerProgress(final String playTime) {
        // The time text is changed on the UI thread, since TextView updates must happen there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvCurTime.setText(playTime);
            }
        });
    }


    /**
     * 分享弹窗
     *
     * @param shareUrl Url
     */
    private void displayShareDialog(String shareUrl, boolean vr360VideoFlag) {
        // The helper is built once. Its dismiss callback hides the progress border and restores
        // the controls through showExportUI(false).
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
                @Override
                public void dismissDialog() {
                    mBorderProcess.setVisibility(View.INVISIBLE);
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                    mNoticeViewManager.removeAllViews();
                    showExportUI(false);
                }

                @Override
                public void share3DPhoto() {

                }

                @Override
                public void gotoAppAlbum() {

                }
            });
        }
        // The share settings are set again on every call because the same helper is reused for
        // each export.
        mShareHelper.setShareType(6);
        mShareHelper.setVR360Mode(vr360VideoFlag);
        mShareHelper.setShareMode(103);
        mShareHelper.setShareFileUrl(shareUrl);
        mShareHelper.setShowExportCompleteFlag(true);
        mShareHelper.show(101);
    }

    private void setRatio(int index) {
        // One index reads Edit360VideoPresenter's ratio array for the layout,
        // Load2DTemplatePresenter's for the renderer, and the icon array. It must be in range for
        // all three, and a missing icon falls back to resource id 0.
        setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[index]);
        mBtnAspectRatio.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
        mPresenter.setAspectRatio(Load2DTemplatePresenter.RES_RATIO_ARRAY[index]);
    }

    private void setMainViewRes(float res) {
        // Height is width divided by the ratio. For example, a 1080-pixel-wide screen at about
        // 1.778 (16:9) gives 1080 / 1.778 = 607 pixels, truncated by the int cast; at 1.0 it gives
        // 1080.
        int width = Util.getWindowWidth(this);
        ViewGroup.LayoutParams layoutParams = mLayoutMainView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width / res);
        mLayoutMainView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDestroy() {
        // The presenter releases its resources before the base class tears down the activity.
        mPresenter.release();
        super.onDestroy();
    }
    //保存视频时候 disable 其余的操作
    public void showExportUI(boolean isExporting) {
        // While exporting, the back, reset, save and play buttons and the control bar are hidden,
        // so nothing can change the edit mid-save. false restores them and clears the processing
        // notice.
        if (isExporting) {
            this.mBorderProcess.setVisibility(View.VISIBLE);
            this.mBtnBack.setVisibility(View.INVISIBLE);
            this.mBtnReset.setVisibility(View.INVISIBLE);
            this.mBtnSave.setVisibility(View.INVISIBLE);
            this.mBtnPlayIcon.setVisibility(View.INVISIBLE);
            this.mLayoutControlBar.setVisibility(View.INVISIBLE);
            this.mNoticeViewManager.removeAllViews();
            this.mNoticeViewManager.showWarning(this.getResources().getString(R.string.msg_video_processing));
        } else {
            this.mBorderProcess.setVisibility(View.INVISIBLE);
            this.mLayoutControlBar.setVisibility(View.VISIBLE);
            this.mBtnBack.setVisibility(View.VISIBLE);
            this.mBtnReset.setVisibility(View.VISIBLE);
            this.mBtnSave.setVisibility(View.VISIBLE);
            this.mBtnPlayIcon.setVisibility(View.VISIBLE);
            mNoticeViewManager.removeAllViews();
        }
    }
}

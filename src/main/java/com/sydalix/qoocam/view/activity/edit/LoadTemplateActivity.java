/*
 * Runs the template editing screen: a video template plays on an OpenGL surface while the user is
 * walked through the template's adjustment steps, and the final clip can then be saved and shared.
 * The presenter owns the renderer, playback, steps and points. This activity forwards touches,
 * seek bar events and button clicks to the presenter, and the presenter calls back through the
 * Edit360VideoCallBack methods to update the views. initData reads views that initView finds, so
 * initView has to run first. mLoadedPoint makes sure trigger points are loaded onto the seek bar
 * only once until a reset. mCurrentRatioIndex keeps the template's own aspect ratio so that a
 * reset can restore it.
 */
package com.sydalix.qoocam.view.activity.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotix.sbcapp.Tools.TimeTools;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.TemplateAdjustment;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.edit.Edit360VideoPresenter;
import com.sydalix.qoocam.presenter.activity.edit.LoadTemplatePresenter;
import com.sydalix.qoocam.presenter.callback.Edit360VideoCallBack;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.view.customview.BorderProcess;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.view.customview.VideoSeekBar;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements the presenter's callback interface so that the presenter built in createPresenter can
 * drive this screen. Callbacks this screen has no use for are left with empty bodies.
 */
public class LoadTemplateActivity extends BaseActivity<Edit360VideoCallBack, LoadTemplatePresenter> implements Edit360VideoCallBack {


    private GLSurfaceView mSurfaceView = null;
    private VideoSeekBar mSeekBar = null;
    private TextView mCurrentTime = null;
    private ImageButton mBtnBack = null;
    private ImageButton mBtnSave = null;
    private Button mBtnDone = null;
    private VerticalImageTextView mBtnAdvanced = null;
    private VerticalImageTextView mBtnAspectRatio = null;
    private VerticalImageTextView mBtnFilter = null;
    private ShareHelper mShareHelper = null;
    private ImageButton mBtnPlayIcon = null;
    private VideoTemplate mVideoTemplate = null;
    private BorderProcess mBorderProcess = null;
    private RelativeLayout mLayoutMainView = null;
    private LinearLayout mLayoutSeekBar;
    private RelativeLayout mLayoutHeader = null;
    private NoticeViewManager mNoticeViewManager = null;
    private ImageButton mBtnReset = null;
    private EffectChoiceFragment mFilterFragment = null;
    private StyleDialog mCloseConfirmDialog = null;
    private StyleDialog mResetConfirmDialog = null;
    /**
     * True means a two-finger gesture zooms and false means it rolls. The advanced button flips it
     * only while the current step's flags allow roll.
     */
    private boolean mDoubleFingerScale = true;
    private TextView mTvDuration = null;
    private View mDragPointLayout = null;
    private View mTemplateActionBar = null;
    private View mLayoutFilterView = null;
    /**
     * Set when a LoadPointTask starts and cleared by the reset dialog, so each run of the steps
     * loads points at most once.
     */
    private boolean mLoadedPoint = false;
    private String[] mResRatioArray;
    /**
     * Holds the template's own ratio index and is not changed by the aspect ratio button, so a
     * reset returns to it. It stays 0 when the template's ratio is negative.
     */
    private int mCurrentRatioIndex = 0;
    /**
     * Taken from the SHOOT_TO_TEMPLATE intent extra. When true, closing opens the template list in
     * a fresh task; otherwise the activity just finishes.
     */
    private boolean mShootToTemplate = false;
    /**
     * Time in milliseconds that the drag point tip stays visible after each showDragPointTip call.
     */
    private static final int SHOW_TIME = 3000;
    private TypedArray mResRatioIconArray;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getlayoutResourceId() {
        LogU.d("launch LoadTemplateActivity getlayoutResourceId ");
        return R.layout.activity_load_template;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void initView() {
        LogU.d("launch LoadTemplateActivity initView  ");
        mLayoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
        mSeekBar = (VideoSeekBar) findViewById(R.id.edit_seekbar);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        // The GL version has to be set before setRenderer, because GLSurfaceView rejects
        // setEGLContextClientVersion once a renderer is set.
        mSurfaceView.setEGLContextClientVersion(2);
        // The renderer comes from the presenter, which can query the surface's size through
        // getViewWidth and getViewHeight.
        mSurfaceView.setRenderer(mPresenter.getRenderer());
        mCurrentTime = (TextView) findViewById(R.id.text_current_time);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnSave = (ImageButton) findViewById(R.id.btn_save);
        mBtnDone = (Button) findViewById(R.id.btn_done);
        mBtnAdvanced = (VerticalImageTextView) findViewById(R.id.img_gesture);
        mBtnPlayIcon = (ImageButton) findViewById(R.id.btn_play);
        mBtnAspectRatio = (VerticalImageTextView) findViewById(R.id.img_aspect_ratio);
        mBtnFilter = (VerticalImageTextView) findViewById(R.id.btn_filter);
        mBtnAspectRatio.setVisibility(View.VISIBLE);
        mBorderProcess = (BorderProcess) findViewById(R.id.process_border);
        mLayoutMainView = (RelativeLayout) findViewById(R.id.layout_main_view);
        mLayoutSeekBar = (LinearLayout) findViewById(R.id.linear_seekbar);
        mBtnReset = (ImageButton) findViewById(R.id.btn_reset);
        mTemplateActionBar = findViewById(R.id.video_action_bar);
        mLayoutFilterView = findViewById(R.id.filer_fragment);


        // Step tips and processing warnings are shown as entries in this list view.
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mDragPointLayout = findViewById(R.id.drag_point_tip);
        LogU.d("launch LoadTemplateActivity initView  end");
    }

    @Override
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.black, false);
    }

    @Override
    protected void initData() {
        LogU.d("launch LoadTemplateActivity initData start  ");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to false.
            mShootToTemplate = intent.getBooleanExtra("SHOOT_TO_TEMPLATE", false);
        }
        mVideoTemplate = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        if (mVideoTemplate == null) {
            // When no template has been selected, the template bundled in the assets is loaded
            // instead.
            mVideoTemplate = VideoTemplate.parsFromAssets(this, "kaleidoscope.template");
        }
        // The duration is stored in microseconds and is truncated to whole seconds; for example,
        // 15,800,000 µs becomes 15 s, which is shown as "15s".
        int duration = (int) (mVideoTemplate.getDurationus() / 1000 / 1000);
        mTvDuration.setText(duration + "s");
        // The template's ratio index is used directly as an array index, so it must be within
        // RES_RATIO_ARRAY. A negative (unset) index is skipped here, as in the check further down.
        if (mVideoTemplate.getResolutionRatio() >= 0) {
            setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[mVideoTemplate.getResolutionRatio()]);
        }
        mPresenter.setColorFilter(mVideoTemplate);

        // Both the minimum duration and the trim count of the seek bar are given in whole seconds
        // of the template.
        mSeekBar.setMiniDuration(duration);
        mSeekBar.setTrimCount(duration);
        mSeekBar.setSeekBarBg(this, mPresenter.getMeidaUrl());
        mSeekBar.setLongClickable(true);

        // The icon array is indexed in parallel with RES_RATIO_ARRAY; setRatio looks up the icon
        // at the same index.
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        mResRatioArray = Util.getStringArray(R.array.loadtemplate_resolution_ratio_string_array);

        mPresenter.setDefaultPlay(true);

        int currentRatioIndex = mVideoTemplate.getResolutionRatio();
        // With a negative ratio index, both the layout resize and the ratio setup are skipped, and
        // the main view keeps its layout size.
        if (currentRatioIndex >= 0) {
            mCurrentRatioIndex = currentRatioIndex;
            setRatio(currentRatioIndex);
        }
        LogU.d("launch LoadTemplateActivity initData end  ");
    }

    @Override
    protected void setListener() {
        LogU.d("launch LoadTemplateActivity setListener start  ");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back never closes the screen directly; it opens the confirmation dialog, and
                // then an analytics event is logged with the template name.
                showCloseConfirmDialog();
                HashMap<String, String> map = new HashMap<>();
                map.put("name", mVideoTemplate.getName());
                MobclickAgent.onEvent(LoadTemplateActivity.this.getApplicationContext(), "template_load_close", map);
            }
        });
        mSeekBar.setOnSeekBarStatusChangeListener(new VideoSeekBar.IonSeekBarStatusChangeListener() {
            @Override
            public void onProgressChange(float progress, long seekTo) {
                LogU.d("onProgressChanged seek to " + progress);
                // Progress events that arrive within 100 ms of lastSeekTime are dropped before any
                // seek is made.
                if (System.currentTimeMillis() - lastSeekTime < 100) {
                    return;
                }
                // When the seek bar gives no absolute time, the time is derived from the fraction;
                // for example, progress 0.25 with a presenter duration of 20000 seeks to 5000.
                if (seekTo <= 0) {
                    seekTo = (long) (progress * mPresenter.getDuration());
                }
                mPresenter.seekTo(seekTo);
            }

            @Override
            public void onTrimChange(long star, long endTime) {
                mPresenter.setTrimTime(star, endTime);
            }

            @Override
            public void playMedia(boolean needPlay) {
                mPresenter.playOrPause(needPlay);
            }

            @Override
            public void showDragPointTip(int pos, int time) {
                if (null != mDragPointLayout) {
                    mDragPointLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragPointLayout.getLayoutParams();
                    // Centres the tip over the drag point: a position of 300 with a tip 80 wide
                    // gives a left margin of 260.
                    params.leftMargin = pos - mDragPointLayout.getWidth() / 2;
                    mDragPointLayout.setLayoutParams(params);
                    // Each call posts its own hide runnable, so the tip disappears SHOW_TIME after
                    // the call that made it visible.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mDragPointLayout) {
                                mDragPointLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, SHOW_TIME);

                }
            }

        });

        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The presenter sees every event first, and its answer is what the listener
                // returns.
                boolean consume = mPresenter.onTouchEvent(event);
                // Only single-pointer events update the from-user flag; multi-finger gestures
                // leave it as it is.
                if (event.getPointerCount() == 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPresenter.setFromUser(true, false);
                    }
                    boolean oldPlayStatus = mPresenter.isPlaying();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // true when the play state changed during the touch
                        boolean lastWasPlaying = (oldPlayStatus && !mPresenter.isPlaying())
                                || (!oldPlayStatus && mPresenter.isPlaying());
                        // Lifting the finger clears the from-user flag; the second argument is
                        // true when the two isPlaying reads agree.
                        mPresenter.setFromUser(false, !lastWasPlaying);
                    }
                }
                return consume;
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("save btn click");
                // Rapid repeat taps are ignored so that only one export is started.
                if (TimeTools.isFastClick()) {
                    LogU.d("click too fast");
                    return;
                }
                // Hides the controls and shows a processing warning and the border progress while
                // saving. The share dialog's dismissDialog shows these views again, except the
                // filter layout.
                mBtnPlayIcon.setVisibility(View.INVISIBLE);
                mLayoutHeader.setVisibility(View.INVISIBLE);
                mLayoutSeekBar.setVisibility(View.INVISIBLE);
                mTemplateActionBar.setVisibility(View.INVISIBLE);
                mLayoutFilterView.setVisibility(View.INVISIBLE);
                mNoticeViewManager.removeAllViews();
                mNoticeViewManager.showWarning(getResources().getString(R.string.msg_video_processing));
                mBorderProcess.setVisibility(View.VISIBLE);
                HashMap<String, String> map = new HashMap<>();
                map.put("name", mVideoTemplate.getName());
                MobclickAgent.onEvent(LoadTemplateActivity.this.getApplicationContext(), "template_use", map);
                // The border progress shown above is advanced by setSavingPercent as the presenter
                // reports progress.
                mPresenter.shareMedia();
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result from nextStep is treated as the end of the guided steps. Done is
                // replaced by Save, playback controls come back, and the template's points are
                // loaded.
                if (!mPresenter.nextStep()) {
                    v.setVisibility(View.GONE);
                    mBtnSave.setVisibility(View.VISIBLE);
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                    mBtnAdvanced.setVisibility(View.INVISIBLE);
                    mNoticeViewManager.removeAllViews();
                    mSeekBar.showTimePointer(true);
                    loadTemplatePoint();
                }
                HashMap<String, String> map = new HashMap<>();
                // The event name comes from the presenter's template, not from mVideoTemplate.
                map.put("name", mPresenter.getTemplate().getName());
                MobclickAgent.onEvent(LoadTemplateActivity.this.getApplicationContext(), "template_load_done", map);
            }
        });

        mBtnAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored unless the current step's flags allow roll.
                if (mPresenter.getCurrentFlags().roll) {
                    mDoubleFingerScale = !mDoubleFingerScale;
                    if (mDoubleFingerScale) {
                        mBtnAdvanced.setImageSrc(R.drawable.btn_bar_zoom);
                        mBtnAdvanced.setTextID(R.string.str_zoom);
                    } else {
                        mBtnAdvanced.setImageSrc(R.drawable.btn_bar_roll);
                        mBtnAdvanced.setTextID(R.string.str_roll);
                    }
                    mPresenter.setDoubleFingerScale(mDoubleFingerScale);
                }
            }
        });

        mBtnPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon always requests playback; pausing goes through the seek bar or a
                // touch on the surface.
                mPresenter.playOrPause(true);
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", mPresenter.getTemplate().getName());
                MobclickAgent.onEvent(LoadTemplateActivity.this.getApplicationContext(), "template_load_reset", map);
                showResetConfirmDialog();
            }
        });

        mBtnAspectRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter chooses the next ratio. mCurrentRatioIndex is left unchanged, so a
                // reset still returns to the template's ratio.
                int index = mPresenter.getNextRatioIndex();
                setRatio(index);
            }
        });

        mBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterFragment(true);
            }
        });

        LogU.d("launch LoadTemplateActivity setListener end ");
    }

    @Override
    protected LoadTemplatePresenter createPresenter() {
        // Passes this activity as the callback that the presenter reports to.
        return new LoadTemplatePresenter(this, true);
    }

    /**
     * index must be valid for both RES_RATIO_ARRAY and the icon array. It resizes the preview,
     * swaps the button icon (resource 0 if none) and tells the presenter the new ratio.
     */
    private void setRatio(int index) {
        setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[index]);
        mBtnAspectRatio.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
        mPresenter.setAspectRatio(Edit360VideoPresenter.RES_RATIO_ARRAY[index]);
    }

    @Override
    protected void onResume() {
        LogU.d("launch LoadTemplateActivity onResume  ");
        super.onResume();
        // A null presenter template means its points haven't been loaded yet. After a 300 ms delay
        // they are loaded from mVideoTemplate, and the presenter's current ratio is applied to the
        // view.
        if (mPresenter.getTemplate() == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.loadTemplatePoints(mVideoTemplate);
                    int index = mPresenter.getCurrentRatioIndex();
                    setRatio(index);
                }
            }, 300);

        }
        LogU.d("launch LoadTemplateActivity onResume end  ");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is torn down only after the activity's own destroy has run.
        mPresenter.onDestroy();
    }

    private void setMainViewRes(float ratio) {
        int mainViewWidth = Util.getWindowWidth(this);
        ViewGroup.LayoutParams layoutParams = mLayoutMainView.getLayoutParams();
        layoutParams.width = mainViewWidth;
        // Height is width divided by ratio; for example, a 1080-pixel window with ratio 2.0 gives
        // a 540-pixel high preview.
        layoutParams.height = (int) (mainViewWidth / ratio);
        mLayoutMainView.setLayoutParams(layoutParams);
    }

    @Override
    public void playOrPause(final boolean isPlaying) {
        // Posted to the UI thread so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    mBtnPlayIcon.setVisibility(View.GONE);
                    mSeekBar.showTimePointer(true);
                } else if (mPresenter.getCurrentFlags().play) {
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void setSeekBarProgress(long progress, boolean fromUser) {
        LogU.d("setSeekBarProgress " + fromUser);
        // Progress caused by the user's own drag is not pushed back into the seek bar, so the seek
        // bar follows only presenter-driven progress.
        if (!fromUser)
            this.mSeekBar.setProgress(progress, mPresenter.getPoints(), mPresenter.getCurrentPosition());
    }

    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void disLoadingDialog() {
    }

    @Override
    public void showSavingDialog() {

    }

    @Override
    public void setSavingPercent(int percent) {
        // Converts a 0–100 percentage to the 0–1 range; the float multiply avoids integer
        // division, so 45 becomes 0.45.
        mBorderProcess.setProgress(percent * 1.0f / 100);
    }

    @Override
    public void showSavingFinish(final String shareUrl) {
        LogU.d(" showSavingFinish " + shareUrl);
        // Asks for an album refresh of the saved file now and once more 3 seconds later.
        Util.refreshAlbum(shareUrl);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.refreshAlbum(shareUrl);
            }
        }, 3000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoticeViewManager.removeAllViews();
                mBorderProcess.setProgress(1);
                // Re-enables back once saving is done, then opens the share dialog for the saved
                // file.
                mBtnBack.setEnabled(true);
                displayShareDialog(shareUrl, 103, false);
            }
        });
    }

    @Override
    public int getViewHeight() {
        // Reports the GL surface's current size, which is 0 before the surface is laid out.
        return mSurfaceView.getHeight();
    }

    @Override
    public int getViewWidth() {
        return mSurfaceView.getWidth();
    }

    @Override
    public void setProjectionIconEnable(boolean enable) {

    }

    @Override
    public void startLoadSeekBarBg() {
        this.mSeekBar.startLoadSeekBarBg(mPresenter.getQooCamStitcher());
    }

    @Override
    public void pauseLoadSeekBar() {

    }

    @Override
    public void setProjectionIcon(int position) {
    }

    @Override
    public void postSharePreview(Bitmap bitmap, int width) {

    }

    @Override
    public void showSharePlatform(boolean isPhoto, boolean fromUser) {
        // Instead of showing a platform picker, this screen starts an export straight away.
        mPresenter.exportMedia("", 200);
    }

    @Override
    public void showExportBitrateOptions() {

    }

    @Override
    public void displayShareDialog(final String msgPath, int mode, boolean isPhoto) {
        // The helper and its callback are built once and reused for later saves.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
                @Override
                public void share3DPhoto() {

                }

                @Override
                public void gotoAppAlbum() {

                }

                @Override
                public void dismissDialog() {
                    // Shows again the views that the save click hid.
                    mBorderProcess.setVisibility(View.INVISIBLE);
                    mBtnPlayIcon.setVisibility(View.VISIBLE);
                    mLayoutHeader.setVisibility(View.VISIBLE);
                    mLayoutSeekBar.setVisibility(View.VISIBLE);
                    mTemplateActionBar.setVisibility(View.VISIBLE);
                    mNoticeViewManager.removeAllViews();
                }
            });
        }
        // These settings are reapplied on every call; the share mode is fixed at 103 rather than
        // taken from the mode argument, and the VR360 flag follows isPhoto.
        mShareHelper.setShareType(6);
        mShareHelper.setVR360Mode(isPhoto);
        mShareHelper.setShareMode(103);
        mShareHelper.setShareFileUrl(msgPath);
        mShareHelper.setShowExportCompleteFlag(true);
        mShareHelper.show(101);
    }


    @Override
    public void onTouchAndRotate() {

    }

    private void showCloseConfirmDialog() {
        // Built once and reused. OK goes through finishActivity, which dismisses the dialog before
        // leaving.
        if (null == mCloseConfirmDialog) {
            mCloseConfirmDialog = new StyleDialog(this, false);
            mCloseConfirmDialog.setMsg(getResources().getString(R.string.close_confirm));
            mCloseConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    finishActivity();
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
        if (null == mResetConfirmDialog) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
            mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mLoadedPoint = false; //需要重新更新triggerpoint
                    mResetConfirmDialog.dismiss();
                    // Puts the presenter back at its first step and restores the pre-Done
                    // controls, closes the filter panel, clears the seek bar points and returns to
                    // the template's ratio.
                    mPresenter.restartSteps();
                    mBtnDone.setVisibility(View.VISIBLE);
                    mBtnSave.setVisibility(View.GONE);
                    showFilterFragment(false);
                    mSeekBar.reset(true);
                    setRatio(mCurrentRatioIndex);
                }

                @Override
                public void onclickCancel() {
                    mResetConfirmDialog.dismiss();
                }
            });
        }
        mResetConfirmDialog.show();
    }

    @Override
    public void addPoint(TimePoint point) {
        //不加显示在seekbar上的表情点
    }

    @Override
    public void showTrackLabel() {

    }

    @Override
    public void trackStopped() {

    }

    @Override
    public void updateEditTemplateStepsUI(final int step, final TemplateAdjustment adjustment) {
        // The scroll and tip update is posted 50 ms later; seek bar scrolling follows the trim
        // flag of the current step.
        if (adjustment != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSeekBar.setScrollAble(mPresenter.getCurrentFlags().trim);
                    showTips(step, mCurrentTime, adjustment);
                }
            }, 50);
        }
        if (adjustment != null && adjustment.getActions() != null) {
            // A trim step turns on trimming; any other step seeks to the cut start and turns
            // trimming off.
            if (adjustment.getActions().contains("trim")) {
                updateTrimUI(true);
            } else {
                mPresenter.seekCutStartPoint();
                updateTrimUI(false);
            }
            // Steps without "play" stop playback and hide the play icon.
            if (adjustment.getActions().contains("play")) {
                LogU.d("updateEditTemplateStepsUI play enable");
            } else {
                LogU.d("updateEditTemplateStepsUI play disable");
                mPresenter.playOrPause(false);
                mBtnPlayIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadTemplatePoint() {
        // Guarded so repeated calls start only one point-loading task until a reset clears the
        // flag.
        if (!mLoadedPoint) {
            mLoadedPoint = true;
            new LoadPointTask().execute();
        }
    }

    @Override
    public void removeTemplatePointView() {
        mSeekBar.reset(false);
    }

    /**
     * While trimming, reset and advanced are hidden; otherwise both are shown, and the seek bar's
     * trim handles follow the same flag.
     */
    private void updateTrimUI(boolean enable) {
        if (enable) {
            mBtnReset.setVisibility(View.GONE);
            mBtnAdvanced.setVisibility(View.INVISIBLE);
        } else {
            mBtnReset.setVisibility(View.VISIBLE);
            mBtnAdvanced.setVisibility(View.VISIBLE);
        }
        mSeekBar.setTrimEnable(enable);
    }

    @Override
    public void checkBackSpeedUI() {
    }

    @Override
    public void deleteSmartTrackPointUI(TimePoint point) {

    }

    @Override
    public void resetSingleSpeedPoint(long time, float speed) {

    }

    private void showTips(int step, View view, TemplateAdjustment adjustment) {
        // Replaces any current notice with the step's localized description.
        String tips = adjustment.getDescription().getLocaleDescription();
        mNoticeViewManager.removeAllViews();
        mNoticeViewManager.showWarning(tips);

    }

    private void showFilterFragment(boolean show) {
        if (show) {
            mLayoutFilterView.setVisibility(View.VISIBLE);
            mTemplateActionBar.setVisibility(View.INVISIBLE);
            // The fragment is created and added once; later calls only show it and sync its
            // selection with the presenter's filter mode.
            if (mFilterFragment == null) {
                mFilterFragment = EffectChoiceFragment.newInstance(0);
                mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                    @Override
                    public void filterBack() {
                        showFilterFragment(false);
                    }

                    @Override
                    public void setEffectMode(int mode) {
                        mPresenter.setFilterMode(mode);
                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.filer_fragment, mFilterFragment, "").commit();

            }
            getSupportFragmentManager().beginTransaction().show(mFilterFragment).commitAllowingStateLoss();
            mFilterFragment.setSelectPositon(mPresenter.getFilterMode());
        } else {
            // Closing only hides the container; the fragment stays added for reuse.
            mLayoutFilterView.setVisibility(View.INVISIBLE);
            mTemplateActionBar.setVisibility(View.VISIBLE);
        }

    }

    private void startTemplateActivity() {
        Intent intent = new Intent(this, TemplateActivity.class);
        // CLEAR_TASK is set together with NEW_TASK, the only way the framework applies it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void finishActivity() {
        if (mCloseConfirmDialog != null && mCloseConfirmDialog.isShowing()) {
            mCloseConfirmDialog.dismiss();
        }
        // Returns to the template list only when the screen was reached from shooting; otherwise
        // it just closes.
        if (mShootToTemplate) {
            startTemplateActivity();
        } else {
            finish();
        }
    }

    /**
     * Time in milliseconds that the seek throttle in onProgressChange compares against.
     */
    long lastSeekTime = 0;

    /**
     * Recomputes the presenter's points off the UI thread, then on the UI thread loads them into
     * the seek bar (only when the presenter asks to show them) and starts playback.
     */
    class LoadPointTask extends AsyncTask<Void, Boolean, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            mPresenter.updateAllPoint();
            // Always reports success, so onPostExecute always goes on to reload points and play.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (mPresenter.getShowPoint()) {
                    mSeekBar.reset(false);
                    mSeekBar.loadPoints(mPresenter.getPoints(), LoadTemplateActivity.this);
                }
                if (null != mPresenter.getPoints() && mPresenter.getPoints().size() > 0 && mPresenter.getPoints().size() > 1) {
                    mPresenter.getPoints();
                }
                // Playback resumes once the points are in place.
                mPresenter.playOrPause(true);
            }
        }
    }

}

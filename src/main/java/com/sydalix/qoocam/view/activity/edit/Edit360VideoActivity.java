/*
 * Runs the 360-video edit screen. It hosts a GLSurfaceView drawn by the presenter's renderer, an
 * EditVideoSeekBar that holds key points and the trim range, and an EditVideoActionBarFragment
 * that carries the edit buttons. initView builds the views, shows the loading dialog and adds the
 * action-bar fragment. initData sizes the preview, wires the renderer and starts LoadPointTask,
 * which fills the seek bar and the saved trim range from the presenter's points. User actions are
 * forwarded to Edit360VideoPresenter, and the presenter answers through the Edit360VideoCallBack
 * methods, several of which post to the UI thread. The back, VR and export buttons release the
 * seek bar's thumbnails before navigating, and finishActivity cancels smart tracking and saves
 * points before finishing.
 */
package com.sydalix.qoocam.view.activity.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotix.sbcapp.Tools.TimeTools;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.TemplateAdjustment;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.edit.Edit360VideoPresenter;
import com.sydalix.qoocam.presenter.callback.Edit360VideoCallBack;
import com.sydalix.qoocam.util.Constants;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.ThumbnailExtractor;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.view.customview.EditVideoSeekBar;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.view.dialog.OptionsDialog;
import com.sydalix.qoocam.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.SaveDialog;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.TemplateSelectDialog;
import com.sydalix.qoocam.view.fragment.EditVideoActionBarFragment;
import com.sydalix.qoocam.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;

/**
 * Acts as the view half of an MVP pair: createPresenter builds the Edit360VideoPresenter that the
 * rest of the class reaches through mPresenter, and that presenter reports back by calling the
 * Edit360VideoCallBack methods implemented here.
 */
public class Edit360VideoActivity extends BaseActivity<Edit360VideoCallBack, Edit360VideoPresenter> implements Edit360VideoCallBack {

    private ImageButton mBtnBack = null;
    private ImageButton mBtnSave = null;

    private EditVideoSeekBar mSeekBar = null;
    /**
     * Built lazily by showLoadingDialog on first use and reused on every later call;
     * disLoadingDialog dismisses it.
     */
    private SaveDialog mLoadingDailog = null;
    private VerticalImageTextView mBtnVr = null;
    private ImageButton mBtnReset = null;
    private ImageButton mBtnDeleteVideo = null;
    private VerticalImageTextView mBtnGesture = null;


    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mLoadTemplateDialog = null;
    private StyleDialog mResetConfirmDialog = null;

    private RelativeLayout mEditVideo = null;
    private GLSurfaceView mSurfaceView = null;
    private ImageView mImgCenterPoint = null;
    private TextView mCurrentTime = null;
    private VerticalImageTextView mExportTemplateFile = null;

    /**
     * Seek-bar point the user last selected or clicked, or null. OnNoPointSelected, deleteKeyPoint
     * and resetAllSettings clear it, and onTouchAndRotate and deleteKeyPoint both act on it.
     */
    private TimePoint mCurrentPoint = null;

    public TypedArray mResRatioIconArray;
    /**
     * Media path taken from the presenter in initData; when it is null, initData returns before
     * the seek bar, renderer and point loading are set up.
     */
    private String videoPath = null;

    private OptionsDialog mBitrateOptionDialog = null;
    private ProgressDialog mSavingDialog = null;

    private ShareHelper mShareHelper = null;

    /**
     * Message codes for mHandler: DISPLAY_ADDED_TIP shows the notice and queues HIDE_ADDED_TIP
     * 4000 ms later to remove it.
     */
    private final int DISPLAY_ADDED_TIP = 100;
    private final int HIDE_ADDED_TIP = 101;
    private NoticeViewManager mNoticeViewManager = null;
    /**
     * Two-finger gesture mode passed to the presenter. It starts as true, matching the zoom icon,
     * and the gesture button flips it.
     */
    private boolean mDoubleFingerScale = true;

    private ImageView mImgeTarget = null;

    private boolean mIs360Video = true;
    /**
     * True while the seek bar reports trackStatus 2 at the current position. While it is set,
     * onSmartTrackAction shows the repeat message instead of toggling tracking;
     * deleteSmartTrackPointUI and resetAllSettings clear it.
     */
    private boolean mSmartTrackMaskFocus = false;
    private EditVideoActionBarFragment mEditVideoActionBarFragment = null;
    private ImageView mSmartTrackConstituencyIcon = null;
    /**
     * Limits the speed-point tip to the first accepted speed change for this activity instance.
     */
    private boolean isSpeedTip = false;

    private RelativeLayout mLayoutMotionBlurSwitch = null;
    private ImageButton mBtnMotionBlurSwitch = null;
    private EffectChoiceFragment mFilterFragment = null;
    /**
     * Read from the SHOOT_TO_TEMPLATE intent extra, defaulting to false. When true, the back
     * button starts TemplateActivity in a fresh task before finishing.
     */
    private boolean mShootToTemplate = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_ADDED_TIP:
                    showNotice(true);
                    // The notice stays up for four seconds: showing it queues the hide message on
                    // the same handler.
                    mHandler.sendEmptyMessageDelayed(HIDE_ADDED_TIP, 4000);
                    break;
                case HIDE_ADDED_TIP:
                    showNotice(false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps the action bar's numeric button tags to presenter calls. selected reports whether the
     * tapped icon was already in its selected state, and some tags act only on that state.
     */
    private EditVideoActionBarFragment.ButtonClickEvent mBtnClickEvent = new EditVideoActionBarFragment.ButtonClickEvent() {
        @Override
        public void onButtonClick(int tag, boolean selected) {
            switch (tag) {
                //play or pause
                case 0:
                    mPresenter.playOrPause();
                    break;
                case 1:
                    // A selected key-point icon means a point sits under the cursor, so the tap
                    // deletes it. Otherwise a new point is added, but only when canAddPoint
                    // confirms no drag or seek is in progress. The seek bar background is redrawn
                    // in both cases.
                    if (selected) {
                        deleteKeyPoint();
                    } else {
                        if (canAddPoint()) {
                            addKeyPoint();
                        }
                    }
                    updateSeekBarBg();
                    break;
                case 10:
                    // Turns click-to-play back on and stops any smart track that is running.
                    mPresenter.setIsClickPlay(true);
                    mPresenter.cancelSmartTrack();
                    break;
                case 2:
                    // Cycles to the next projection: the presenter picks the index, the same index
                    // sets the projection and the icon, and playback pauses so the change shows on
                    // a still frame.
                    int newIndex = mPresenter.getNextProjectionIndex();
                    mPresenter.setProjection(Edit360VideoPresenter.PROJECTION_ARRAY[newIndex]);
                    mEditVideoActionBarFragment.setProjectionIcon(newIndex);
                    mPresenter.playOrPause(false);

                    setResetEnable(true);

                    break;
                case 3:
                    int nextRatoIndex = mPresenter.getNextRatioIndex();
                    setRatio(nextRatoIndex);
                    break;
                case 4:
                    // Click-to-play is switched off and playback paused first. The smart track at
                    // the current position is deleted only when the icon was selected, meaning
                    // focus was on a track.
                    mPresenter.setIsClickPlay(false);
                    mPresenter.playOrPause(false);
                    if (selected) {
                        //delete smart track here
                        mPresenter.deleteSmartTrack(mPresenter.getCurrentPosition());
                        updateSeekBarBg();
                    }
                    break;
                case 5://delete keypoint
                    mPresenter.playOrPause(false);
                    if (selected) {
                        deleteKeyPoint();
                        updateSeekBarBg();
                    }
                    break;
                case 6://trim
                    // Enters trim mode. showTrim pauses and rewinds to the start, and the seek bar
                    // switches to edit mode 1 so the range can be dragged.
                    showTrim(true);
                    mSeekBar.changeEditMode(1);
                    setResetEnable(true);
                    break;
                case 7://normal mode
                    mSeekBar.changeEditMode(1);
                    break;
                case 8://speed mode
                    mSeekBar.changeEditMode(2);
                    break;
                case 9://trim ok button
                    trimBack();
                    break;
                case 12:
                    // Hides the motion-blur switch row without touching the blur state held by the
                    // presenter.
                    mLayoutMotionBlurSwitch.setVisibility(View.GONE);
                    break;
                case 13://change filter
                    showFilterFragment(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSpeedIndex(int index) {
            LogU.d("onSpeedIndex " + index);
            if (canAddPoint()) {
                if (!isSpeedTip) {
                    isSpeedTip = true;
                    mNoticeViewManager.showMessage(Util.getStringById(R.string.speed_point_effect));
                }
                setResetEnable(true);

                // Indexes above 4 show the motion-blur switch and pass a blur flag. The flag is
                // true only when the switch is visible and its tag is false, and a false tag marks
                // the switch as on. Example: after one tap on the switch, its tag goes from true
                // to false, so index 5 is sent with true.
                if (index > 4) {
                    mLayoutMotionBlurSwitch.setVisibility(View.VISIBLE);
                    LogU.d("onSpeedIndex " + mBtnMotionBlurSwitch.getTag());
                    boolean state = mBtnMotionBlurSwitch.getVisibility() == View.VISIBLE && mBtnMotionBlurSwitch.getTag().equals(Boolean.valueOf(false));
                    mPresenter.setSpeedIndex(index, state);
                } else {
                    mLayoutMotionBlurSwitch.setVisibility(View.GONE);
                    mPresenter.setSpeedIndex(index);
                }
            }

        }

        @Override
        public void onSmartTrackAction() {
            if (canAddPoint()) {
                if (!mSmartTrackMaskFocus) {

                    if (!TimeTools.isFastClick(1500)) {
                        setResetEnable(true);
                        mEditVideoActionBarFragment.setSmartTrackStatus(!mPresenter.onOffTracking());
                    }
                } else {
                    mNoticeViewManager.showMessage(Util.getStringById(R.string.repeat_smart_track));
                }
            }
        }

        @Override
        public void onTransitionSelected(int index) {


        }

    };

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_edit360_video;
    }

    @Override
    protected void initView() {
        mSeekBar = findViewById(R.id.edit_seekbar);
        mBtnDeleteVideo = findViewById(R.id.btn_delete);
        mBtnReset = findViewById(R.id.btn_reset);
        setResetEnable(false);
        mBtnVr = findViewById(R.id.img_vr);
        mImgeTarget = findViewById(R.id.imge_the_target);
        mSurfaceView = findViewById(R.id.surfaceView);
        mEditVideo = findViewById(R.id.edit_video);
        mImgCenterPoint = findViewById(R.id.img_center_point);
        mCurrentTime = findViewById(R.id.text_kp_current_time);
        mBtnGesture = findViewById(R.id.img_gesture);
        mSmartTrackConstituencyIcon = findViewById(R.id.image_smart_track_icon);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave = findViewById(R.id.btn_save);

        // The dialog is shown before the fragment transaction, so it covers the screen while
        // loading.
        showLoadingDialog();
        mEditVideoActionBarFragment = new EditVideoActionBarFragment();
        mEditVideoActionBarFragment.setButtonClickEvent(mBtnClickEvent);
        getSupportFragmentManager().beginTransaction().add(R.id.linear_video_edit_set,
                mEditVideoActionBarFragment, "").commit();

        mExportTemplateFile = findViewById(R.id.btn_export_template);
        // The export-template button stays at its layout visibility unless
        // Constants.EDIT_TEMPLATE_FILE is set.
        if (Constants.EDIT_TEMPLATE_FILE) {
            mExportTemplateFile.setVisibility(View.VISIBLE);
        }
        //motion and filter
        mLayoutMotionBlurSwitch = findViewById(R.id.layout_motion_blur_switch);
        mBtnMotionBlurSwitch = findViewById(R.id.btn_motion_blur_switch);
        // A true tag marks the motion-blur switch as off; its click listener flips the tag on each
        // tap.
        mBtnMotionBlurSwitch.setTag(Boolean.valueOf(true));

    }

    /**
     * Edits are allowed only when the seek bar is not being dragged by the user and the presenter
     * is not mid-seek, so a new point or speed lands on a settled position.
     */
    private boolean canAddPoint() {
        boolean result = false;
        if (!mSeekBar.isFromUser() && !mPresenter.isSeeking()) {
            result = true;
        }
        LogU.d(" canAddPoint " + result);
        return result;
    }

    /**
     * Resizes the preview to the chosen aspect ratio, updates the ratio icon, pauses, and then
     * reapplies the current projection with the same index it already had.
     */
    private void setRatio(int newIndex) {
        setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[newIndex]);
        mEditVideoActionBarFragment.setRatioIcon(newIndex);
        mPresenter.playOrPause(false);

        int currentIndex = mPresenter.getCurrentProjectionIndex();
        mPresenter.setProjection(Edit360VideoPresenter.PROJECTION_ARRAY[currentIndex]);

        setResetEnable(true);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mShootToTemplate = intent.getBooleanExtra("SHOOT_TO_TEMPLATE", false);
        }
        videoPath = mPresenter.getMeidaUrl();

        if (videoPath == null) return;

        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));

        mSeekBar.setSeekBarBg(this, videoPath);
        mSeekBar.setLongClickable(true);
        mEditVideoActionBarFragment.setVideoType(mPresenter.isVr360Mode());
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(mPresenter.getRenderer());
        // The initial preview size follows the presenter's current ratio index, so it matches the
        // ratio icon state.
        setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);


        new LoadPointTask().execute(videoPath);

    }

    /**
     * Width is always the window width and height is width divided by the ratio, truncated.
     * Example: width 1080 and ratio 2.0 give a height of 540.
     */
    private void setMainViewRes(float ratioWH) {
        int width = Util.getWindowWidth(this);
        ViewGroup.LayoutParams params = mEditVideo.getLayoutParams();
        params.width = width;
        params.height = (int) (width / ratioWH);
        mEditVideo.setLayoutParams(params);
    }

    @Override
    protected void setListener() {

        // Thumbnail extraction is released first, and navigation happens in its destroy callback.
        // TemplateActivity is started before finishActivity saves points and finishes.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSeekBar.release(new ThumbnailExtractor.onDestroyListener() {
                    @Override
                    public void onDestroy() {

                        if (mShootToTemplate) {
                            startTemplateActivity();
                        }
                        finishActivity();
                    }
                });

            }
        });

        mSeekBar.setOnEditVideoBarChangeListener(new EditVideoSeekBar.OnEditVideoBarChangeListener() {
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                // Events arriving within 100 ms of the last accepted one are dropped entirely,
                // time text included. Example: events at 0, 60 and 130 ms handle only 0 and 130.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastSeekTime < 100) {
                    return;
                }
                lastSeekTime = nowTime;
                // Progress is in milliseconds and the presenter seeks in microseconds. For
                // example, progress 2500 becomes 2,500,000. The multiply is done in long, so
                // long videos keep their full range.
                long time = progress * 1000L;
                mCurrentTime.setText(Util.millisecondToMinuteOrHours(progress));
                // Only user drags seek the presenter, so progress pushed from playback does not
                // seek back into the video.
                if (fromUser) {
                    mPresenter.seekTo(time);
                }
            }


            @Override
            public void onMovedOver() {
                mPresenter.playOrPause(false);
                mPresenter.setPlayedOver((int) (mSeekBar.getSelectedRange()[0] / 1000));
            }

            @Override
            public void onStop() {
                onTouchAndRotate();
                setResetEnable(true);
            }

            @Override
            public void onSmartTrackMaskFocus(long timeUs, int trackStatus) {
                if (trackStatus == 2) {
                    mSmartTrackMaskFocus = true;
                    mEditVideoActionBarFragment.setEditSetIconSelectState(4, true);
                } else {
                    mSmartTrackMaskFocus = false;
                    mEditVideoActionBarFragment.setEditSetIconSelectState(4, false);
                }
            }

            @Override
            public void onSpeedChanged(long timeUs, float speed) {
                if (mEditVideoActionBarFragment != null) {
                    mEditVideoActionBarFragment.setCurSpeed(speed);
                }
            }

        });

        mSeekBar.setOnPointSelectedListener(new EditVideoSeekBar.OnPointSelectedListener() {
            @Override
            public void OnPointSelected(TimePoint point) {

                switch (point.type) {
                    case 1:
                        mEditVideoActionBarFragment.setEditSetIconSelectState(1, true);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(4, false);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(5, false);
                        break;
                    case 2:
                        mEditVideoActionBarFragment.setEditSetIconSelectState(4, true);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(1, false);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(5, false);
                        break;
                    case 3:
                        mEditVideoActionBarFragment.setEditSetIconSelectState(5, true);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(1, false);
                        mEditVideoActionBarFragment.setEditSetIconSelectState(4, false);
                        break;
                    default:
                        break;
                }
                mCurrentPoint = point;
                if (!mPresenter.isPlaying()) {
                    if (mCurrentPoint.type == 1) {
                        mImgCenterPoint.setVisibility(View.VISIBLE);
                        onTouchAndRotate();
                    }
                }
                int index = mPresenter.getPointProjectionIndex(point);
                setProjectionIcon(index);

            }

            @Override
            public void OnNoPointSelected() {
                mCurrentPoint = null;
                mImgCenterPoint.setVisibility(View.INVISIBLE);
                mEditVideoActionBarFragment.resetAllIcon();
            }

            @Override
            public void OnClick(TimePoint point) {
                mPresenter.setSelectedPoint(point);
                mCurrentPoint = point;
                if (!mPresenter.isPlaying()) {
                    if (mCurrentPoint.type == 1) {
                        mImgCenterPoint.setVisibility(View.VISIBLE);
                        onTouchAndRotate();
                    }
                }
            }
        });


        mSeekBar.setOnTrimedChangeListener(new EditVideoSeekBar.OnTrimedChangeListener() {
            @Override
            public void OnTrimedChange(int trimedTime) {
                if (mEditVideoActionBarFragment != null) {
                    mEditVideoActionBarFragment.setTrimedTime(Util.millisecondToMinuteOrHours(trimedTime));
                }
            }
        });

        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            // The target image shows during a move and hides on release. Every touch enables reset
            // and reaches the presenter, whose return value is returned. For single-pointer
            // touches, DOWN marks the gesture as user driven and UP ends it. Multi-finger events
            // skip this bookkeeping.
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mImgeTarget.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mImgeTarget.setVisibility(View.INVISIBLE);
                }
                setResetEnable(true);

                boolean result = mPresenter.onTouchEvent(event);
                if (event.getPointerCount() == 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mPresenter.setFromUser(true, false);
                    }
                    boolean oldState = mPresenter.isPlaying();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // true when the playing state did not change during the touch
                        boolean fromUser = false;
                        if ((oldState && mPresenter.isPlaying()) || (!oldState && !mPresenter.isPlaying())) {
                            fromUser = true;
                        }
                        mPresenter.setFromUser(false, fromUser);
                    }
                }
                return result;
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps that TimeTools.isFastClick flags are dropped. The current selected
                // range becomes the trim before shareMedia runs, so the export uses it.
                if (TimeTools.isFastClick()) {
                    LogU.d("click too fast");
                    return;
                }
                mSeekBar.ensureSelectedRange(false);
                long[] finalRange = mSeekBar.getSelectedRange();
                mPresenter.setTrimTime(finalRange[0], finalRange[1]);
                mPresenter.shareMedia();
            }
        });

        mBtnVr.setOnClickListener(new View.OnClickListener() {
            // Seek-bar thumbnails are released first. Then smart tracking is cancelled, the VR
            // player opens, and finishActivity saves points and closes this screen.
            @Override
            public void onClick(View v) {

                mSeekBar.release(new ThumbnailExtractor.onDestroyListener() {
                    @Override
                    public void onDestroy() {
                        mPresenter.cancelSmartTrack();
                        Intent mIntent = new Intent(Edit360VideoActivity.this, VrPlayerActivity.class);
                        startActivity(mIntent);
                        finishActivity();
                    }
                });

            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });

        mBtnDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });

        mBtnGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between zoom and roll, updates the button's icon and label to
                // match, and passes the new mode to the presenter.
                mDoubleFingerScale = !mDoubleFingerScale;
                if (mDoubleFingerScale) {
                    mBtnGesture.setImageSrc(R.drawable.btn_zoom);
                    mBtnGesture.setTextID(R.string.str_zoom);
                } else {
                    mBtnGesture.setImageSrc(R.drawable.btn_roll);
                    mBtnGesture.setTextID(R.string.str_roll);
                }
                mPresenter.setDoubleFingerScale(mDoubleFingerScale);
            }
        });

        mExportTemplateFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points are saved into a VideoTemplate and stored as the current selection in
                // TemplateSampleManager. EditTemplateFileActivity is opened only after the seek
                // bar is released.
                VideoTemplate videoTemplate = mPresenter.savePoints();
                TemplateSampleManager.getInstance().setCurSelectVideoTemplate(videoTemplate);
                mSeekBar.release(new ThumbnailExtractor.onDestroyListener() {
                    @Override
                    public void onDestroy() {
                        startActivity(new Intent(Edit360VideoActivity.this, EditTemplateFileActivity.class));
                        finishActivity();
                    }
                });

            }
        });

        mBtnMotionBlurSwitch.setOnClickListener(new View.OnClickListener() {
            // A missing tag counts as true, which means off. Tapping while off shows the on image,
            // reapplies the current speed index with blur true and stores false; tapping while on
            // does the reverse.
            @Override
            public void onClick(View v) {
                boolean curState = true;
                if (v.getTag() != null) {
                    curState = (boolean) v.getTag();
                }
                LogU.d("mBtnMotionBlurSwitch tag " + v.getTag() + " state " + curState);

                if (curState) {
                    mBtnMotionBlurSwitch.setImageResource(R.drawable.btn_switch_on);
                    mPresenter.setSpeedIndex(mPresenter.getSpeedIndex(), true);
                    v.setTag(Boolean.valueOf(false));
                } else {
                    mBtnMotionBlurSwitch.setImageResource(R.drawable.btn_switch_off);
                    mPresenter.setSpeedIndex(mPresenter.getSpeedIndex(), false);
                    v.setTag(Boolean.valueOf(true));
                }
            }
        });

    }

    /**
     * Leaves trim mode, which restores click-to-play, then commits the seek bar's selected range
     * to the presenter as the trim.
     */
    private void trimBack() {
        showTrim(false);
        mSeekBar.ensureSelectedRange(true);
        long[] finalRange = mSeekBar.getSelectedRange();
        LogU.d("done btn click " + finalRange.length + " start= " + finalRange[0] + " end=  " + finalRange[1]);
        mPresenter.setTrimTime(finalRange[0], finalRange[1]);
    }

    public void setResetEnable(boolean state) {
        mBtnReset.setEnabled(state);
    }

    @Override
    public void disConnectedCamera() {

    }

    /**
     * Playback is paused before the presenter resets. The projection icon and preview size are
     * then rebuilt from the presenter's indexes read after the reset. Selection, trim UI, selected
     * range, smart-track focus and the filter panel are all cleared, and reset is disabled again.
     */
    private void resetAllSettings() {
        mPresenter.playOrPause(false);
        mPresenter.reset();
        setResetEnable(false);
        mSeekBar.reset();
        mEditVideoActionBarFragment.resetAllEditSetting();
        int currentIndex = mPresenter.getCurrentProjectionIndex();
        mEditVideoActionBarFragment.setProjectionIcon(currentIndex);
        int ratioIndex = mPresenter.getCurrentRatioIndex();
        setMainViewRes(Edit360VideoPresenter.RES_RATIO_ARRAY[ratioIndex]);
        mCurrentPoint = null;
        mImgCenterPoint.setVisibility(View.INVISIBLE);
        showTrim(false);
        mSeekBar.cancelSelectedRange();
        mSmartTrackMaskFocus = false;
        showFilterFragment(false);
    }

    @Override
    protected Edit360VideoPresenter createPresenter() {
        return new Edit360VideoPresenter(this);
    }

    /**
     * Redraws the seek bar background from the presenter's current points and position.
     */
    private void updateSeekBarBg() {
        mSeekBar.updateSeekBarBg(mPresenter.getPoints(), mPresenter.getCurrentPosition());
    }

    @Override
    public void loadTemplatePoint() {
    }

    @Override
    public void updateEditTemplateStepsUI(int type, TemplateAdjustment data) {

    }

    @Override
    public void removeTemplatePointView() {

    }

    @Override
    public void playOrPause(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditVideoActionBarFragment.setPlayIconState(isPlaying);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    /**
     * Playback is paused before a type 1 point is created, so the point takes the paused position.
     * addPointView then shows it on the seek bar.
     */
    private void addKeyPoint() {
        LogU.d("addKeyPoint");
        mPresenter.playOrPause(false);
        TimePoint keyPoint = mPresenter.createPoint(1);
        mPresenter.addPointView(keyPoint);

    }

    /**
     * Acts only when a point is selected and the seek bar removes a point at its timeus; only then
     * is the point removed from the presenter. For a type 3 point, the removal happens before
     * getPreSpeedPoint, so the lookup runs on a list without it, and the speed display falls back
     * to that earlier point's speed or to 1.
     */
    private void deleteKeyPoint() {
        if (mCurrentPoint != null && mSeekBar.deleteKeyPoint(mCurrentPoint.timeus)) {
            if (mCurrentPoint != null) {
                mPresenter.removePoint(mCurrentPoint);
                if (mCurrentPoint.type == 3) {
                    TimePoint point = TimePointUtil.getPreSpeedPoint(mCurrentPoint.timeus, mPresenter.getPoints());
                    float speed = 1;
                    if (point != null) {
                        speed = point.speed;
                    }
                    if (mEditVideoActionBarFragment != null) {
                        mEditVideoActionBarFragment.setCurSpeed(speed);
                    }
                }
            }
            mCurrentPoint = null;
            mImgCenterPoint.setVisibility(View.INVISIBLE);
            mEditVideoActionBarFragment.resetAllIcon();
            mSeekBar.slowMotionSeekBar();

        } else {
            LogU.d("此处没有key point点，无法删除");
        }
    }

    @Override
    public void deleteSmartTrackPointUI(TimePoint timePoint) {
        LogU.d("deleteSmartTrackPointUI " + timePoint);
        if (timePoint != null) {
            mSeekBar.deleteSmartTrackKeyPoint(timePoint.timeus);
        }
        mSeekBar.slowMotionSeekBar();
        mSmartTrackMaskFocus = false;
        mEditVideoActionBarFragment.setEditSetIconSelectState(4, false);
    }

    @Override
    public void resetSingleSpeedPoint(long timeus, float speed) {
        mSeekBar.resetSigleSpeedPoint(timeus, speed);
    }

    @Override
    public void checkBackSpeedUI() {
        mEditVideoActionBarFragment.backSpeedUI();
    }

    /**
     * Time of the last accepted progress event from System.currentTimeMillis. Its start value of 0
     * lets the first event through.
     */
    long lastSeekTime = 0;

    /**
     * Does nothing when the icon view was not found; otherwise shows or hides it.
     */
    private void displaySmartTrackConstituency(boolean state) {
        if (mSmartTrackConstituencyIcon != null) {
            if (state)
                mSmartTrackConstituencyIcon.setVisibility(View.VISIBLE);
            else
                mSmartTrackConstituencyIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSeekBarProgress(final long progress, boolean isFromUser) {
        LogU.d("setSeekBarProgress " + isFromUser);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mSeekBar.isFromUser()) {
                    mSeekBar.setProgress(progress, mPresenter.getPoints(), mPresenter.getCurrentPosition());
                    mCurrentTime.setText(Util.millisecondToMinuteOrHours((int) (progress / 1000)));
                }
            }
        });
    }

    @Override
    public int getViewHeight() {
        return mEditVideo.getHeight();
    }

    @Override
    public int getViewWidth() {
        return mEditVideo.getWidth();
    }

    @Override
    public void showLoadingDialog() {
        if (mLoadingDailog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(Util.getStringById(R.string.str_loading));
            mLoadingDailog = builder.create();
            mLoadingDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                            return true;
                    }
                    return false;
                }
            });
        }
        mLoadingDailog.setMessage(Util.getStringById(R.string.str_loading));
        mLoadingDailog.show();
    }

    @Override
    public void disLoadingDialog() {
        if (mLoadingDailog != null && mLoadingDailog.isShowing()) {
            mLoadingDailog.dismiss();
        }
    }

    @Override
    public void finishActivity() {
        mPresenter.cancelSmartTrack();
        mPresenter.savePoints();
        finish();
    }

    @Override
    public void startLoadSeekBarBg() {
        mSeekBar.startLoadSeekBarBg(mPresenter.getQooCamStitcher());
    }

    @Override
    public void pauseLoadSeekBar() {
        mSeekBar.pauseLoadSeekBar();
    }

    @Override
    public void onTouchAndRotate() {
        if (mCurrentPoint != null && mImgCenterPoint != null) {
            PointF screenPos = mPresenter.getKeyPointPosition(mCurrentPoint);

            Point uiPos = new Point();
            uiPos.x = (int) (((screenPos.x + 1.0) / 2) * mEditVideo.getWidth());
            uiPos.y = (int) (((screenPos.y + 1.0) / 2) * mEditVideo.getHeight());


            int realLeftPaddding, realTopPadding;

            realLeftPaddding = uiPos.x - mImgCenterPoint.getWidth() / 2;
            realTopPadding = uiPos.y - mImgCenterPoint.getHeight() / 2;

            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(mImgCenterPoint.getLayoutParams());
            marginLayoutParams.setMargins(realLeftPaddding, realTopPadding, -50, -50);
            RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
            mImgCenterPoint.setLayoutParams(relLayoutParams);
        }

    }

    /**
     * Showing trim opens child UI 1, blocks click-to-play, pauses and rewinds to the start; hiding
     * it opens child UI 0 and allows click-to-play again.
     */
    private void showTrim(Boolean show) {
        if (show) {
            mEditVideoActionBarFragment.showChildUIById(1);
            mPresenter.setIsClickPlay(false);
            mPresenter.playOrPause(false);
            mPresenter.backtoPlayStart();
        } else {
            mEditVideoActionBarFragment.showChildUIById(0);
            mPresenter.setIsClickPlay(true);
        }

    }

    /**
     * The chosen template is kept in mTempVideoTemplate, and the confirm dialog decides whether it
     * is loaded.
     */
    private void showTemplateSelectDialog() {
        TemplateSelectDialog dialog = new TemplateSelectDialog(this);
        dialog.setTemplateSelectListener(new TemplateSelectDialog.ITemplateSelectListener() {
            @Override
            public void onTemplateSelect(String titile, VideoTemplate template, Dialog fromDialog) {
                fromDialog.dismiss();
                mTempVideoTemplate = template;
                showLoadTemplateConfirmDialog();
            }

        });
        dialog.show();
    }

    @Override
    public void showSavingDialog() {
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this);

            mSavingDialog.setTitleText(this.getResources().getString(R.string.saving));
            mSavingDialog.setButtonText(this.getResources().getString(R.string.cancel));
            mSavingDialog.setProgress(0);
            mSavingDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
                @Override
                public void onclick() {
                    LogU.d(" progress dialog cancel clicked ");
                    mPresenter.cancelSave();
                    mSavingDialog.dismiss();
                }
            });
        }
        mSavingDialog.setProgress(0);
        mSavingDialog.show();
    }

    @Override
    public void showExportBitrateOptions() {
        if (mBitrateOptionDialog == null) {
            String[] bitrates = Util.getStringArray(R.array.array_video_bitrate);
            mBitrateOptionDialog = new OptionsDialog(this, bitrates);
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

    @Override
    public void setSavingPercent(int percent) {
        LogU.d("setDownloadPercent: " + percent);
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.setProgress(percent);
        }
    }

    @Override
    public void showSavingFinish(final String ShareUrl) {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareVideo(ShareUrl);
            }
        });
    }

    /**
     * Template picked in the select dialog and waiting for confirmation; the confirm dialog reads
     * it on OK.
     */
    private VideoTemplate mTempVideoTemplate = null;

    @Override
    public void showSharePlatform(boolean isVideo, boolean onlyAllowShare2D) {
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this,
                    new ShareDialog.ShareDialogCallBack() {
                        @Override
                        public void dismissDialog() {

                        }

                        @Override
                        public void share3DPhoto() {

                        }

                        @Override
                        public void gotoAppAlbum() {
                            startActivity(new Intent(Edit360VideoActivity.this, AlbumActivity.class));
                            finish();
                        }
                    });
            mShareHelper.setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {
                @Override
                public void getSharePreview(int screenMode) {
                    if (mCurrentPoint == null && mPresenter.getPoints().size() == 0) {
                        mPresenter.resetPosture();
                    }
                    mPresenter.getSharePreview(screenMode);
                }

                @Override
                public void exportMedia(String outputFileName, int bitrateIndex) {
                    mPresenter.exportMedia(outputFileName, bitrateIndex);
                }
            });
        }
        mShareHelper.setOnlyAllowShare2D(onlyAllowShare2D);
        mShareHelper.setShareType(6);
        mShareHelper.setVR360Mode(isVideo);
        mShareHelper.show(102);
    }

    /**
     * Shares a finished export with save mode 101 and auto-delete requested.
     */
    private void shareVideo(final String ShareUrl) {
        displayShareDialog(ShareUrl, 101, true);
    }

    @Override
    public void displayShareDialog(final String FilePath, int saveMode, boolean successAutoDelete) {
        Util.refreshAlbum(FilePath);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.refreshAlbum(FilePath);
            }
        }, 3 * 1000);
        if (mNoticeViewManager != null) {
            mNoticeViewManager.showSuccess(Util.getStringById(R.string.export_success_warning));
        }
        if (mSavingDialog != null) {
            mSavingDialog.dismiss();
        }

        mShareHelper.setShareFileUrl(FilePath);
        mShareHelper.setShareMode(saveMode);
        mShareHelper.shareToPlatform();
    }

    @Override
    public void postSharePreview(Bitmap bitmap, int type) {
        if (mShareHelper != null) {
            mShareHelper.setPreview(bitmap, type);
        }

    }

    @Override
    public void setProjectionIcon(int index) {
        mEditVideoActionBarFragment.setProjectionIcon(index);
    }

    @Override
    public void setProjectionIconEnable(final boolean bEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditVideoActionBarFragment.setProjectionIconEnable(bEnable);
            }
        });
    }

    @Override
    public void trackStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditVideoActionBarFragment.setSmartTrackStatus(true);
                mSeekBar.setStopUserSeekbar(false);
                displaySmartTrackConstituency(false);
            }
        });
    }

    @Override
    public void showTrackLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setStopUserSeekbar(true);
                displaySmartTrackConstituency(true);
            }
        });
    }

    @Override
    public void addPoint(final TimePoint point) {
        final String pointViewType = String.valueOf(point.type);
        LogU.d("add=====pointview====" + pointViewType);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.addKeyPoint(Edit360VideoActivity.this, point, true);
            }
        });
    }

    /**
     * Adds or removes the manual notice, matched by its title string; mNoticeViewManager must
     * exist, which initData arranges.
     */
    public void showNotice(Boolean show) {
        LogU.d("showSwitchingPhoto  " + show);
        if (show) {
            mNoticeViewManager.showManualMessage(Util.getStringById(R.string.kp_delete_old));
        } else {
            mNoticeViewManager.removeViewByTitileName(Util.getStringById(R.string.kp_delete_old));
        }
    }

    /**
     * Built once; OK runs resetAllSettings before dismissing, and Cancel only dismisses.
     */
    private void showResetConfirmDialog() {
        if (mResetConfirmDialog == null) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(this.getResources().getString(R.string.reset_key_point));
            mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    resetAllSettings();
                    mResetConfirmDialog.dismiss();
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
     * Built once; OK asks the presenter to delete the video, and Cancel only dismisses.
     */
    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(this.getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(this.getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mPresenter.deleteVideo();
                    mDeleteConfirmDialog.dismiss();
                }

                @Override
                public void onclickCancel() {
                    mDeleteConfirmDialog.dismiss();
                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    /**
     * On OK, the seek bar is cleared and refilled from the presenter's points only when
     * loadTemplatePoints reports success; on failure the seek bar is left as it was.
     */
    private void showLoadTemplateConfirmDialog() {
        if (mLoadTemplateDialog == null) {
            mLoadTemplateDialog = new StyleDialog(this, false);
            mLoadTemplateDialog.setMsg(this.getResources().getString(R.string.load_template_confirm));
            mLoadTemplateDialog.setOkMsg(this.getResources().getString(R.string.str_ok));
            mLoadTemplateDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mLoadTemplateDialog.dismiss();
                    LogU.d(" load template confirm " + mTempVideoTemplate.getName());
                    if (mPresenter.loadTemplatePoints(mTempVideoTemplate)) {
                        mSeekBar.reset();
                        mSeekBar.loadPoints(mPresenter.getPoints(), Edit360VideoActivity.this);

                    }

                }

                @Override
                public void onclickCancel() {
                    mLoadTemplateDialog.dismiss();
                }
            });
        }
        mLoadTemplateDialog.show();

    }
    /**
     * A stored trim is applied only when the start is not negative and the end is at least
     * 1,000,000 past the start. Example: start 2,000,000 with end 2,500,000 is ignored, while end
     * 3,000,000 sets the range and enables reset.
     */
    private void initTrimSelectedRange() {
        long startTime = mPresenter.getStartTime();
        long endTime = mPresenter.getEndTime();
        if (startTime >= 0 && endTime >= startTime + 1000000L) {
            setResetEnable(true);
            mSeekBar.initTrimSelectedRange(startTime, endTime);
            mPresenter.setTrimTime(startTime, endTime);
        }
    }


    /**
     * The filter fragment is created once and added to the action bar's container; showing it
     * hides the action bar and selects the presenter's current filter. Hiding does nothing if the
     * fragment was never created. These transactions use commitAllowingStateLoss so they also
     * commit after state has been saved.
     */
    private void showFilterFragment(boolean state) {
        if (state) {
            if (mFilterFragment == null) {
                mFilterFragment = EffectChoiceFragment.newInstance(0);
                mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                    @Override
                    public void setEffectMode(int index) {
                        mPresenter.setFilterMode(index);
                    }

                    @Override
                    public void filterBack() {
                        showFilterFragment(false);
                    }
                });
                getSupportFragmentManager().beginTransaction().add(R.id.linear_video_edit_set,
                        mFilterFragment, "").commit();
            }
            getSupportFragmentManager().beginTransaction().show(mFilterFragment)
                    .hide(mEditVideoActionBarFragment).commitAllowingStateLoss();
            mFilterFragment.setSelectPositon(mPresenter.getFilterMode());
        } else {
            if (mFilterFragment != null)
                getSupportFragmentManager().beginTransaction().show(mEditVideoActionBarFragment)
                        .hide(mFilterFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The activity stack is replaced, so TemplateActivity becomes the root of a new task.
     */
    private void startTemplateActivity() {
        Intent intent = new Intent(this, TemplateActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // are set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Loads points for the given path in the background through the presenter. On success, the
     * seek bar shows them, reset is enabled when at least one exists, and any stored trim range is
     * applied. On failure nothing changes.
     */
    class LoadPointTask extends AsyncTask<String, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(String... url) {
            String path = url[0];
            return mPresenter.loadPoints(path);
        }

        @Override
        protected void onPostExecute(Boolean bLoadSuccess) {
            if (bLoadSuccess) {
                mSeekBar.loadPoints(mPresenter.getPoints(), Edit360VideoActivity.this);
                if (mPresenter.getPoints() != null) {
                    if (mPresenter.getPoints().size() > 0) {
                        setResetEnable(true);
                        if (mPresenter.getPoints().size() > 1)
                            mPresenter.getPoints();
                    }
                }
                initTrimSelectedRange();
            }
        }
    }
}

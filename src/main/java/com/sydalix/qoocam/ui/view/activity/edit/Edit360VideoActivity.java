/*
 * Hosts the editing screen for a panoramic or flat side-by-side video. A GLSurfaceView draws
 * frames from the presenter's renderer, an EditVideoSeekBar shows the timeline with its key,
 * smart-track and speed points, and an action-bar fragment holds the tools, with secondary
 * fragments swapped in beside it. Button presses, touches and seek-bar events are forwarded to
 * Edit360VideoPresenter, which answers through the Edit360VideoCallBack methods here to move the
 * timeline, show progress dialogs and open sharing, upload or export. initView and initData both
 * read mPresenter, so createPresenter must already have run, and initData relies on the views and
 * fragment that initView creates. mCurrentPoint, the reset button's enabled state and mHandler's
 * load-timeout message are shared by many handlers.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.AppToast;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.TimeTools;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportModeHelper;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.edit.Edit360VideoPresenter;
import com.sydalix.qoocam.ui.presenter.callback.Edit360VideoCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.AccountActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;
import com.sydalix.qoocam.ui.view.customview.EditVideoSeekBar;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.dialog.BaseCenterRoundDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.OptionsDialog;
import com.sydalix.qoocam.ui.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.RadioButtonSelectConfirmDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.SelectMusicDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareCardDialogFragment;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.TemplateSelectDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.CenterSeekBarFragment;
import com.sydalix.qoocam.ui.view.fragment.EditVideoActionBarFragment;
import com.sydalix.qoocam.ui.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.ui.view.fragment.SpecialEffectChoiceFragment;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the presenter's callback target. Callbacks that can arrive off the main thread wrap
 * their view work in runOnUiThread. The others touch views directly, so they must be called on the
 * UI thread.
 */
public class Edit360VideoActivity extends BaseActivity<Edit360VideoCallBack,Edit360VideoPresenter>
    implements Edit360VideoCallBack{

  /**
   * Request code for ExportActivity. onActivityResult matches it to rebuild the player that
   * toExportActivity released. It shares the value 100 with DISPLAY_ADDED_TIP, but the two never
   * meet: one is an activity request code and the other a handler message code.
   */
  private static final int REQUEST_CODE_EXPORT = 100;
  private ImageButton mBtnBack = null;// 左上返回按钮
  private ImageButton mBtnSave = null; // 分享按钮
  private EditVideoSeekBar mSeekBar = null;//多打点的seekBar
  private CenterSeekBar mCenterSeekBarParallel; //平行眼新seekBar
  /**
   * Built lazily by getLoadingDialog and reused afterwards. Pressing back is swallowed while it
   * shows, so it closes through disLoadingDialog, which the CHECK_LOAD_TIME_OUT message also
   * calls.
   */
  private SaveDialog mLoadingDailog = null;
  private VerticalImageTextView mBtnVr = null; // 播放VR模式按钮
  private VerticalImageTextView mBtn2dParallel = null; //平行眼按钮
  private ImageButton mBtnReset = null;// 重置按钮
  private ImageButton mBtnDeleteVideo = null; //删除按钮
  private ImageButton mBtnUpload = null; // 上传视频按钮
  private VerticalImageTextView mBtnGesture = null; // 手势按钮
  private StyleDialog mDeleteConfirmDialog = null;
  private StyleDialog mLoadTemplateDialog = null;
  private StyleDialog mResetConfirmDialog = null;
  private SelectMusicDialog mSelectMusicDialog = null;
  private RelativeLayout mEditVideo = null;
  private GLSurfaceView mSurfaceView = null;
  private ImageView mImgCenterPoint = null;//播放播放的中心打点
  private TextView mCurrentTime = null; // 显示当前播放时间
  /**
   * Visible only when Constants.EDIT_TEMPLATE_FILE is set. Its click saves the current points as a
   * template and opens EditTemplateFileActivity.
   */
  private VerticalImageTextView mExportTemplateFile = null;//修改模板文件，不公开给用户
  private VerticalImageTextView mIvAntiShake; //防抖开关
  /**
   * Set by the seek bar's selection and click callbacks and cleared on no selection, deletion and
   * reset. onTouchAndRotate and deleteKeyPoint read it, and the share preview resets the view
   * posture when it is null and there are no points.
   */
  private TimePoint mCurrentPoint = null; // 当前选中的点
  private String videoPath = null;
  private OptionsDialog mBitrateOptionDialog = null;
  private ProgressDialog mSavingDialog = null;
  private ProgressDialog mUploadDialog = null;
  private ShareHelper mShareHelper = null;
  /**
   * Message codes handled by mHandler. DISPLAY_ADDED_TIP shows the old-key-point notice and
   * schedules HIDE_ADDED_TIP four seconds later. CHECK_LOAD_TIME_OUT closes the loading dialog.
   */
  private final int DISPLAY_ADDED_TIP = 100;
  private final int HIDE_ADDED_TIP = 101;
  private final int CHECK_LOAD_TIME_OUT = 102;
  /**
   * Milliseconds the loading dialog may stay open before the timeout message closes it. Each call
   * to showLoadingDialog restarts this 10-second window.
   */
  private static final int LOAD_MAX_TIME = 10000;
  private NoticeViewManager mNoticeViewManager = null;
  /**
   * True means a two-finger gesture zooms and false means it rolls. The gesture button toggles it
   * and pushes the new value to the presenter.
   */
  private boolean mDoubleFingerScale = true;
  private ImageView mImgeTarget = null;
  private boolean mIs360Video = true;
  /**
   * True while the seek bar reports the playhead inside a smart-track segment, which it signals
   * with status 2. While it is set, onSmartTrackAction refuses a new track and shows a repeat
   * notice instead.
   */
  private boolean mSmartTrackMaskFocus = false;
  private EditVideoActionBarFragment mEditVideoActionBarFragment = null;
  private ImageView mSmartTrackConstituencyIcon = null;
  /**
   * Makes the speed-point notice appear once per activity instance, on the first speed change that
   * canAddPoint accepts.
   */
  private boolean isSpeedTip = false;
  private RelativeLayout mLayoutMotionBlurSwitch;
  private ImageButton mBtnMotionBlurSwitch;
  private EffectChoiceFragment mFilterFragment;
  private SpecialEffectChoiceFragment mSpecialEffectFragment;
  private View layoutSpecialEffect;
  /**
   * Comes from the SHOOT_TO_TEMPLATE intent extra. When it is set, the back button starts
   * TemplateActivity in a fresh task before this screen finishes.
   */
  private boolean mShootToTemplate = false;
  /**
   * Wall-clock time at the end of initView. onDestroy uses it to report how long the user stayed,
   * in whole seconds.
   */
  private long mEditStartTime = 0L;
  /**
   * Lets showSelectMusicDialog push the presenter's background audio id into the music dialog on
   * the first opening only. Later openings keep whatever the dialog already holds.
   */
  private boolean mInitAudioId = true;
  private WaitingDialog mWaitingDialog = null;
  private StyleDialog mConfirmDialog = null;
  private RadioButtonSelectConfirmDialog validityPeriodSelectDialog;

  public TypedArray mResRatioIconArray;
  private BaseCenterRoundDialog<TextView> mPinCopyDialog;

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_edit360_video;
  }

  @Override
  protected View getLayoutView() {
    return null;
  }

  /**
   * Binds the views, shows the loading dialog with its timeout and adds the action-bar fragment to
   * linear_video_edit_set. For flat side-by-side media the layout changes: the parallel-eye and
   * upload buttons are shown and the gesture button is hidden. Anti-shake is shown but disabled in
   * grey until showAntiShakeButton enables it.
   */
  @Override
  protected void initView() {
    mSeekBar = (EditVideoSeekBar) findViewById(R.id.edit_seekbar);
    mCenterSeekBarParallel = (CenterSeekBar) findViewById(R.id.center_seekbar_parallel);
    mBtnDeleteVideo = (ImageButton) findViewById(R.id.btn_delete);
    mBtnReset = (ImageButton)findViewById(R.id.btn_reset);
    setResetEnable(false);
    mBtnVr = (VerticalImageTextView) findViewById(R.id.img_vr);
    mBtnVr.setVisibility(View.INVISIBLE);
    mBtn2dParallel = (VerticalImageTextView) findViewById(R.id.img_2d_parallel);
    mImgeTarget = (ImageView) findViewById(R.id.imge_the_target);
    mSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
    mEditVideo = (RelativeLayout) findViewById(R.id.edit_video);
    mImgCenterPoint = (ImageView) findViewById(R.id.img_center_point);
    mCurrentTime = (TextView) findViewById(R.id.text_kp_current_time);
    mBtnGesture = (VerticalImageTextView) findViewById(R.id.img_gesture);
    mSmartTrackConstituencyIcon = (ImageView) findViewById(R.id.image_smart_track_icon);
    mBtnBack = (ImageButton) findViewById(R.id.btn_back);
    mBtnSave = (ImageButton) findViewById(R.id.btn_save);
    layoutSpecialEffect=findViewById(R.id.layout_special_effect);
    mIvAntiShake = findViewById(R.id.iv_anti_shake);
    mBtnSave = (ImageButton) findViewById(R.id.btn_save);
    mBtnUpload = (ImageButton) findViewById(R.id.btn_upload);
    // Shown before any media work starts. The CHECK_LOAD_TIME_OUT message it posts closes it after
    // LOAD_MAX_TIME if nothing closes it sooner.
    showLoadingDialog();
    mEditVideoActionBarFragment = new EditVideoActionBarFragment();
    mEditVideoActionBarFragment.setButtonClickEvent(mBtnClickEvent);
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // This fragment is created once and later shown or hidden against the filter fragment in the
    // same container, never replaced. Its ButtonClickEvent sends every tool button to
    // mBtnClickEvent.
    ft.add(R.id.linear_video_edit_set, mEditVideoActionBarFragment, "");
    ft.commit();
    mExportTemplateFile = (VerticalImageTextView) findViewById(R.id.btn_export_template);
    if(Constants.EDIT_TEMPLATE_FILE){
      mExportTemplateFile.setVisibility(View.VISIBLE);
    }
    mLayoutMotionBlurSwitch = findViewById(R.id.layout_motion_blur_switch);
    mBtnMotionBlurSwitch = (ImageButton) findViewById(R.id.btn_motion_blur_switch);
    // Tag true means motion blur is currently off. The switch's click handler flips it, and
    // resetAllSettings restores true together with the off image.
    mBtnMotionBlurSwitch.setTag(true);
    mEditStartTime = System.currentTimeMillis();
    if (mPresenter.is90FlatLRMedia()) {
      mBtn2dParallel.setVisibility(View.VISIBLE);
      mBtnGesture.setVisibility(View.INVISIBLE);
      mBtnUpload.setVisibility(View.VISIBLE);
      mIvAntiShake.setVisibility(View.VISIBLE);
      mIvAntiShake.setEnabled(false);
      mIvAntiShake.setImageSrc(R.drawable.btn_stabilization_dis);
      mIvAntiShake.setText(getString(R.string.anti_shake_open));
      mIvAntiShake.setTextColor(R.color.gray_text);
    }
  }

  /**
   * Maps Util.isOpenAntiShake to the icon and label. Open shows the nor icon with the
   * anti_shake_open text, closed shows the sel icon with anti_shake_close. It runs after each
   * toggle and when the presenter enables the button.
   */
  private void updateAntiShakeUI() {
    mIvAntiShake.setImageSrc(Util.isOpenAntiShake() ? R.drawable.btn_stabilization_nor : R.drawable.btn_stabilization_sel);
    mIvAntiShake.setText(getResources().getString(Util.isOpenAntiShake() ? R.string.anti_shake_open: R.string.anti_shake_close));
  }

  /**
   * Acts only when the current configuration is landscape. It then requests reverse portrait if
   * the camera manager reports type 260 and a connected camera, and portrait otherwise. In
   * portrait the value stays -1, so the requested orientation is left unchanged.
   */
  @Override
  protected void checkScreenOrientation() {
    int orientation = -1;

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      if (CameraManager.getInstance().getCameraType() == 260
          && CameraManager.getInstance().checkCameraConnect()) {
        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      } else {
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
    }

    if (orientation >= 0) {
      setRequestedOrientation(orientation);
    }
  }

  /**
   * Refuses new points while the user is dragging the timeline or a presenter seek is still
   * running, that is while the playback position is moving. The key-point, speed and smart-track
   * actions all check it first.
   */
  private boolean canAddPoint() {
    LogU.d(" seekbar " + mSeekBar.isFromUser() + " seeking " + mPresenter.isSeeking());
    boolean canAdd = !mSeekBar.isFromUser() && !mPresenter.isSeeking();
    LogU.d(" canAddPoint " + canAdd);
    return canAdd;
  }

  /**
   * Resizes the render area to the RES_RATIO_ARRAY entry, updates the ratio icon and pauses
   * playback. It then reapplies the current projection from PROJECTION_ARRAY. index must be a
   * valid position in both arrays.
   */
  private void setRatio(int index) {
    setMainViewRes(Constants.RES_RATIO_ARRAY[index]);
    mEditVideoActionBarFragment.setRatioIcon(index);
    mPresenter.playOrPause(false);
    int projectionIndex = mPresenter.getCurrentProjectionIndex();
    mPresenter.setProjection(Edit360VideoPresenter.PROJECTION_ARRAY[projectionIndex]);
  }

  /**
   * Reads the template flag and hides the delete button for media opened from outside. If the
   * presenter has no media URL it returns early, leaving the renderer unset. Otherwise it sets up
   * notices, the seek-bar background and a GLES 2 renderer. Panoramic media then loads saved
   * points in LoadPointTask, while flat side-by-side media sizes the view directly.
   */
  @Override
  protected void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      mShootToTemplate = intent.getBooleanExtra("SHOOT_TO_TEMPLATE", false);
    }
    // 如果是来自外部的话就做特别处理
    if (GlobalSetting.getInstance().isFormOutside()) {
      mBtnDeleteVideo.setVisibility(View.INVISIBLE);
    }

    videoPath = mPresenter.getMeidaUrl();
    if (videoPath == null) {
      return;
    }

    mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
    // 设置SeekBar
    mSeekBar.setSeekBarBg(this, videoPath ,mPresenter.is90FlatLRMedia());
    mSeekBar.setLongClickable(true);
    mEditVideoActionBarFragment.setVideoType(mPresenter.isVr360Mode());
    // GLSurfaceView requires the client version to be set before setRenderer and throws if it
    // comes afterwards.
    mSurfaceView.setEGLContextClientVersion(2);
    mSurfaceView.setRenderer(mPresenter.getRenderer());
    mPresenter.setGLSurfaceView(mSurfaceView);
    if (!mPresenter.is90FlatLRMedia()) {
      LoadPointTask loadPointTask = new LoadPointTask();
      loadPointTask.execute(new String[]{videoPath});
    } else {
      mSurfaceView.setVisibility(View.VISIBLE);
      int currentRatioIndex = mPresenter.getCurrentRatioIndex();
      setMainViewRes(Constants.RES_RATIO_ARRAY[currentRatioIndex]);
    }
  }

  /**
   * The argument is a width-to-height ratio from RES_RATIO_ARRAY. The view fills the window width,
   * and its height is width divided by the ratio, truncated: a 1080 px window with ratio 2.0 gives
   * 540 px. The surface is made visible afterwards.
   */
  private void setMainViewRes(float index) {
    int windowWidth = Util.getWindowWidth(this);
    ViewGroup.LayoutParams mainViewLP = mEditVideo.getLayoutParams();
    mainViewLP.width = windowWidth;
    mainViewLP.height  = (int)(windowWidth/index);
    mEditVideo.setLayoutParams(mainViewLP);
    mSurfaceView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void setListener() {
    // Leaving waits for the seek bar to release. With mShootToTemplate set, the template screen
    // starts first, then finishActivity cancels tracking, saves points and finishes.
    mBtnBack.setOnClickListener(view -> mSeekBar.release(() -> {
      if (mShootToTemplate) {
        startTemplateActivity();
      }
      finishActivity();
    }));

    mSeekBar.setOnEditVideoBarChangeListener(new EditVideoSeekBar.OnEditVideoBarChangeListener() {
      @Override
      public void onTouchDown() {
        mPresenter.playOrPause(false);
      }

      // Throttled to one event per 100 ms through lastSeekTime. Events inside that window are
      // dropped entirely, including the time-label update. progress is in milliseconds and becomes
      // microseconds for seekTo, so 2500 seeks to 2,500,000 µs. Only user drags seek; programmatic
      // changes just refresh the label.
      @Override
      public void onProgressChanged(int progress, boolean fromUser) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSeekTime < 100) return;
        lastSeekTime = currentTime;
        long progressTimeUs = progress * 1000L;
        mCurrentTime.setText(TimeUtil.millisecondToMinuteOrHours(progress));
        if (fromUser) {
          mPresenter.seekTo(progressTimeUs, true);
        }
      }

      // Pauses, then tells the presenter that playback passed the selection. It passes the
      // selected range start divided by 1000 and cast to int.
      @Override
      public void onMovedOver() {
        mPresenter.playOrPause(false);
        mPresenter.setPlayedOver((int) (mSeekBar.getSelectedRange()[0]/1000L));
      }

      // When a drag ends, the centre marker is repositioned for the selected point and the reset
      // button becomes usable.
      @Override
      public void onStop() {
        onTouchAndRotate();
        setResetEnable(true);
      }

      // Status 2 marks the playhead as inside a smart-track segment; any other status clears the
      // flag. The smart-track icon's selected state follows the flag.
      @Override
      public void onSmartTrackMaskFocus(long timeUs, int status) {
        if (status == 2) {
          mSmartTrackMaskFocus = true;
          mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, true);
        } else {
          mSmartTrackMaskFocus = false;
          mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, false);
        }
      }

      @Override
      public void onSpeedChanged(long timeUs, float speedValue) {
        if (mEditVideoActionBarFragment != null) {
          mEditVideoActionBarFragment.setCurSpeed(speedValue);
        }
      }
    });

    // Selects exactly one of the key, smart-track and speed icons to match the point type; other
    // types leave the icons unchanged. The centre marker appears only for key points while paused.
    // The projection icon then switches to the point's own projection.
    mSeekBar.setOnPointSelectedListener(new EditVideoSeekBar.OnPointSelectedListener() {
      @Override
      public void OnPointSelected(TimePoint selectedPoint) {
        switch (selectedPoint.type) {
          case TimePoint.TYPE_KEYPOINT:
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.KEY_POINT_BUTTON_ID, true);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, false);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SPEED_BUTTON_ID, false);
            break;
          case TimePoint.TYPE_SMART_TRACK:
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, true);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.KEY_POINT_BUTTON_ID, false);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SPEED_BUTTON_ID, false);
            break;
          case TimePoint.TYPE_SPEED:
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SPEED_BUTTON_ID, true);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.KEY_POINT_BUTTON_ID, false);
            mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, false);
            break;
          default:
            break;
        }
        mCurrentPoint = selectedPoint;
        if (!mPresenter.isPlaying() && mCurrentPoint.type == TimePoint.TYPE_KEYPOINT) {
          mImgCenterPoint.setVisibility(View.VISIBLE);
          onTouchAndRotate();
        }
        int projectionIndex = mPresenter.getPointProjectionIndex(selectedPoint);
        setProjectionIcon(projectionIndex);
      }

      @Override
      public void OnNoPointSelected() {
        mCurrentPoint = null;
        mImgCenterPoint.setVisibility(View.INVISIBLE);
        mEditVideoActionBarFragment.resetAllIcon();
      }

      // Unlike OnPointSelected, a click also tells the presenter which point is selected. It
      // leaves the tool icons and the projection icon unchanged.
      @Override
      public void OnClick(TimePoint point) {
        mPresenter.setSelectedPoint(point);
        mCurrentPoint = point;
        if (!mPresenter.isPlaying() && mCurrentPoint.type == TimePoint.TYPE_KEYPOINT) {
          mImgCenterPoint.setVisibility(View.VISIBLE);
          onTouchAndRotate();
        }
      }
    });

    // The trimmed-length label in the action bar follows the selection, formatted from
    // milliseconds.
    mSeekBar.setOnTrimedChangeListener(time -> {
      if (mEditVideoActionBarFragment != null) {
        mEditVideoActionBarFragment.setTrimedTime(TimeUtil.millisecondToMinuteOrHours(time));
      }
    });

    // Touch rotation of the view is wired only for panoramic media. Flat side-by-side media gets
    // no touch listener on the surface.
    if (!mPresenter.is90FlatLRMedia()) {
      mSurfaceView.setOnTouchListener((v, event) -> {
        // The target crosshair shows while a finger moves and hides when it lifts.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          mImgeTarget.setVisibility(View.VISIBLE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          mImgeTarget.setVisibility(View.INVISIBLE);
        }

        setResetEnable(true);
        // Captured before the presenter handles the event, so a change in play state caused by
        // this touch can be detected afterwards.
        boolean wasPlaying = mPresenter.isPlaying();
        boolean toRet = mPresenter.onTouchEvent(event);
        // setFromUser is updated only for one-finger events. Multi-finger zoom or roll leaves it
        // as it was.
        if (event.getPointerCount() == 1) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPresenter.setFromUser(true, false);
          }
          if (event.getAction() == MotionEvent.ACTION_UP) {
            // True when the touch left the play state unchanged, for example playing both before
            // and after, or paused both before and after. A tap that toggled playback passes
            // false.
            boolean playAnim = (wasPlaying && mPresenter.isPlaying()) || (!wasPlaying && !mPresenter.isPlaying());
            mPresenter.setFromUser(false, playAnim);
          }

        }
        return toRet;
      });
    }

    // Debounced with isFastClick. The selected range is fixed first and then applied as the trim.
    // Flat side-by-side media trims only when a range is actually selected, while panoramic media
    // always trims. shareMedia then starts the share flow.
    mBtnSave.setOnClickListener(v -> {
      if (TimeTools.isFastClick()) {
        LogU.d("click too fast");
        return;
      }
      mSeekBar.ensureSelectedRange(false);
      long[] trimRange = mSeekBar.getSelectedRange();
      LogU.i("timescap SelectedRange[0]="+trimRange[0]+"  ,SelectedRange[1]="+ trimRange[1] );
      if (mPresenter.is90FlatLRMedia()) {
        boolean isNotSelected = mSeekBar.isNotSelected();
        if (!isNotSelected) mPresenter.setTrimTime(trimRange[0], trimRange[1]);
      } else {
        mPresenter.setTrimTime(trimRange[0], trimRange[1]);
      }
      LogU.i("install11  shareMedia 00=");
      mPresenter.shareMedia();
      FillingPointUtil.addClickPoint("video_edit_click", "button_type", "share");
    });

    // Smart tracking is cancelled both before and after the seek bar releases. The VR player then
    // replaces this screen through finishActivity, so points are saved first.
    mBtnVr.setOnClickListener(v -> {
      mPresenter.cancelSmartTrack();
      mSeekBar.release(() -> {
        mPresenter.cancelSmartTrack();
        Intent intent = new Intent(Edit360VideoActivity.this, VrPlayerActivity.class);
        startActivity(intent);
        finishActivity();
      });
    });

    mBtnReset.setOnClickListener(v -> showResetConfirmDialog());

    mBtnDeleteVideo.setOnClickListener(v -> showDeleteConfirmDialog());

    // Requires a signed-in account; otherwise a confirm dialog offers to open AccountActivity.
    // When signed in, flat side-by-side media applies any selected trim, then a cloud-album
    // preview with thumb size 200 is requested. Panoramic media sends no trim from here.
    mBtnUpload.setOnClickListener(v -> {
      if (TimeTools.isFastClick()) {
        LogU.d("click too fast");
        return;
      }
      if (KDAccountSingleton.getInstance().isLogin()) {
        mSeekBar.ensureSelectedRange(false);
        long[] trimRange = mSeekBar.getSelectedRange();
        LogU.i("timescap SelectedRange[0]="+trimRange[0]+"  ,SelectedRange[1]="+ trimRange[1] );
        if (mPresenter.is90FlatLRMedia()) {
          boolean isNotSelected = mSeekBar.isNotSelected();
          if (!isNotSelected) mPresenter.setTrimTime(trimRange[0], trimRange[1]);
        }
        mPresenter.getSharePreview(ShareItem.Text.CLOUD_ALBUMS, 200);
      } else {
        showNoTitleConfirmDialog(getString(R.string.no_login_to_login), getString(R.string.login_now), new StyleDialog.DialogOkCallBack() {
          @Override
          public void onClickOk() {
            Intent intent = new Intent(Edit360VideoActivity.this,
                AccountActivity.class);
            startActivity(intent);
          }
        });
      }
    });

    mBtnGesture.setOnClickListener(v -> {
      // Flipping the flag also swaps the button between the zoom and roll icon and label before
      // the presenter gets the new mode.
      mDoubleFingerScale = !mDoubleFingerScale;
      if (mDoubleFingerScale) {
        mBtnGesture.setImageSrc(R.drawable.btn_zoom);
        mBtnGesture.setTextID(R.string.str_zoom);
      } else {
        mBtnGesture.setImageSrc(R.drawable.btn_roll);
        mBtnGesture.setTextID(R.string.str_roll);
      }
      mPresenter.setDoubleFingerScale(mDoubleFingerScale);
    });


    // Saves the current points as a VideoTemplate and hands it to TemplateSampleManager as the
    // current selection. Once the seek bar releases, it opens EditTemplateFileActivity and
    // finishes through finishActivity.
    mExportTemplateFile.setOnClickListener(v -> {
      VideoTemplate videoTemplate = mPresenter.savePoints();
      TemplateSampleManager.getInstance().setCurSelectVideoTemplate(videoTemplate);
      mSeekBar.release(() -> {
        Intent intent = new Intent(Edit360VideoActivity.this,
            EditTemplateFileActivity.class);
        startActivity(intent);
        finishActivity();
      });
    });

    // A missing tag counts as true. A tag of true means blur is off, so the click turns it on and
    // stores false. A tag of false turns it off and stores true. Each flip reapplies the
    // presenter's current speed index with the new blur flag.
    mBtnMotionBlurSwitch.setOnClickListener(v -> {
      boolean isOpen = (v.getTag() != null)?(boolean)v.getTag():true;
      LogU.d("mBtnMotionBlurSwitch tag " + v.getTag() + " state " + isOpen);
      if (isOpen) {
        mBtnMotionBlurSwitch.setImageResource(R.drawable.btn_switch_on);
        mPresenter.setSpeedIndex(mPresenter.getSpeedIndex(), true);
        v.setTag(false);
      } else {
        mBtnMotionBlurSwitch.setImageResource(R.drawable.btn_switch_off);
        mPresenter.setSpeedIndex(mPresenter.getSpeedIndex(), false);
        v.setTag(true);
      }
    });
    // Cycles the projection. The parallel-eye seek bar is visible only when the resulting
    // projection index is 7.
    mBtn2dParallel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResetEnable(true);
        mPresenter.switchProjection();
        int currentProjectionIndex = mPresenter.getCurrentProjectionIndex();
        mCenterSeekBarParallel.setVisibility(
            currentProjectionIndex == 7 ? View.VISIBLE : View.INVISIBLE);
      }
    });

    // The global setting is toggled first, so the UI refresh and the presenter both read the new
    // value.
    mIvAntiShake.setOnClickListener(v -> {
      Util.changeAntiShake();
      updateAntiShakeUI();
      mPresenter.changeAntiShake(Util.isOpenAntiShake());
    });

    // Gives the presenter the parallel seek bar's centre value as the parallel-eye range before
    // any progress event arrives.
    mPresenter.setParallelEyeRange(mCenterSeekBarParallel.getCenterProgress());
    mCenterSeekBarParallel.setOnSeekBarChangeListener(new CenterSeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser) {
        setResetEnable(true);
        mPresenter.setParallelEyeProgress(progress);
      }

      @Override
      public void onStartTrackingTouch(CenterSeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(CenterSeekBar seekBar) {

      }
    });
  }

  /**
   * Time of the last accepted progress event, used by the 100 ms throttle. It starts at 0, so the
   * first event always passes.
   */
  long lastSeekTime = 0;

  /**
   * Leaves trim mode, fixes the selected range with true, and applies it as the trim time. The
   * save and upload paths pass false here.
   */
  private void trimBack() {
    showTrim(false);
    mSeekBar.ensureSelectedRange(true);
    long[] trimRange = mSeekBar.getSelectedRange();
    LogU
        .d("done btn click " + trimRange.length + " start= " + trimRange[0] + " end=  " + trimRange[1]);
    mPresenter.setTrimTime(trimRange[0], trimRange[1]);
  }

  public void setResetEnable(boolean enable) {
    mBtnReset.setEnabled(enable);
  }

  /**
   * Undoes every edit: playback, presenter state, seek bar, action bar, view ratio, selection,
   * trim, smart-track focus and the motion-blur switch. For PTV or vlog panoramic media,
   * LoadPointTask then reloads the saved points from the file, which turns reset back on if any
   * exist. Secondary menus are closed last.
   */
  private void resetAllSettings() {
    mPresenter.playOrPause(false);
    mPresenter.reset();
    setResetEnable(false);
    mSeekBar.reset();
    mEditVideoActionBarFragment.resetAllEditSetting();
    mEditVideoActionBarFragment.setProjectionIcon(mPresenter.getCurrentProjectionIndex());
    int currentRatioIndex = mPresenter.getCurrentRatioIndex();
    setMainViewRes(Constants.RES_RATIO_ARRAY[currentRatioIndex]);
    mCurrentPoint = null;
    mImgCenterPoint.setVisibility(View.INVISIBLE);
    showTrim(false);
    mSeekBar.cancelSelectedRange();
    mSmartTrackMaskFocus = false;
    mLayoutMotionBlurSwitch.setVisibility(View.GONE);
    mBtnMotionBlurSwitch.setImageResource(R.drawable.btn_switch_off);
    mBtnMotionBlurSwitch.setTag(true);
    if (mPresenter.isPtvMedia() || mPresenter.isVlogMedia()) {
      if (mPresenter.is90FlatLRMedia() == false) {
        LoadPointTask loadPointTask = new LoadPointTask();
        loadPointTask.execute(new String[]{videoPath});
      }
    }
    mCenterSeekBarParallel.setVisibility(View.INVISIBLE);

    resetSecondaryMenu();
  }

  /**
   * The filter fragment is hidden directly. The special-effect container can hold either the
   * effect fragment or the convergence fragment, so the one actually present picks the close path.
   * The convergence path also stops convergence and restores the buttons.
   */
  private void resetSecondaryMenu() {
    showFilterFragment(false);

    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.layout_special_effect);
    if(currentFragment instanceof SpecialEffectChoiceFragment) {
      showSpecialEffectView(false);
    } else if(currentFragment instanceof CenterSeekBarFragment){
      showRangeSeekBarFragment(false);
    }
  }

  /**
   * checkFormOutside runs before the presenter is built, so a video opened from outside is already
   * the global current media. Its boolean result is not used here.
   */
  @Override
  protected Edit360VideoPresenter createPresenter() {
    checkFormOutside();
    return new Edit360VideoPresenter(this);
  }

  private void updateSeekBarBg() {
    // Redraws the timeline background from the presenter's points and current position after a
    // point is added or removed.
    mSeekBar.updateSeekBarBg(mPresenter.getPoints(), mPresenter.getCurrentPosition());
  }

  /**
   * Can be called off the UI thread, hence runOnUiThread. Starting playback switches the surface
   * to continuous rendering. Pausing leaves the render mode alone; pauseRender is the call that
   * changes it.
   */
  @Override
  public void playOrPause(boolean play) {
    runOnUiThread(() -> {
      mEditVideoActionBarFragment.setPlayIconState(play);
      if (play) {
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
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
    // The play icon is forced to the paused state along with the presenter.
    super.onPause();
    mPresenter.onPause();
    mEditVideoActionBarFragment.setPlayIconState(false);
  }

  /**
   * Removes a pending load timeout, hands teardown to the presenter and reports the seconds
   * elapsed since initView.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    mHandler.removeMessages(CHECK_LOAD_TIME_OUT);
    mPresenter.onDestroy();
    FillingPointUtil.addStayPoint("video_stay",
        (int) ((System.currentTimeMillis() - mEditStartTime) / 1000L));
  }

  /**
   * Pauses first, then asks the presenter to create a key point at the current position and add
   * its view.
   */
  private void addKeyPoint() {
    LogU.d("addKeyPoint");
    mPresenter.playOrPause(false);
    TimePoint kp = mPresenter.createPoint(TimePoint.TYPE_KEYPOINT);
    mPresenter.addPointView(kp);
  }

  /**
   * Requires a selected point in mCurrentPoint. The seek-bar point at that time is removed first,
   * and the model point only if that succeeds. For a speed point, the speed label falls back to
   * the previous speed point's value, or 1.0 when none exists. It serves both key and speed
   * points.
   */
  private void deleteKeyPoint() {
    boolean deleted = mSeekBar.deleteKeyPoint(mCurrentPoint.timeus);
    if (deleted) {
      if (mCurrentPoint != null) {
        mPresenter.removePoint(mCurrentPoint);
        if (mCurrentPoint.type == TimePoint.TYPE_SPEED) {
          TimePoint preSpeedPoint = TimePointUtil
              .getPreSpeedPoint(mCurrentPoint.timeus, mPresenter.getPoints());
          float preSpeed = 1.0f;
          if (preSpeedPoint != null) {
            preSpeed = preSpeedPoint.speed;
          }
          if (mEditVideoActionBarFragment != null) mEditVideoActionBarFragment.setCurSpeed(preSpeed);
        }
      }
      mCurrentPoint = null;
      mImgCenterPoint.setVisibility(View.INVISIBLE);
      mEditVideoActionBarFragment.resetAllIcon();
      mSeekBar.nudgeScroll();
    } else {
      LogU.d("此处没有key point点，无法删除");
    }
  }

  @Override
  public void deleteSmartTrackPointUI(TimePoint smartTrackPoint) {
    LogU.d("deleteSmartTrackPointUI " + smartTrackPoint);
    if (smartTrackPoint != null) {
      mSeekBar.deleteSmartTrackKeyPoint(smartTrackPoint.timeus);
    }
    mSeekBar.nudgeScroll();
    mSmartTrackMaskFocus = false;
    mEditVideoActionBarFragment.setEditSetIconSelectState(EditVideoActionBarFragment.SMARTRACK_BUTTON_ID, false);
  }

  @Override
  public void resetSingleSpeedPoint(long startTimeUs, float speedFator) {
    mSeekBar.resetSigleSpeedPoint(startTimeUs, speedFator);
  }

  @Override
  public void checkBackSpeedUI() {
    mEditVideoActionBarFragment.backSpeedUI();
  }

  /**
   * WHEN_DIRTY stops the continuous draw loop, so frames are drawn only on request until
   * resumeRender runs.
   */
  @Override
  public void pauseRender() {
    if (mSurfaceView != null) mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void resumeRender() {
    if (mSurfaceView != null) mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
  }

  @Override
  public void setVrButtonVisible(boolean visible) {
    runOnUiThread(() -> {
      if (visible) {
        mBtnVr.setVisibility(View.VISIBLE);
      } else {
        mBtnVr.setVisibility(View.INVISIBLE);
      }
    });
  }

  private void displaySmartTrackConstituency(boolean isDisplay) {
    if (mSmartTrackConstituencyIcon != null) {
      if (isDisplay) {
        mSmartTrackConstituencyIcon.setVisibility(View.VISIBLE);
      } else {
        mSmartTrackConstituencyIcon.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * The hardware back key is consumed and ignored. Leaving goes through the on-screen back button
   * instead, which saves points.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Presenter progress is ignored while the user drags, so playback does not move the thumb under
   * the finger. timeUS is in microseconds and the label takes milliseconds: 65,000,000 µs shows as
   * 65,000 ms.
   */
  @Override
  public void setSeekBarProgress(long timeUS, boolean fromUser) {
    runOnUiThread(() -> {
      if (!mSeekBar.isFromUser()) {
        mSeekBar.setProgress(timeUS, mPresenter.getPoints(), mPresenter.getCurrentPosition());
        mCurrentTime.setText(TimeUtil.millisecondToMinuteOrHours((int) (timeUS/1000)));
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

  /**
   * Any earlier pending timeout is removed, so the 10-second window starts again from this call.
   */
  @Override
  public void showLoadingDialog() {
    SaveDialog loadingDailog = getLoadingDialog();
    loadingDailog.setMessage(Util.getStringById(R.string.str_loading));
    loadingDailog.show();
    if (mHandler.hasMessages(CHECK_LOAD_TIME_OUT)) {
      mHandler.removeMessages(CHECK_LOAD_TIME_OUT);
    }
    mHandler.sendEmptyMessageDelayed(CHECK_LOAD_TIME_OUT, LOAD_MAX_TIME);
  }

  /**
   * True shows the dialog and arms the timeout. False cancels the timeout and shows the dialog
   * without one.
   */
  @Override
  public void showLoadingDialog(boolean show) {
    if (show) {
      showLoadingDialog();
    } else {
      if (mHandler.hasMessages(CHECK_LOAD_TIME_OUT)) {
        mHandler.removeMessages(CHECK_LOAD_TIME_OUT);
      }
      SaveDialog loadingDailog = getLoadingDialog();
      loadingDailog.setMessage(Util.getStringById(R.string.str_loading));
      loadingDailog.show();
    }
  }

  /**
   * Built once. The key listener consumes back key-down events, so back cannot cancel it.
   */
  private SaveDialog getLoadingDialog() {
    if (mLoadingDailog == null) {
      SaveDialog.Builder builder = new SaveDialog.Builder(this);
      builder.setMessage(Util.getStringById(R.string.str_loading));
      mLoadingDailog = builder.create();
      mLoadingDailog.setOnKeyListener((dialog, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
          return true;
        } else {
          return false;
        }
      });
    }
    return mLoadingDailog;
  }

  /**
   * The timeout message is removed even when the dialog was not showing, so a later stale timeout
   * cannot fire.
   */
  @Override
  public void disLoadingDialog() {
    LogU.d("disLoadingDialog " + mLoadingDailog);
    if (mLoadingDailog != null && mLoadingDailog.isShowing()) {
      mLoadingDailog.dismiss();
    }
    mHandler.removeMessages(CHECK_LOAD_TIME_OUT);
  }

  /**
   * Cancels smart tracking and saves points before finishing. The back, VR and template-export
   * buttons reach it after the seek bar releases.
   */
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

  /**
   * Treats the point's position as -1..1 on each axis and maps it to pixels in mEditVideo,
   * centring the marker there. For example x 0.5 on a 1000 px wide view gives (1.5/2)*1000 = 750,
   * so a 40 px marker gets a left margin of 730. Nothing happens without a selected point.
   */
  @Override
  public void onTouchAndRotate() {
    if (mCurrentPoint == null || mImgCenterPoint == null) {
      return;
    }
    PointF pointF = mPresenter.getKeyPointPosition(mCurrentPoint);

    Point marginPoint = new Point();
    marginPoint.x = (int) ((pointF.x + 1) / 2 * mEditVideo.getWidth());
    marginPoint.y = (int) ((pointF.y + 1) / 2 * mEditVideo.getHeight());
    int left = marginPoint.x - mImgCenterPoint.getWidth() / 2;
    int top = marginPoint.y - mImgCenterPoint.getHeight() / 2;
    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
        mImgCenterPoint.getLayoutParams());
    mlp.setMargins(left, top, -50, -50);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
    mImgCenterPoint.setLayoutParams(lp);
    }

  /**
   * Entering trim pauses, turns off click-to-play and rewinds to the start. Leaving restores the
   * edit toolbar and click-to-play.
   */
  private void showTrim(Boolean show) {
    if (show) {
      mEditVideoActionBarFragment.showChildUIById(EditVideoActionBarFragment.VIDEO_TIRM_UI_MODE);
      mPresenter.setIsClickPlay(false);
      mPresenter.playOrPause(false);
      mPresenter.backtoPlayStart();
    } else {
      mEditVideoActionBarFragment.showChildUIById(EditVideoActionBarFragment.EDIT_VIDEO_UI_MODE);
      mPresenter.setIsClickPlay(true);
    }
  }

  /*************
   * 模板导入start
   *************/
  private void showTemplateSelectDialog() {
    // The picked template is kept in mTempVideoTemplate, and a second dialog confirms it before
    // the points are replaced.
    TemplateSelectDialog templateSelectDialog = new TemplateSelectDialog(Edit360VideoActivity.this);
    templateSelectDialog.setTemplateSelectListener((dialogId, poolTemplate, dialog) -> {
      dialog.dismiss();
      mTempVideoTemplate = poolTemplate;
      showLoadTemplateConfirmDialog();
    });
    templateSelectDialog.show();
  }

  /**
   * The template waiting for confirmation; showLoadTemplateConfirmDialog reads it in its OK
   * handler.
   */
  private VideoTemplate mTempVideoTemplate = null;

  /*************
   * 模板导入end
   *************/

  @Override
  public void showSavingDialog(boolean isDownloadOrSave) {
    // Built once, with a cancel button that cancels the save and dismisses. Each call resets
    // progress to 0 and sets the title. Download or save mode shows the plane-video title with 4K
    // or 2K from GlobalSetting, plus a note. Otherwise it shows the plain saving title with no
    // message.
    if (mSavingDialog == null) {
      mSavingDialog = new ProgressDialog(this);
      mSavingDialog.setButtonText(getResources().getString(R.string.cancel));
      mSavingDialog.setProgress(0);
      mSavingDialog.setButtonListener(() -> {
        LogU.d(" progress dialog cancel clicked ");
        mPresenter.cancelSave();
        mSavingDialog.dismiss();
      });
    }
    String titleText = null;
    if (isDownloadOrSave) {
      if (GlobalSetting.getInstance().is4KPlaneVideo()) {
        titleText = String
            .format(getResources().getString(R.string.plane_video_saving), "4K");
      } else {
        titleText = String
            .format(getResources().getString(R.string.plane_video_saving), "2K");
      }
      mSavingDialog.setMessage(getResources().getString(R.string.plane_video_saving_note));
    } else {
      mSavingDialog.setMessage(null);
      titleText = getResources().getString(R.string.saving);
    }
    mSavingDialog.setTitleText(titleText);
    mSavingDialog.setProgress(0);
    mSavingDialog.show();
  }

  /**
   * Built once from the bitrate string array. The chosen option's index goes straight to the
   * presenter as the export bitrate grade.
   */
  @Override
  public void showExportBitrateOptions() {
    if (mBitrateOptionDialog == null) {
      mBitrateOptionDialog = new OptionsDialog(this,
          Util.getStringArray(R.array.array_video_bitrate));
      mBitrateOptionDialog.setAlertTitle(Util.getStringById(R.string.video_bitrate));
      mBitrateOptionDialog.setMsg(Util.getStringById(R.string.str_export_bitrate_tip));
      mBitrateOptionDialog.setOptionCallBack(index -> {
        mPresenter.setExportBitrateGrade(index);
      });
    }
    mBitrateOptionDialog.show();
  }

  /**
   * Progress is dropped when the dialog is absent or hidden.
   */
  @Override
  public void setSavingPercent(int per) {
    LogU.d("setDownloadPercent: " + per);
    if (mSavingDialog != null && mSavingDialog.isShowing()) {
      mSavingDialog.setProgress(per);
    }
  }

  /**
   * Dismisses the progress dialog, then opens the share flow on the UI thread in video mode as a
   * 360 file.
   */
  @Override
  public void showSavingFinish(final String path) {
    if (mSavingDialog != null && mSavingDialog.isShowing()) {
      mSavingDialog.dismiss();
    }
    runOnUiThread(() -> shareVideo(path));
  }

  @Override
  public void dismissSavingDialog() {
    if (mSavingDialog != null && mSavingDialog.isShowing()) {
      mSavingDialog.dismiss();
    }
  }

  /**
   * ShareHelper is created once. Its callbacks open the gallery, route exports to the presenter,
   * and request previews, resetting the view posture first when nothing is selected and no points
   * exist. For flat side-by-side media the platform chooser is hidden and the connection flag
   * comes from a connected camera of type 261. Every call then refreshes mode, notice list, 360
   * flag, proxy path and 8K flag before showing.
   */
  @Override
  public void showSharePlatform(boolean is360, boolean inPlaneMode) {
    if (mShareHelper == null) {
      mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
        @Override
        public void gotoAppAlbum() {
          Intent intent = new Intent(Edit360VideoActivity.this,
              AlbumActivity.class);
          startActivity(intent);
          finish();
        }

        @Override
        public void dismissDialog() {
        }

        @Override
        public void share3DPhoto() {

        }
      });
      LogU.i("install11  mShareHelper00=");
      mShareHelper.setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {
        @Override
        public void exportMedia(String filePath, int flag, boolean isShare) {
          LogU.i("mBtnSave exportMedia 22");
          LogU.i("install11  exportType00=");
          mPresenter.exportMedia(filePath, flag, isShare);
        }

        @Override
        public void getSharePreview(String cloudPath, int thumbSize) {
          // With no selected point and no points, the posture is reset before the preview is
          // taken.
          if (mCurrentPoint == null && mPresenter.getPoints().size() == 0) {
            mPresenter.resetPosture();
          }
          mPresenter.getSharePreview(cloudPath, thumbSize);
        }
      });
    }
    if (mPresenter.is90FlatLRMedia()) {
      mShareHelper.setPlatformChooseVisible(View.INVISIBLE);
      mShareHelper.setPlatformShareDialogShow(false);
      mShareHelper.setShowEgoPlatform(true);
      boolean isConnect = CameraManager.getInstance().getCameraType() == 261
          && CameraManager.getInstance().getCamera().isConnect();
      mShareHelper.setIsConnect(isConnect);
    }
    mShareHelper.setOnlyAllowShare2D(inPlaneMode);
    mShareHelper.setShareType(0);
    mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
    mShareHelper.setVR360Mode(is360);
    mShareHelper.setProxyEditVideoPath(mPresenter.getProxyEditVideoPath());
    mShareHelper.set8kVideo(mPresenter.is8kMedia());
    mShareHelper.show(CHECK_LOAD_TIME_OUT);
  }

  private void shareVideo(String filePath) {
    displayShareDialog(filePath, ShareHelper.SHARE_VIDEO_MODE, true);
  }

  /**
   * Refreshes the gallery now and again 3 seconds later, shows a success notice, closes the saving
   * dialog and hands the file to ShareHelper. mShareHelper must already exist, which means
   * showSharePlatform has run.
   */
  @Override
  public void displayShareDialog(String filePath, int shareMode, boolean is360) {
    FileUtils.refreshAlbum(Edit360VideoActivity.this, filePath);
    mHandler.postDelayed(() ->
        FileUtils.refreshAlbum(Edit360VideoActivity.this, filePath), 3000);
    if (mNoticeViewManager != null) {
      mNoticeViewManager
          .showSuccess(Util.getStringById(R.string.export_success_warning));
    }
    if (mSavingDialog != null) {
      mSavingDialog.dismiss();
    }
    mShareHelper.setShareFileUrl(filePath);
    mShareHelper.setShareMode(shareMode);
    mShareHelper.shareToPlatform();
  }

  @Override
  public void postSharePreview(Bitmap bitmap, int curLivePreviewTab) {
    if (mShareHelper != null) {
      mShareHelper.setPreview(bitmap, curLivePreviewTab);
    }
  }

  @Override
  public void setProjectionIcon(int iconIndex) {
    mEditVideoActionBarFragment.setProjectionIcon(iconIndex);
  }

  @Override
  public void setProjectionIconEnable(boolean enable) {
    // Can be called off the UI thread, so the enable change is posted with runOnUiThread.
    runOnUiThread(() -> {
      mEditVideoActionBarFragment.setProjectionIconEnable(enable);
    });
  }

  @Override
  public void trackStopped() {
    // Restores the smart-track button, lets the user drag the timeline again and hides the track
    // label, undoing showTrackLabel.
    runOnUiThread(() -> {
      mEditVideoActionBarFragment.setSmartTrackStatus(true);
      mSeekBar.setStopUserSeekbar(false);
      displaySmartTrackConstituency(false);
    });
  }

  @Override
  public void showTrackLabel() {
    runOnUiThread(() -> {
      //SeekBar停止更新
      mSeekBar.setStopUserSeekbar(true);
      //显示跟踪的label
      displaySmartTrackConstituency(true);
    });
  }

  @Override
  public void addPoint(final TimePoint point, final boolean selected) {
    LogU.d("add=====pointview====" + point.type);
    // Posted to the UI thread because the presenter can add points from a worker thread; selected
    // decides whether the new mark is drawn as selected.
    runOnUiThread(() -> {
      mSeekBar.addKeyPoint(Edit360VideoActivity.this, point, selected);
    });

  }

  /**
   * Routes each action-bar button by id. For the key and speed buttons, currentState true means a
   * point is selected there, so the click deletes it. For the key button, false adds a point if
   * canAddPoint allows it.
   */
  private EditVideoActionBarFragment.ButtonClickEvent mBtnClickEvent = new EditVideoActionBarFragment.ButtonClickEvent() {

    @Override
    public void onButtonClick(int id, boolean currentState) {
      switch (id) {
        case EditVideoActionBarFragment.PLAY_BUTTON_ID:
          mPresenter.playOrPause();
          break;
        case EditVideoActionBarFragment.KEY_POINT_BUTTON_ID:
          if (currentState) {
            deleteKeyPoint();
          } else if (canAddPoint()) {
            addKeyPoint();
            FillingPointUtil.addClickPoint("video_edit_click", "button_type", "key");
          }
          updateSeekBarBg();
          break;
        // Pauses and turns off click-to-play. When the button was selected, the smart-track
        // segment at the current position is deleted.
        case EditVideoActionBarFragment.SMARTRACK_BUTTON_ID:
          mPresenter.setIsClickPlay(false);
          mPresenter.playOrPause(false);
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "track");
          if (currentState) {
            mPresenter.deleteSmartTrack(mPresenter.getCurrentPosition());
            updateSeekBarBg();
          }
          break;
        // This click only deletes a selected speed point; new speed points come through
        // onSpeedIndex.
        case EditVideoActionBarFragment.SPEED_BUTTON_ID:
          mPresenter.playOrPause(false);
          if (currentState) {
            deleteKeyPoint();
            updateSeekBarBg();
          }
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "speed");
          break;
        case EditVideoActionBarFragment.TRIM_BUTTON_ID:
          showTrim(true);
          mSeekBar.changeEditMode(EditVideoSeekBar.EDIT_START);
          setResetEnable(true);
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "trim");
          break;
        // Moves to the presenter's next ratio index and resizes the view through setRatio.
        case EditVideoActionBarFragment.RESOLUTION_BUTTON_ID:
          int currentRatioIndex = mPresenter.getNextRatioIndex();
          setRatio(currentRatioIndex);
          setResetEnable(true);
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "ratio");
          break;
        case EditVideoActionBarFragment.FILTER_BUTTON_ID:
          showFilterFragment(true);
          break;
        case EditVideoActionBarFragment.SELECT_MUSIC_ID:
          showSelectMusicDialog();
          break;
        case EditVideoActionBarFragment.SPECIAL_EFFECT_ID:
          mPresenter.playOrPause(false);
          showSpecialEffectView(true);
          break;
        case EditVideoActionBarFragment.CONVERGENCE_BUTTON_ID:
          mPresenter.playOrPause(false);
          showRangeSeekBarFragment(true);
          break;
        // Applies the next projection, updates its icon and pauses, so the new projection is seen
        // on a still frame.
        case EditVideoActionBarFragment.PROJECTION_BUTTON_ID:
          int nextProjectionIndex = mPresenter.getNextProjectionIndex();
          mPresenter.setProjection(Edit360VideoPresenter.PROJECTION_ARRAY[nextProjectionIndex]);
          mEditVideoActionBarFragment.setProjectionIcon(nextProjectionIndex);
          mPresenter.playOrPause(false);
          setResetEnable(true);
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "propertion");
          break;
        // Closing trim commits the selected range as the trim time.
        case EditVideoActionBarFragment.TRIM_BACK_BUTTON_ID:
          trimBack();
          break;
        case EditVideoActionBarFragment.TRIM_START_BUTTON_ID:
          mSeekBar.changeEditMode(EditVideoSeekBar.EDIT_START);
          break;
        case EditVideoActionBarFragment.TRIM_END_BUTTON_ID:
          mSeekBar.changeEditMode(EditVideoSeekBar.EDIT_END);
          break;
        case EditVideoActionBarFragment.SMART_TRACT_BACK_BUTTON_ID:
          mPresenter.setIsClickPlay(true);
          mPresenter.cancelSmartTrack();
          break;
        case EditVideoActionBarFragment.SPEED_BACK_BUTTON_ID:
          mLayoutMotionBlurSwitch.setVisibility(View.GONE);
          break;
      }
    }

    @Override
    public void onTransitionSelected(int transoNumId) {
    }

    // Indices above 4 show the motion-blur switch and pass a blur flag. Blur is on only when the
    // switch button is visible and its tag is false, which it stores when turned on. Indices 4 and
    // below hide the switch and apply speed alone. Example: index 5 right after reset has tag
    // true, so blur stays off.
    @Override
    public void onSpeedIndex(int index) {
      LogU.d("onSpeedIndex " + index);
      if (canAddPoint()) {
        if (!isSpeedTip) {
          isSpeedTip = true;
          mNoticeViewManager.showMessage(Util.getStringById(R.string.speed_point_effect));
        }
        setResetEnable(true);
        if (index > 4) {
          mLayoutMotionBlurSwitch.setVisibility(View.VISIBLE);
          LogU.d("onSpeedIndex " + mBtnMotionBlurSwitch.getTag());
          boolean isOpen = ((mBtnMotionBlurSwitch.getVisibility()!=View.VISIBLE)||(!mBtnMotionBlurSwitch.getTag()
              .equals(false))) ? false : true;
          mPresenter.setSpeedIndex(index, isOpen);
        } else {
          mLayoutMotionBlurSwitch.setVisibility(View.GONE);
          mPresenter.setSpeedIndex(index);
        }
      }
    }

    // Toggles tracking unless the playhead is already in a tracked segment, where it shows a
    // notice instead. A 1500 ms fast-click guard blocks rapid toggles. The button status is set to
    // the inverse of onOffTracking's result.
    @Override
    public void onSmartTrackAction() {
      if (canAddPoint()) {
        if (!mSmartTrackMaskFocus) {
          if (TimeTools.isFastClick(1500)) {
            return;
          }
          setResetEnable(true);
          mEditVideoActionBarFragment.setSmartTrackStatus(!mPresenter.onOffTracking());
        } else {
          mNoticeViewManager.showMessage(Util.getStringById(R.string.repeat_smart_track));

        }
      }
    }

    @Override
    public void onAdjustWhiteningStrength(int value) {
      mPresenter.adjustWhiteningStrength(value);
    }

    @Override
    public void onAdjustMicrodermabrasionStrength(int value) {
      mPresenter.adjustMicrodermabrasionStrength(value);
    }
  };

  /**
   * The notice is added and removed by its title text, so the same string must be used both ways.
   */
  public void showNotice(Boolean isShow) {
    LogU.d("showSwitchingPhoto  " + isShow);
    if (isShow) {
      mNoticeViewManager.showManualMessage(Util.getStringById(R.string.kp_delete_old));
    } else {
      mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.kp_delete_old));
    }
  }

  /**
   * The dialog is built once. OK resets every setting before dismissing, and cancel just closes
   * it.
   */
  private void showResetConfirmDialog() {
    if (mResetConfirmDialog == null) {
      mResetConfirmDialog = new StyleDialog(this, false);
      mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
      mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
        @Override
        public void onClickOk() {
          resetAllSettings();
          mResetConfirmDialog.dismiss();
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "reset");
        }

        @Override
        public void onClickCancel() {
          mResetConfirmDialog.dismiss();
        }
      });
    }
    mResetConfirmDialog.show();
  }

  /**
   * OK hands deletion to the presenter; this screen does not close itself here.
   */
  private void showDeleteConfirmDialog() {
    if (mDeleteConfirmDialog == null) {
      mDeleteConfirmDialog = new StyleDialog(this, false);
      mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
      mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
      mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
        @Override
        public void onClickOk() {
          mPresenter.deleteVideo();
          mDeleteConfirmDialog.dismiss();
          FillingPointUtil.addClickPoint("video_edit_click", "button_type", "delete");
        }

        @Override
        public void onClickCancel() {
          mDeleteConfirmDialog.dismiss();
        }
      });
    }
    mDeleteConfirmDialog.show();
  }

  /**
   * On OK the presenter replaces the points from mTempVideoTemplate. Only if that succeeds is the
   * seek bar cleared and redrawn from the new points.
   */
  private void showLoadTemplateConfirmDialog() {
    if (mLoadTemplateDialog == null) {
      mLoadTemplateDialog = new StyleDialog(this, false);
      mLoadTemplateDialog.setMsg(getResources().getString(R.string.load_template_confirm));
      mLoadTemplateDialog.setOkMsg(getResources().getString(R.string.str_ok));
      mLoadTemplateDialog.setCallBack(new StyleDialog.DialogCallBack() {
        @Override
        public void onClickOk() {
          mLoadTemplateDialog.dismiss();
          LogU.d(" load template confirm " + mTempVideoTemplate.getName());
          boolean res = mPresenter.loadTemplatePoints(mTempVideoTemplate);
          if (res) {
            mSeekBar.reset();
            mSeekBar.loadPoints(mPresenter.getPoints(), Edit360VideoActivity.this);
          }
        }

        @Override
        public void onClickCancel() {
          mLoadTemplateDialog.dismiss();
        }
      });
    }
    mLoadTemplateDialog.show();
  }

  /**
   * A saved trim is applied only when start is non-negative and end is at least 1,000,000 µs after
   * start, so 0 to 800,000 µs is ignored. For flat side-by-side media the reset button is then
   * overridden: it is off when the range covers the whole video (start 0 and end equal to the
   * duration or 0) and on otherwise.
   */
  private void initTrimSelectedRange() {
    long startTime = mPresenter.getStartTime();//起始时间
    long endTime = mPresenter.getEndTime();
    if (startTime < 0 || endTime < startTime + 1000 * 1000L) {
      // do nothing
    } else {
      setResetEnable(true);
      mSeekBar.initTrimSelectedRange(startTime, endTime);
      mPresenter.setTrimTime(startTime, endTime);
    }

    if (mPresenter.is90FlatLRMedia()) {
      boolean isFull = (startTime == 0 && (endTime == mPresenter.getDuration() || endTime == 0)) ? false : true;
      setResetEnable(isFull);
    }
  }

  /**
   * Pauses before opening. A chosen track enables reset and sets background music, original audio
   * and volume on the presenter.
   */
  private void showSelectMusicDialog() {
    mPresenter.playOrPause(false);
    if (mSelectMusicDialog == null) {
      mSelectMusicDialog = new SelectMusicDialog(Edit360VideoActivity.this);//音乐选择框
      //选择视频背景音乐之后操作
      mSelectMusicDialog.setSelectCallBack((backgroundUrl, hasBackgoundAudio, hasOriginalAudio,musicVolume) ->{
        setResetEnable(true);
        mPresenter.setPlayBackgroundMusic(hasBackgoundAudio,hasOriginalAudio,true,backgroundUrl,musicVolume);
        LogU.i("tag321" , "backgoundUrl=" + backgroundUrl + "  ,hasBackgoundAudio=" + hasBackgoundAudio + "  ,hasOriginalAudio="+hasOriginalAudio+" ,VolumeValue="+musicVolume);
      });
    }
    if(mInitAudioId){
      mInitAudioId = false;
      mSelectMusicDialog.setAudioId(mPresenter.getBackgroundAudioId());
    }
    mSelectMusicDialog.show();
  }

  /**
   * The filter fragment is added once to the action bar's container and then swapped with it by
   * show and hide. commitAllowingStateLoss lets this run even after state is saved. Each opening
   * syncs its selection to the presenter's filter mode.
   */
  private void showFilterFragment(boolean show) {
    if (show) {
      if (mFilterFragment == null) {
        mFilterFragment = EffectChoiceFragment.newInstance(EffectChoiceFragment.FILTER_FRAGMENT);
        mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
          @Override
          public void filterBack() {
            showFilterFragment(false);
          }

          @Override
          public void setEffectMode(int filterMode, int deNoiseMode) {
            setResetEnable(true);
            mPresenter.setFilterMode(filterMode);
          }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.linear_video_edit_set, mFilterFragment, "");
        ft.commit();
      }
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.show(mFilterFragment).hide(mEditVideoActionBarFragment);
      ft.commitAllowingStateLoss();
      mFilterFragment.setSelectPosition(mPresenter.getFilterMode());
      FillingPointUtil.addClickPoint("video_edit_click", "button_type", "filters");
    } else {
      if (mFilterFragment != null) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(mEditVideoActionBarFragment).hide(mFilterFragment);
        ft.commitAllowingStateLoss();
      }
    }
  }

  /**
   * Shares layout_special_effect with the convergence fragment through replace. Closing hides the
   * container without removing the fragment and clears the presenter's completion listener.
   */
  private void showSpecialEffectView(boolean show) {
    if (show) {
      if (mSpecialEffectFragment == null) {
        mSpecialEffectFragment = SpecialEffectChoiceFragment.newInstance(EffectChoiceFragment.SPECIAL_EFFECT);
        mSpecialEffectFragment.setCallBack(new SpecialEffectChoiceFragment.Callback() {
          @Override
          public void effectSelected(String name, int position) {
            setResetEnable(true);
            mPresenter.setSpecialEffect(name, position);
          }

          @Override
          public void filterBack() {
            showSpecialEffectView(false);
          }
        });
      }
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.layout_special_effect, mSpecialEffectFragment);
      ft.commitAllowingStateLoss();
      mSpecialEffectFragment.setSelectPosition(mPresenter.getSpecialEffect());
      layoutSpecialEffect.setVisibility(View.VISIBLE);
    } else {
      mPresenter.clearSpecialEffectCompletionListener();
      layoutSpecialEffect.setVisibility(View.GONE);
    }
  }

  private void showBeautySettingFragment() {
  }

  private CenterSeekBarFragment mCenterSeekBarFragment;
  /**
   * Latest convergence value from the presenter. It seeds the fragment when that fragment is first
   * created.
   */
  private float mConvergenceProgress = 0; //新的辐合UI

  /**
   * Opening starts convergence, hides the parallel, anti-shake and 2D buttons and sends the
   * fragment's current value to the presenter. Closing stops convergence and restores those
   * buttons, showing the parallel bar only for projection index 7.
   */
  private void showRangeSeekBarFragment(boolean show) {
    if (show) {
      mPresenter.startConvergence();
      mCenterSeekBarParallel.setVisibility(View.INVISIBLE);
      mIvAntiShake.setVisibility(View.INVISIBLE);
      mBtn2dParallel.setVisibility(View.INVISIBLE);
      if (mCenterSeekBarFragment == null) {
        mCenterSeekBarFragment = CenterSeekBarFragment.newInstance(mConvergenceProgress);
        mCenterSeekBarFragment.setCallBack(new CenterSeekBarFragment.CallBack() {
          @Override
          public void onBack() {
            showRangeSeekBarFragment(false);
          }

          @Override
          public void onValueChange(int value) {
            setResetEnable(true);
            mPresenter.setConvergenceProgress(value);
          }
        });
      }
      mPresenter.setConvergenceProgress(mCenterSeekBarFragment.getCurProgress());

      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.layout_special_effect, mCenterSeekBarFragment);
      ft.commitAllowingStateLoss();
      layoutSpecialEffect.setVisibility(View.VISIBLE);
    } else {
      mPresenter.stopConvergence();
      int currentProjectionIndex = mPresenter.getCurrentProjectionIndex();
      mCenterSeekBarParallel.setVisibility(
          currentProjectionIndex == 7 ? View.VISIBLE : View.INVISIBLE);
      mIvAntiShake.setVisibility(View.VISIBLE);
      mBtn2dParallel.setVisibility(View.VISIBLE);
      layoutSpecialEffect.setVisibility(View.GONE);
    }
  }

  private void startTemplateActivity() {
    // Starts TemplateActivity as the root of a new task, clearing the task this editor belongs to.
    Intent intent = new Intent(Edit360VideoActivity.this, TemplateActivity.class);
    // CLEAR_TASK takes effect only together with NEW_TASK.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }

  /**
   * Reads saved points from the video file on a background thread, and onPostExecute applies them
   * on the UI thread. On success the seek bar shows the points, reset turns on if any exist, the
   * saved trim is applied, and the ratio is applied 500 ms later. On failure only the view is
   * sized.
   */
  class LoadPointTask extends AsyncTask<String, Boolean, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
      String mp4Path = params[0];
      return mPresenter.loadPoints(mp4Path);
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        mSeekBar.loadPoints(mPresenter.getPoints(), Edit360VideoActivity.this);
        if (mPresenter.getPoints() != null && mPresenter.getPoints().size() > 0) {
          setResetEnable(true);
          if (mPresenter.getPoints().size() > 1) {
            mPresenter.getPoints();
          }
        }
        initTrimSelectedRange();
        mHandler.postDelayed(() -> {
          setRatio(mPresenter.getCurrentRatioIndex());
        }, 500);
      } else {
        setMainViewRes(Constants.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
      }
    }
  }

  /**
   * 处理从外部打开的视频，返回该视频是否可用
   */
  private boolean checkFormOutside() {
    // Returns true for a normal launch. For an outside launch it marks GlobalSetting as outside
    // and, when the path converts to a video Media, makes that media current. A missing path or a
    // non-video file returns false without changing the current media.
    Intent intent = getIntent();
    if (intent != null
        // 如果是来自外部的话
        && intent.getBooleanExtra("from_the_outside", false)) {
      // 设置一个全局变量
      GlobalSetting.getInstance().setFormOutside(true);
      String path = intent.getStringExtra("outside_media_path");
      if (path != null) {
        Media media = FileManager.getInstance().fileToMedia(new File(path));
        if (media != null && media.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
          GlobalSetting.getInstance().setCurSelectedMedia(media);
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public void showWaitDialog(String text) {
    // Built once. Back key-down in this dialog is forwarded to the activity's onBackPressed.
    if (mWaitingDialog == null) {
      mWaitingDialog = new WaitingDialog(this);
      mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
          return false;
        }
        switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
            onBackPressed();
            return true;
        }
        return false;
      });
    }
    mWaitingDialog.setTitleText(text);
    mWaitingDialog.show();
  }

  @Override
  public void dismissWaitingDialog() {
    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
      mWaitingDialog.dismiss();
    }
  }

  @Override
  public void showToast(final String toastString) {
    // Posted to the UI thread and shown for 2000 ms using the application context.
    runOnUiThread(() -> AppToast
        .show(getApplicationContext(), toastString, 2000));
  }

  @Override
  public void gotoLogin() {
    // Shows the expired-login toast and opens AccountActivity without finishing this screen.
    showToast(getString(R.string.plz_login_expired_login_again));
    Intent intent = new Intent(this, AccountActivity.class);
    startActivity(intent);
  }

  @Override
  public void uploadSuccess() {
    // The OK button moves straight on to choosing how long the share stays valid.
    showNoTitleConfirmDialog(getString(R.string.upload_successful), getString(R.string.p2p_go_share), new StyleDialog.DialogOkCallBack() {
      @Override
      public void onClickOk() {
        showSelectValidityPeriodDialog();
      }
    });
  }

  @Override
  public void showUploadingDialog() {
    // Cancel closes the dialog with false, which skips the success prompt, then asks the presenter
    // to cancel.
    if (mUploadDialog == null) {
      mUploadDialog = new ProgressDialog(this);
      mUploadDialog.setTitleText(getResources().getString(R.string.str_uploading));
      mUploadDialog.setButtonText(getResources().getString(R.string.cancel));
      mUploadDialog.setButtonListener(() -> {
        showUploadingDialogFinish(false);
        mPresenter.cancelUpload();
      });
    }
    mUploadDialog.setProgress(0);
    mUploadDialog.show();
  }

  @Override
  public void showUploadingDialogFinish(boolean isSuccess) {
    if (mUploadDialog != null && mUploadDialog.isShowing()) {
      mUploadDialog.dismiss();
    }
    if (isSuccess) {
      uploadSuccess();
    }
  }

  /**
   * percent is treated as a fraction and scaled to a whole percentage: 0.456 shows as 45.
   */
  @Override
  public void setUploadPercent(double percent) {
    if (mUploadDialog != null && mUploadDialog.isShowing()) {
      mUploadDialog.setProgress((int) (percent * 100));
    }
  }

  /**
   * The four options map to durations in seconds: one hour 3600, one day 86,400, seven days
   * 604,800 and thirty days 2,592,000. Any other position sends 0. The duration and password flag
   * go to the presenter together with the position. The dialog opens on the saved share_time index
   * and share_password switch.
   */
  private void showSelectValidityPeriodDialog() {
    if (validityPeriodSelectDialog == null) {
      String[] data = new String[]{getString(R.string.share_one_hour), getString(R.string.share_one_day),
          getString(R.string.share_seven_day), getString(R.string.share_one_month)};

      validityPeriodSelectDialog = new RadioButtonSelectConfirmDialog(this);
      validityPeriodSelectDialog.setData(data);
      validityPeriodSelectDialog.setTitle(getString(R.string.sharing_code));
      validityPeriodSelectDialog.setOkMsg(getString(R.string.str_ok));
      validityPeriodSelectDialog.setCancelMsg(getResources().getString(R.string.back));
      validityPeriodSelectDialog.setOkClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int selectedPosition = validityPeriodSelectDialog.getSelectedPosition();
          int time = 0;
          switch (selectedPosition) {
            case 0:
              time = 60 * 60;
              break;
            case 1:
              time = 60 * 60 * 24;
              break;
            case 2:
              time = 60 * 60 * 24 * 7;
              break;
            case 3:
              time = 60 * 60 * 24 * 30;
              break;
          }

          Map<String, Object> adapter = new HashMap<>();
          adapter.put("duration", time);
          adapter.put("add_psw", validityPeriodSelectDialog.getCreatePassWord());
          mPresenter.loadPinCode(adapter, selectedPosition);
          Log.d("share","set index" + selectedPosition);
        }
      });
    }

    int selectIndex = SettingSharedPreferences.getInt("share_time");
    boolean checkPsw = SettingSharedPreferences.getBoolean("share_password", false);
    validityPeriodSelectDialog.setSelectIndex(selectIndex);
    validityPeriodSelectDialog.setSwitchCheck(checkPsw);
    validityPeriodSelectDialog.show();
  }

  @Override
  public void showSDFull() {
    runOnUiThread(() -> NewToast.showCenterToast(this, Util.getStringById(R.string.notice_phone_full)));
  }

  @Override
  public void showPinCopyDialog(String pin) {
    // Built once with a custom layout. Copy takes the text currently in its view, so each call
    // sets the new pin first.
    if (mPinCopyDialog == null) {
      mPinCopyDialog = new BaseCenterRoundDialog<TextView>(this) {

        @Override
        protected TextView initHandleView(View rootView) {
          return rootView.findViewById(R.id.tv_pin);
        }

        @Override
        protected int getCenterLayoutResource() {
          return R.layout.layout_pin_tips;
        }
      };
      mPinCopyDialog.setShowCancel(false);
      mPinCopyDialog.setTitle(getString(R.string.pin_code_produced));
      mPinCopyDialog.setOkMsg(getString(R.string.copy));
      mPinCopyDialog.setOkClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String pinCode = mPinCopyDialog.handleView().getText().toString();
          if (StringUtil.copyStrToClipboard(Edit360VideoActivity.this, pinCode)) {
            NewToast.showCenterToast(Util.getContext(), getString(R.string.success_copy));
          }
        }
      });
    }
    mPinCopyDialog.handleView().setText(pin);
    mPinCopyDialog.show();
  }

  @Override
  public void resetSelectedSpecialEffect() {
    if (mSpecialEffectFragment != null) {
      mSpecialEffectFragment.setSelectPosition(0);
    }
  }

  @Override
  public void changeProjectionModel(String projectionModel, int drawRes) {
    mBtn2dParallel.setImageSrc(drawRes);
    mBtn2dParallel.setText(projectionModel);
  }

  /**
   * Both overloads reuse one StyleDialog, so each call overwrites the message, labels and callback
   * of any earlier use.
   */
  private void showNoTitleConfirmDialog(String message,String confirmWord, StyleDialog.DialogCallBack callBack) {
    if (mConfirmDialog == null) {
      mConfirmDialog = new StyleDialog(this, false);
    }
    mConfirmDialog.setMsg(message);
    mConfirmDialog.setOkMsg(confirmWord);
    mConfirmDialog.setCancelMsg(getString(R.string.cancel));
    mConfirmDialog.setCallBack(callBack);
    mConfirmDialog.show();
  }

  private void showNoTitleConfirmDialog(String message, String confirmWord,String cancelWord,StyleDialog.DialogCallBack callBack) {
    if (mConfirmDialog == null) {
      mConfirmDialog = new StyleDialog(this, false);
    }
    mConfirmDialog.setMsg(message);
    mConfirmDialog.setOkMsg(confirmWord);
    mConfirmDialog.setCancelMsg(cancelWord);
    mConfirmDialog.setCallBack(callBack);
    mConfirmDialog.show();
  }

  /**
   * Created on the main thread with the no-argument constructor, so handleMessage runs there. The
   * timeout case checks isDestroyed before touching the dialog.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case DISPLAY_ADDED_TIP:
          showNotice(true);
          mHandler.sendEmptyMessageDelayed(HIDE_ADDED_TIP, 4 * 1000);
          break;
        case HIDE_ADDED_TIP:
          showNotice(false);
          break;
        case CHECK_LOAD_TIME_OUT:

          if (!isDestroyed()) {
            disLoadingDialog();
          }
          break;
      }
      super.handleMessage(msg);
    }

  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result code for the export request rebuilds the player released in toExportActivity.
    if (requestCode == REQUEST_CODE_EXPORT) {
      mPresenter.reCreatePlayerForExport();
    }
  }

  @Override
  public void toExportActivity(String path) {
    // The player is released before ExportActivity starts, then rebuilt when that request returns.
    mPresenter.releasePlayerForExport();
    Intent intent = ExportActivity
        .newIntent(this, path, ExportModeHelper.INSTANCE.getExportPattern(path),
            mPresenter.getExportParams());
    startActivityForResult(intent, REQUEST_CODE_EXPORT);
  }

  @Override
  public void showAntiShakeButton() {
    // Re-enables the control disabled in initView and gives it white text and the icon for the
    // current setting.
    if(mIvAntiShake != null) {
      updateAntiShakeUI();
      mIvAntiShake.setTextColor(R.color.white);
      mIvAntiShake.setEnabled(true);
    }
  }

  private ProgressDialog mExportDialog;

  @Override
  public void showExportDialog(String titleText) {
    // The cancel listener is set again on every call, so it always cancels the export in progress.
    // showDialog skips the show if the dialog is already showing or the activity is finishing.
    if (mExportDialog == null) {
      mExportDialog = new ProgressDialog(this);
      mExportDialog.setButtonText(Util.getStringById(R.string.cancel));
      mExportDialog.setProgress(0);
    }
    mExportDialog.setTitleText(titleText);
    mExportDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
      @Override
      public void onclick() {
        mPresenter.cancelExport();
      }
    });
    mExportDialog.setProgress(0);
    showDialog(mExportDialog);
  }

  @Override
  public void dismissExportDialog() {
    dismissDialog(mExportDialog);
  }

  @Override
  public void showShareCardDialog(String s) {
    // An empty string skips the card and just closes the waiting dialog.
    if (!TextUtils.isEmpty(s)) {
      ShareCardDialogFragment shareCardDialogFragment = ShareCardDialogFragment.newInstance(s);
      shareCardDialogFragment.show(getSupportFragmentManager(), "share card");
    } else {
      dismissWaitingDialog();
    }
  }

  /**
   * Stores the value for a fragment not yet created. An existing fragment gets it truncated to
   * int, so 12.7 becomes 12.
   */
  @Override
  public void setConvergenceProgress(float process) {
    mConvergenceProgress = process;
    if (mCenterSeekBarFragment != null) {
      mCenterSeekBarFragment.setProgress((int) process);
    }
  }

  @Override
  public void setParallelEyeProgress(int process) {
    if (mCenterSeekBarParallel != null) {
      mCenterSeekBarParallel.setProgress(process);
    }
  }

  @Override
  public void setExportProgress(int process) {
    if (mExportDialog != null && mExportDialog.isShowing()) {
      mExportDialog.setProgress(process);
    }
  }

  /**
   * Shows only when the dialog is not yet showing and the activity is not finishing; dismissDialog
   * uses the matching guards.
   */
  private void showDialog(Dialog dialog) {
    if (dialog != null && !dialog.isShowing() && !this.isFinishing()) {
      dialog.show();
    }
  }

  private void dismissDialog(Dialog dialog) {
    if (dialog != null && dialog.isShowing() && !this.isFinishing()) {
      dialog.dismiss();
    }
  }
}

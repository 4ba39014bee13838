/*
 * Shows one template's details: text fields and a guide video supplied by
 * TemplateDetailsPresenter, plus buttons to go shooting, try the template, or leave. The activity
 * is both the view and the TemplateDetailsCallBack, so the presenter reports download progress,
 * photo-to-video progress and which editing screen to open through the methods at the bottom.
 * initData reads mVideoView and the text views found in initView, so initView has to run first.
 * mVideoPalying is the playback state shared by the play button, the completion callback and the
 * play icon, and changePlayIcon must follow every change to it.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.home.TemplateDetailsPresenter;
import com.sydalix.qoocam.ui.presenter.callback.TemplateDetailsCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.customview.AutoVideoView;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示模板详情
 */
public class TemplateDetailsActivity extends BaseActivity<TemplateDetailsCallBack, TemplateDetailsPresenter> implements
    TemplateDetailsCallBack {

  private AutoVideoView mVideoView = null;
  private Button mBtnBack = null;
  private Button mBtnGoShoot = null;
  private Button mBtnExperience = null;
  private ImageView mImgPlay = null;
  /**
   * Starts true so the first changePlayIcon in initData shows the pause icon; only the play button
   * and onCompletion change it, while onResume and onPause drive the player without touching it.
   */
  private boolean mVideoPalying = true;
  private TextView mTvTemplateName = null;
  private TextView mTvShootEquipment = null;
  private TextView mTvShootScene = null;
  private TextView mTvShootMethod = null;
  private VideoImageView mVideoImageView = null;
  /**
   * Both progress dialogs are built on first show and then reused for the rest of the activity's
   * life.
   */
  private ProgressDialog mDownloadingDialog = null;
  private NoticeViewManager mNoticeViewManager = null;
  private ProgressDialog mPTVprogressDialog = null;


  @Override
  protected TemplateDetailsPresenter createPresenter() {
    // The activity is passed as both constructor arguments; it is the context and also implements
    // TemplateDetailsCallBack.
    return new TemplateDetailsPresenter(this, this);
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_template_details;
  }

  @Override
  protected View getLayoutView() {
    return null;
  }


  @Override
  protected void initView() {
    mVideoImageView = (VideoImageView) findViewById(R.id.template_details_video_image);
    // mVideoView is the player embedded in mVideoImageView, so the two fields control the same
    // video.
    mVideoView = mVideoImageView.getAutoVideoView();
    mBtnBack = (Button) findViewById(R.id.title_details_back);
    mBtnGoShoot = (Button) findViewById(R.id.btn_go_shoot);
    mBtnExperience = (Button) findViewById(R.id.btn_experience);
    mImgPlay = (ImageView) findViewById(R.id.details_play);
    mVideoView.setSeekBar((SeekBar) findViewById(R.id.details_seekbar));
    mTvTemplateName = (TextView) findViewById(R.id.template_name);
    mTvShootEquipment = (TextView) findViewById(R.id.shoot_equipment);
    mTvShootScene = (TextView) findViewById(R.id.shoot_scene);
    mTvShootMethod = (TextView) findViewById(R.id.shoot_method);

    //相机类型为261时 隐藏拍摄按钮
    mBtnGoShoot
        .setVisibility(CameraManager.getInstance().getCameraType() != 261 ? View.VISIBLE
            : View.GONE);

  }


  @Override
  public void changeStatusBarStatus() {
    Util.changeStatusBar(this, R.color.title_black, false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The null check covers a resume before initView has set the field; the isPlaying check avoids
    // restarting a video that is already running.
    if (mVideoView != null && !mVideoView.isPlaying()) {
      mVideoView.startVideo();
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mVideoView != null && mVideoView.isPlaying()) {
      mVideoView.pauseVideo();
    }
  }

  @Override
  protected void initData() {
    mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
    mTvTemplateName.setText(mPresenter.getTemplateTitle());
    mTvShootEquipment.setText(mPresenter.getShootEquipment());
    mTvShootScene.setText(mPresenter.getShootScene());
    mTvShootMethod.setText(mPresenter.getShootMethod());
    // The player is configured only when the presenter returns a guide URL; with null it is left
    // without a source.
    if (mPresenter.getGuideUrl() != null) {
      mVideoView.setSource(mPresenter.getGuideUrl());
      mVideoView.set_act(this);
      mVideoView.setNeedSeekPorgress(true);
      mVideoView.setVoiceSwitch(true);
    }
    if (mPresenter.isMoreSelfTemplate()) {
      mBtnExperience.setVisibility(View.GONE);
    }
    // Brings the icon in line with the initial mVideoPalying value, which is true, so the pause
    // icon appears.
    changePlayIcon();
    //统计页面UV数据
    Map<String, String> vlaues = new HashMap<>();
    vlaues.put("name", mPresenter.getTemplateTitle());
    MobclickAgent.onEvent(getApplicationContext(), "template_browse", vlaues);


    // Posting to the decor view defers the download to a later main-thread pass, after initData
    // returns, so the screen is set up before the download begins.
    getWindow().getDecorView().post(() -> {
        mPresenter.downloadData();
    });

    //如果是外部调用 直接隐藏拍摄按钮
    if (GlobalSetting.getInstance().isFormOutside() || mPresenter.isMoreVideoCompound()) {
      // Each of these checks only hides the button; nothing in this class shows it again after
      // initView, so any one condition keeps it gone.
      mBtnGoShoot.setVisibility(View.GONE);
    }

    /**如果  已经连接了拍摄设备，且为HDMI设备 隐藏拍摄按钮**/
    if (CameraManager.getInstance().checkCameraConnect() &&
        CameraManager.getInstance().getCamera().getState(null).mHdmiIn) {
      // The && short-circuits, so getCamera().getState(null) is reached only after
      // checkCameraConnect returned true.
      mBtnGoShoot.setVisibility(View.GONE);
    }

  }

  @Override
  protected void setListener() {
    mBtnBack.setOnClickListener((view) -> {
      // The exit animation is set before finish; the analytics event after finish still goes out
      // because finish only schedules the activity's teardown.
      overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_bottom_out);
      finish();
      //统计页面UV数据
      Map<String, String> vlaues = new HashMap<>();
      vlaues.put("name", mPresenter.getTemplateTitle());
      MobclickAgent.onEvent(getApplicationContext(), "template_detail_close", vlaues);
    });
    mBtnGoShoot.setOnClickListener((view) -> {

      // Nothing happens unless goShoot returns true; then the camera preview starts and the
      // template list screen is closed through its static instance, while this screen stays open.
      if (mPresenter.goShoot()) {
        new StartCameraPreview(this).startPreview();
        //结束模板列表页面
        TemplateActivity.instance.finish();
        //统计页面UV数据
        Map<String, String> vlaues = new HashMap<>();
        vlaues.put("name", mPresenter.getTemplateTitle());
        MobclickAgent.onEvent(getApplicationContext(), "template_detail_shoot", vlaues);
      }
    });
    mBtnExperience.setOnClickListener((view) -> {
      mPresenter.startExperience();
    });
    mImgPlay.setOnClickListener((view) -> {
      // The flag is flipped first and the player follows it, so a tap after the video finished
      // (flag false) starts it again.
      mVideoPalying = !mVideoPalying;
      if (mVideoPalying) {
        mVideoView.startVideo();
      } else {

        mVideoView.pauseVideo();
      }
      changePlayIcon();
    });

    mVideoView.setMediaPlayerCallback(new AutoVideoView.MediaPlayerCallback() {

      @Override
      public void updatePlayProgress(String currentTime, String totalTime, int palyProgress) {

      }

      @Override
      public void onCompletion() {
        // The callback is wrapped in runOnUiThread so the flag and icon change on the main thread;
        // resetting the flag makes the next tap call startVideo.
        runOnUiThread(() -> {
          //播放器播放完成时，播放按钮置为播放状态
          mVideoPalying = false;
          changePlayIcon();
        });
      }

      @Override
      public void onseekOver() {

      }

      @Override
      public void onSeekStart() {

      }

      @Override
      public void onPrepared(MediaPlayer mp) {
      }
    });
  }

  /**
   * The icon shows what a tap will do: pause while mVideoPalying is true, play otherwise.
   */
  private void changePlayIcon() {
    if (mVideoPalying) {
      mImgPlay.setImageResource(R.drawable.icon_pause);
    } else {
      mImgPlay.setImageResource(R.drawable.icon_play);
    }
  }


  /**
   * Pauses the guide video, opens SelectMaterialActivity, logs template_detail_apply and finishes;
   * startLoadTemplateAcitivity follows the same steps and logs the same event name.
   */
  @Override
  public void startSelectMaterialActivity() {
    //暂停播放
    mVideoView.pauseVideo();
    startActivity(new Intent(this, SelectMaterialActivity.class));
    //统计页面UV数据
    Map<String, String> vlaues = new HashMap<>();
    vlaues.put("name", mPresenter.getTemplateTitle());
    MobclickAgent.onEvent(getApplicationContext(), "template_detail_apply", vlaues);
    finish();
  }

  @Override
  public void showDownloadingDialog() {
    // The dialog is built once with its cancel button hidden and a listener that only logs; every
    // call resets progress to 1 before showing, so each download starts from the same value.
    if (mDownloadingDialog == null) {
      mDownloadingDialog = new ProgressDialog(this);
      mDownloadingDialog.setTitleText(getResources().getString(R.string.download_mask));
      mDownloadingDialog.hideCancelButton();
      mDownloadingDialog.setProgress(1);
      mDownloadingDialog.setButtonListener(() ->
          LogU.d(" progress dialog cancel clicked ")
      );
    }
    mDownloadingDialog.setProgress(1);
    mDownloadingDialog.show();
  }

  @Override
  public void showDownLoadProgress(int progress) {
    // Progress is dropped unless the dialog exists and is showing, so updates arriving after
    // showDownloadState dismissed it do nothing.
    if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
      mDownloadingDialog.setProgress(progress);
    }
  }

  @Override
  public void showDownloadState(boolean isSuccess) {
    // The notice is shown for either result; the null check lets this run even when
    // showDownloadingDialog was never called.
    if (isSuccess) {
      mNoticeViewManager.showSuccess(Util.getStringById(R.string.download_success));
    } else {
      mNoticeViewManager.showError(Util.getStringById(R.string.download_fail));
    }
    if (mDownloadingDialog != null) {
      mDownloadingDialog.dismiss();
    }
  }

  @Override
  public void startLoadTemplateAcitivity() {
    //暂停播放
    mVideoView.pauseVideo();
    startActivity(new Intent(this, LoadTemplateActivity.class));
    //统计页面UV数据
    Map<String, String> vlaues = new HashMap<>();
    vlaues.put("name", mPresenter.getTemplateTitle());
    MobclickAgent.onEvent(getApplicationContext(), "template_detail_apply", vlaues);
    finish();
  }

  @Override
  public void showPTVProgressDialog() {
    // Same build-once pattern as the download dialog, but progress restarts at 0 on each show.
    if (mPTVprogressDialog == null) {
      mPTVprogressDialog = new ProgressDialog(this);
      mPTVprogressDialog.setTitleText(Util.getStringById(R.string.processing));
      mPTVprogressDialog.hideCancelButton();
    }
    mPTVprogressDialog.setProgress(0);
    mPTVprogressDialog.show();
  }

  @Override
  public void changeProgressDialog(int progress) {
    // Unlike showDownLoadProgress this does not check isShowing, so it also updates a dismissed
    // dialog.
    if (mPTVprogressDialog != null) {
      mPTVprogressDialog.setProgress(progress);
    }
  }

  @Override
  public void photoToVideoComplete(boolean isSuccess) {
    // Closes the processing dialog opened by showPTVProgressDialog.
    if (mPTVprogressDialog != null) {
      mPTVprogressDialog.dismiss();
    }
  }
}

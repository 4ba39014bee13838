/*
 * Plays a tutorial video whose URL arrives in the TUTORAILS_VIDEO_URL extra and is routed through
 * the application's proxy before playback. An overlay of the control bar, play icon and back
 * button hides itself SHOW_TIME milliseconds after it appears, driven by DISPALY_CONTROL_UI and
 * CLOSE_CONTROL_UI messages on mHandler; touches toggle it and seeking keeps it up. Once the
 * player is prepared, the container is resized to the full screen height with a width that keeps
 * the video's aspect ratio. mVideoPalying holds the user's play or pause choice, which onPause and
 * onResume respect.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydalix.camera.ICamera;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.XemeApplication;
import com.sydalix.qoocam.ui.view.customview.AutoVideoView;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;

/**
 * <p>
 * 播放教程
 * </p>
 */
public class TutorailsPlayActivity extends Activity {

  /**
   * Intent extra key under which callers put the tutorial video URL.
   */
  public final static String TUTORAILS_VIDEO_URL = "tutorails_video_url";
  private AutoVideoView mVideoView = null;
  private VideoImageView mVideoImageView;
  private Button mBtnBack = null;
  private TextView mTvCurrentTime = null;
  private TextView mTvTotalTime = null;
  private ImageView mImgPlay = null;
  private boolean mVideoPalying = true;
  private View mVideoControlBar = null;
  /**
   * Mirrors whether the overlay is visible; showContorlUI and closeContorlUI are its only writers.
   */
  private boolean mDisPlayUI = true;
  private static final int DISPALY_CONTROL_UI = 100;
  private static final int CLOSE_CONTROL_UI = 101;
  /**
   * Overlay hide delay in milliseconds.
   */
  private static final int SHOW_TIME = 3000;
  /**
   * initData already starts playback during onCreate, so the first onResume skips startVideo and
   * only later resumes restart it.
   */
  private boolean mIsFirstStart = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The camera is null-checked before isConnect, and the orientation is requested before
    // setContentView inflates the layout.
    ICamera iCamera = CameraManager.getInstance().getCamera();
    //已连接260类型相机时 设为反向竖屏
    if (CameraManager.getInstance().getCameraType() == 260
        && iCamera != null && iCamera.isConnect()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }
    setContentView(R.layout.activity_tutorails_play);
    // initData and setListener use the views found in initView, so this order must stay.
    initView();
    initData();
    setListener();
  }

  private void initView() {
    mBtnBack = (Button) findViewById(R.id.tutorails_title_back);
    mVideoImageView = (VideoImageView) findViewById(R.id.tutorails_videoview);
    mVideoView = mVideoImageView.getAutoVideoView();
    mVideoView.setIsScaleVideo(false);
    mVideoView.setFullScreenplayback(false);
    mTvCurrentTime = (TextView) findViewById(R.id.text_current_time);
    mTvTotalTime = (TextView) findViewById(R.id.text_duration);
    mImgPlay = (ImageView) findViewById(R.id.tutorails_play);
    mVideoView.setSeekBar((SeekBar) findViewById(R.id.seekbar));
    mVideoControlBar = findViewById(R.id.video_control_bar);
  }

  @Override
  protected void onResume() {
    if (mIsFirstStart) {
      mIsFirstStart = false;
    } else {
      if (mVideoPalying) {
        mVideoView.startVideo();
      }
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    // Pauses only when the user's choice is playing; the flag is left true, so the next onResume
    // restarts the video.
    if (mVideoPalying) {
      mVideoView.pauseVideo();
    }
    super.onPause();
  }

  private void initData() {
    String Url = getIntent().getStringExtra(TUTORAILS_VIDEO_URL);
    // Only a URL longer than 6 characters is used; a missing or shorter extra leaves the player
    // without a source and queues no hide message, so the overlay stays visible.
    if (Url != null && Url.length() > 6) {
      // The URL goes through the proxy's getProxyUrl and the returned string is parsed as the
      // source Uri.
      Uri videoUri = Uri
          .parse(XemeApplication.getProxy(getApplication()).getProxyUrl(Url));
      mVideoView.setSource(videoUri);
      mVideoView.set_act(this);
      mVideoView.setNeedSeekPorgress(true);
      mVideoView.setLooping(false);
      mVideoView.setVoiceSwitch(true);
      mVideoView.startVideo();
      changePlayIcon();
      // First auto-hide of the overlay, 3000 ms after playback starts.
      mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
    }
  }

  /**
   * Created with the no-argument constructor while the activity is constructed, so it is bound to
   * the main thread's Looper and handleMessage runs there.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case DISPALY_CONTROL_UI:
          showContorlUI();
          break;
        case CLOSE_CONTROL_UI:
          closeContorlUI();
          break;
      }
      super.handleMessage(msg);
    }
  };

  private void showContorlUI() {
    mDisPlayUI = true;
    mVideoControlBar.setVisibility(View.VISIBLE);
    mImgPlay.setVisibility(View.VISIBLE);
    mBtnBack.setVisibility(View.VISIBLE);
    // Each show queues a new hide; closeContorlUI does not remove hide messages that are still
    // pending.
    mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
  }

  private void closeContorlUI() {
    mDisPlayUI = false;
    mVideoControlBar.setVisibility(View.INVISIBLE);
    mImgPlay.setVisibility(View.INVISIBLE);
    mBtnBack.setVisibility(View.INVISIBLE);
  }

  private void setListener() {
    mVideoView.setMediaPlayerCallback(new AutoVideoView.MediaPlayerCallback() {
      @Override
      public void updatePlayProgress(String currentTime, String totalTime, int palyProgress) {
        runOnUiThread(() -> {
          mTvCurrentTime.setText(currentTime);
          mTvTotalTime.setText(totalTime);

        });
      }

      @Override
      public void onCompletion() {
        runOnUiThread(() -> {
          mVideoPalying = false;
          changePlayIcon();
        });
      }

      @Override
      public void onseekOver() {
        // After a seek ends, the overlay is scheduled to hide again after SHOW_TIME.
        mHandler.sendEmptyMessageDelayed(CLOSE_CONTROL_UI, SHOW_TIME);
      }

      @Override
      public void onSeekStart() {
        // While the overlay is up, pending hides are removed so it stays during the seek;
        // otherwise it is shown through the handler, which also queues a hide.
        if (mDisPlayUI) {
          mHandler.removeMessages(CLOSE_CONTROL_UI);
        } else {
          mHandler.sendEmptyMessage(DISPALY_CONTROL_UI);
        }
      }

      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        // The video's own dimensions are read from the prepared player, so sizing waits for this
        // callback.
        calculateView(mVideoView, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
      }
    });
    mImgPlay.setOnClickListener((view) -> {
      mVideoPalying = !mVideoPalying;
      if (mVideoPalying) {
        mVideoView.startVideo();
      } else {

        mVideoView.pauseVideo();
      }
      changePlayIcon();
    });
    mBtnBack.setOnClickListener((view) -> finish());
    // Each touch flips the overlay; returning false leaves the event unconsumed for the view's own
    // handling.
    mVideoView.setOnTouchListener((view, motionEvent) -> {
      if (!mDisPlayUI) {
        showContorlUI();
      } else {
        closeContorlUI();
      }
      return false;
    });
  }

  private void calculateView(AutoVideoView videoView, int videoWidth, int videoHeight) {
    int screenHeight = getRoundScreenHeight(this);
    // Width is screen height divided by the video's height-to-width ratio; for a 1920x1080 video
    // on a screen 1080 pixels high, the ratio is 1080/1920 = 0.5625 and the width 1080 / 0.5625 =
    // 1920. Float division means zero sizes do not throw: a zero video width makes the ratio
    // infinite and the width 0.
    int showVideoWidth = (int) (screenHeight / (videoHeight * 1.0F / videoWidth));
    reSetVideoViewWidth(mVideoView, showVideoWidth);
  }

  /**
   * Height in pixels from the current display metrics.
   */
  public static int getRoundScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }

  public static int getRoundScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  private void reSetVideoViewWidth(AutoVideoView view, int width) {
    // Runs on the UI thread because onPrepared may be called elsewhere; it sizes the
    // mVideoImageView container to the computed width and the full screen height.
    runOnUiThread(() -> {
      ViewGroup.LayoutParams layoutParams = mVideoImageView.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = getRoundScreenHeight(TutorailsPlayActivity.this);
      mVideoImageView.setLayoutParams(layoutParams);
    });
  }

  /**
   * Shows pause while mVideoPalying is true and play otherwise, matching what the next tap does.
   */
  private void changePlayIcon() {
    if (mVideoPalying) {
      mImgPlay.setImageResource(R.drawable.icon_pause);
    } else {
      mImgPlay.setImageResource(R.drawable.icon_play);
    }
  }
}

/*
 * Plays two videos in sequence through a panorama renderer on a GLSurfaceView, with a transition
 * animation between them and progress readouts on screen. onCreate configures the surface, sizes
 * it to 16:9 and installs the renderer. When PanoRender reports its input surface, setPlayer
 * builds a MixMediaPlayer on that surface and starts playback, and onRenderPrepared later hands
 * the player a second Surface that wraps the renderer's SurfaceTexture. The GL thread copies the
 * SurfaceTexture transform into mTextureMatrix before drawing each frame, while the player's
 * callbacks post progress text to the UI thread. Three buttons pause or resume playback, trigger
 * the target animation and cycle the transition type on the player.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalix.common.AppConstant;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.player.MixMediaPlayer;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLTestActivity extends AppCompatActivity {

  GLSurfaceView mGLSurfaceView = null;

  PanoRender mPanoRender = null;

  /**
   * 4x4 texture transform filled by SurfaceTexture.getTransformMatrix and passed to PanoRender on
   * every draw; only the GL thread callbacks read and write it.
   */
  float[] mTextureMatrix = new float[16];

  /**
   * Stays null until PanoRender calls onInputSurfaceCreated, which runs setPlayer.
   */
  MixMediaPlayer mPlayer = null;

  private TextView mTextPlayProgress = null;
  private TextView mTextAnimationProgress = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gltest);
    mGLSurfaceView = findViewById(R.id.gl_surface_view);
    // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
    // stencil buffer; GLSurfaceView needs this and the client version set before setRenderer, so
    // both come before setRender below.
    mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
    mGLSurfaceView.setEGLContextClientVersion(2);
    initView();

    setMainViewRes(16f / 9f);

    setRender();
  }

  private void setMainViewRes(float mediaRatio){
    int windowWidth = Util.getWindowWidth(this);

    ViewGroup.LayoutParams layoutParams = mGLSurfaceView.getLayoutParams();
    layoutParams.width = windowWidth;
    // Height follows the aspect ratio from the window width and is truncated to int, so a
    // 1080-pixel width at 16/9 gives 607.
    layoutParams.height = (int)(windowWidth / mediaRatio);

    mGLSurfaceView.setLayoutParams(layoutParams);
  }
  private void initView() {
    final Button playBtn = findViewById(R.id.btn_play);

    // The tag holds the next action: false means pause and true means play. Because setPlayer
    // starts playback straight away, the first click pauses and the second resumes.
    playBtn.setTag(false);
    playBtn.setOnClickListener(v ->
    {
      // Clicks that arrive before the renderer has created its input surface are ignored.
      if (mPlayer == null) {
        return;
      }
      boolean tag = (boolean)v.getTag();

      if(tag) {
        mPlayer.play();
      }else{
        mPlayer.pause();
      }

      v.setTag(!tag);
    });

    Button targetPlayBtn = findViewById(R.id.play_target);
    targetPlayBtn.setOnClickListener(v ->
      mPlayer.playTargetAnimation(0)
    );

    mTextPlayProgress = findViewById(R.id.text_progress);
    mTextAnimationProgress = findViewById(R.id.text_animation_progress);

    final Button btnSwitch = findViewById(R.id.btn_switch_animationType);
    // The tag is the index of the animation type the next click applies.
    btnSwitch.setTag(0);
    btnSwitch.setOnClickListener(v->
    {
      int curAniIndex = (int)v.getTag();

      // wrap back to the first animation type after the last one
      curAniIndex = curAniIndex >= Animation.ANIMATION_TYPE.values().length ? 0 : curAniIndex;

      Animation.ANIMATION_TYPE curAnimationType = Animation.ANIMATION_TYPE.values()[curAniIndex];

      mPlayer.setAnimationType(0, curAnimationType);

      // Stores the following index; after the last type this equals the number of types, and the
      // wrap check turns it back into 0 on the next click.
      v.setTag(curAnimationType.ordinal() + 1);

      btnSwitch.setText("Animation " + curAnimationType.name());
    });
  }

  private void setRender() {
    mPanoRender = new PanoRender(this);
    mPanoRender.setInputListener(new ITransformRender.InputListener() {
      @Override
      public void onNewFrame(long timestampUs) {

      }

      @Override
      public void onInputSurfaceCreated(Surface surface) {
        setPlayer(surface);
      }

      @Override
      public void onRenderPrepared() {
        // Wraps the renderer's SurfaceTexture in a second Surface for the player's second decoder;
        // this uses the player that onInputSurfaceCreated created.
        Surface surface2 = new Surface(mPanoRender.getSurfaceTexture());
        mPlayer.setupDecoder2(surface2);
      }
    });

    mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mPanoRender.onSurfaceCreated();
        // The texture transform matrix is read when the surface is created and refreshed before
        // every frame.
        mPanoRender.getSurfaceTexture().getTransformMatrix(mTextureMatrix);
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport is reset on every size change so drawing covers the whole new surface.
        GLES20.glViewport(0, 0, width, height);

        mPanoRender.onSurfaceChanged(width, height);
      }

      @Override
      public void onDrawFrame(GL10 gl) {
        // Refreshed every frame because the SurfaceTexture transform can change with each new
        // image.
        mPanoRender.getSurfaceTexture().getTransformMatrix(mTextureMatrix);
        mPanoRender.onDrawFrame(mTextureMatrix, 0);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The player's play thread releases its decoders when it handles this release.
    if (mPlayer != null) {
      mPlayer.release();
    }
  }

  private void setPlayer(Surface surface) {
    mPlayer = new MixMediaPlayer(mPanoRender);

    List<InputMedia> mediaList = new ArrayList<>();

    InputMedia media = new InputMedia(AppConstant.ROOT_DIR_DCIM + "/Camera/VID_20190624_102915.mp4");
    // Each clip's duration is read from its file before the list is handed to the player.
    media.mDuration = FileUtils.getVideoDuration(media.uri);
    // The first clip's out-animation and the second clip's in-animation are both NEWSPAPER, which
    // gives one transition at the join between them.
    media.setAnimationOut(Animation.ANIMATION_TYPE.NEWSPAPER);
    mediaList.add(media);

    media = new InputMedia(AppConstant.ROOT_DIR_DCIM + "Camera/VID_20190505_112817.mp4");
    media.mDuration = FileUtils.getVideoDuration(media.uri);
    media.setAnimationIn(Animation.ANIMATION_TYPE.NEWSPAPER);
    mediaList.add(media);

    mPlayer.setMediaList(mediaList);

    mPlayer.setSurface(surface);

    mPlayer.setPlayerListener(new MixMediaPlayer.IPlayerListener() {
      @Override
      public void onPrepare(MixMediaPlayer player) {

      }

      @Override
      public void onProgressChange(MixMediaPlayer player, int mediaIndex, float singleProgress, float totalProgress) {
        // Posted to the UI thread so the TextView is only touched there, whichever thread the
        // player calls from.
        runOnUiThread( ()-> {
          final String progress = String.format(Locale.getDefault(), "media index:%d \nsingle progress: %f \ntotal progress:%s", mediaIndex, singleProgress, totalProgress);
          mTextPlayProgress.setText(progress);
        });

      }

      @Override
      public void onResolutionChange(MixMediaPlayer player, int width, int height) {
        // Forwarded straight to the renderer, with no switch to the UI thread.
        mPanoRender.setVideoResolution(width, height);
      }

      @Override
      public void onAnimationProgressChange(MixMediaPlayer player, float progress) {
        runOnUiThread( ()-> {
          mTextAnimationProgress.setText(" animation progress: "
            + progress);
        });
      }

      @Override
      public void onFinish(MixMediaPlayer player) {

      }
    });

    // Playback starts as soon as the renderer's input surface exists.
    mPlayer.play();
  }
}

/*
 * Adapts the ijkplayer native player to the app's IMediaPlayer interface. The constructor loads
 * the native libraries, creates one IjkMediaPlayer, sets RTSP-over-TCP and packet-buffering
 * options, and then registers bridge callbacks. Each bridge forwards a native event to whichever
 * app listener is stored at that moment, passing this wrapper as the source. Playback calls go
 * straight to the native player. Progress does not come from an ijk callback: setting a progress
 * listener starts a Timer that polls position and duration about once a second, and stop or
 * release cancel that Timer.
 */
package com.sydalix.unicorn.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wrap for IjkPlayer
 */
public class IjkMediaPlayerImpl implements IMediaPlayer {
  /**
   * Log tag, used only by setProgressChangeTask.
   */
  private String TAG = "IjkMediaPlayerImpl";
  private IjkMediaPlayer mIjkMediaPlayer;
  private IOnPreparedListener mOnPreparedListener;
  private IOnCompletionListener mOnCompletionListener;
  private IOnSeekCompleteListener mOnSeekCompleteListener;
  private IOnVideoSizeChangedListener mOnVideoSizeChangedListener;
  private IOnProgressChangeListener mIOnProgressChangeListener;
  private IOnBufferingUpdateListener mIOnBufferingUpdateListener;
  /**
   * Non-null only while the progress-polling Timer runs; setProgressChangeTask treats null as "not
   * started".
   */
  private Timer mUpdateProgressTask;

  public IjkMediaPlayerImpl() {
    // The native libraries must be loaded before any IjkMediaPlayer is built; loadLibrariesOnce
    // does this at most once per process, and null selects the default loader.
    IjkMediaPlayer.loadLibrariesOnce(null);
    IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    mIjkMediaPlayer = new IjkMediaPlayer();
    // Options and listeners are applied at construction, so they are in place before any
    // setDataSource or prepareAsync call.
    setOption();
    setupListener();
  }

  private void setOption() {
    // Use TCP for RTSP transport
    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
    // A value of "0" turns off ijkplayer's packet buffering for this player.
    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", "0");
  }

  @Override
  public void setSurface(Surface surface) {
    mIjkMediaPlayer.setSurface(surface);
  }

  @Override
  public void setDataSource(Context context, Uri uri)
                                                     throws IOException,
                                                     IllegalArgumentException,
                                                     SecurityException,
                                                     IllegalStateException {
    mIjkMediaPlayer.setDataSource(context, uri);
  }

  @Override
  public void setDataSource(String path)
                                        throws IOException,
                                        IllegalArgumentException,
                                        SecurityException,
                                        IllegalStateException {
    mIjkMediaPlayer.setDataSource(path);

  }

  @Override
  public String getDataSource() {
    return mIjkMediaPlayer.getDataSource();
  }

  @Override
  public void prepareAsync()
                            throws IllegalStateException {
    mIjkMediaPlayer.prepareAsync();
  }

  @Override
  public void start()
                     throws IllegalStateException {
    mIjkMediaPlayer.start();
  }

  @Override
  public void stop()
                    throws IllegalStateException {
    mIjkMediaPlayer.stop();
    // Cancelling and nulling the Timer lets a later setOnProgressChangedListener start a fresh
    // one; otherwise the guard in setProgressChangeTask would see a non-null Timer and skip.
    if (mUpdateProgressTask != null) {
      mUpdateProgressTask.cancel();
      mUpdateProgressTask = null;
    }
  }

  @Override
  public void pause()
                     throws IllegalStateException {
    mIjkMediaPlayer.pause();
  }

  @Override
  public Size getVideoRes() {
    // Width and height are read at call time, so the Size reflects whatever ijk reports at that
    // moment.
    return new Size(mIjkMediaPlayer.getVideoWidth(), mIjkMediaPlayer.getVideoHeight());
  }

  @Override
  public boolean isPlaying() {
    return mIjkMediaPlayer.isPlaying();
  }

  @Override
  public void seekTo(long msec)
                                throws IllegalStateException {
    mIjkMediaPlayer.seekTo(msec);

  }

  @Override
  public long getCurrentPosition() {
    return mIjkMediaPlayer.getCurrentPosition();
  }

  @Override
  public long getDuration() {
    return mIjkMediaPlayer.getDuration();
  }

  @Override
  public void release() {
    // The Timer is cancelled before the native player is released, so no further ticks are
    // scheduled against it.
    if (mUpdateProgressTask != null) {
      mUpdateProgressTask.cancel();
      mUpdateProgressTask = null;
    }
    mIjkMediaPlayer.release();
  }

  @Override
  public void reset() {
    mIjkMediaPlayer.reset();
  }

  @Override
  public void setOnPreparedListener(IOnPreparedListener listener) {
    // The bridge installed in setupListener reads this field on each event, so the listener can be
    // set, replaced or cleared with null at any time.
    mOnPreparedListener = listener;
  }

  @Override
  public void setOnCompletionListener(IOnCompletionListener listener) {
    mOnCompletionListener = listener;
  }

  @Override
  public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
    mOnSeekCompleteListener = listener;
  }

  @Override
  public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
    mOnVideoSizeChangedListener = listener;
  }

  @Override
  public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
    mIOnProgressChangeListener = listener;
    // Ticks begin as soon as a listener is set, even before prepare; a second call only swaps the
    // listener because the Timer already exists.
    setProgressChangeTask();
  }

  @Override
  public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
    mIOnBufferingUpdateListener = listener;
  }

  @Override
  public void nextFrame() {

  }

  private void setProgressChangeTask() {
    // Starts only if a listener exists and no Timer is running; a null listener or a repeat call
    // falls to the log branch.
    if (mIOnProgressChangeListener != null && mUpdateProgressTask == null) {
      mUpdateProgressTask = new Timer();
      final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
          // Progress is position divided by duration as a float, e.g. 30000 ms of 120000 ms gives
          // 0.25; with a duration of 0 the float division gives NaN or infinity instead of
          // throwing.
          float p = getCurrentPosition() * 1.0f / getDuration();
          // Checked on each tick because setOnProgressChangedListener(null) can clear the field
          // while the Timer keeps running.
          if (mIOnProgressChangeListener != null) {
            mIOnProgressChangeListener.onProgressChanged(IjkMediaPlayerImpl.this, p);
          }
        }
      };
      // The first tick runs immediately and then every 999 ms on the Timer's own background
      // thread, not on the UI thread.
      mUpdateProgressTask.schedule(timerTask, 0, 999);
    }else {
      Log.d(TAG, "no need start update progress task");
    }
  }

  private void setupListener() {
    // Each bridge ignores the native player argument and reports this wrapper, so app code sees
    // only IMediaPlayer.
    mIjkMediaPlayer.setOnPreparedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(
                             tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
        if (mOnPreparedListener != null) {
          mOnPreparedListener.onPrepared(IjkMediaPlayerImpl.this);
        }
      }
    });

    mIjkMediaPlayer.setOnCompletionListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(
                               tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
        if (mOnCompletionListener != null) {
          mOnCompletionListener.onCompletion(IjkMediaPlayerImpl.this);
        }

      }
    });

    mIjkMediaPlayer.setOnSeekCompleteListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {

      @Override
      public void onSeekComplete(
                                 tv.danmaku.ijk.media.player.IMediaPlayer player) {
        if (mOnSeekCompleteListener != null) {
          mOnSeekCompleteListener.onSeekComplete(IjkMediaPlayerImpl.this);
        }
      }
    });

    mIjkMediaPlayer.setOnVideoSizeChangedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {

      @Override
      public void onVideoSizeChanged(
                                     tv.danmaku.ijk.media.player.IMediaPlayer mp, int width,
                                     int height, int sar_num, int sar_den) {
        // The sample aspect ratio values sar_num and sar_den are dropped; only pixel width and
        // height reach the app listener.
        if (mOnVideoSizeChangedListener != null) {
          mOnVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayerImpl.this, width, height);
        }
      }
    });
    
    mIjkMediaPlayer.setOnBufferingUpdateListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {
      
      @Override
      public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp, int percent) {
        // ijk reports buffering as an integer percent, which is scaled to 0..1, e.g. 45 becomes
        // 0.45.
        float p = percent * 1.0f / 100.0f;
        if(mIOnBufferingUpdateListener!=null){
          mIOnBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayerImpl.this, p);
        }
      }
    });

  }

}

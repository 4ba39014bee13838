/*
 * Wraps one platform MediaPlayer behind the player interface. Control calls go straight to it, and
 * each platform callback is forwarded to the listener set here, with this wrapper as the source. A
 * Timer thread polls progress while a progress listener exists. setOnProgressChangedListener or
 * start creates it, and stop, reset and release cancel it.
 */
package com.sydalix.qoocam.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a video of the cloud album (a http(s) URL, or a local file once downloaded) with the
 * platform's MediaPlayer. Durations and positions are in microseconds, seekTo takes
 * milliseconds, as the player screens expect. While a progress listener is set, the played part
 * is reported about once a second.
 */
public class NetVideoPlayBackPlayer implements IMediaPlayer {
    /**
     * The wrapper never creates another player, so after release this instance cannot be prepared
     * again.
     */
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private String mPath;
    private Timer mProgressTimer;
    private IOnPreparedListener mOnPreparedListener;
    private IOnCompletionListener mOnCompletionListener;
    private IOnSeekCompleteListener mOnSeekCompleteListener;
    private IOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IOnProgressChangeListener mOnProgressChangeListener;
    private IOnBufferingUpdateListener mOnBufferingUpdateListener;

    /**
     * Registers each forwarding callback once. Each callback reads its listener field when it
     * fires, so listeners set or replaced later take effect without registering again.
     */
    public NetVideoPlayBackPlayer(Context context) {
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(this);
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (mOnBufferingUpdateListener != null) {
                // The platform reports 0 to 100. Dividing by 100 gives the same 0-to-1 fraction
                // the image player reports, so 45 becomes 0.45.
                mOnBufferingUpdateListener.onBufferingUpdate(this, percent / 100f);
            }
        });
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = path;
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = uri.toString();
        mMediaPlayer.setDataSource(context, uri);
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mMediaPlayer.start();
        // Setting the stored listener again recreates the progress timer if stop or reset
        // cancelled it. With no listener, nothing is scheduled.
        setOnProgressChangedListener(mOnProgressChangeListener);
    }

    @Override
    public void stop() throws IllegalStateException {
        // The timer is cancelled first, so no progress is reported after stop. start schedules a
        // new one.
        stopProgressTimer();
        mMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        // The timer keeps running while paused, but its task skips reporting while the player is
        // not playing.
        mMediaPlayer.pause();
    }

    @Override
    public Size getVideoRes() {
        // Both are 0 until the platform knows the video size.
        return new Size(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Milliseconds go straight to the platform, unlike the microsecond getters. For example,
        // 1500 seeks to 1.5 s.
        mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        // Platform milliseconds times 1000 give microseconds, so 2500 ms becomes 2500000. The long
        // multiplier keeps the product in long arithmetic.
        return mMediaPlayer.getCurrentPosition() * 1000L;
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration() * 1000L;
    }

    @Override
    public void release() {
        stopProgressTimer();
        mMediaPlayer.release();
    }

    @Override
    public void reset() {
        stopProgressTimer();
        mMediaPlayer.reset();
        // The source must be set again before the next prepareAsync.
        mPath = null;
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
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
        mOnProgressChangeListener = listener;
        // Only one timer exists at a time. When one is already running, only the listener field
        // changes and the task picks up the new listener. Passing null leaves the timer running
        // but reporting nothing.
        if (listener != null && mProgressTimer == null) {
            mProgressTimer = new Timer("NetVideoProgress");
            mProgressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Read once into a local so a concurrent setter cannot change it between the
                    // null check and the call.
                    IOnProgressChangeListener l = mOnProgressChangeListener;
                    if (l != null && mMediaPlayer.isPlaying()) {
                        // Runs on the timer thread, first at once and then every 1000 ms. Both
                        // values are microseconds, so the ratio is a fraction: 30000000 of
                        // 120000000 gives 0.25. An unknown or zero duration skips the report.
                        long duration = getDuration();
                        if (duration > 0) {
                            l.onProgressChanged(NetVideoPlayBackPlayer.this, getCurrentPosition() * 1f / duration);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * A streamed video plays on; there is no frame stepping.
     */
    @Override
    public void nextFrame() {
    }

    private void stopProgressTimer() {
        if (mProgressTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // setOnProgressChangedListener will create a fresh timer.
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }
}

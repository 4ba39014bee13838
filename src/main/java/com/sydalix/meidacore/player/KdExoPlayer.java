/*
 * Adapts an ExoPlayer to the IMediaPlayer interface. The constructor builds the ExoPlayer and
 * installs one listener that turns ExoPlayer events into the interface callbacks: the first ready
 * state after prepareAsync becomes onPrepared, later ready states become a full buffering update,
 * the ended state becomes completion, a size change is stored and forwarded, and a first rendered
 * frame is reported as seek complete. The control methods forward to the ExoPlayer and log the
 * calling thread. Listener fields are read only when an event arrives, so they can be set or
 * swapped at any time.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.video.VideoSize;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.player.exo.KdRenderersFactory;

import java.io.IOException;

public class KdExoPlayer implements IMediaPlayer {
    private static final String TAG = "KdExoPlayer";

    protected final ExoPlayer mExoPlayer;

    /**
     * Source as it was given: the Uri overload keeps only the Uri's path, the String overload the
     * whole string.
     */
    private String mPath;

    private IOnPreparedListener preparedListener;
    private IOnCompletionListener completionListener;
    private IOnSeekCompleteListener seekCompleteListener;
    private IOnVideoSizeChangedListener videoSizeChangedListener;
    private IOnProgressChangeListener progressChangeListener;
    private IOnBufferingUpdateListener bufferingUpdateListener;

    private int videoWidth;
    private int videoHeight;

    /**
     * Set by prepareAsync and cleared by the first STATE_READY, so only that one ready event
     * counts as prepared and later ones, such as after rebuffering, are reported as buffering
     * updates.
     */
    private volatile boolean isPrepare = false;

    /**
     * Bound to the constructing thread's Looper, so post runs work on that thread; the constructor
     * has to run on a thread that has a Looper.
     */
    private final Handler playHandler = new Handler(Looper.myLooper());

    @Override
    public void nextFrame() {

    }

    @Override
    public void post(Runnable runnable) {
        playHandler.post(runnable);
    }

    public KdExoPlayer(Context context,
                       RenderersFactory customRenderersFactory) {
        // A null factory falls back to KdRenderersFactory for this context.
        RenderersFactory renderersFactory =
                (customRenderersFactory == null ? new KdRenderersFactory(context) : customRenderersFactory);
        mExoPlayer = new ExoPlayer.Builder(context, renderersFactory).build();
        Log.e(TAG, "KdExoPlayer create: " + Thread.currentThread().getName() );
        mExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Log.e(TAG, "onPlaybackStateChanged: " + playbackState);
                if (playbackState == Player.STATE_READY) {
                    if (isPrepare) {
                        isPrepare = false;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(KdExoPlayer.this);
                        }
                    } else if (bufferingUpdateListener != null) {
                        // 1.0f reports buffering as fully done when playback becomes ready again
                        // after the first preparation.
                        bufferingUpdateListener.onBufferingUpdate(KdExoPlayer.this, 1.0f);
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    if (completionListener != null) {
                        completionListener.onCompletion(KdExoPlayer.this);
                    }
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Log.e(TAG, "onPlayWhenReadyChanged: " + playWhenReady + ",reason: " + reason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Log.e(TAG, "onIsPlayingChanged: " + isPlaying);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e(TAG, "onPlayerError: " + error);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Log.e(TAG, "onPlayerErrorChanged: " + Log.getStackTraceString(error));
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Log.e(TAG, "onVideoSizeChanged: " + videoSize);
                // Kept so getVideoWidth, getVideoHeight and getVideoRes return the last reported
                // size; they are 0 until the first size event.
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(KdExoPlayer.this, videoWidth, videoHeight);
                }
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Log.e(TAG, "onSurfaceSizeChanged: " + width + ",height: " + height );
            }

            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "onRenderedFirstFrame: ");
                // ExoPlayer reports a first rendered frame after a new surface or a renderer reset
                // such as a seek, so this callback also fires for the first frame after preparing,
                // not only after seekTo.
                if (seekCompleteListener != null) {
                    // 首帧渲染时通知seek完成
                    Log.e("dbg", "onRenderedFirstFrame: ");
                    seekCompleteListener.onSeekComplete(KdExoPlayer.this);
                }
            }

        });
    }

    public ExoPlayer getExoPlayer() {
        return mExoPlayer;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }


    @Override
    public void setSurface(Surface surface) {
        Log.e(TAG, "setSurface: " + Thread.currentThread().getName() + ", " + surface +"");
        mExoPlayer.setVideoSurface(surface);
    }

    @Override
    public final void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = uri.getPath();
        Log.e(TAG, "setDataSource: " + Thread.currentThread().getName() +  ", " + uri + "");
        setExoPlayerDataSource(uri);
    }

    @Override
    public final void setDataSource(String uri) throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = uri;
        Log.e(TAG, "setDataSource: " + Thread.currentThread().getName() +  ", " + uri + "");
        setExoPlayerDataSource(uri);
    }

    /**
     * Both overloads only set the media item; playback still needs prepareAsync, and subclasses
     * can override these to build the item differently.
     */
    protected void setExoPlayerDataSource(Uri uri) {
        mExoPlayer.setMediaItem(MediaItem.fromUri(uri));
    }

    protected void setExoPlayerDataSource(String uri) {
        mExoPlayer.setMediaItem(MediaItem.fromUri(uri));
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        Log.e(TAG, "prepareAsync: " + Thread.currentThread().getName());
        // The flag is set after prepare returns; the ready state is reported later through the
        // listener, where the flag is checked.
        mExoPlayer.prepare();
        isPrepare = true;
    }

    @Override
    public void start() throws IllegalStateException {
        Log.e(TAG, "start: " + Thread.currentThread().getName());
        mExoPlayer.play();
    }

    @Override
    public void stop() throws IllegalStateException {
        Log.e(TAG, "stop: " + Thread.currentThread().getName());
        mExoPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.e(TAG, "pause: " + Thread.currentThread().getName());
        mExoPlayer.pause();
    }

    @Override
    public Size getVideoRes() {
        return new Size(videoWidth, videoHeight);
    }

    @Override
    public boolean isPlaying() {
        Log.e(TAG, "isPlaying: " + Thread.currentThread().getName());
        return mExoPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        Log.e(TAG, "seekTo: " + msec + ", " + Thread.currentThread().getName());
        // Takes milliseconds and passes them straight to ExoPlayer, with no wrapping; the
        // seek-complete callback comes from the next rendered frame.
        mExoPlayer.seekTo(msec);
    }

    @Override
    public long getCurrentPosition() {
        Log.e(TAG, "getCurrentPosition: " + Thread.currentThread().getName());
        return mExoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        Log.e(TAG, "getDuration: " + Thread.currentThread().getName());
        // ExoPlayer returns C.TIME_UNSET while the duration is not yet known, for example before
        // preparing finishes.
        return mExoPlayer.getDuration();
    }

    @Override
    public void release() {
        Log.e(TAG, "release: " + Thread.currentThread().getName());
        // After release the ExoPlayer cannot be used again; mExoPlayer is final, so this object
        // cannot be reused either.
        mExoPlayer.release();
    }

    @Override
    public void reset() {
        Log.e(TAG, "reset: " + Thread.currentThread().getName());
        // Only stops playback: the media item and listeners stay, and the player returns to
        // STATE_IDLE, so prepareAsync must be called again before playing.
        mExoPlayer.stop();
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        // The prepared listener must be set before the first ready state arrives, or that one
        // onPrepared call is lost.
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
        this.progressChangeListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }
}

/*
 * Plays an RTSP stream through IjkMediaPlayer, set up for low latency over TCP, behind the
 * IMediaPlayer interface. Each listener is adapted so callbacks receive this wrapper instead of
 * the IjkMediaPlayer. A playback error is reported as completion. The first rendered video frame
 * is reported through the buffering listener as the value 1.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RTSPPlayerIJK implements IMediaPlayer {
    /**
     * Created once in the constructor; release() does not recreate it, so this wrapper is not
     * reusable after release.
     */
    private IjkMediaPlayer mIjkMediaPlayer;

    public RTSPPlayerIJK() {
        initPlayer();
    }

    private void initPlayer() {
        mIjkMediaPlayer = new IjkMediaPlayer();
        // Plays at 1.2 times normal speed.
        mIjkMediaPlayer.setSpeed(1.2f);
        // Forces RTSP over TCP and decodes video with MediaCodec, including across resolution
        // changes.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec_all_videos", 1);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);

        // This group turns off packet buffering and cached duration and passes FFmpeg's nobuffer
        // flag, so frames are shown as soon as they are decoded.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 3);

        // Playback starts as soon as preparation ends, without a separate start() call.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

        // A short probe and analysis window speeds up stream opening. stimeout is FFmpeg's RTSP
        // socket timeout in microseconds, so 5000000 means 5 s.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probsize", 200);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_delay", 5000);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", 5000000);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100);
    }

    @Override
    public void setSurface(Surface surface) {
        mIjkMediaPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mIjkMediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mIjkMediaPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mIjkMediaPlayer.getDataSource();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mIjkMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mIjkMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        mIjkMediaPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        mIjkMediaPlayer.pause();
    }

    @Override
    public Size getVideoRes() {
        // Reads the decoder's current width and height on each call rather than caching them.
        return new Size(mIjkMediaPlayer.getVideoWidth(), mIjkMediaPlayer.getVideoHeight());
    }

    @Override
    public boolean isPlaying() {
        return mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void nextFrame() {

    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Positions and durations pass through unscaled, unlike PlaneEffectVideoPlayer.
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
        mIjkMediaPlayer.release();
    }

    @Override
    public void reset() {
        mIjkMediaPlayer.reset();
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        // Wrapping the lambda lets the listener get this wrapper instead of the IjkMediaPlayer
        // instance.
        mIjkMediaPlayer.setOnPreparedListener(iMediaPlayer -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
        // Also installs the error listener, so any error reaches the caller as a completion, after
        // being logged with its what and extra codes. Calling this again replaces both listeners.
        mIjkMediaPlayer.setOnCompletionListener(iMediaPlayer -> listener.onCompletion(this));
        mIjkMediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> {
            Log.e("PreviewIjk", "OnError: " + what + ",i1: " + extra);
            listener.onCompletion(this);
            return false;
        });
    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
        mIjkMediaPlayer.setOnSeekCompleteListener(iMediaPlayer -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
        // The sample aspect ratio values are dropped; only width and height are passed on.
        mIjkMediaPlayer.setOnVideoSizeChangedListener((iMediaPlayer, width, height, sarNum, sarDen) -> listener.onVideoSizeChanged(RTSPPlayerIJK.this, width, height));
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.IOnBufferingUpdateListener listener) {
        // Uses the info listener, so this replaces any other info listener. Only the
        // rendering-start event is passed on, as buffering value 1. Returning false does not mark
        // the event as handled.
        mIjkMediaPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
            // 3: first video frame rendered
            if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener.onBufferingUpdate(this, 1);
            }
            return false;
        });
    }
}

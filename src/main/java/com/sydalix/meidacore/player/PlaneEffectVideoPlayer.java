/*
 * Drives an editable video made of three parts: a KdExoPlayer for the main video, an optional
 * looping KdBackgroundAudioPlayer, and a list of SpecialEffectPlayer instances, one per added
 * effect. Playback calls go to the video player first and are then passed on to the background
 * audio. Seeks go to all three parts, with the position scaled down by 1000 for the video player
 * only. After setRenderer, each frame the renderer reports posts a task to the video player's
 * thread, which reads the current position and has every effect player decode up to it. The
 * background audio starts on start() only if setBackgroundEnable(true) created its player and a
 * URL was set.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.renderer.PlaneEffectVideoRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.view.KdSurface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaneEffectVideoPlayer implements IEditVideoPlayer {
    /**
     * Log tag used by setOriginalAudioEnable.
     */
    private static final String TAG = "EffectVideoPlayer";
    private final KdExoPlayer mExoPlayer;
    /**
     * Created lazily by setBackgroundEnable(true) or resetMediaSource and kept after disabling, so
     * a later enable reuses the same instance.
     */
    private KdBackgroundAudioPlayer mBackgroundAudioPlayer;
    private String mBackgroundAudioUrl = null;
    private boolean mBackgroundAudioEnable = false;
    private PlaneEffectVideoRender mRenderer;
    /**
     * Starts at 1 and is changed only by setPlayMode, which also pauses playback.
     */
    private int mPlayMode = 1;
    /**
     * Indexed by the position each effect was added at; removal shifts later effects down by one,
     * so callers' indices change after a remove.
     */
    private final List<SpecialEffectPlayer> effectPlayerList = new ArrayList<>();

    public PlaneEffectVideoPlayer(Context context) {
        mExoPlayer = new KdExoPlayer(context, null);
    }

    /**
     * Null and the current renderer are ignored so the frame listener is never registered twice on
     * one renderer. The previous renderer is detached first, so only one renderer drives effect
     * decoding at a time.
     */
    public void setRenderer(final PlaneEffectVideoRender renderer) {
        if (renderer == null) {
            return;
        }
        if (mRenderer == renderer) {
            return;
        }
        if (mRenderer != null) {
            mRenderer.removeOnVideoFrameAvailableListener(mVideoFrameAvailableListener);
        }
        mRenderer = renderer;
        mRenderer.addOnVideoFrameAvailableListener(mVideoFrameAvailableListener);
    }

    @Override
    public void post(Runnable runnable) {
        mExoPlayer.post(runnable);
    }

    @Override
    public void nextFrame() {

    }

    @Override
    public void notifyFrameAvailable() {

    }

    @Override
    public void setBackgroundAudioSource(String audioUrl) {
        this.mBackgroundAudioUrl = audioUrl;
    }

    @Override
    public void setBackgroundEnable(boolean enable) {
        this.mBackgroundAudioEnable = enable;
        // Enabling creates the player with looping on; disabling only pauses it and clears its
        // music flag, without releasing it.
        if (enable) {
            if (mBackgroundAudioPlayer == null) {
                mBackgroundAudioPlayer = new KdBackgroundAudioPlayer();
                mBackgroundAudioPlayer.setLooping(true);
            }
            mBackgroundAudioPlayer.setHasBackgroundMusic(true);
        } else {
            if (mBackgroundAudioPlayer != null) {
                mBackgroundAudioPlayer.setHasBackgroundMusic(false);
                mBackgroundAudioPlayer.pause();
            }
        }
    }

    @Override
    public void setOriginalAudioEnable(boolean enable) {

        Log.e(TAG, "setOriginalAudioEnable: " + enable);
        // Only the main video's volume changes, between 1.0 and 0.0; the background audio volume
        // is separate.
        if (enable) {
            mExoPlayer.getExoPlayer().setVolume(1.0f);
        } else {
            mExoPlayer.getExoPlayer().setVolume(0.0f);
        }
    }

    @Override
    public void setRenderNoticeSwitch(boolean enable) {

    }

    @Override
    public void setBackgroundAudioVolume(float value) {
        // Before a background player exists, the volume is not applied or stored.
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.setVolume(value);
        }
    }

    /**
     * Despite the name, only the background audio source is replaced; the main video's source is
     * untouched. The player is created if needed, then reset and set to loop again.
     */
    @Override
    public void resetMediaSource(String url) {
        this.mBackgroundAudioUrl = url;
        if (mBackgroundAudioPlayer == null) {
            mBackgroundAudioPlayer = new KdBackgroundAudioPlayer();
        }
        mBackgroundAudioPlayer.resetMedia();
        mBackgroundAudioPlayer.setLooping(true);
    }

    @Override
    public void setPlayMode(int mode) {
        // Pausing first stops the video and background audio before the mode changes.
        pause();
        mPlayMode = mode;
    }

    @Override
    public int getPlayMode() {
        return mPlayMode;
    }

    @Override
    public void removeSpecialEffectAndRelease(int index) {
        // Out-of-range indices are ignored; otherwise the effect player is removed and then
        // released, which ends its decoding thread.
        if (index < 0 || index >= effectPlayerList.size()) {
            return;
        }
        effectPlayerList.remove(index).release();
    }

    @Override
    public void addSpecialEffect(SpecialEffectRenderer specialEffect) {
        // setup(0) queues decoder creation on the effect's own thread; with time 0 no source start
        // time is set, so the effect starts from its beginning.
        SpecialEffectPlayer player = new SpecialEffectPlayer(specialEffect);
        player.setup(0);
        effectPlayerList.add(player);
    }

    @Override
    public boolean hasSpecialEffect(int index) {
        return index >= 0 && index < effectPlayerList.size();
    }

    @Override
    public void resetSpecialEffect(int index) {
        if (!hasSpecialEffect(index)) {
            return;
        }
        SpecialEffectPlayer player = effectPlayerList.get(index);
        if (player != null) {
            // Restarts the effect's decoder from 0 on its thread, unless a release is already
            // queued there.
            player.reset(0);
        }
    }

    private void seekSpecialEffect(long time) {
        if (effectPlayerList.isEmpty()) {
            return;
        }
        // Each call only queues a message, so this returns before any effect has actually sought
        // or decoded.
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.seekTo(time);
        }
    }

    private void decodeNextSpecialEffectPacket(long time) {
        if (effectPlayerList.isEmpty()) {
            return;
        }
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.playNextFrame(time);
        }
    }

    /**
     * Effect threads stop asynchronously after release(); the list is cleared so no further
     * messages are sent to them.
     */
    private void clearAndReleaseEffectPlayer() {
        if (effectPlayerList.isEmpty()) {
            return;
        }
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.release();
        }
        effectPlayerList.clear();
    }

    @Override
    public void setSurface(Surface surface) {
        mExoPlayer.setSurface(surface);
        // Frame timestamps are passed on only for a KdSurface. Each presentation time is
        // multiplied by 1000, so 40,000 from the player becomes 40,000,000 on the surface.
        if (surface instanceof KdSurface) {
            KdSurface kdSurface = (KdSurface) surface;
            mExoPlayer.getExoPlayer().setVideoFrameMetadataListener((presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
                if (kdSurface != null) {
                    kdSurface.setFramePTS(presentationTimeUs * 1000);
                }
            });
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        mExoPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        mExoPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return mExoPlayer.getDataSource();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mExoPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mExoPlayer.start();
        // Background audio starts only when it is enabled, a URL is set and the player exists.
        // setup() runs only when isAudioPlaying() is false, and the state is then set to PLAYING.
        if (mBackgroundAudioEnable && mBackgroundAudioUrl != null) {
            if (mBackgroundAudioPlayer != null) {
                if (!mBackgroundAudioPlayer.isAudioPlaying()) {
                    mBackgroundAudioPlayer.setup(mBackgroundAudioUrl);
                }
                mBackgroundAudioPlayer.setCurrentState(STATE.PLAYING);
            }
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        mExoPlayer.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        // The background player is told to pause even when it was never set up.
        mExoPlayer.pause();
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.setCurrentState(STATE.PAUSE);
        }
    }

    @Override
    public boolean isPlaying() {
        return mExoPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // The play state is read before pausing so playback resumes only if it was running.
        // pause() also pauses background audio, and start() resumes both afterwards.
        final boolean playing = mExoPlayer.isPlaying();

        if (playing) {
            pause();
        }
        // The video player uses units 1000 times coarser than this interface, while effects and
        // background audio take the value unscaled. For example, seekTo(5,000,000) seeks the video
        // to 5,000 and sends 5,000,000 to the others.
        long position = msec / 1000;
        mExoPlayer.seekTo(position);
        seekSpecialEffect(msec);
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.seekTo(msec);
        }
        if (playing) {
            start();
        }
    }

    @Override
    public long getCurrentPosition() {
        // Scales back up to match seekTo, so 2,500 from the video player is returned as 2,500,000.
        return mExoPlayer.getCurrentPosition() * 1000;
    }

    @Override
    public long getDuration() {
        // Uses the same ×1000 scale as getCurrentPosition.
        return mExoPlayer.getDuration() * 1000;
    }

    @Override
    public void release() {
        // The frame listener is removed first so no new effect decoding is posted during teardown.
        // Each player's release is wrapped separately so a failure in one does not stop the rest
        // from being released.
        if (mRenderer != null) {
            mRenderer.removeOnVideoFrameAvailableListener(mVideoFrameAvailableListener);
        }
        if (mBackgroundAudioPlayer != null) {
            try {
                mBackgroundAudioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            mExoPlayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        clearAndReleaseEffectPlayer();
    }

    @Override
    public void reset() {
        mExoPlayer.reset();
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        mExoPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
        // The caller's listener runs first; the background audio is then marked READ_EOF so it
        // stops tracking the finished video.
        mExoPlayer.setOnCompletionListener(new IOnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(mp);
                if (mBackgroundAudioPlayer != null) {
                    mBackgroundAudioPlayer.setCurrentState(STATE.READ_EOF);
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
        mExoPlayer.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
        mExoPlayer.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
        mExoPlayer.setOnProgressChangedListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
        mExoPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public Size getVideoRes() {
        return null;
    }

    /**
     * Runs on the renderer's callback. The decode is posted to the video player's thread, and the
     * position is read when that task runs, not when the frame arrived.
     */
    private final PlaneRender.OnVideoFrameAvailableListener mVideoFrameAvailableListener = new PlaneRender.OnVideoFrameAvailableListener() {
        @Override
        public void onVideoFrameAvailable() {
            post(()->{
                if (mRenderer != null) {
                    long position = getCurrentPosition();
                    decodeNextSpecialEffectPacket(position);
                }
            });
        }
    };
}

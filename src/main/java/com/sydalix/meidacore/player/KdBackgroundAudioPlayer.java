/*
 * Wraps one Android MediaPlayer that plays a background audio track alongside a video. setup loads
 * and prepares a file path and sets the flag that play needs, setCurrentState turns video player
 * states into play, pause or rewind calls, and resetMedia clears that flag and returns the player
 * to idle so setup can load a new path. release stops the player and drops it.
 */
package com.sydalix.meidacore.player;

import android.media.MediaPlayer;
import android.util.Log;

import com.sydalix.media.IMediaPlayer;

import java.io.IOException;

/**
 * 封装背景音播放器{@link MediaPlayer}，与视频同步播放
 */
public class KdBackgroundAudioPlayer {

    private static final String TAG = "BackgroundAudioPlayer";

    private MediaPlayer mAudioPlayer = null;
    /**
     * True only between a setup that prepared without an IOException and the next resetMedia; it
     * records that audio is ready, not whether MediaPlayer is actually playing.
     */
    private boolean mAudioPlaying = false;

    private boolean mHasBackgroundMusic = true;

    public KdBackgroundAudioPlayer() {
        init();
    }

    private void init() {
        mAudioPlayer = new MediaPlayer();
    }

    public void setCurrentState(IMediaPlayer.STATE state) {
        // READ_EOF pauses just like PAUSE; COMPLETED only rewinds to 0 without starting, so audio
        // restarts from the beginning when PLAYING arrives again; all other states are ignored.
        switch (state) {
            case PLAYING:
                play();
                break;
            case PAUSE:
                pause();
                break;
            case READ_EOF:
                pause();
                break;
            case COMPLETED:
                seekTo(0);
                break;
            default:
                break;
        }
    }

    public boolean isAudioPlaying() {
        Log.d(TAG, "isAudioPlaying: " + mAudioPlaying);
        return mAudioPlaying;
    }

    public void resetMedia() {
        Log.d(TAG, "resetMedia: ");
        // With the flag cleared, play does nothing until setup succeeds again.
        mAudioPlaying = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.reset();
        }
    }

    /**
     * 初始化背景音频播放
     */
    public void setup(String audioResPath) {
        Log.d(TAG, "setup: " + audioResPath);
        // The flag is set before preparing and cleared again when preparing fails with an
        // IOException; the player is reset then, so a later setup can set the source again.
        mAudioPlaying = true;
        try {
            mAudioPlayer.setDataSource(audioResPath);
            mAudioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mAudioPlayer.reset();
            mAudioPlaying = false;
        }
    }

    /**
     * 开始播放背景音频
     */
    public void play() {
        Log.d(TAG, "play: " + mHasBackgroundMusic);
        // Starting is gated by the music flag, which defaults to true, and by a successful setup.
        // Pausing and stopping are not gated.
        if (mHasBackgroundMusic && mAudioPlaying) {
            mAudioPlayer.start();
        }
    }

    /**
     * 暂停播放背景音频
     */
    public void pause() {
        Log.d(TAG, "pause: ");
        // MediaPlayer.pause throws IllegalStateException in states such as idle or error, so every
        // exception here is caught and only printed.
        try {
            mAudioPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放背景音频
     */
    public void stop() {
        Log.d(TAG, "stop: ");
        try {
            mAudioPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放播放背景音频
     */
    public void release() {
        Log.d(TAG, "release: ");
        if (mAudioPlayer != null) {
            stop();
            try {
                mAudioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling the player makes a second release do nothing.
            mAudioPlayer = null;
        }
    }

    /**
     * 设置是否循环播放背景音频
     */
    public void setLooping(boolean looping) {
        Log.d(TAG, "setLooping: " + looping);
        mAudioPlayer.setLooping(looping);
    }

    /**
     * 设置是否有背景音乐
     */
    public void setHasBackgroundMusic(boolean hasBackgroundMusic) {
        this.mHasBackgroundMusic = hasBackgroundMusic;
    }

    /**
     * 设置播放进度，超出时长时按时长取模
     */
    public void seekTo(long timeUs) {
        // Input is in microseconds and MediaPlayer takes milliseconds: 12,500,000 us becomes 12500
        // ms.
        int timeMs = (int) (timeUs / 1000L);

        if (mAudioPlayer != null) {
            try {
                // getDuration returns -1 when no duration is known, so the modulo runs only for a
                // positive duration; with a 5000 ms track, 12500 ms wraps to 2500 ms, the matching
                // point of a repeated track.
                if (mAudioPlayer.getDuration() > 0) {
                    timeMs = timeMs % mAudioPlayer.getDuration();
                }
                Log.d(TAG, "seekTo timeMs: " + timeMs + ",Duration\uff1a " + mAudioPlayer.getDuration());
                mAudioPlayer.seekTo(timeMs);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置背景音乐的播放音量
     */
    public void setVolume(final float gain) {
        Log.d(TAG, "setVolume: " + gain);
        try {
            mAudioPlayer.setVolume(gain, gain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Player contract for editing that extends the base media player with original and background
 * audio control, special-effect renderers added, removed or reset by id or index, frame
 * notifications and a play mode.
 */
package com.sydalix.meidacore.player;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;

/**
 * player used by the video editor
 * <p>
 * special effects
 * <p>
 * play backgroundMusic
 * setAudio
 */

public interface IEditVideoPlayer extends IMediaPlayer {
    /**
     * Values meant for setPlayMode and returned by getPlayMode.
     */
    int PLAYMODE_CONTINUELLY = 1;
    int PLAYMODE_WHEN_REQUEST = 2;

    void setOriginalAudioEnable(boolean enable);

    void setBackgroundAudioVolume(float volume);

    void setBackgroundAudioSource(String path);

    void setBackgroundEnable(boolean mEnable);

    void addSpecialEffect(SpecialEffectRenderer specialEffect);

    void removeSpecialEffectAndRelease(int index);

    boolean hasSpecialEffect(int Id);

    void resetSpecialEffect(int Id);


    void setRenderNoticeSwitch(boolean switchOn);

    void notifyFrameAvailable();

    void setPlayMode(int playMode);

    int getPlayMode();

    void resetMediaSource(String mViewMediaSource);
}

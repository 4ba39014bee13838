/*
 * Reports 2D template playback: per-key player progress as a float, saving percent, effect
 * progress, whole progress as text, and play state.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface Load2DTemplateCallBack {
    void setPlayerProgress(int key, float progress);

    void showSavingFinish(String path);

    void setSavingPercent(float percent);

    void setExcessiveEffectProgress(float progress);

    void setEntirePlayerProgress(String s);

    void playOrPause(boolean isPlaying);
}

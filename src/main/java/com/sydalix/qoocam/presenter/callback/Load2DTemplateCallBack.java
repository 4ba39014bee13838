/*
 * View hooks for a 2D template player: an integer position with a float threshold, text and float
 * progress values, the saving percent and the finished URI.
 */
package com.sydalix.qoocam.presenter.callback;

public interface Load2DTemplateCallBack {
    public void setPlayerProgress(int pos, float threshold);
    public void setEntirePlayerProgress(String text);
    public void setExcessiveEffectProgress(float progress);
    public void setSavingPercent(float percent);
    public void showSavingFinish(String uri);
    public void playOrPause(boolean isPlaying);
}

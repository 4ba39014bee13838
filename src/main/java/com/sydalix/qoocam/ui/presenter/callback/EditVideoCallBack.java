/*
 * View contract for a plain video editor: seek bar key points and progress, play state, completion
 * and save, back navigation, and a query on whether the screen is finishing.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import com.sydalix.meidacore.transform.timepoint.TimePoint;

public interface EditVideoCallBack {
    void addKeyPointOnSeekBar(TimePoint timePointItem);

    void setSeekBarProgress(int progress);

    void playOrPause(boolean isPlaying);

    void setOnCompletion();

    void updateUI2Saved();

    void onBackPressed();

    boolean isFinishing();
}

/*
 * Video editor view hooks for seek bar key points and progress, completion, saving and play state,
 * plus an isFinishing query.
 */
package com.sydalix.qoocam.presenter.callback;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;

public interface EditVideoCallBack {

    public void addKeyPointOnSeekBar(TimePoint timePoint);

    public void setSeekBarProgress(int progress);

    public void setOnCompletion();

    public void onBackPressed();

    public void updateUI2Saved();

    public void playOrPause(boolean isPlaying);

    public boolean isFinishing();

}

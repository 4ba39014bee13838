/*
 * View contract for a 360 video editor, covering saving progress, seek bar state, track and
 * template point markers, the projection icon, share and loading dialogs, playback toggling and
 * closing the screen.
 */
package com.sydalix.qoocam.presenter.callback;

import android.graphics.Bitmap;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.module.file.TemplateAdjustment;

public interface Edit360VideoCallBack {

    public void setSavingPercent(int percent);
    public void showTrackLabel();
    public void addPoint(TimePoint point);
    public void deleteSmartTrackPointUI(TimePoint point);
    public void resetSingleSpeedPoint(long deltTime, float speed);
    public void checkBackSpeedUI();
    public void pauseLoadSeekBar();
    public void startLoadSeekBarBg();
    public void setSeekBarProgress(long progress, boolean playOrPause);
    public void trackStopped();
    public void setProjectionIcon(int type);
    /**
     * Only getViewWidth and getViewHeight return values; every other method here is a void
     * notification.
     */
    public int getViewWidth();
    public int getViewHeight();
    public void removeTemplatePointView();
    /**
     * LoadTemplateCallBack overloads this with a String-only variant, so its implementers must
     * provide both.
     */
    public void updateEditTemplateStepsUI(int step, TemplateAdjustment adjustment);
    public void showExportBitrateOptions();
    public void loadTemplatePoint();
    public void showSavingFinish(String uri);
    public void showSharePlatform(boolean isTemplate, boolean isEdit2DTemplate);
    /**
     * Same share-dialog signature as in Edit3DImageCallBack and PanoramaCallBack.
     */
    public void displayShareDialog(String uri,int mediaType, boolean showThree);
    public void showSavingDialog();
    public void disLoadingDialog();
    public void showLoadingDialog();
    public void finishActivity();
    public void postSharePreview(Bitmap bitmap, int texId);
    public void playOrPause(boolean play);
    public void onTouchAndRotate();
    public void setProjectionIconEnable(boolean enable);

}

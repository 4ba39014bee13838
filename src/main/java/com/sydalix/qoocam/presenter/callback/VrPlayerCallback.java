/*
 * View contract for a VR player. It covers loading and export dialogs with progress, play progress
 * as formatted times plus an int, the projection mode icon, media switching, editor launches, and
 * a share dialog that also takes the projection mode.
 */
package com.sydalix.qoocam.presenter.callback;

public interface VrPlayerCallback {
    public void showLoadingDialog();
    public void disLoadingDialog();
    public void disExportingDialog();
    public void updatePlayProgress(String curTime, String totalTime, int progress);
    public void changeProjectionModeIcon(int mode);
    public void displayUIByMediaType(int type, String uri);
    public void showChangeMediaIcon(int state);
    public void startEdit3DImageActivity(String uri);
    public void startEditVideoActivity(String uri);
    public void startPanoramaActivity(String uri);
    public void finishActivity();
    public void setPlayerState(boolean isPlaying);
    public void changeTitleName();
    public void resetViewAngle();
    public void displayShareDialog(String uri, int mediaType, int projectionMode, boolean showThree);
    public void showExportBitrateOptions();
    public void showExportingPrograss(int progress);
    public void showExportingDialog();
}

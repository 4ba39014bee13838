/*
 * View contract for a VR media player. It covers loading and export dialogs with export progress,
 * play state and progress text, and view angle and projection icon changes. It also covers share
 * and bitrate prompts, and moving to edit or panorama screens for a file path.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface VrPlayerCallback {
    void finishActivity();

    void showLoadingDialog();

    void disLoadingDialog();

    void showExportingDialog();

    void disExportingDialog();

    void setPlayerState(boolean start);

    void startPanoramaActivity(String filePath);

    void startEditVideoActivity(String filePath);

    void startEdit3DImageActivity(String filePath);

    void updatePlayProgress(String currentProgress, String totalProgress, int progress);

    void resetViewAngle();

    void changeProjectionModeIcon(int mode);

    void showExportingPrograss(int progress);

    void displayShareDialog(String filedPath, int bitmapWidth, int bitmapHeight, boolean isVideo);

    void showChangeMediaIcon(int iconResId);

    void displayUIByMediaType(int mediaType, String filePath);

    void showExportBitrateOptions();

    void changeTitleName();
}

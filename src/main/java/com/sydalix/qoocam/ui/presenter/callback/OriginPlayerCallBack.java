/*
 * View contract for browsing and playing camera media. It covers loading and download progress,
 * duration and current time, camera and SD card state, projection icons, and jumps to panorama, 3D
 * image or video edit screens.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface OriginPlayerCallBack {

    void showToast(String content);

    void dismissAllDialog();

    void showLoadingDailog();

    void dismissLoading();

    void startPlayActivity(int position);

    /**
     * Takes a media type with an extra mode and a video path in one call, so the view gets all
     * three together.
     */
    void displayUIByMediaType(int mediaType, int extraMode, String videoPath);

    /**
     * Download and load percents are both ints, reported through separate methods.
     */
    void setDownloadPercent(int percent);

    void setDuration(String duration);

    void setLoadPercent(int loadPercentage);

    /**
     * Sends a maximum value with the time text in one call, so both reach the view together.
     */
    void setCurrentTime(int max, String time);

    void setShareEnabled(boolean enabled);

    void showChangeMediaIcon(int resourcesId);

    void changeProjectionModeIcon(int resourcesId, String text);

    void resetViewAngle();

    void showShareCardDialog(String sharedPath);

    void showLowPreview();

    void showDownloadFailed();

    void showDownloadFinish();

    void disConnectedCamera();

    void sdcardFull();

    void removedSdCard();

    void setTextTitle(String text);

    void setPlaySelected(boolean selected);

    void showSDFull();

    void displayLastFrame(boolean display);

    void startPanoramaActivity(String videoPath);


    void finshActivty();

    void startEdit3DImageActivity(String snapShotFilePath);

    void startEditVideoActivity(String currentVideoFilePath);

}

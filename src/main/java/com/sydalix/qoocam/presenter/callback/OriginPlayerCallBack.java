/*
 * View contract for a player that loads or downloads media. It covers loading and download
 * percentages, time and duration text, storage-card errors, layout by media type, projection mode
 * and URI, and launches of the video, 3D image and panorama editors.
 */
package com.sydalix.qoocam.presenter.callback;

public interface OriginPlayerCallBack {

    public void showLoadingDailog();

    public void startPlayActivity(int mediaID);

    public void showDownloadFailed();

    public void finshActivty();

    public void dismissLoading();

    public void setCurrentTime(int currentTime, String text);

    public void setDuration(String text);

    public void setLoadPercent(int value);

    public void setDownloadPercent(int value);

    public void showDownloadFinish();

    public void startEditVideoActivity(String uri);

    public void startEdit3DImageActivity(String uri);

    public void setPlaySelected(boolean selected);

    public void startPanoramaActivity(String uri);

    public void changeProjectionModeIcon(int type);

    public void sdcardFull();

    public void displayUIByMediaType(int type, int projectionMode, String mediaUri);

    public void displayLastFrame(boolean isShow);

    public void resetViewAngle();

    /**
     * Same icon-state method as LocalPlayerCallBack.
     */
    public void showChangeMediaIcon(int type);

    public void setTextTitle(String text);

    public void removedSdCard();

    public void showLowPreview();


}

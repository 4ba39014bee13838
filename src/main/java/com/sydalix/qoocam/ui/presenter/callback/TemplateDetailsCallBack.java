/*
 * View contract for a template details screen: template download state and progress,
 * photo-to-video progress and completion, and moving on to other screens.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface TemplateDetailsCallBack {
    void showDownloadState(boolean downloadState);

    void showDownLoadProgress(int progress);

    void photoToVideoComplete(boolean state);

    void showPTVProgressDialog();

    void changeProgressDialog(int ptvProgress);

    void showDownloadingDialog();

    void startLoadTemplateAcitivity();

    void startSelectMaterialActivity();
}

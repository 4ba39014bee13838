/*
 * Receives export outcomes from a presenter: local export and transfer dialogs with progress,
 * cloud upload progress and finish, a returned video link, login prompts and share cards.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface ExportCallback {
    void showLoadingDialog();

    void dismissLoadingDialog();

    void showToast(String content);

    void exportYoutubeSuccess(String youtubeUrl);

    void gotoLogin();

    /**
     * Shows the transfer dialog already set to a percentage, along with a render count and a path.
     */
    void showTransferDialog(int percentage, int renderTimes, String path);

    void showTransferSuccessDialog();

    void showTransferFailedDialog();

    void exportSuccess(String path);

    void setUploadDialogPercent(double bytes);

    /**
     * Finish state comes with hint text and a minute count, so the view needs no timing of its
     * own.
     */
    void showUploadDialogFinish(boolean isFinish, String timeSpentHintText, int costMinute);

    void showUploadCloudProgressDialog();

    void setTransferProgress(int percent);

    void dismissTransferDialog();

    void showShareCardDialog(String path);
}

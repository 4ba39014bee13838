/*
 * View contract for the panorama screen: photo-to-video progress, equirectangular self-shot
 * display, uploads and sharing, cropping, export and saving. Many methods repeat
 * Edit360VideoCallBack's names and signatures, but this interface doesn't extend it, so an
 * implementation of one doesn't satisfy the other.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public interface PanoramaCallBack {
    void showMoreSelfUIbyEqui(boolean showInPanoramaMode);

    void resetProjection();

    void changeProgressDialog(int percent);

    void startPlayVideo();

    void photoToVideoComplete(boolean needShowSavingFinish);

    /**
     * Height comes as a double with no width, and the view decides how to apply it.
     */
    void setMainViewSize(double height);

    void setMoreSelfEquiPhoto(boolean is3D);

    void setConvergenceProgress(float progress);

    void setUploadPercent(double percent);

    void setExportProgress(int progresss);

    void setParallelEyeProgress(int progress);

    void showSDFull();

    void showUploadingDialog();

    void showUploadingDialogFinish(boolean isFinish);

    void uploadSuccess();

    void showPinCopyDialog(String pin);

    void gotoLogin();

    void dismissWaitingDialog();

    void showWaitDialog(String content);

    void displayShareDialog(String filepath, int sourceType, boolean isPhoto);

    void changeProjectionModel(String text, int iconRes);

    void postSharePreview(Bitmap bitmap, int sourceType);

    void showToast(String content);

    void finishActivity();

    void saveFileSuccess(String filePath);

    void showNoGpsInfo();

    void setCropMaskArea(RectF maskRectF);

    void setResetEnable(boolean enable);

    /**
     * The crop result arrives as a BitmapDrawable, unlike the Bitmap used for share previews.
     */
    void showCropBitmap(BitmapDrawable drawable);

    void resetCropViews(boolean notResetSeekBar);

    void showSavingDialog();

    void showExportDialog(String exportPhotoPath);

    void dismissExportDialog();

    void toExportActivity(String exportPhotoPath);

    void showSharePlatform(boolean isVideo);

    void showShareCardDialog(String shareCardPath);

}

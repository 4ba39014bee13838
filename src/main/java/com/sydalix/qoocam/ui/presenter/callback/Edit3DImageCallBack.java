/*
 * View contract for a 3D photo editor, covering cropping, refocus and blur strength, saving and
 * sharing. It passes image and mask areas as RectF and crop results as Bitmap.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface Edit3DImageCallBack {
    void share3DPhoto(String videoPath);

    void showCroppingUI();

    void showCropPhotoView();

    void showPreparingCircusUI();

    void showTapTips();

    void setNoticeText(String text);

    void showRefocusUI();

    void showCropPhoto(Bitmap bitmap);

    void showReadyUI();

    void saveFileSuccess(String filePath);

    void dismissWaitingDialog();

    void showSavingDialog();

    void displayShareDialog(String path, int type, boolean isphoto);

    void showToast(String toast);

    void postSharePreview(Bitmap bitmap, int mode);

    /**
     * Gives a total value and whether the strength may be changed, in a single call.
     */
    void setBlurStrength(int total, boolean canChangeStrength);

    void resetCropViews();

    void finishActivity();

    /**
     * The area comes as a RectF of floats, so the view applies it without rounding.
     */
    void updateImageAreaInWindow(RectF imageAreaInWindow);

    void setCropMaskArea(RectF maskRectF);

    void showLoadingDialog();

    void refocusFinished();

    void setCropAspectRatio(int type);

    void setResetEnable(boolean enable);
}

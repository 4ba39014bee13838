/*
 * View contract for a 3D photo editor. It covers cropping (photo, mask rectangle, aspect ratio,
 * reset), refocus with blur strength, the cropping, refocus, ready and preparing UI stages, and
 * saving and sharing.
 */
package com.sydalix.qoocam.presenter.callback;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface Edit3DImageCallBack{
    public void showCropPhoto(Bitmap bitmap);
    public void updateImageAreaInWindow(RectF rectF);
    public void setCropMaskArea(RectF rectF);
    public void resetCropViews();
    /**
     * The aspect ratio arrives as a single int code.
     */
    public void setCropAspectRatio(int rst);
    public void setResetEnable(boolean enable);
    /**
     * Passes the strength together with a flag that disables the control.
     */
    public void setBlurStrength(int strength,boolean isDisable);
    public void setNoticeText(String text);
    public void showCroppingUI();
    public void showRefocusUI();
    public void showReadyUI();
    public void showTapTips();
    public void refocusFinished();
    public void saveFileSuccess(String uri);
    public void showSavingDialog();
    public void dismissWaitingDialog();
    public void showLoadingDialog();
    public void share3DPhoto(String text);
    public void finishActivity();
    public void displayShareDialog(String uri, int mediaType, boolean showThree);
    public void postSharePreview(Bitmap bitmap, int texId);
    public void showCropPhotoView();
    public void showPreparingCircusUI();
    public void showToast(String text);
}

/*
 * View contract for a panorama screen. It covers cropping with a mask rectangle and drawable, the
 * share platform and dialog, saving progress and result, a GPS notice, projection reset and
 * photo-to-video completion.
 */
package com.sydalix.qoocam.presenter.callback;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public interface PanoramaCallBack {

	public void showSharePlatform(boolean isInPanoramaEditing);
	public void displayShareDialog(String uri, int mediaType, boolean showThree);
	public void showCropBitmap(BitmapDrawable drawable);
	/**
	 * Takes a screen ratio as a double rather than a width and height.
	 */
	public void setMainViewSize(double screenRatio);
	public void startPlayVideo();
	public void setCropMaskArea(RectF rectF);
	public void setResetEnable(boolean enable);
	public void resetProjection();
	public void setMoreSelfEquiPhoto(boolean enable);
	public void showMoreSelfUIbyEqui(boolean enable);
	public void showNoGpsInfo();
	public void finishActivity();
	public void resetCropViews(boolean enable);
	public void showSavingDialog();
	public void saveFileSuccess(String uri);
	public void showToast(String text);
	public void changeProgressDialog(int percent);
	public void dismissWaitingDialog();
	/**
	 * The share preview arrives as a bitmap plus a texture id.
	 */
	public void postSharePreview(Bitmap bitmap, int texId);
	public void photoToVideoComplete(boolean isSuccess);
}

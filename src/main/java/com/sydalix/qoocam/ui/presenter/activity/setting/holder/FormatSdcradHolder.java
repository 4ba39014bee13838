/*
 * Lists two storage targets; selecting one opens the format screen with its label, and
 * setChildSelected then asks the camera to format the matching storage and reports through the
 * given callback.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

public class FormatSdcradHolder extends BaseParamsSetHolder{
	private static final int FORMAT_SDCARD=0;
	private static final int FORMAT_MMC=1;
	/**
	 * Indexed by list position: position 0 formats "sdcard" and position 1 "mmc", matching the
	 * order initSettingItems adds the items.
	 */
	private static final String[] sdCardTypes= {"sdcard","mmc"};
	public FormatSdcradHolder(){
		super();
		mCamera= CameraManager.getInstance().getCamera();
	}
	@Override
	protected void initSettingItems() {
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_format_sdcrad), null, 0, FORMAT_SDCARD));
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_format_mmc), null, 0, FORMAT_MMC));
	}
	@Override
	public void setSelected(int index) {
		super.setSelected(index);
		String sdCardName = Util.getStringById(R.string.str_format_sdcrad);
		if (index==1){
			sdCardName = Util.getStringById(R.string.str_format_mmc);
		}
		if (mViewCallBack!=null){
			mViewCallBack.startFormatUI(sdCardName);
		}
	}
	@Override
	public void setChildSelected(int index, final ISetParamsCallBack callBack) {
		// With no camera or no connection, neither callback method is called. The result goes
		// straight to the callback without being posted to the UI thread.
		if(mCamera!=null&& CameraManager.getInstance().checkCameraConnect()){
			mCamera.formatStorage(sdCardTypes[mCurSelectedItemIndex], new ICommandCallBack() {
				@Override
				public void onResult(int errCode, float timestamp, Object obj) {
					if(errCode>=0){
						callBack.setParamsSuccess();
					}else{
						callBack.setParamsFailure();
					}
				}
			});
		}
	}

}

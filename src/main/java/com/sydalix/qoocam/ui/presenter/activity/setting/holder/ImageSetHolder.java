/*
 * Builds the image settings page from what the camera and global parameters support, so items are
 * added or skipped by feature and their list positions vary. Initial selections come from the
 * global settings and camera parameters; the color depth value is read from the camera
 * asynchronously, and loadCameraDataComplete tells the view when the list is ready. Selecting an
 * item opens the gyro view or the child list; setChildSelected then either stores a local choice
 * or sends color depth to the camera, reporting through the callback. Sport mode labels depend on
 * the flicker frequency index.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.bean.GetInfo;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.util.List;

public class ImageSetHolder extends BaseParamsSetHolder {

	/**
	 * Option ids start at 1 and are matched through getRealIndex, never against list positions.
	 */
	public static final int PREVENT_FLASH=1;
	public static final int COLOR_DEPTH=2;
	public static final int TIMELAPSE_VIDEO_OR_PHOTO=3;
	public static final int SPORT_MODE=4;
	public static final int GYRO_CORRECTION=5;
	
	
	private int mPreventFlashIndex=0;
	private int mColorDepthIndex = 0;
	private int mTimeLapseShootModeIndex = 0;
	private int mSportModeIndex = 0;
	private String[] mListPreventFlash=null;
	private String[] mListColorDepth=null;
	private String[] mListTimeLapseShootMode=null;
	private String[] mListSportMode=null;
	/**
	 * The camera's allowed values for property 4401. A child index is a position in this list, and
	 * the camera's current value is mapped back to a position here.
	 */
	private List<ItemParameterInfo> mColorDepthInSetting=null;
	
	
	public ImageSetHolder(){
		super();
		mCamera= CameraManager.getInstance().getCamera();			
	}
	@Override
	protected void initSettingItems() {
		initItemIndex();
		mListPreventFlash=Util.getStringArray(R.array.array_prevent_flash);
		if(mCamera!=null){
			// For camera type 261, labels come from the camera's non-empty list for property
			// 55340; "auto" and "off" in any case become localized text, and other values are
			// shown as given.
			if(CameraManager.getInstance().getCameraType()== 261){
				List<ItemParameterInfo> exposureParams = mCamera.getParameterListByPropertyId(55340);
				if(exposureParams!=null&&exposureParams.size()>0){
					mListPreventFlash = new String[exposureParams.size()];
					for(int i=0;i<exposureParams.size();i++){
						String strValue = exposureParams.get(i).parameterInSetting;
						if(strValue!=null&&strValue.toLowerCase().equals("auto")){
							strValue = Util.getStringById(R.string.auto);
						}else if(strValue!=null&&strValue.toLowerCase().equals("off")){
							strValue = Util.getStringById(R.string.str_off);
						}
						mListPreventFlash[i] = strValue;
					}
				}
			}
		}
		mListColorDepth=new String[] {"8bit","10bit"};
		boolean bSupportColorDePth = false;
		// A non-null result must be a Boolean. It gates the color depth item, can enable the gyro
		// item, and decides whether the camera is read.
		Object result = mCamera!=null ? mCamera.getConfig("Synchronize_camera_parameters") : null;//相机设置参数查询
		if(result!=null){
			bSupportColorDePth=(Boolean)result;//是否支持色深
		}
		mListTimeLapseShootMode=Util.getStringArray(R.array.array_timelapse_shoot_mode);
		// Runs before any item exists, so only mListSportMode is set; getSelectPositionByOption
		// returns -1 and the item update is skipped.
		conditionInitData();
		if(GlobalCameraParameter.getInstance().getSupportFunction().supportLightFrequency)
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.prevent_flash), mListPreventFlash, mPreventFlashIndex, PREVENT_FLASH));	
		if(bSupportColorDePth)
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_color_depth), mListColorDepth, mColorDepthIndex, COLOR_DEPTH));
		// Time-lapse mode is offered only when the common equipment type is 0.
		if(mGlobalSetting.getCommonEquipmentType()==0){
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_timelapse_mode), mListTimeLapseShootMode, mTimeLapseShootModeIndex, TIMELAPSE_VIDEO_OR_PHOTO));
		}
		
		if(GlobalCameraParameter.getInstance().getSupportFunction().supportSportMode)
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_sport_mode), mListSportMode, mSportModeIndex, SPORT_MODE));
		if(bSupportColorDePth||GlobalCameraParameter.getInstance().checkSupportByKey("key_imu_calibrate")) {//陀螺仪校正
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_gyro_correction), null, 0, GYRO_CORRECTION));
		}
		// Without color depth support nothing is read from the camera, so completion is reported
		// at once.
		if(bSupportColorDePth){
			prepareCameraData();
		}else if(mViewCallBack!=null){
			mViewCallBack.loadCameraDataComplete(true);
		}
	}
	private void prepareCameraData(){
		// If the camera is missing or not connected, nothing runs and loadCameraDataComplete is
		// never called.
		if(mCamera!=null&& CameraManager.getInstance().checkCameraConnect()){
			mColorDepthInSetting=mCamera.getParameterListByPropertyId(4401);
			mCamera.getOptionValue(new ICommandCallBack() {
				@Override
				public void onResult(int errCode, float timestamp, Object obj) {
					if(errCode>=0){
						// A success whose payload is not a GetInfo produces no completion call.
						if (obj != null && obj instanceof GetInfo){
							processGetResult((GetInfo) obj);
						}
					}else{
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(mViewCallBack!=null){
									mViewCallBack.loadCameraDataComplete(false);
								}
							}
						});
					}
				}
			}, 4401);
	   }
	}
	/**
	 * 处理相机的查询结果
	 * @param getInfo
	 */
	private void processGetResult(GetInfo getInfo){
		if(getInfo!=null){
			if(getInfo.propertyId==4401){
				// An unknown camera value falls back to position 0.
				mColorDepthIndex=getIndexByParameterInSetting(getInfo.value, mColorDepthInSetting);
				int selectPosition=getSelectPositionByOption(COLOR_DEPTH);
				mListSettingItems.get(selectPosition).setChildSelectedIndex(mColorDepthIndex);
			}
			// The view refresh and completion run on the UI thread after the item update, for any
			// property id.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mViewCallBack.notifyData();
					mViewCallBack.loadCameraDataComplete(true);
				}
			});
		}
	}
	
	private void initItemIndex(){
		mTimeLapseShootModeIndex=mGlobalSetting.getCurTimeLapseShootMode();
		if(CameraManager.getInstance().checkCameraConnect()){
			// Preset sport mode 1 maps to position 0 and 2 to position 1; any other value leaves
			// position 0.
			switch (GlobalCameraParameter.getInstance().getPersetSportMode()) {
			case 1:
				mSportModeIndex=0;
				break;
			case 2:
				mSportModeIndex=1;
				break;
			}
			// Read only while connected; otherwise the flicker index stays 0.
			mPreventFlashIndex=GlobalCameraParameter.getInstance().getCurLightFreqency();
		}
	}
	@Override
	public void setChildSelected(final int index, ISetParamsCallBack callBack) {
		// Stored so noticeSetResult reports to this callback, including the later color depth
		// result.
		mSetParamsCallBack=callBack;
		switch (getRealIndex()) {
		case PREVENT_FLASH:
			GlobalCameraParameter.getInstance().setCurLightFreqency(index);
			mPreventFlashIndex=index;
			// Changing the flicker index swaps the sport mode labels, so the sport item is
			// refreshed with the current sport index.
			conditionInitData();
			mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(index);
			noticeSetResult(true);
			break;	
		case COLOR_DEPTH:
			// The result comes later through setCameraParameter, and the child index changes only
			// on success.
			setCameraParameter(4401, mColorDepthInSetting, index);			
			break;
		case TIMELAPSE_VIDEO_OR_PHOTO:
			mGlobalSetting.setCurTimeLapseShootMode(index);
			mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(index);
			noticeSetResult(true);
			break;
		case SPORT_MODE:
			// Index 0 sends preset 1 and index 1 sends preset 2; any other index also sends 1
			// while mSportModeIndex keeps the raw index.
			int persetSportMode=1;
			if(index==0){
				persetSportMode = 1;
			}else if(index==1){
				persetSportMode = 2;
			}
			mSportModeIndex=index;
			GlobalCameraParameter.getInstance().setPresetSportMode(persetSportMode);
			mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(index);
			noticeSetResult(true);
			break;
		case GYRO_CORRECTION:
			// Reports directly to the given callback instead of through noticeSetResult; with no
			// camera or connection nothing is reported.
			if(mCamera!=null&&CameraManager.getInstance().checkCameraConnect()){
				mCamera.startImuCalibrate(new ICommandCallBack() {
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
			
			break;
		}
	}
	private void conditionInitData(){
		// Flicker index 1 selects the 60 array; any other index selects the 50 array.
		if(mPreventFlashIndex==1)
			 mListSportMode=Util.getStringArray(R.array.sport_mode_array_60);
		else
			 mListSportMode=Util.getStringArray(R.array.sport_mode_array_50);
		int selectPosition=getSelectPositionByOption(SPORT_MODE);
		if(selectPosition>=0){
			mListSettingItems.get(selectPosition).mChildListData = mListSportMode;
			mListSettingItems.get(selectPosition).setChildSelectedIndex(mSportModeIndex);
		}
	}
	@Override
	public void setSelected(int index) {
		super.setSelected(index);
		mGlobalSetting.setParamsSetHolder(this);
		// Gyro correction has no child list and opens its own view; the holder is registered
		// globally before either screen opens.
		if(getRealIndex()==GYRO_CORRECTION){
			mViewCallBack.startGyroCorrectionView();
		}else{
			mViewCallBack.startChildParamsSetActivity();
		}
	}
	@Override
	public boolean needWaitCallBack() {
		return true;
	}

}

/*
 * Builds the general page with GPS and shoot-shake switches plus a common-equipment chooser. The
 * switches toggle on selection and are saved in the global settings, while the chooser opens a
 * second-level list whose choice setChildSelected stores.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

public class GeneralSetHolder extends BaseParamsSetHolder{
	public static final int GPS_SWITCH=0;
	public static final int SHOOT_SHAKE_SWITCH=1;
	public static final int COMMON_EQUIPMENT=2;
	
	private String[] mListCommonEquipment=null;
	
	/**
	 * Read from the global settings before the items are built so the chooser shows the stored
	 * type as selected.
	 */
	private int mCommonDeviceIndex = 0;	
	
	@Override
	protected void initSettingItems() {
		initItemIndex();
		mListCommonEquipment = Util.getStringArray(R.array.array_common_equipment);
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_gps_switch),  GPS_SWITCH, ItemSettingBean.SWITCH_STYLE, mGlobalSetting.isGpsSwitch()));
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_shoot_shake), SHOOT_SHAKE_SWITCH, ItemSettingBean.SWITCH_STYLE, mGlobalSetting.isShootShakeSwitch()));
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.common_equipment), mListCommonEquipment, mCommonDeviceIndex, COMMON_EQUIPMENT));
	}
	private void initItemIndex(){
		mCommonDeviceIndex=mGlobalSetting.getCommonEquipmentType();
	}
	@Override
	public void setChildSelected(int index, ISetParamsCallBack callBack) {
		// Only the equipment item has a child list; the callback is not used and no result is
		// reported.
		if(getRealIndex()==COMMON_EQUIPMENT){
			mGlobalSetting.setCommonEquipmentType(index);
			mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(index);
		}
	}
	
	@Override
	public void setSelected(int index) {
		super.setSelected(index);
		switch (getRealIndex()) {
		case GPS_SWITCH:
			// Flips the item's current state. Here index is the list position, which equals the
			// option id because all three items are always added.
			boolean bOpen = !mListSettingItems.get(index).mSwitchState;
			mGlobalSetting.setGpsSwitch(bOpen);
			if (bOpen) {
				LocationUtils.getInstance(Util.getContext()).openGps();
			} else {
				LocationUtils.getInstance(Util.getContext()).closeGps();
			}
			// The item is updated after the global setting so the refreshed list matches the
			// stored value.
			mListSettingItems.get(index).mSwitchState = bOpen;
			mViewCallBack.notifyData();
			break;
		case SHOOT_SHAKE_SWITCH:
			bOpen = !mListSettingItems.get(index).mSwitchState;
			mGlobalSetting.setShootShakeSwitch(bOpen);
			mListSettingItems.get(index).mSwitchState = bOpen;
			mViewCallBack.notifyData();
			break;
		case COMMON_EQUIPMENT:
			// Registers this holder in the global settings before the child screen is started.
			mGlobalSetting.setParamsSetHolder(this);
			mViewCallBack.startChildParamsSetActivity();
			break;
		}
		
	}
}

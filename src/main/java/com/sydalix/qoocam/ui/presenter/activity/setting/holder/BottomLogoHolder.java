/*
 * Offers applying the bottom logo to the app and, when the common equipment type is not 0, to the
 * camera; selecting either opens the bottom logo screen with that item's flag, and there is no
 * second-level list.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

public class BottomLogoHolder extends BaseParamsSetHolder {
	private static final int APPLY_LOGO_APP = 0;
	private static final int APPLY_LOGO_CAMERA = 1;
	@Override
	protected void initSettingItems() {
		mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.apply_to_app), null, 0,  APPLY_LOGO_APP));
		if(mGlobalSetting.getCommonEquipmentType()!=0){
			mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.apply_to_camera), null, 0, APPLY_LOGO_CAMERA));
		}
	}
	
	@Override
	public void setSelected(int index) {
		super.setSelected(index);
		// Switching on the option id rather than the position keeps each entry mapped to its own
		// flag.
		switch (getRealIndex()) {
			case APPLY_LOGO_APP:
				if(mViewCallBack!=null){
					mViewCallBack.startPanoBottomLogoActivity(APPLY_LOGO_APP);
				}
				break;
			case APPLY_LOGO_CAMERA:
				if(mViewCallBack!=null){
					mViewCallBack.startPanoBottomLogoActivity(APPLY_LOGO_CAMERA);
				}
				break;
		}
		
	}
	@Override
	public void setChildSelected(int index, ISetParamsCallBack callBack) {
	}
}

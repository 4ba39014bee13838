/*
 * Holds one settings page's item list and the position the user picked, building the list lazily
 * through the subclass's initSettingItems on first request. A screen calls setSelected with a list
 * position, reads the child data, title and selected child index for the second-level list, then
 * calls setChildSelected. setCameraParameter sends a chosen value to the camera and, on success,
 * marks that child index on the current item; noticeSetResult reports the outcome to
 * mSetParamsCallBack on the UI thread. Subclasses share mCurSelectedItemIndex, the global settings
 * instance and an optional camera.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParamsSetHolder {
	protected List<ItemSettingBean> mListSettingItems = null;
	/**
	 * Position in mListSettingItems, not the item's option id; getRealIndex maps the position to
	 * the id.
	 */
	protected int mCurSelectedItemIndex = 0;

	protected IViewCallBack mViewCallBack = null;
	protected GlobalSetting mGlobalSetting = null;
	
	protected ISetParamsCallBack mSetParamsCallBack = null;
	protected ICamera mCamera = null;

	public BaseParamsSetHolder(){
		mGlobalSetting = GlobalSetting.getInstance();
	}
	/**
	 * The list exists before initSettingItems runs so subclasses can add to it; later calls return
	 * the same list. The child getters below index into it, so this must run first.
	 */
	public List<ItemSettingBean> getListSettingItems() {
		if(mListSettingItems==null){
			mListSettingItems = new ArrayList<ItemSettingBean>();
			initSettingItems();
		}
		return mListSettingItems;
	}
	public void setViewCallBack(IViewCallBack callback){
		mViewCallBack = callback;
	}
	public void setSelected(int index){
		mCurSelectedItemIndex=index;
	}
	public String[] getChildData(){
		return mListSettingItems.get(mCurSelectedItemIndex).mChildListData;
	}
	/**
	 * 获取当前设置的选中索引，用来设置二级列表中选中项
	 * @return
	 */
	public int getChildSelectedIndex(){
		return mListSettingItems.get(mCurSelectedItemIndex).mChildSelectedIndex;
	}
	public String getChildTitle(){
		return mListSettingItems.get(mCurSelectedItemIndex).mItemName;
	}

	/**
	 * Returns the selected item's option id (mItemIndex), or 0 if the list was never built, so
	 * subclasses can switch on ids even when some items were left out.
	 */
	protected int getRealIndex(){
		int index=0;
		if(mListSettingItems!=null){
			index=mListSettingItems.get(mCurSelectedItemIndex).mItemIndex;
		}
		return index;
	}
	
	/**
	 * Returns 0 both for a match at position 0 and for no match or a null list.
	 */
	protected int getIndexByParameterInSetting(String parameterInSetting,List<ItemParameterInfo> dataList){
		int index=0;
		if(dataList!=null){
			for(int i=0;i<dataList.size();i++){
				if(dataList.get(i).parameterInSetting.equals(parameterInSetting)){
					index=i;
					break;
				}	
			}
		}
		return index;
	}
	/**
	 * Returns -1 when no item carries optionId, for example when that item was skipped because the
	 * feature is unsupported.
	 */
	protected int getSelectPositionByOption(int optionId){
		int selectPosition=-1;
		if(mListSettingItems!=null){
			for(int i=0;i<mListSettingItems.size();i++){
				if(mListSettingItems.get(i).mItemIndex==optionId) {
					selectPosition = i;
					break;
				}
			}
		}
		return selectPosition;
	}
	

	/**
	 * Does nothing without a camera; an out-of-range index reports failure without contacting it.
	 * Example: index 1 with a two-entry list sends the second entry's parameterInSetting.
	 */
	protected void setCameraParameter(final int propertyId, List<ItemParameterInfo> dataList, final int index){
		if(mCamera!=null){
			if(dataList!=null&&dataList.size()>index){
				String parameterInSetting= dataList.get(index).parameterInSetting;
				mCamera.setOptionValue(propertyId, parameterInSetting, new ICommandCallBack() {
					@Override
					public void onResult(int errorCode, float stamp, Object data) {
						if(errorCode>=0){
							// mCurSelectedItemIndex is read when the result arrives, not when the
							// request was sent.
							mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(index);
							noticeSetResult(true);
						}else {
							noticeSetResult(false);
						}
					}
				});
			}else{
				noticeSetResult(false);
			}
		}
	}
	
	/**
	 * Posted to the UI thread whatever thread calls it; with no mSetParamsCallBack set, the result
	 * is dropped.
	 */
	protected void noticeSetResult(final boolean bSetSuccess){
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mSetParamsCallBack!=null){
					if(bSetSuccess){
						mSetParamsCallBack.setParamsSuccess();
					}else{
						mSetParamsCallBack.setParamsFailure();
					}
				}
			}
		});
	}
	
	/**
	 * Default false; ImageSetHolder overrides it to true.
	 */
	public boolean needWaitCallBack(){
		return false;
	}

	protected abstract void initSettingItems();

	/**
	 * 设置二级列表中选中项
	 * @param childIndex
	 */
	public abstract void setChildSelected(final int childIndex, final ISetParamsCallBack callBack);
}

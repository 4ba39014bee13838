/*
 * Reads fixed camera details, the firmware version and the product name, through the session's
 * info client and stores them in a DeviceInfoItem. The constructor fetches the client once.
 * initDeviceInfo must run before getDeviceInfoItem returns filled fields; until then the item
 * holds whatever a fresh DeviceInfoItem holds.
 */
package com.sydalix.xeme.sbc.info;

import com.lannotix.wificam.customer.ICatchWificamInfo;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.common.util.StringUtil;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;

/**
 * Class to get the fixed information from camera.
 * 
 */
public class Info {

	private DeviceInfoItem mDeviceInfoItem = null;
	/**
	 * Held weakly, so each getter checks that the session is still reachable before it queries.
	 */
	private WeakReference<ISDKSession> mSDKSessionRef;
	private ICatchWificamInfo mCameraFixedInfo;

	public Info(ISDKSession isdkSession) {
		mDeviceInfoItem = new DeviceInfoItem();
		mSDKSessionRef = new WeakReference<ISDKSession>(isdkSession);
		try {
			mCameraFixedInfo = mSDKSessionRef.get().getSDKSession()
					.getInfoClient();
		} catch (IchInvalidSessionException e) {
			// On an invalid session mCameraFixedInfo stays null, and both getters then return an
			// empty string.
			e.printStackTrace();
		}
	}

	public void initDeviceInfo() {
		mDeviceInfoItem.firmwareVersion = getCameraVersion();
		mDeviceInfoItem.firmwareVersionCode = StringUtil
				.stringToInt(mDeviceInfoItem.firmwareVersion);
		// The serial number field is filled with the product name, not with a separate serial
		// query.
		mDeviceInfoItem.serialNumber = getCameraProductName();
	}

	public DeviceInfoItem getDeviceInfoItem() {
		return mDeviceInfoItem;
	}

	private String getCameraVersion() {
		String cameraVersion = "";
		try {
			if (mSDKSessionRef.get() != null && mCameraFixedInfo != null) {
                cameraVersion = mCameraFixedInfo.getCameraFWVersion();
			}
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return cameraVersion;
	}

	private String getCameraProductName() {
		String productName = "";
		try {
			if (mSDKSessionRef.get() != null && mCameraFixedInfo != null) {
                productName = mCameraFixedInfo.getCameraProductName();
			}
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return productName;
	}
}

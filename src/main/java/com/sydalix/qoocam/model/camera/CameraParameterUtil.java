/*
 * Looks up per-property parameter lists from the current camera and maps a setting value to its
 * list index or its preview label. Each lookup goes through getCamera, so it creates a camera of
 * the current type if none exists.
 */
package com.sydalix.qoocam.model.camera;

import com.sydalix.bean.ItemParameterInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Get the camera specific parameters
 * 
 */
public class CameraParameterUtil {

	public static List<ItemParameterInfo> getParameterListByPropertyId(int propertyId) {

		return CameraManager.getInstance().getCamera()
				.getParameterListByPropertyId(propertyId);
	}

	public static int getIndexByInSetting(int propertyId, String value) {

		// 0 is returned for a null value, a null list and no match alike, so a miss cannot be told
		// apart from a match on the first item.
		int index = 0;
		if (value == null) {
			return index;
		}

		List<ItemParameterInfo> list = getParameterListByPropertyId(propertyId);

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).parameterInSetting.equals(value)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public static String getUiStringInPreview(int propertyId, String value) {

		String uiStringInPreview = "";
		List<ItemParameterInfo> list = getParameterListByPropertyId(propertyId);

		if (list != null) {
			Iterator<ItemParameterInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				ItemParameterInfo itemParameterInfo = iterator.next();
				// A null value never matches, so it yields the empty string.
				if (itemParameterInfo.parameterInSetting.equals(value)) {
					uiStringInPreview = itemParameterInfo.uiStringInPreview;
					break;
				}
			}
		}
		return uiStringInPreview;
	}
}

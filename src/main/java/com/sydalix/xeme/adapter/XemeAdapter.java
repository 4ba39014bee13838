/*
 * Converts property values between the app and the camera engine. For the capture-mode property,
 * both directions go through XEMEParameterUtil's mode/value map; every other property passes
 * through unchanged. A separate lookup picks the engine preview mode for a camera mode number.
 */
package com.sydalix.xeme.adapter;

import com.sydalix.camera.KDPropertyId;

import com.lannotix.wificam.customer.type.ICatchPreviewMode;

/**
 * Translation value if some parameters using differents engine parameter
 */

public class XemeAdapter {

    public static String changeValueByPropertyId(int propertyId, Object value) {
        String value_str = null;
        switch (propertyId) {
            // capture mode property
            case KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER:
                // The value must be an Integer or this cast throws ClassCastException; a mode
                // missing from the map returns null.
                value_str = XEMEParameterUtil.getValueByCaptureMode((Integer) value);
                break;
            default:
                // A null value becomes the string "null".
                value_str = String.valueOf(value);
                break;
        }
        return value_str;
    }

    public static Object translateValueByPropertyId(int propertyId, Object value) {
        Object result = null;
        switch (propertyId) {
            // capture mode property
            case KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER:
                // For example, "2" becomes the Integer 1; an unmatched string becomes 0.
                result = XEMEParameterUtil.getCaptureModeByValue(String.valueOf(value));
                break;
            default:
                result = value;
                break;
        }
        return result;
    }

    public static ICatchPreviewMode getPreviewModeByCameraMode(int cameraMode) {
        // Every camera mode other than 1, 3 and 4, including 0 and 2, falls back to video preview.
        ICatchPreviewMode mode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
        switch (cameraMode) {
            case 1:
                mode = ICatchPreviewMode.ICH_STILL_PREVIEW_MODE;
                break;
            case 4:
                mode = ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE;
                break;
            case 3:
                mode = ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE;
                break;
        }
        return mode;
    }
}

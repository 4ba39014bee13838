/*
 * Static facade over the OSCParameterUtil lookups, plus a converter that turns parameter values
 * into the types each camera property expects. transformationParameterValue switches on the
 * property id. Numeric ids parse strings to Integer or Float, capture-mode ids turn Integer codes
 * into mode names, and format ids map setting strings onto PresetTable presets. Any other id or
 * value type passes through unchanged.
 */
package com.sydalix.unicorn.adapter;

import com.sydalix.camera.KDPropertyId;

public class UnicornAdapter {
    
    /**
     * Returns null for an id with no key.
     */
    public static String changePropertyIdToKey(int propertyId) {
        return OSCParameterUtil.getKeyByPropertyId(propertyId);
    }
    
    /**
     * Returns KDPropertyId.CAMERA_INVALID_CMD for an unknown or null key.
     */
    public static int getPropertyIdByKey(String key) {
        return OSCParameterUtil.getPropertyIdByKey(key);
    }
    
    /**
     * Unknown or null values come back as 0.
     */
    public static int getCameraModeByValue(String value) {
        return OSCParameterUtil.getCaptureModeByValue(value);
    }
    /**
     * 请求和保存时，要把参数值转成camera接口需要的类型。
     * */
    public static Object transformationParameterValue(int propertyId, Object value) {
        // Starts as the input, so any id or value type not handled below is returned as given.
        Object changedValue = value;
        switch (propertyId) {
            case KDPropertyId.CAMERA_PHOTO_TIMELAPSE_INTERVAL:
            case KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY:
            case KDPropertyId.CAMERA_PARAMETER_WB:
            case KDPropertyId.CAMERA_PARAMETER_TONE:
            case KDPropertyId.CAMERA_PARAMETER_ISO:
            case KDPropertyId.CAMERA_PARAMETER_EXP_MODE:
            case KDPropertyId.CAMERA_PARAMETER_SPORT_MODE:{
                // Only Strings are parsed, and an Integer passes through as is. A non-numeric
                // string such as "auto" makes Integer.parseInt throw NumberFormatException to the
                // caller.
                if(value instanceof  String){
                    changedValue = Integer.parseInt((String)value);
                }
                break;
            }
            case KDPropertyId.CAMERA_PARAMETER_EV:{
                if(value instanceof  String){
                    // Exposure compensation keeps fractions, e.g. "-0.7" becomes Float -0.7; a
                    // non-numeric string throws NumberFormatException.
                    changedValue = Float.valueOf((String)value);
                }
                break;
            }
            case KDPropertyId.CAMERA_EGO_CAPTURE_MODE_PARAMETER:{
                // Integer codes become names: 1 gives "image" directly, 7 gives "video" from the
                // capture-mode map, and an unmapped code such as 6 gives null.
                if(value instanceof Integer){
                    Integer capMode = (Integer) value;
                    if(1 == capMode ){
                        changedValue = "image";
                    }else{
                        changedValue = OSCParameterUtil.getCaptureModeByPropertyId(capMode);
                    }
                }
                break;
            }
            case KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER:{
                if(value instanceof Integer){
                    Integer capMode = (Integer) value;
                    // Same map lookup without the special case, so an unmapped code also yields
                    // null.
                    changedValue = OSCParameterUtil.getCaptureModeByPropertyId(capMode);
                }
                break;
            } case KDPropertyId.VIDEO_SIZE:{
                // The string is first tested against the preset setting names, then against the
                // string forms of the FPS_30 and FPS_60 presets, and the matching preset object is
                // returned. Any other string, including an empty one, falls through to FPS_120_4K.
                if(value instanceof  String){
                    String getKey = String.valueOf(value);
                    if (PresetTable.Fps30InSetting.equals(getKey)) {
                        changedValue = PresetTable.FPS_30_8K;
                    } else if (PresetTable.Fps60InSetting.equals(getKey)) {
                        changedValue = PresetTable.FPS_60;
                    } else if (PresetTable.FPS_30 != null && PresetTable.FPS_30.toString().equals(getKey)) {
                        changedValue = PresetTable.FPS_30;
                    } else if (PresetTable.FPS_30 != null && PresetTable.FPS_60.toString().equals(getKey)) {
                        changedValue = PresetTable.FPS_60;
                    } else {
                        changedValue = PresetTable.FPS_120_4K;
                    }
                }
                break;
            }
            case KDPropertyId.CAMERA_PARAMETER_PHOTO_TYPE:{
                if(value instanceof  String){
                    String getKey = String.valueOf(value);
                    // Only the exact JPG setting string selects JPG_JSON; every other string
                    // selects JPG_DNG_JSON.
                    if (PresetTable.PHOTO_FORMAT_JPG_INSETTING.equals(getKey)) {
                        changedValue = PresetTable.JPG_JSON;
                    } else {
                        changedValue = PresetTable.JPG_DNG_JSON;
                    }
                }
                break;
            }

            default:
                break;
        }
        return changedValue;
    }
    
}

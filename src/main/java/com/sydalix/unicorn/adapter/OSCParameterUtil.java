/*
 * Translates between numeric camera property ids and the string keys used for camera parameters,
 * and between numeric capture-mode codes and capture-mode names. Two static maps are built lazily
 * by whichever lookup first needs them. Forward lookups read the map directly, while reverse
 * lookups scan the entries for a matching value. Several ids share one key and several codes share
 * one name, so a reverse lookup yields only one of them, chosen by map iteration order. Unknown
 * input gives null, CAMERA_INVALID_CMD or 0, depending on the method.
 */
package com.sydalix.unicorn.adapter;

import com.sydalix.camera.KDPropertyId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OSCParameterUtil {
    
    /**
     * Property id to key; stays null until the first lookup fills it through initPropertyMap.
     */
    private static Map<Integer, String> PROPERTY_MAP;
    /**
     * Returns the key for the id, e.g. CAMERA_PARAMETER_ISO gives "iso", or null for an id the map
     * does not hold.
     */
    public static String getKeyByPropertyId(int propertyId) {
        if (PROPERTY_MAP == null) {
            initPropertyMap();
        }
        if (PROPERTY_MAP.containsKey(propertyId)) {
            return PROPERTY_MAP.get(propertyId);
        }
        return null;
    }
    
    /**
     * Reverse lookup that returns the first id whose key equals the string. Keys held by more than
     * one id ("captureMode", "fileFormat", "_liveAudioSwitch") return whichever of those ids the
     * HashMap iterates first, and a HashMap does not keep insertion order.
     */
    public static int getPropertyIdByKey(String key) {
        if (PROPERTY_MAP == null) {
            initPropertyMap();
        }
        
        // containsValue screens out unknown keys before the scan; no entry holds a null value, so
        // a null key goes straight to the invalid id.
        if (PROPERTY_MAP.containsValue(key)) {
            Iterator<Map.Entry<Integer, String>> it = PROPERTY_MAP.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                if(entry.getValue() != null && entry.getValue().equals(key)){
                    return entry.getKey();
                }
            }
        }
        // Returned for any key that no id maps to.
        return KDPropertyId.CAMERA_INVALID_CMD;
    }
    
    private static void initPropertyMap() {
        PROPERTY_MAP = new HashMap<Integer, String>();
        // Both capture-mode ids share "captureMode". Forward lookups therefore treat them alike,
        // but getPropertyIdByKey can return only one of them.
        PROPERTY_MAP.put(KDPropertyId.CAMERA_EGO_CAPTURE_MODE_PARAMETER, "captureMode");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER, "captureMode");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_EXP_MODE, "exposureProgram");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_EV, "exposureCompensation");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_EXP_TIME, "_shutterSpeed");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_ISO, "iso");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_WB_MODE, "whiteBalance");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_WB, "_whiteBalanceTemperature");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_TONE, "_whiteBalanceTint");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY, "exposureDelay");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PHOTO_TIMELAPSE_INTERVAL, "captureInterval");
        // VIDEO_SIZE and CAMERA_PARAMETER_PHOTO_TYPE share "fileFormat", although UnicornAdapter
        // converts their values differently.
        PROPERTY_MAP.put(KDPropertyId.VIDEO_SIZE, "fileFormat");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_PHOTO_TYPE, "fileFormat");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_FOCUS_TYPE, "_focusType");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_SHUTTER_SPEED_MAX_LIMIT, "_shutterSpeedMaxLimit");
        PROPERTY_MAP.put(KDPropertyId.SET_LIGHT_FREQUENCY, "_lightFrequency");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_SPORT_MODE, "_sportModeType");
        PROPERTY_MAP.put(KDPropertyId.SET_LIVE_PARAMETERS, "_liveProParam");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_PARAMETER_DNG_PHOTO_MODE, "_dng8Format");
        PROPERTY_MAP.put(KDPropertyId.SET_VLOG_OPERATION_DETAILS, "_vlogOperationDetails");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_HDR_ISO, "_hdrIso");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_HDR_SHUTTER_SPEED, "_hdrShutterSpeed");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_IMU_SWITCH, "_imuSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_DATE, "dateTimeZone");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_PRO_360_180, "_liveProMode");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_SLEEP_TIME, "_sleepTime");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_POWER_OFF_TIME, "_powerOffTime");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_FAN_SWITCH, "_fanSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_AUTO_SWITCH, "_liveAutoSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_PICTURE_INVERT_SWITCH, "_livePictureInvertSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_LED_SWITCH, "_liveLedSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_LCD_SWITCH, "_liveLcdSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_AUDIO_SWITCH, "_liveAudioSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_VIDEO_BIT_DEPTH, "_videoBitDepth");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_REMOVE_LIVEPRO_PLATFORM, "_removeLiveProPlatform");
        // Shares "_liveAudioSwitch" with CAMERA_LIVE_AUDIO_SWITCH, so a reverse lookup of that key
        // returns only one of the two ids.
        PROPERTY_MAP.put(KDPropertyId.CAMERA_MICROPHONE_SWITCH, "_liveAudioSwitch");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_PRO_10Bit_SWITCH, "_livePro10Bits");
        // 路由器的ssid
        PROPERTY_MAP.put(KDPropertyId.CAMERA_WIFI_REMOVE_SSID, "_wifiRemoveSsid");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_WIFI_STATUS, "_wifiStatus");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_WIFI_HISTORY_LIST, "_wifiHistoryList");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_LIVE_BOTTOM_LOGO_SWITCH, "_isLogoOn");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_TEMPERATURE, "_temperature");
        PROPERTY_MAP.put(KDPropertyId.CAMERA_TEMPERATURE_SUPPORT, "_temperatureSupport");
        // 镜头的信息
        PROPERTY_MAP.put(KDPropertyId.CAMERA_CALIBRATION, "_lensData");
    }

    /**
     * Returns the name for a capture-mode code, e.g. 8 gives "livepro"; a code with no entry, such
     * as 6 or 13, gives null.
     */
    public static String getCaptureModeByPropertyId(int propertyId) {
        if (CAPTURE_MODE_MAP == null) {
            initCaptureModeMap();
        }
        if (CAPTURE_MODE_MAP.containsKey(propertyId)) {
            return CAPTURE_MODE_MAP.get(propertyId);
        }
        return null;
    }
    
    /**
     * Capture-mode code to name. It is static and shared, filled on the first capture-mode lookup
     * or by an explicit initCaptureModeMap call.
     */
    private static Map<Integer, String> CAPTURE_MODE_MAP;

    /**
     * Reverse of getCaptureModeByPropertyId. "video" is held by codes 0, 7, 9 and 12, so which of
     * those comes back depends on HashMap iteration order.
     */
    public static int getCaptureModeByValue(String key) {
        if (CAPTURE_MODE_MAP == null) {
            initCaptureModeMap();
        }
        if (key != null && CAPTURE_MODE_MAP.containsValue(key)) {
            Iterator<Map.Entry<Integer, String>> it = CAPTURE_MODE_MAP
                    .entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                if (entry.getValue() != null && entry.getValue().equals(key)) {
                    return entry.getKey();
                }
            }
        }
        if("image".equals(key)) {
            return 1;
        }
        // Null, empty or unrecognised names, such as "timelapse", all yield code 0.
        return 0;
    }
    
    /**
     * Public, so callers can rebuild the table; an existing map is cleared and refilled in place
     * rather than replaced.
     */
    public static void initCaptureModeMap() {
        if (CAPTURE_MODE_MAP != null) {
            CAPTURE_MODE_MAP.clear();
        } else {
            CAPTURE_MODE_MAP = new HashMap<Integer, String>();
        }
        // Codes 0, 7, 9 and 12 all map to "video", and no entry is stored for code 6.
        CAPTURE_MODE_MAP.put(0, "video");
        CAPTURE_MODE_MAP.put(1, "image");
        CAPTURE_MODE_MAP.put(2, "dng8");
        CAPTURE_MODE_MAP.put(3, "interval");
        CAPTURE_MODE_MAP.put(4, "interval_video");
        CAPTURE_MODE_MAP.put(5, "interval_hyper");
        CAPTURE_MODE_MAP.put(7, "video");
        CAPTURE_MODE_MAP.put(8, "livepro");
        CAPTURE_MODE_MAP.put(9, "video");
        CAPTURE_MODE_MAP.put(10, "superhdr");
        CAPTURE_MODE_MAP.put(11, "hdmi");
        CAPTURE_MODE_MAP.put(12, "video");
        CAPTURE_MODE_MAP.put(12, "video");
    }
    
}

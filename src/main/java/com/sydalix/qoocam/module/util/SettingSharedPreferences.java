/*
 * Stores app settings as typed key-value pairs in one private SharedPreferences file through two
 * private helpers that switch on a type code. Each public save method passes a key, a boxed value
 * and a code to putValueInSharedPreferences, which commits at once. Each read passes a key, a code
 * and a default to getValueBySharedPreferences and casts the Object it returns. The code must
 * match the value's real type or the cast throws ClassCastException. The Context is fetched from
 * Util.getContext on every call, so the class holds no state of its own.
 */
package com.sydalix.qoocam.module.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydalix.qoocam.util.Util;

public class SettingSharedPreferences {

	/**
	 * Type codes that pick the typed put and get calls; each caller must pass the code that fits
	 * its value.
	 */
	private static final int INT_TYPE = 0;
	private static final int STRING_TYPE = 1;
	private static final int BOOLEAN_TYPE = 2;
	
	/**
	 * Preference keys; renaming one makes the value saved under the old string unreachable, and
	 * reads then fall back to their defaults.
	 */
	private static final String CACHE_DIR = "cache_dir";
	private static final String FILE_NAME = "setting_data";
	private static final String API_ID = "api_id";
	private static final String GENERATE_QRCODE = "generate_qrcode";
	private static final String STABLIZATION_SWITCH = "stablization_switch";
	private static final String VIDEO_BITRATE = "video_bitrate";
	private static final String VIDEO_2D_EXPORT_FLAG = "2d_video_export_flag";
	private static final String VIDEO_VR_EXPORT_FLAG = "vr_video_export_flag";
	private static final String TIMELAPSE_SHOOTMODE = "timelapse_shootmode";
	private static final String PLANE_WATERMARK_SWITCH = "plane_watermark_switch";
	private static final String VR_WATERMARK_SWITCH = "vr_watermark_switch";
	private static final String AWB_SWITCH = "awb_switch";
	private static final String GPS_SWITCH = "gps_switch";

	public static void saveVideoBitrate(int bitrate) {
		putValueInSharedPreferences(VIDEO_BITRATE, bitrate, INT_TYPE);
	}

	/**
	 * For example saveVideoBitrate(8) ends in putInt("video_bitrate", 8). An unknown type code
	 * puts nothing, but commit still runs.
	 */
	private static void putValueInSharedPreferences(String key, Object value,
			int type) {
		Context context = Util.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch (type) {
		case INT_TYPE:
			editor.putInt(key, (int) value);
			break;
		case STRING_TYPE:
			editor.putString(key, (String) value);
			break;
		case BOOLEAN_TYPE:
			editor.putBoolean(key, (boolean) value);
			break;
		default:
			break;
		}
		// commit writes to disk on the calling thread before returning; its boolean result is not
		// checked.
		editor.commit();
	}

	/**
	 * An unknown type code returns null, and a caller that casts that to int or boolean throws
	 * NullPointerException on unboxing. A key stored earlier under a different type makes the
	 * typed getter throw ClassCastException.
	 */
	private static Object getValueBySharedPreferences(String key, int type,
			Object defValue) {
		Context context = Util.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		Object obj = null;
		switch (type) {
		case INT_TYPE:
			obj = sharedPreferences.getInt(key, (int)defValue);
			break;
		case STRING_TYPE:
			obj = sharedPreferences.getString(key, (String)defValue);
			break;
		case BOOLEAN_TYPE:
			obj = sharedPreferences.getBoolean(key, (boolean)defValue);
			break;
		default:
			break;
		}
		return obj;
	}

	/**
	 * Read video bitrate
	 */
	public static int readVideoBitrate() {
		// Gives 1 when no bitrate has been saved.
		return (int) getValueBySharedPreferences(VIDEO_BITRATE, INT_TYPE, 1);
	}

	/**
	 * Save vr video export tip flag
	 */
	public static void saveVrVideoExportTipFlag(boolean flag) {
		// The boxed Boolean is unboxed again by the BOOLEAN_TYPE cast in the helper.
		putValueInSharedPreferences(VIDEO_VR_EXPORT_FLAG, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Read vr video export tip flag
	 */
	public static boolean readVrVideoExportTipFlag() {
		// Reads true until false has been saved.
		return (boolean) getValueBySharedPreferences(VIDEO_VR_EXPORT_FLAG, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save time lapse shoot mode flag
	 */
	public static void saveTimeLapseShootMode(int mode) {
		putValueInSharedPreferences(TIMELAPSE_SHOOTMODE, mode, INT_TYPE);
	}
	
	/**
	 * Read  time lapse shoot mode flag
	 */
	public static int readTimeLapseShootMode() {
		// Gives 0 when no mode has been saved.
		return (int) getValueBySharedPreferences(TIMELAPSE_SHOOTMODE, INT_TYPE, 0);
	}
	
	/**
	 * Save 2d video export tip flag
	 */
	public static void save2DVideoExportTipFlag(boolean flag) {
		putValueInSharedPreferences(VIDEO_2D_EXPORT_FLAG, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Read 2d video export tip flag
	 */
	public static boolean read2DVideoExportTipFlag() {
		return (boolean) getValueBySharedPreferences(VIDEO_2D_EXPORT_FLAG, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save generate qrcode flag
	 */
	public static void saveGenerateQrCodeFlag(boolean flag) {
		putValueInSharedPreferences(GENERATE_QRCODE, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}

	/**
	 * Read generate qrcode flag
	 */
	public static boolean readGenerateQrCodeFlag() {
		// Defaults to false, while every other switch in this class defaults to true.
		return (boolean) getValueBySharedPreferences(GENERATE_QRCODE, BOOLEAN_TYPE, false);
	}
	
	/**
	 * Read video stabilization flag
	 */
	public static boolean readStablizationSwitch() {
		// Defaults to true, as do the watermark, GPS and AWB switches below.
		return (boolean) getValueBySharedPreferences(STABLIZATION_SWITCH, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save video stabilization flag
	 */
	public static void saveStablizationSwitch(boolean flag) {
		putValueInSharedPreferences(STABLIZATION_SWITCH, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Read plane watermark switch flag
	 */
	public static boolean readPlaneWatermarkSwitch() {
		return (boolean) getValueBySharedPreferences(PLANE_WATERMARK_SWITCH, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save plane watermark switch flag
	 */
	public static void savePlaneWatermarkSwitch(boolean flag) {
		putValueInSharedPreferences(PLANE_WATERMARK_SWITCH, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Read vr watermark switch flag
	 */
	public static boolean readVrWatermarkSwitch() {
		return (boolean) getValueBySharedPreferences(VR_WATERMARK_SWITCH, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save vr watermark switch flag
	 */
	public static void saveVrWatermarkSwitch(boolean flag) {
		putValueInSharedPreferences(VR_WATERMARK_SWITCH, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Read gps switch flag
	 */
	public static boolean readGpsSwitch() {
		return (boolean) getValueBySharedPreferences(GPS_SWITCH, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save gps switch flag
	 */
	public static void saveGpsSwitch(boolean flag) {
		putValueInSharedPreferences(GPS_SWITCH, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}

	/**
	 * Read AWB switch flag
	 */
	public static boolean readAWBSwitch() {
		return (boolean) getValueBySharedPreferences(AWB_SWITCH, BOOLEAN_TYPE, true);
	}
	
	/**
	 * Save AWB switch flag
	 */
	public static void saveAWBSwitch(boolean flag) {
		putValueInSharedPreferences(AWB_SWITCH, Boolean.valueOf(flag), BOOLEAN_TYPE);
	}
	
	/**
	 * Index of the chosen cache directory; 0 until one is set.
	 */
	public static int getCacheDirIndex() {
		return (int) SettingSharedPreferences.getValueBySharedPreferences(CACHE_DIR, INT_TYPE, 0);
	}
	
	public static void setCacheDirIndex(int index) {
		SettingSharedPreferences.putValueInSharedPreferences(CACHE_DIR, index, INT_TYPE);
	}
	
	/**
	 * Defaults to 0 when no id has been stored through setApiId.
	 */
	public static int getApiID() {
		return (int) SettingSharedPreferences.getValueBySharedPreferences(API_ID, INT_TYPE, 0);
	}
	
	public static void setApiId(int id) {
		SettingSharedPreferences.putValueInSharedPreferences(API_ID, id, INT_TYPE);
	}
}

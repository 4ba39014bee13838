/*
 * Stores app settings as typed key-value pairs in one private Android SharedPreferences file, with
 * a save/read (or set/get) pair of static methods per setting plus generic methods that take a
 * caller-supplied key. Every accessor passes a key, a type tag and, for reads, a default value to
 * the two private helpers, which open the preferences file through Util.getContext() and pick the
 * matching typed call. Writes are committed synchronously. Reads return the stated default when
 * the key has never been saved, so each read method's default is the setting's initial value.
 */
package com.sydalix.qoocam.model.configure;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydalix.qoocam.model.Util;

/**
 * Settings item cache configuration file
 */
public class SettingSharedPreferences {

    /**
     * All keys live in this one preferences file; changing the name makes every read fall back to
     * its default, because values saved under the old name are no longer found.
     */
    private static final String FILE_NAME = "setting_data";

    /**
     * 录像状态
     */
    private static final String SAVE_VIDEOING = "save_videoing";

    /**
     * Public, unlike most keys here, and it also has its own accessors, readFirstUse and
     * saveFirstUse.
     */
    public final static String FIRST_USE = "first_use";

    private static final String VIDEO_BITRATE = "video_bitrate";

    private static final String VIDEO_VR_EXPORT_FLAG = "vr_video_export_flag";

    private static final String REMOTE_CONTROL_IP = "remote_control_ip";
    private static final String STA_MODE_IP = "sta_mode_ip";
    private static final String STA_MODE_SWITCH = "sta_mode_switch";
    private static final String TIMELAPSE_SHOOTMODE = "timelapse_shootmode";
    private static final String COMMON_EQUIPMENT = "common_equipment";
    private static final String VIDEO_2D_EXPORT_FLAG = "2d_video_export_flag";

    /**
     * No typed accessor in this class uses this key, so within this file it can only be reached
     * through the generic saveX/getX methods.
     */
    public static final String SElECT_ANTISHAKE = "select_antishake";
    private static final String SUPER_STEADY_MODE = "super_steady_mode";

    private static final String DOWNLOAD_PROXY_FILE_SWITCH = "download_proxy_file_switch";
    private static final String IS_4K_PLANE_VIDEO = "plane_video_is_4k";
    private static final String PROMPT_QUICK_EDIT = "prompt_quick_edit";
    private static final String PLANE_WATERMARK_SWITCH = "plane_watermark_switch";
    private static final String VR_WATERMARK_SWITCH = "vr_watermark_switch";
    private static final String AWB_SWITCH = "awb_switch";
    private static final String GPS_SWITCH = "gps_switch";
    private static final String GENERATE_QRCODE = "generate_qrcode"; //生成二维码
    /**
     * 是否同意隐私政策
     */
    private static final String AGREE_PRIVACY_POLICY = "agree_to_the_privacy_policy";
    private static final String SHOOT_SHAKE_SWITCH = "shoot_shake_switch";

    /**
     * Like SElECT_ANTISHAKE, these two keys have no dedicated accessor here and are public.
     */
    public static final String SHARE_TIME = "share_time";
    public static final String SHARE_PASSWORD = "share_password";

    /**
     * Used to sync qoocam 8k historical version code
     */
    private static final String LAST_QOOCAM_8K_VERSION_CODE = "last_qoocam_8k_version_code";
    /**
     * Each camera model has its own last-version key, so the stored values are independent; each
     * read returns 0 until a value is saved.
     */
    private static final String LAST_QOOCAM_VERSION_CODE = "last_qoocam_version_code";
    private static final String LAST_QOOCAM_EGO_VERSION_CODE = "last_qoocam_ego_version_code";

    private static final String ALREADY_CONNECT_CAMERA = "already_connect_camera";

    /**
     * INT_TYPE is declared below this method, which compiles because static final int constants
     * are resolved at compile time.
     */
    public static void saveVideoBitrate(int bitrate) {
        putValueInSharedPreferences(VIDEO_BITRATE, bitrate, INT_TYPE);
    }

    /**
     * Type tags choose which typed editor and getter call the helpers make; the value or default
     * passed in must be of the matching boxed type, or the cast in the helper throws
     * ClassCastException.
     */
    private static final int INT_TYPE = 0;
    private static final int STRING_TYPE = 1;
    private static final int BOOLEAN_TYPE = 2;

    /**
     * Opens the settings file, writes value under keyName with the put call chosen by type, then
     * commits. A tag matching no case skips the put but still commits an empty edit.
     */
    private static void putValueInSharedPreferences(String keyName, Object value, int type) {
        SharedPreferences.Editor editor = Util.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        switch (type) {
            case INT_TYPE:
                // Unboxing cast: a null value here throws NullPointerException before anything is
                // written.
                editor.putInt(keyName, (int) value);
                break;
            case STRING_TYPE:
                editor.putString(keyName, (String) value);
                break;
            case BOOLEAN_TYPE:
                editor.putBoolean(keyName, (boolean) value);
                break;
        }
        // commit() writes to disk before returning and blocks the calling thread; its boolean
        // success result is discarded, so a failed write goes unnoticed.
        editor.commit();
    }

    /**
     * Reads keyName with the getter chosen by type and returns the boxed result, or defaultValue
     * when the key is absent. Callers cast the Object back to the type they asked for.
     */
    private static Object getValueBySharedPreferences(String keyName, int type, Object defaultValue) {
        SharedPreferences sharedPreferences = Util.getContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // Stays null when the tag matches no case, so a caller that casts to int or boolean would
        // get a NullPointerException.
        Object value = null;
        switch (type) {
            case INT_TYPE:
                // Android's getInt throws ClassCastException if the key was stored with another
                // type, for example when a generic saveString wrote to the same key.
                value = sharedPreferences.getInt(keyName, (int) defaultValue);
                break;
            case STRING_TYPE:
                value = sharedPreferences.getString(keyName, (String) defaultValue);
                break;
            case BOOLEAN_TYPE:
                value = sharedPreferences.getBoolean(keyName, (boolean) defaultValue);
                break;
        }
        return value;
    }

    public static int readVideoBitrate() {
        // Defaults to 1, not 0, when no bitrate has been saved.
        return (int) getValueBySharedPreferences(VIDEO_BITRATE, INT_TYPE, 1);
    }

    public static void saveVrVideoExportTipFlag(boolean vrVideoExportFlag) {
        putValueInSharedPreferences(VIDEO_VR_EXPORT_FLAG, vrVideoExportFlag, BOOLEAN_TYPE);
    }

    /**
     * Returns true until false has been saved.
     */
    public static boolean readVrVideoExportTipFlag() {
        return (boolean) getValueBySharedPreferences(VIDEO_VR_EXPORT_FLAG, BOOLEAN_TYPE, true);
    }

    public static void saveStaModeSwitch(boolean open) {
        putValueInSharedPreferences(STA_MODE_SWITCH, open, BOOLEAN_TYPE);
    }

    public static boolean readStaModeSwitch() {
        return (boolean) getValueBySharedPreferences(STA_MODE_SWITCH, BOOLEAN_TYPE, false);
    }

    public static void saveTimeLapseShootMode(int selectShootMode) {
        putValueInSharedPreferences(TIMELAPSE_SHOOTMODE, selectShootMode, INT_TYPE);
    }

    public static int readTimeLapseShootMode() {
        // Defaults to 0 when no mode has been saved.
        return (int) getValueBySharedPreferences(TIMELAPSE_SHOOTMODE, INT_TYPE, 0);
    }

    public static void saveCommonEquipmentIndex(int index) {
        putValueInSharedPreferences(COMMON_EQUIPMENT, index, INT_TYPE);
    }

    public static int readCommonEquipmentIndex() {
        // Defaults to 1, not 0, so a fresh install reports index 1.
        return (int) getValueBySharedPreferences(COMMON_EQUIPMENT, INT_TYPE, 1);
    }

    public static void save2DVideoExportTipFlag(boolean _2DVideoExportFlag) {
        putValueInSharedPreferences(VIDEO_2D_EXPORT_FLAG, _2DVideoExportFlag, BOOLEAN_TYPE);
    }

    public static boolean read2DVideoExportTipFlag() {
        return (boolean) getValueBySharedPreferences(VIDEO_2D_EXPORT_FLAG, BOOLEAN_TYPE, true);
    }

    public static void saveGenerateQrCodeFlag(boolean qrcode) {
        putValueInSharedPreferences(GENERATE_QRCODE, qrcode, BOOLEAN_TYPE);
    }

    public static boolean readGenerateQrCodeFlag() {
        return (boolean) getValueBySharedPreferences(GENERATE_QRCODE, BOOLEAN_TYPE, false);
    }

    /**
     * Write side of readSuperSteadyMode; the names use set/read rather than save/read.
     */
    public static void setSuperSteadyMode(int mode) {
        putValueInSharedPreferences(SUPER_STEADY_MODE, mode, INT_TYPE);
    }

    public static int readSuperSteadyMode() {
        return (int) getValueBySharedPreferences(SUPER_STEADY_MODE, INT_TYPE, 0);
    }

    public static boolean readDownloadProxyFileSwitch() {
        return (boolean) getValueBySharedPreferences(DOWNLOAD_PROXY_FILE_SWITCH, BOOLEAN_TYPE, true);
    }

    public static boolean readIs4KPlaneVideo() {
        return (boolean) getValueBySharedPreferences(IS_4K_PLANE_VIDEO, BOOLEAN_TYPE, true);
    }

    /**
     * The stored key is uppercase, unlike the other keys, so it must be used exactly as written
     * here.
     */
    private static final String HDR_SYNTHESIS_SWITCH = "HDR_SYNTHESIS_SWITCH";

    /**
     * return true  for  open  HDR  Synthesis ,   false   for  closed  HDR  Synthesis
     */
    public static boolean readHdrSynthesisSwitch() {
        // Defaults to false, so HDR synthesis reads as off until it is saved as true.
        return (boolean) getValueBySharedPreferences(HDR_SYNTHESIS_SWITCH, BOOLEAN_TYPE, false);
    }

    public static void saveHdrSynthesisSwitch(boolean open) {
        putValueInSharedPreferences(HDR_SYNTHESIS_SWITCH, open, BOOLEAN_TYPE);
    }

    public static void saveDownloadProxyFileSwitch(boolean isOpen) {
        putValueInSharedPreferences(DOWNLOAD_PROXY_FILE_SWITCH, isOpen, BOOLEAN_TYPE);
    }

    /**
     * Shares the SAVE_VIDEOING key with getSavingVideo, so what this writes is what getSavingVideo
     * returns.
     */
    public static void saveVideoPublic(boolean videoPublic) {
        putValueInSharedPreferences(SAVE_VIDEOING, videoPublic, BOOLEAN_TYPE);
    }

    public static boolean getSavingVideo() {
        // Defaults to false when nothing has been saved.
        return (boolean) getValueBySharedPreferences(SAVE_VIDEOING, BOOLEAN_TYPE, false);
    }

    public static void saveIs4KPlaneVideo(boolean is4KPlaneVideo) {
        putValueInSharedPreferences(IS_4K_PLANE_VIDEO, is4KPlaneVideo, BOOLEAN_TYPE);
    }

    public static boolean readPromptQuickEditFile() {
        return (boolean) getValueBySharedPreferences(PROMPT_QUICK_EDIT, BOOLEAN_TYPE, true);
    }

    public static void savePromptQuickEditFile(boolean prompt) {
        putValueInSharedPreferences(PROMPT_QUICK_EDIT, prompt, BOOLEAN_TYPE);
    }

    public static boolean readPlaneWatermarkSwitch() {
        return (boolean) getValueBySharedPreferences(PLANE_WATERMARK_SWITCH, BOOLEAN_TYPE, false);
    }

    public static void savePlaneWatermarkSwitch(boolean open) {
        putValueInSharedPreferences(PLANE_WATERMARK_SWITCH, open, BOOLEAN_TYPE);
    }

    public static boolean readVrWatermarkSwitch() {
        return (boolean) getValueBySharedPreferences(VR_WATERMARK_SWITCH, BOOLEAN_TYPE, true);
    }

    public static void saveVrWatermarkSwitch(boolean open) {
        putValueInSharedPreferences(VR_WATERMARK_SWITCH, open, BOOLEAN_TYPE);
    }

    public static boolean readGpsSwitch() {
        // GPS reads as on (true) until a value is saved.
        return (boolean) getValueBySharedPreferences(GPS_SWITCH, BOOLEAN_TYPE, true);
    }

    public static void saveGpsSwitch(boolean open) {
        putValueInSharedPreferences(GPS_SWITCH, open, BOOLEAN_TYPE);
    }

    public static boolean readAgreePrivacyPolicy() {
        // Defaults to false, so the policy counts as not agreed until true has been saved.
        return (boolean) getValueBySharedPreferences(AGREE_PRIVACY_POLICY, BOOLEAN_TYPE, false);
    }

    public static void saveAgreePrivacyPolicy(boolean open) {
        putValueInSharedPreferences(AGREE_PRIVACY_POLICY, open, BOOLEAN_TYPE);
    }

    public static boolean readShootShakeSwitch() {
        return (boolean) getValueBySharedPreferences(SHOOT_SHAKE_SWITCH, BOOLEAN_TYPE, true);
    }

    public static void saveShootShakeSwitch(boolean open) {
        putValueInSharedPreferences(SHOOT_SHAKE_SWITCH, open, BOOLEAN_TYPE);
    }

    public static void saveAWBSwitch(boolean open) {
        putValueInSharedPreferences(AWB_SWITCH, open, BOOLEAN_TYPE);
    }

    public static boolean readAWBSwitch() {
        return (boolean) getValueBySharedPreferences(AWB_SWITCH, BOOLEAN_TYPE, true);
    }

    /**
     * 选择缓存文件夹索引
     */
    private static final String CACHE_DIR = "cache_dir";

    public static int getCacheDirIndex() {
        // Index defaults to 0 when no folder has been chosen.
        return (int) getValueBySharedPreferences(CACHE_DIR, INT_TYPE, 0);
    }

    public static void setCacheDirIndex(int index) {
        putValueInSharedPreferences(CACHE_DIR, index, INT_TYPE);
    }

    /**
     * 上传和下载使用的 API ID
     */
    private static final String API_ID = "api_id";

    public static int getApiID() {
        // Defaults to 0 when no API ID has been saved.
        return (int) getValueBySharedPreferences(API_ID, INT_TYPE, 0);
    }

    public static void setApiId(int index) {
        putValueInSharedPreferences(API_ID, index, INT_TYPE);
    }

    private static final String TUTORIAL_TOTAL_COUNT = "tutorial_total_count";

    public static void setTutorialTotalCount(int count) {
        putValueInSharedPreferences(TUTORIAL_TOTAL_COUNT, count, INT_TYPE);
    }

    public static int getTutorialTotalCount() {
        // Returns 0 until a count has been saved.
        return (int) getValueBySharedPreferences(TUTORIAL_TOTAL_COUNT, INT_TYPE, 0);
    }

    public static void saveLastQoocam8KVersionCode(int versionCode) {
        putValueInSharedPreferences(LAST_QOOCAM_8K_VERSION_CODE, versionCode, INT_TYPE);
    }

    public static int getLastQoocam8KVersionCode() {
        return (int) getValueBySharedPreferences(LAST_QOOCAM_8K_VERSION_CODE, INT_TYPE, 0);
    }

    public static void saveLastQoocamVersionCode(int versionCode) {
        putValueInSharedPreferences(LAST_QOOCAM_VERSION_CODE, versionCode, INT_TYPE);
    }

    public static int getLastQoocamVersionCode() {
        return (int) getValueBySharedPreferences(LAST_QOOCAM_VERSION_CODE, INT_TYPE, 0);
    }

    public static void saveLastQoocamEgoVersionCode(int versionCode) {
        putValueInSharedPreferences(LAST_QOOCAM_EGO_VERSION_CODE, versionCode, INT_TYPE);
    }

    public static int getLastQoocamEgoVersionCode() {
        return (int) getValueBySharedPreferences(LAST_QOOCAM_EGO_VERSION_CODE, INT_TYPE, 0);
    }


    public static void saveRemoteControlIp(String ipString) {
        // Passing null is treated by Android's putString as removing the key, so
        // readRemoteControlIp then returns null again.
        putValueInSharedPreferences(REMOTE_CONTROL_IP, ipString, STRING_TYPE);
    }

    public static String readRemoteControlIp() {
        // The default is null, so callers get null rather than an empty string when no IP has been
        // saved.
        return (String) getValueBySharedPreferences(REMOTE_CONTROL_IP, STRING_TYPE, null);
    }

    public static void saveStaModeIp(String ipString) {
        putValueInSharedPreferences(STA_MODE_IP, ipString, STRING_TYPE);
    }

    public static String readStaModeIp() {
        return (String) getValueBySharedPreferences(STA_MODE_IP, STRING_TYPE, null);
    }

    /**
     * Separate keys for the normal and live logos, each split into a source and an equi entry, so
     * the four values are saved and read independently.
     */
    private static final String BOTTOM_LOGO_SOURCE = "bottom_logo_source";
    private static final String BOTTOM_LOGO_EQUI = "bottom_logo_equi";

    private static final String LIVE_BOTTOM_LOGO_SOURCE = "live_bottom_logo_source";
    private static final String LIVE_BOTTOM_LOGO_EQUI = "live_bottom_logo_equi";

    public static String readBottomLogoSource() {
        // Returns null when no logo URL has been saved.
        return (String) getValueBySharedPreferences(BOTTOM_LOGO_SOURCE, STRING_TYPE, null);
    }

    public static void saveBottomLogoSource(String url) {
        putValueInSharedPreferences(BOTTOM_LOGO_SOURCE, url, STRING_TYPE);
    }

    public static String readBottomLogoEqui() {
        return (String) getValueBySharedPreferences(BOTTOM_LOGO_EQUI, STRING_TYPE, null);
    }

    public static void saveBottomLogoEqui(String url) {
        putValueInSharedPreferences(BOTTOM_LOGO_EQUI, url, STRING_TYPE);
    }

    public static String readLiveBottomLogoSource() {
        return (String) getValueBySharedPreferences(LIVE_BOTTOM_LOGO_SOURCE, STRING_TYPE, null);
    }

    public static void saveLiveBottomLogoSource(String url) {
        putValueInSharedPreferences(LIVE_BOTTOM_LOGO_SOURCE, url, STRING_TYPE);
    }

    public static String readLiveBottomLogoEqui() {
        return (String) getValueBySharedPreferences(LIVE_BOTTOM_LOGO_EQUI, STRING_TYPE, null);
    }

    public static void saveLiveBottomLogoEqui(String url) {
        putValueInSharedPreferences(LIVE_BOTTOM_LOGO_EQUI, url, STRING_TYPE);
    }

    public static boolean readAlreadyConnect() {
        // Defaults to false until a connection has been recorded.
        return (boolean) getValueBySharedPreferences(ALREADY_CONNECT_CAMERA, BOOLEAN_TYPE, false);
    }

    public static void saveAlreadyConnect(boolean isAlreadyConnect) {
        putValueInSharedPreferences(ALREADY_CONNECT_CAMERA, isAlreadyConnect, BOOLEAN_TYPE);
    }


    /**
     * Generic accessors: the caller's key shares the same file as the fixed keys above, so a
     * colliding key overwrites that setting, and reading a key with a getter of a different type
     * throws.
     */
    public static void saveString(String key, String value) {
        putValueInSharedPreferences(key, value, STRING_TYPE);
    }

    public static String getStringContent(String key) {
        // Unlike the fixed string readers, which default to null, this returns "" for an absent
        // key.
        return (String) getValueBySharedPreferences(key, STRING_TYPE, "");
    }

    public static void saveInt(String key, int value) {
        putValueInSharedPreferences(key, value, INT_TYPE);
    }

    public static int getInt(String key) {
        // Returns 0 for an absent key, which cannot be told apart from a saved 0.
        return (int) getValueBySharedPreferences(key, INT_TYPE, 0);
    }

    /**
     * A null Boolean is unboxed by the cast inside putValueInSharedPreferences and throws
     * NullPointerException.
     */
    public static void saveBoolean(String key, Boolean value) {
        putValueInSharedPreferences(key, value, BOOLEAN_TYPE);
    }

    public static Boolean getBoolean(String key, boolean defaultValue) {
        // The primitive result is autoboxed into the Boolean return type, so the returned value is
        // never null.
        return (boolean) getValueBySharedPreferences(key, BOOLEAN_TYPE, defaultValue);
    }


    public static boolean readFirstUse() {
        // Defaults to true, so a fresh install reports first use until false is saved.
        return (boolean) getValueBySharedPreferences(FIRST_USE, BOOLEAN_TYPE, true);
    }

    public static void saveFirstUse(boolean isFirstUse) {
        putValueInSharedPreferences(FIRST_USE, isFirstUse, BOOLEAN_TYPE);
    }


}

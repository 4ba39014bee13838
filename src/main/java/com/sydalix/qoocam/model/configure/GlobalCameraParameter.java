/*
 * Keeps one process-wide cache of camera settings: the sport mode, the light-flicker frequency and
 * the camera's supported-function flags. initGlobalParameter first clears everything to defaults.
 * It then reads the supported-function set and asks the camera for the sport mode and light
 * frequency, filling the fields from the callbacks. The setters send new values to the camera
 * through CameraManager and keep the cached fields in step, so the getters answer without asking
 * the camera again.
 */
package com.sydalix.qoocam.model.configure;

import com.sydalix.bean.GetInfo;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.CameraParameterUtil;
import com.sydalix.qoocam.model.live.LiveManager;

import java.util.List;
import java.util.Set;

public class GlobalCameraParameter {

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once.
     */
    private static class SingletonHolder {
        private static final GlobalCameraParameter instance = new GlobalCameraParameter();
    }

    public static GlobalCameraParameter getInstance() {
        return GlobalCameraParameter.SingletonHolder.instance;
    }

    /**
     * Each sport mode constant is also used as an index into the sport mode parameter list in
     * setSportMode.
     */
    public static final int SPORT_MODE_OFF = 0;
    public static final int SPORT_MODE_ONE = 1;
    public static final int SPORT_MODE_TWO = 2;

    public static final int LIGHTFREQENCY_50HZ = 0;
    public static final int LIGHTFREQENCY_60HZ = 1;
    public static final int LIGHTFREQENCY_AUTO = 2;
    public static final int LIGHTFREQENCY_OFF = 3;

    private int mCurSportMode = SPORT_MODE_OFF;
    /**
     * Holds the last non-off sport mode, so openSportMode knows which mode to restore.
     */
    private int mPresetSportMode = SPORT_MODE_ONE;

    private int mCurLightFreqency = LIGHTFREQENCY_50HZ;

    private boolean isUnicornSportMode = false;

    private GlobalCameraParameter() {
        mSupportFunction = new SupportFunction();
    }

    public void initGlobalParameter() {
        // Clears the state left by a previously connected camera before the new camera's values
        // arrive.
        resetStatus();
        // 258 is the camera type that keeps its own time-lapse shoot mode
        if (CameraManager.getInstance().getCameraType() != CameraManager.XEME_CAMERA) {
            GlobalSetting.getInstance().setCurTimeLapseShootMode(0);
        }
        initSupportFunction(CameraManager.getInstance().getCamera().getSupportFunctionList());
        // 55326 is the sport mode property id
        CameraManager.getInstance().getCamera().getOptionValue((cmdcode, state, object) -> {
            // A negative cmdcode is treated as failure and leaves the reset defaults in place.
            if (cmdcode >= 0) {
                if (object instanceof GetInfo) {
                    String sportMode = CameraParameterUtil.getUiStringInPreview(KDPropertyId.CAMERA_PARAMETER_SPORT_MODE, ((GetInfo) object).value);
                    switch (sportMode) {
                        case "sport_mode_off":
                            mCurSportMode = SPORT_MODE_OFF;
                            break;
                        case "sport_mode_one":
                            mCurSportMode = SPORT_MODE_ONE;
                            break;
                        case "sport_mode_two":
                            mCurSportMode = SPORT_MODE_TWO;
                            break;
                        // An unrecognised string leaves mCurSportMode unchanged, which is OFF
                        // right after resetStatus.
                        default:
                            break;
                    }
                    // The preset is only replaced by a real mode, so reading OFF keeps the earlier
                    // preset, ONE by default.
                    if (mCurSportMode != SPORT_MODE_OFF) {
                        mPresetSportMode = mCurSportMode;
                    }
                }
            }
        }, KDPropertyId.CAMERA_PARAMETER_SPORT_MODE);
        CameraManager.getInstance().getCamera().getLightFrequency((cmdcode, state, object) -> {
            if (cmdcode >= 0) {
                // Defaults to 50Hz on success, so a null value, "50" or any other string maps to
                // 50Hz. For example, "60Hz" gives 1 and "Auto" gives 2.
                mCurLightFreqency = LIGHTFREQENCY_50HZ;
                if (object instanceof GetInfo) {
                    if (((GetInfo) object).value != null) {
                        switch (((GetInfo) object).value) {
                            case "Auto":
                                mCurLightFreqency = LIGHTFREQENCY_AUTO;
                                break;
                            case "Off":
                                mCurLightFreqency = LIGHTFREQENCY_OFF;
                                break;
                            case "60":
                            case "60Hz":
                                mCurLightFreqency = LIGHTFREQENCY_60HZ;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        LiveManager.getInstance().initLivePlatform();
    }

    public void setUnicornSportModeState(boolean isUni) {
        isUnicornSportMode = isUni;
    }

    public boolean isUnicornSportMode() {
        return isUnicornSportMode;
    }


    /**
     * Mode is used as a list index, so mode 2 needs at least three entries. A smaller or null list
     * sends nothing and leaves mCurSportMode as it was.
     */
    private void setSportMode(final int Mode) {
        List<ItemParameterInfo> list = CameraParameterUtil.getParameterListByPropertyId(KDPropertyId.CAMERA_PARAMETER_SPORT_MODE);
        if (list != null && list.size() > Mode) {
            // The cache changes before the camera replies, and the empty callback never corrects
            // it.
            mCurSportMode = Mode;
            CameraManager.getInstance().getCamera().setOptionValue(KDPropertyId.CAMERA_PARAMETER_SPORT_MODE,
                    list.get(Mode).parameterInSetting, (cmdcode, state, object) -> {
                    });
        }
    }


    public void openSportMode() {
        setSportMode(mPresetSportMode);
    }

    public void colseSportMode() {
        setSportMode(SPORT_MODE_OFF);
    }

    public boolean isSportMode() {
        return mCurSportMode != SPORT_MODE_OFF;
    }

    public int getPersetSportMode() {
        return mPresetSportMode;
    }

    /**
     * On XEME cameras a new preset is only applied while sport mode is already on. On other
     * cameras it is sent at once, which also switches sport mode on.
     */
    public void setPresetSportMode(int rate) {
        mPresetSportMode = rate;
        if (CameraManager.getInstance().getCameraType() == CameraManager.XEME_CAMERA) {
            if (isSportMode()) {
                setSportMode(mPresetSportMode);
            }
        } else {
            setSportMode(mPresetSportMode);
        }
    }


    public void setCurLightFreqency(final int rate) {
        // The cached value is written whenever the callback runs, without checking cmdcode.
        CameraManager.getInstance().getCamera().setLightFrequency(rate, (cmdcode, state, object) -> {
            mCurLightFreqency = rate;
        });
    }

    public int getCurLightFreqency() {
        return mCurLightFreqency;
    }


    /**
     * Field initializers run before the constructor body, so this null is replaced by the instance
     * built in the constructor.
     */
    private SupportFunction mSupportFunction = null;

    private void initSupportFunction(Set<String> set) {
        // A null set leaves every flag as resetStatus left it. Otherwise each flag is true only
        // when its exact key is in the set.
        if (set != null) {
            mSupportFunction.supportWbAndTone = set.contains("we_and_tone");
            mSupportFunction.supportSportMode = set.contains("sport_mode");
            mSupportFunction.supportReportStatus = set.contains("report_status");
            mSupportFunction.supportFastDng8 = set.contains("fast_dng8");
            mSupportFunction.supportDng8Delay = set.contains("fast_dng8_delay");
            mSupportFunction.supportGPS = set.contains("support_gps");
            mSupportFunction.suportNoTimeLapse2S = set.contains("support_support_timelapse_2s");
            mSupportFunction.supportCutresolution = set.contains("function_cutresolution_cutexposure");
            mSupportFunction.supportLiveFunction = set.contains("function_live");
            mSupportFunction.supportTimeLapseVideo = set.contains("timelapse_video");
            mSupportFunction.supportLightFrequency = set.contains("function_light_frequency");
            mSupportFunction.supportVlogMode = set.contains("function_vlog_mode");
            mSupportFunction.supportHdrMode = set.contains("function_hdr_mode");
        }
    }

    public SupportFunction getSupportFunction() {
        return mSupportFunction;
    }

    /**
     * Restores the same defaults as the field initializers.
     */
    private void resetStatus() {
        isUnicornSportMode = false;
        mSupportFunction.reset();
        mCurSportMode = SPORT_MODE_OFF;
        mPresetSportMode = SPORT_MODE_ONE;
        mCurLightFreqency = LIGHTFREQENCY_50HZ;
    }

    /**
     * Returns false when no camera is connected or when the config value for the key is not a
     * Boolean.
     */
    public boolean checkSupportByKey(String key) {
        boolean isSupport = false;
        if (CameraManager.getInstance().checkCameraConnect()) {
            Object object = CameraManager.getInstance().getCamera().getConfig(key);
            if (object instanceof Boolean) {
                isSupport = (boolean) object;
            }
        }
        return isSupport;
    }

}

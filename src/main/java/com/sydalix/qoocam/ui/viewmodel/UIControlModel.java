/*
 * Holds shared LiveData state for camera UI controls: the live pro switches, HDMI input, smart
 * tracking, rotation detection, view reset and anti-shake. Views obtain the holders through the
 * getters and use them to exchange this state.
 */
package com.sydalix.qoocam.ui.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class UIControlModel extends AndroidViewModel {

    // 显示liveProSwitch
    private MutableLiveData<Boolean> mShowLiveProSwitch = null;
    // 180 LiveProSwitch
    private MutableLiveData<Boolean> m180LiveProSwitch = null;
    // HdmiIn开关变化
    private MutableLiveData<Boolean> mHdmiInSwitch = null;
    // SmartTrack状态
    private MutableLiveData<Integer> mSmartTrackState = null;
    // RotationDetectionSwitch开关
    private MutableLiveData<Boolean> mRotationDetectionSwitch = null;
    // 复位视角状态
    private MutableLiveData<Boolean> mResetPerspective = null;
    // 防抖开关变化
    private MutableLiveData<Boolean> mAntishakeSwitch = null;

    public UIControlModel(Application application) {
        super(application);
        initData();
    }

    /**
     * Every holder is created in the constructor, so the getters never return null.
     */
    private void initData() {
        mShowLiveProSwitch = new MutableLiveData<Boolean>();
        m180LiveProSwitch = new MutableLiveData<Boolean>();
        mHdmiInSwitch = new MutableLiveData<Boolean>();
        mRotationDetectionSwitch = new MutableLiveData<Boolean>();
        mResetPerspective = new MutableLiveData<Boolean>();
        mSmartTrackState = new MutableLiveData<Integer>();
        mAntishakeSwitch = new MutableLiveData<Boolean>();

        // Only four holders get a starting value. HDMI input, reset perspective and anti-shake
        // stay unset, so their getValue returns null until something writes them. setValue must
        // run on the main thread, so the model has to be constructed there.
        mShowLiveProSwitch.setValue(false);
        m180LiveProSwitch.setValue(false);
        mRotationDetectionSwitch.setValue(false);
        // -1 is the smart-track state before any value is written.
        mSmartTrackState.setValue(-1);
    }

    /**
     * Each getter returns the mutable holder itself, so callers can both observe these values and
     * write them.
     */
    public MutableLiveData<Boolean> getShowLiveProSwitch() {
        return mShowLiveProSwitch;
    }

    public MutableLiveData<Boolean> get180LiveProSwitch() {
        return m180LiveProSwitch;
    }

    public MutableLiveData<Boolean> getHdmiInSwitch() {
        return mHdmiInSwitch;
    }

    public MutableLiveData<Boolean> getRotationDetectionSwitch() {
        return mRotationDetectionSwitch;
    }

    public MutableLiveData<Integer> getSmartTrackState() {
        return mSmartTrackState;
    }

    public MutableLiveData<Boolean> getResetPerspective(){
        return mResetPerspective;
    }

    public MutableLiveData<Boolean> getAntishakeSwitch() { return mAntishakeSwitch; }
}

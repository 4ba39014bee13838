/*
 * A plain data holder. A driver fills its public fields, and four getters read back the model,
 * serial number, working state and lens parameters. Until something is set, flags read false,
 * numbers read zero, and the lists, arrays and other strings read null. The two working-state
 * strings start empty instead of null, so callers can test whether they are empty without checking
 * for null first. lensParams stays null until a driver assigns it, so getLensParams can return
 * null.
 */
package com.sydalix.bean;

import java.util.List;

/**
 * The camera's info as its driver reads it (OSC /osc/info and the camera's own "_" fields).
 */
public class DeviceInfoItem {
    public String manufacturer;
    public String model;
    public String serialNumber;
    public String firmwareVersion;
    public int firmwareVersionCode;
    public String supportUrl;
    public boolean gps;
    public boolean gyro;
    public List<String> api;
    public int[] apiLevel;
    public int httpPort;
    public int httpUpdatesPort;
    public boolean cameraHdrMerge;
    public boolean live180Pro;
    public boolean live10Bit;
    public boolean supportStaMode;
    public boolean supportSetLiveBottomLogo;
    public boolean supportLiveEncoderChangeable;
    public boolean supportSwitchModeChangePreview;
    public boolean download10BitTo8bit;
    public boolean hasCalibration;
    /** Non-empty while the camera is busy. */
    public String workingState = "";
    /** The working state inside "_errorDetail"; non-empty refuses the connection. */
    public String workingStateModel = "";
    public LensParams lensParams;

    public String getModel() {
        return model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getWorkingStateModel() {
        return workingStateModel;
    }

    public LensParams getLensParams() {
        return lensParams;
    }
}

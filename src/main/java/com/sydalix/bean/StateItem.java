/*
 * A holder of polled state as public fields, with one derived check. batteryPresent and
 * networkAvailable start true and everything else starts false or zero. A fresh instance therefore
 * reads as zero battery, which hasEnoughBattery treats as too low.
 */
package com.sydalix.bean;

/**
 * The camera's state as its driver polls it (battery, storage, shooting).
 */
public class StateItem {
    /** Below this battery level (percent) a firmware upgrade is refused. */
    public static final int MIN_UPGRADE_BATTERY = 30;

    /** Percent; a negative value means no reading. */
    public int batteryRemainCapacity;
    public int batteryLevel;
    public boolean batteryCharging;
    public boolean batteryPresent = true;
    public int batteryMode;
    public boolean existSDCard;
    public double sdcardTotalCapacity;
    public double sdcardRemainCapacity;
    public boolean storageChanged;
    public String storageUri;
    public boolean isShooting;
    public int captureMode;
    public int curDelayTime;
    public int temperature;
    public boolean networkAvailable = true;
    public int mTimeLapseCount;
    public int mHdrPhotoCount;
    public int RecordingKeepTime;
    public boolean mLive180Pro;
    public boolean mHdmiIn;
    /** 2 is the 180 3D pose; any other value is 360. */
    public int cameraPose;

    /**
     * The same rule as the driver's upgrade check: below 30 percent is not enough, a negative
     * (unknown) level does not block.
     */
    public boolean hasEnoughBattery() {
        // For example, -1 gives true because there is no reading, 0 and 29 give false, and 30
        // gives true.
        return batteryRemainCapacity < 0 || batteryRemainCapacity >= MIN_UPGRADE_BATTERY;
    }
}

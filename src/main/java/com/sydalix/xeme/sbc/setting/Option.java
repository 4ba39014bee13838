/*
 * Reads and writes camera properties through the property client of an ISDKSession that is held
 * only weakly. Every accessor fetches the client anew through property(). When the session has
 * been collected or has no SDK session, the client is null and each public method returns its
 * fallback: false, null or -1. It returns the same fallback when the SDK call throws a
 * RuntimeException, after printing the stack trace. The named helpers for date, light frequency,
 * SD size and remote mode wrap the generic id-based getters and setters with fixed property ids.
 */
package com.sydalix.xeme.sbc.setting;

import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the XEME camera's properties. Reads give null / -1 and writes false when the
 * camera cannot be asked.
 */
public class Option {
    /**
     * Property ids for the generic calls: the date id is written as a string, and the other three
     * are read or written as integers.
     */
    private static final int PROPERTY_CAMERA_DATE = 20497;
    private static final int PROPERTY_LIGHT_FREQUENCY = 0xD7F2;
    private static final int PROPERTY_SD_SIZE = 0xD7F3;
    private static final int PROPERTY_REMOTE_CAMERA_MODE = 0xD7F4;

    /**
     * Weak, so an Option does not keep the session alive; once the session is collected, every
     * call here returns its fallback.
     */
    private final WeakReference<ISDKSession> mSDKSessionRef;

    public Option(ISDKSession session) {
        mSDKSessionRef = new WeakReference<>(session);
    }

    /**
     * Resolved on each call, so a session whose SDK object a later prepareSession replaced is
     * picked up. Returns null when the session or its SDK session is gone.
     */
    private ICatchWificamProperty property() {
        ISDKSession session = mSDKSessionRef.get();
        if (session == null || session.getSDKSession() == null) {
            return null;
        }
        return session.getSDKSession().getPropertyClient();
    }

    /**
     * False both when the camera lacks the property and when it cannot be asked, so callers cannot
     * tell the two apart.
     */
    public boolean hasFuction(int propertyId) {
        try {
            ICatchWificamProperty property = property();
            return property != null && property.supportProperty(propertyId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getCurrentStringPropertyValue(int propertyId) {
        try {
            ICatchWificamProperty property = property();
            return property == null ? null : property.getCurrentStringPropertyValue(propertyId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getCurrentPropertyValue(int propertyId) {
        try {
            ICatchWificamProperty property = property();
            // -1 is also the failure value, so a property that really holds -1 cannot be told
            // apart from a failed read.
            return property == null ? -1 : property.getCurrentPropertyValue(propertyId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean setStringPropertyValue(int propertyId, String value) {
        try {
            ICatchWificamProperty property = property();
            return property != null && property.setStringPropertyValue(propertyId, value);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setPropertyValue(int propertyId, int value) {
        try {
            ICatchWificamProperty property = property();
            return property != null && property.setPropertyValue(propertyId, value);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Sets the camera clock to the phone's local time (PTP date format yyyyMMdd'T'HHmmss). */
    public boolean setCameraDate() {
        // Locale.US keeps the digits ASCII whatever the phone's locale. The formatter has no zone
        // set, so the phone's default time zone applies.
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        return setStringPropertyValue(PROPERTY_CAMERA_DATE, date);
    }

    public int getCaptureDelay() {
        try {
            ICatchWificamProperty property = property();
            // Same fallback rule as the generic getters: -1 when the session is gone or the call
            // throws.
            return property == null ? -1 : property.getCaptureDelay();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean setCaptureDelay(int delay) {
        try {
            ICatchWificamProperty property = property();
            return property != null && property.setCaptureDelay(delay);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getCurrentTimeLapseInterval() {
        try {
            ICatchWificamProperty property = property();
            return property == null ? -1 : property.getCurrentTimeLapseInterval();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean setTimeLapseInterval(int interval) {
        try {
            ICatchWificamProperty property = property();
            return property != null && property.setTimeLapseInterval(interval);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 0 = 50 Hz, 1 = 60 Hz. */
    public boolean setLightFrequency(int frequency) {
        // Goes through setPropertyValue, so a missing session or a thrown exception gives false.
        return setPropertyValue(PROPERTY_LIGHT_FREQUENCY, frequency);
    }

    public int getLightFrequency() {
        return getCurrentPropertyValue(PROPERTY_LIGHT_FREQUENCY);
    }

    /** Total SD card size in GB, or 0 when unknown. */
    public double getSDSize() {
        // The raw value is taken as MB. For example, 30528 gives 30528 / 1024 = 29.8125, times 100
        // = 2981.25, rounded to 2981, divided by 100 = 29.81 GB. A failed read (-1) or 0 gives 0.
        int sizeMb = getCurrentPropertyValue(PROPERTY_SD_SIZE);
        return sizeMb > 0 ? Math.round(sizeMb / 1024.0 * 100.0) / 100.0 : 0;
    }

    public int getRemoteCameraMode() {
        // Returns -1 when the camera cannot be asked.
        return getCurrentPropertyValue(PROPERTY_REMOTE_CAMERA_MODE);
    }
}

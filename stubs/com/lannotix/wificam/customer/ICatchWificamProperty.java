// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// camera properties (PTP-style property ids) read and written over the session.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchDevicePropException;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamProperty {
    private final ICatchWificamSession mSession;

    ICatchWificamProperty(ICatchWificamSession session) {
        mSession = session;
    }

    public boolean supportProperty(int propertyId) {
        return !get(String.valueOf(propertyId)).isEmpty();
    }

    public String getCurrentStringPropertyValue(int propertyId) {
        return get(String.valueOf(propertyId));
    }

    public int getCurrentPropertyValue(int propertyId) {
        return toInt(get(String.valueOf(propertyId)));
    }

    public boolean setStringPropertyValue(int propertyId, String value) {
        return set(String.valueOf(propertyId), value);
    }

    public boolean setPropertyValue(int propertyId, int value) {
        return set(String.valueOf(propertyId), String.valueOf(value));
    }

    public int getCaptureDelay() {
        return toInt(get("captureDelay"));
    }

    public boolean setCaptureDelay(int delay) {
        return set("captureDelay", String.valueOf(delay));
    }

    public int getCurrentTimeLapseInterval() {
        return toInt(get("timeLapseInterval"));
    }

    public boolean setTimeLapseInterval(int interval) {
        return set("timeLapseInterval", String.valueOf(interval));
    }

    public int getPreviewCacheTime() {
        return toInt(get("previewCacheTime"));
    }

    public ICatchVideoFormat getCurrentStreamingInfo() {
        String info = get("streamingInfo");
        if (info.isEmpty()) {
            throw new IchDevicePropException("no streaming info");
        }
        return ICatchVideoFormat.parse(info);
    }

    private String get(String key) {
        return mSession.request(ICatchWificamSession.CMD_PROPERTY_GET, key);
    }

    private boolean set(String key, String value) {
        return "OK".equals(mSession.request(ICatchWificamSession.CMD_PROPERTY_SET, key + "=" + value));
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IchDevicePropException("not a number: " + value);
        }
    }
}

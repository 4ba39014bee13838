/*
 * Pairs a camera network name with its password; only the name has a getter, and no method changes
 * either field after construction.
 */
package com.sydalix.qoocam.model.camera.connect.bean;

/**
 * A camera Wi-Fi the phone has connected to, saved by APConnectManager as JSON (the field names
 * are the stored keys).
 */
public class WifiInfo {
    private String ssid;
    private String password;

    public WifiInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }
}

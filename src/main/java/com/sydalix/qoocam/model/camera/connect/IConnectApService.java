/*
 * Contract for joining a camera access point asynchronously, reading the current camera SSID,
 * turning Wi-Fi on and replacing the result callback.
 */
package com.sydalix.qoocam.model.camera.connect;

/**
 * connect ap
 *
 */
public interface IConnectApService {
    void connectAp(String ssid, String passward, IConnectApCallBack callback);

    String getApSSID();

    boolean openWifi();

    void setConnectApCallBack(IConnectApCallBack callback);
}

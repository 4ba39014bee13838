/*
 * Holds an IP string and a Wi-Fi connect mode code (null and 100 by default), printed by toString.
 */
package com.sydalix.qoocam.model.camera.connect.bean;

public class WifiModeBean {
    public String iP = null;
    public int    wifiConnectMode = 100;



    @Override
    public String toString() {
        return "WifiModeBean{" +
                "iP='" + iP + '\'' +
                ", wifiConnectMode=" + wifiConnectMode +
                '}';
    }
}

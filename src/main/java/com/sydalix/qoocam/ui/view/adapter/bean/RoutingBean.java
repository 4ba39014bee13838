/*
 * Holds a Wi-Fi network name and password as public strings.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * Wi-Fi名称和密码的bean
 */
public class RoutingBean {
    public String wifiSSID = "test";
    public String wifiPassword = "";
}

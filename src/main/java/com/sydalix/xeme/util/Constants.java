package com.sydalix.xeme.util;

/**
 * Constants of the XEME camera: framed-message commands of the firmware upload channel and the
 * battery level an upgrade needs.
 */
public class Constants {
    /** Lowest battery level (percent) at which a firmware upgrade may start. */
    public static final int ALLOW_UPGRADE_OF_BATTERY = 30;
    public static final int APP_UPDATE_AUTHENTICATION = 32;
    public static final int APP_UPDATE_START = 35;
}

/*
 * Static reads of Wi-Fi, DHCP and connectivity state from system services; the class keeps no
 * state of its own. getCurrentSSID feeds isConnectCameraWifi. intToIp turns the int addresses from
 * DhcpInfo and WifiInfo into dotted text, and ScanDeviceTool uses it to find the phone's own
 * address. A missing service or missing data gives an empty, null or false result instead of an
 * exception.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The phone's network state: the Wi-Fi it is on, its gateway, and whether it can go online.
 */
public class NetworkUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /** Every camera's access point name starts with this, in any case. */
    private static final String CAMERA_SSID_PREFIX = "QOOCAM";
    /** Android's setting for avoiding Wi-Fi networks without internet. */
    private static final String WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED = "wifi_watchdog_poor_network_test_enabled";

    public static boolean isIP(String ip) {
        // Spaces around the address are ignored.
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    /**
     * The connected Wi-Fi's name without quotes, or "" when there is none.
     */
    public static String getCurrentSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return "";
        }
        WifiInfo info = wm.getConnectionInfo();
        // UNKNOWN_SSID is what Android reports when it withholds the name, for example when
        // location permission is missing, so that case also gives "".
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return StringUtil.removeDoubleQuote(info.getSSID());
    }

    /**
     * The DHCP gateway of the Wi-Fi, as dotted text; in the camera's AP mode it is the camera.
     */
    public static String getGatewayIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        DhcpInfo dhcp = wm.getDhcpInfo();
        // A gateway of 0 means there is no DHCP lease, so null is returned.
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        return intToIp(dhcp.gateway);
    }

    /**
     * An int address in the little-endian order that DhcpInfo uses.
     */
    static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Requires a connection, not just one being set up. A camera access point counts even
        // though it has no internet.
        return info != null && info.isConnected();
    }

    /**
     * True while the phone is on a camera's own access point, which has no internet.
     */
    public static boolean isConnectCameraWifi(Context context) {
        // An empty name never matches, so no Wi-Fi gives false.
        return getCurrentSSID(context).toUpperCase(Locale.US).startsWith(CAMERA_SSID_PREFIX);
    }

    /**
     * Whether Android leaves Wi-Fi networks without internet, which would drop the camera's AP.
     */
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
        // A setting that is missing reads as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), WIFI_WATCHDOG_POOR_NETWORK_TEST_ENABLED, 0) == 1;
    }
}

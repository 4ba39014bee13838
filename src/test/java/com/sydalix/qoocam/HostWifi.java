package com.sydalix.qoocam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sydalix.qoocam.model.camera.connect.APConnectManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's Wi-Fi as a phone that joined a camera's access point sees it: the camera's SSID, and
 * this machine (where the camera stand-in listens) as the DHCP gateway.
 */
public final class HostWifi {

    private HostWifi() {
    }

    /**
     * Robolectric makes a new Application for each test, while the program's APConnectManager
     * keeps the one it first saw: both get the Wi-Fi state.
     */
    public static void joinCameraAp(String ssid) {
        join(RuntimeEnvironment.getApplication(), ssid);
        join(keptByProgram(), ssid);
    }

    /** Leaves the camera's Wi-Fi, which the program would still see after the test otherwise. */
    public static void leave() {
        ShadowWifiManager wifi = shadowOf(wifi(keptByProgram()));
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
        wifi.setDhcpInfo(null);
    }

    private static Context keptByProgram() {
        return ReflectionHelpers.getField(APConnectManager.getInstance(), "mContext");
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static void join(Context context, String ssid) {
        WifiManager wifi = wifi(context);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an address as a little-endian int.
        byte[] loopback = InetAddress.getLoopbackAddress().getAddress();
        dhcp.gateway = ByteBuffer.wrap(loopback).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}

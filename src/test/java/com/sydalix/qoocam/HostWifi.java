/*
 * Sets Robolectric's shadow Wi-Fi state so the program sees the phone either on a camera's access
 * point or on a router. Each join writes two Contexts: the current test's Application and the
 * Context that APConnectManager keeps in its mContext field, read by reflection, because the two
 * can differ. leave resets only the kept one.
 */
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

import standin.camera.CameraStandIn;

/**
 * The host's Wi-Fi as a phone that joined a camera's access point sees it: the camera's SSID, and
 * the camera stand-in's address as the DHCP gateway; or, on a router's Wi-Fi, the phone's own
 * address (this machine's), whose /24 the camera stand-in is on.
 */
public final class HostWifi {

    private HostWifi() {
    }

    /**
     * Robolectric makes a new Application for each test, while the program's APConnectManager
     * keeps the one it first saw: both get the Wi-Fi state.
     */
    public static void joinCameraAp(String ssid) throws Exception {
        join(RuntimeEnvironment.getApplication(), ssid);
        join(keptByProgram(), ssid);
    }

    /** Joins a router's Wi-Fi as the phone 127.0.0.1. */
    public static void joinRouter(String ssid) {
        // Unlike joinCameraAp, no DhcpInfo is set here, so the gateway stays whatever the shadow
        // held before.
        for (Context context : new Context[] {RuntimeEnvironment.getApplication(), keptByProgram()}) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            // The loopback address stands as the phone's own address on the router.
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(wifi(context)).setConnectionInfo(info);
        }
    }

    /** Leaves the camera's Wi-Fi, which the program would still see after the test otherwise. */
    public static void leave() {
        // Only the program's kept Context needs resetting, since the next test gets a new
        // Application anyway.
        ShadowWifiManager wifi = shadowOf(wifi(keptByProgram()));
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
        // A fresh WifiInfo replaces the camera SSID, and a null DhcpInfo leaves no gateway.
        wifi.setDhcpInfo(null);
    }

    private static Context keptByProgram() {
        // Reads the private field by reflection, so renaming mContext in APConnectManager makes
        // this fail at run time.
        return ReflectionHelpers.getField(APConnectManager.getInstance(), "mContext");
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static void join(Context context, String ssid) throws Exception {
        WifiManager wifi = wifi(context);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an address as a little-endian int.
        byte[] camera = InetAddress.getByName(CameraStandIn.ADDRESS).getAddress();
        dhcp.gateway = ByteBuffer.wrap(camera).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}

/*
 * scanCamera takes the phone's address from WifiManager and lists the other hosts of its /24
 * through getAllIp. It sends each address to loadDeviceSn on a fixed pool of threads. It then
 * waits on the futures in address order, keeps only successful answers, and shuts the pool down.
 * getWifiApAddress stands apart from the scan and reads the address of a named interface.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds cameras on the local network: every address of the phone's /24 subnet is asked for the
 * camera's OSC info (/osc/info); the ones that answer are cameras.
 */
public class ScanDeviceTool {

    private static final String OSC_INFO = "/osc/info";
    private static final int CONNECT_TIMEOUT_MS = 1500;
    /**
     * Up to 32 probes run at once, so the 253 addresses of a sweep take about eight rounds of
     * probes.
     */
    private static final int POOL_SIZE = 32;

    /**
     * One camera that answered.
     */
    public static class DeviceInfo {
        /**
         * scanCamera keeps only entries whose Ip is set.
         */
        public String Ip;
        public String sn;
        public String model;
        public String calibration;
        /** The camera is busy with another client. */
        public boolean monopolize;

        @Override
        public String toString() {
            return "DeviceInfo{" + Ip + ", " + sn + ", " + model + ", monopolize=" + monopolize + '}';
        }
    }

    /**
     * Scans the subnet of the Wi-Fi the phone is on (STA mode).
     */
    public List<DeviceInfo> scanCamera(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An address of 0 means there is no Wi-Fi connection, so there is nothing to scan and the
        // result is empty.
        if (wm == null || wm.getConnectionInfo() == null || wm.getConnectionInfo().getIpAddress() == 0) {
            return new ArrayList<>();
        }
        // WifiInfo's int address uses the same byte order as DhcpInfo, so NetworkUtil.intToIp
        // applies here too.
        String ownIp = NetworkUtil.intToIp(wm.getConnectionInfo().getIpAddress());
        List<String> ips = getAllIp(ownIp);
        ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
        List<Future<DeviceInfo>> futures = new ArrayList<>();
        for (String ip : ips) {
            // Each pass of the loop declares a new ip, so every task captures its own address.
            futures.add(pool.submit(() -> loadDeviceSn(ip)));
        }
        List<DeviceInfo> result = new ArrayList<>();
        for (Future<DeviceInfo> f : futures) {
            try {
                // get blocks until that probe ends, so results arrive in subnet order whatever
                // order the probes finish in.
                DeviceInfo info = f.get();
                if (info != null && info.Ip != null) {
                    result.add(info);
                }
            } catch (Exception e) {
                // not a camera
            }
        }
        // Every future has been waited on by now; shutdownNow lets the pool's threads end.
        pool.shutdownNow();
        return result;
    }

    /**
     * The IPv4 address of the named interface (the phone's hotspot), or null.
     */
    public static String getWifiApAddress(String interfaceName) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            if (ni == null) {
                return null;
            }
            Enumeration<InetAddress> addresses = ni.getInetAddresses();
            // Returns the first IPv4 address that is not loopback; IPv6 addresses are skipped.
            for (InetAddress a : Collections.list(addresses)) {
                if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                    return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            // An error is logged and ends in null, the same result as a missing interface.
            LogU.e("getWifiApAddress " + e);
        }
        return null;
    }

    /**
     * The other host addresses (1-254) of ip's /24 subnet.
     */
    public static List<String> getAllIp(String ip) {
        List<String> ips = new ArrayList<>();
        // Anything other than dotted IPv4 gives an empty list, and so an empty scan.
        if (!NetworkUtil.isIP(ip)) {
            return ips;
        }
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        for (int i = 1; i < 255; i++) {
            String candidate = prefix + i;
            if (!candidate.equals(ip)) {
                ips.add(candidate);
            }
        }
        return ips;
    }

    /**
     * Asks ip for the camera's info; throws when nothing answers there or the answer is no
     * camera's.
     */
    public static DeviceInfo loadDeviceSn(String ip) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip + OSC_INFO).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(CONNECT_TIMEOUT_MS);
        // getInputStream throws on a refused connection, a timeout or an HTTP error status, and
        // the throw marks the address as not a camera.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(out.toString("UTF-8"));
            DeviceInfo info = new DeviceInfo();
            info.Ip = ip;
            // getString throws when serialNumber is absent, so only answers that carry one count
            // as cameras. The other keys fall back to empty text.
            info.sn = root.getString("serialNumber");
            info.model = root.optString("model");
            info.calibration = root.optString("_calibarationData");
            // Any non-empty _workingState marks the camera as busy, whatever the text says.
            info.monopolize = !root.optString("_workingState").isEmpty();
            return info;
        } finally {
            // Runs on success and failure alike, so every probe releases its connection.
            conn.disconnect();
        }
    }
}

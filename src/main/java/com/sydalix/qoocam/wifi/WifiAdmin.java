/*
 * Wraps the system WifiManager to switch Wi-Fi on and off, hold a Wi-Fi lock, scan, and add,
 * enable or disable saved networks. startScan fills the cached scan results and saved-network list
 * that getWifiList, getConfiguration, lookUpScan and connectConfiguration read, so it must run
 * before them. The connection getters read a WifiInfo taken once in the constructor.
 * CreateWifiInfo builds a configuration for addNetwork, and it also removes any saved network that
 * has the same SSID.
 */
package com.sydalix.qoocam.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiAdmin {
    private final String TAG = "WifiAdmin";
    private List<ScanResult> mWifiList = null;

    private List<WifiConfiguration> mWifiConfiguration;
    WifiManager.WifiLock mWifiLock;

    private WifiManager mWifiManager;

    private WifiInfo mWifiInfo;

    public WifiAdmin(Context context) {
        Log.d(TAG, "WifiAdmin create");
        this.mWifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Read only here, so getMacAddress, getBSSID, getIPAddress, getNetworkId and getWifiInfo
        // report the connection as it was when this object was created.
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public void openWifi() {
        Log.d(TAG, "openWifi ");
        // setWifiEnabled is called only when Wi-Fi is off; the log marks the request, because the
        // state change finishes asynchronously.
        if (!this.mWifiManager.isWifiEnabled()) {
            this.mWifiManager.setWifiEnabled(true);
            Log.d(TAG, "openWifi success ");
        }
    }

    public void closeWifi() {
        if (this.mWifiManager.isWifiEnabled()) {
            this.mWifiManager.setWifiEnabled(false);
        }
    }

    public int checkState() {
        // Returns one of the WifiManager.WIFI_STATE_* constants.
        return mWifiManager.getWifiState();
    }

    public void acquireWifiLock() {
        // creatWifiLock must run first, because mWifiLock is assigned only there.
        mWifiLock.acquire();
    }

    public void releaseWifiLock() {
        // The isHeld check makes sure release is called only on a lock that is held.
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    public void creatWifiLock() {
        mWifiLock = mWifiManager.createWifiLock("Test");
    }

    public List<WifiConfiguration> getConfiguration() {
        Log.d(TAG, "getConfiguration ");
        if (mWifiConfiguration != null) {
            for (int i = 0; i < mWifiConfiguration.size(); i++) {
                Log.d(TAG, "getConfiguration i " + i + " configuration "
                        + mWifiConfiguration.get(i).toString());
            }
        }
        return mWifiConfiguration;
    }

    public void connectConfiguration(int index) {
        // mWifiConfiguration is set only by startScan. An index past the end is ignored, and
        // passing true asks the system to connect to this network and disable the others.
        if (index >= mWifiConfiguration.size()) {
            return;
        }
        mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId,
                true);
    }

    public void startScan() {
        Log.d(TAG, "start Scan");
        // startScan only asks for a scan; the two lists read next hold whatever results and saved
        // networks the system has at that moment.
        mWifiManager.startScan();
        mWifiList = mWifiManager.getScanResults();
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    public List<ScanResult> getWifiList() {
        if (mWifiList != null) {
            for (int i = 0; i < mWifiList.size(); i++) {
                Log.d(TAG, "getWifiList i " + i + " ssid "
                        + mWifiList.get(i).toString());
            }
        }
        return mWifiList;
    }

    public StringBuilder lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        // mWifiList stays null until startScan runs. Numbering starts at 1, so the first result is
        // labelled "Index_1:".
        for (int i = 0; i < mWifiList.size(); i++) {
            stringBuilder.append("Index_" + new Integer(i + 1).toString()
                    + ":");
            stringBuilder.append((mWifiList.get(i)).toString());
            stringBuilder.append("\n");
        }
        return stringBuilder;
    }

    public String getMacAddress() {
        // "NULL" here, and 0 in the int getters, marks a missing WifiInfo; it is not a value from
        // the system.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    public int getIPAddress() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    public int getNetworkId() {
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    public String getWifiInfo() {
        Log.d(TAG, "wifi info " + mWifiInfo);
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    public void addNetwork(WifiConfiguration wifiConfiguration) {
        // The new network id and the enable result are only logged; neither is returned to the
        // caller.
        int networkId = mWifiManager.addNetwork(wifiConfiguration);
        boolean enabled = mWifiManager.enableNetwork(networkId, true);
        Log.d(TAG, "wcgID--" + networkId);
        Log.d(TAG, "b--" + enabled);
    }

    public void disconnectWifi(int networkId) {
        // The saved network is disabled first, so it is not joined again on its own, and then the
        // current connection is dropped.
        mWifiManager.disableNetwork(networkId);
        mWifiManager.disconnect();
    }

    public WifiConfiguration CreateWifiInfo(String SSID, String Password,
                                            int Type) {
        WifiConfiguration localWifiConfiguration = new WifiConfiguration();
        localWifiConfiguration.allowedAuthAlgorithms.clear();
        localWifiConfiguration.allowedGroupCiphers.clear();
        localWifiConfiguration.allowedKeyManagement.clear();
        localWifiConfiguration.allowedPairwiseCiphers.clear();
        localWifiConfiguration.allowedProtocols.clear();
        // WifiConfiguration takes a plain-text SSID inside double quotes; IsExsits compares SSIDs
        // in the same quoted form.
        localWifiConfiguration.SSID = ("\"" + SSID + "\"");

        // Removing a saved network with this SSID keeps addNetwork from saving a second entry for
        // it.
        WifiConfiguration tempConfig = this.IsExsits(SSID);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        // Types 1, 2 and 3 each fill a different set of security fields; any other value returns a
        // configuration with only the SSID set.
        if (Type == 1)
        // WIFICIPHER_NOPASS
        {
            localWifiConfiguration.wepKeys[0] = "";
            localWifiConfiguration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            localWifiConfiguration.wepTxKeyIndex = 0;
        }
        if (Type == 2)
        // WIFICIPHER_WEP
        {
            localWifiConfiguration.hiddenSSID = true;
            // The quotes mark the WEP key as an ASCII string rather than hex digits.
            localWifiConfiguration.wepKeys[0] = ("\"" + Password + "\"");
            localWifiConfiguration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            localWifiConfiguration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            localWifiConfiguration.wepTxKeyIndex = 0;
        }
        if (Type == 3)
        // WIFICIPHER_WPA
        {
            // The quotes mark the pre-shared key as an ASCII passphrase.
            localWifiConfiguration.preSharedKey = ("\"" + Password + "\"");
            localWifiConfiguration.hiddenSSID = true;
            localWifiConfiguration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            localWifiConfiguration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            localWifiConfiguration.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            localWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            localWifiConfiguration.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);

            localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return localWifiConfiguration;
    }

    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        // getConfiguredNetworks can return null, for example while Wi-Fi is off; that is treated
        // as no saved network.
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            // The first saved network whose quoted SSID matches is returned.
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }
}

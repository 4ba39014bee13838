/*
 * Wraps WifiManager and ConnectivityManager to enable, join, leave and inspect Wi-Fi networks, and
 * keeps a record of device networks in the default SharedPreferences. Saved devices use three
 * kinds of keys: one semicolon-joined SSID list, one key per SSID that holds its password, and a
 * last-connected SSID. A saved password is also how isDVDevice, disconnectWifi and clearConfigure
 * tell a device network from other networks. openWifi records the Wi-Fi state it found if no
 * record exists yet, and removeEnableState later restores that state and clears it. connectNetwork
 * reuses or creates a saved configuration for the quoted SSID, while connectApForAndroidQ instead
 * files a network request that matches by SSID prefix.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydalix.common.util.LogU;

import java.util.List;

public class HiWifiManager {
    private static final String TAG = "HiWifiManager";
    /**
     * Preference key of the saved SSID list, held as each SSID followed by a semicolon, for
     * example "A;B;".
     */
    private static final String ALL_SSID = "all_dv_device_ssid_list";
    /**
     * Preference key for the Wi-Fi state ("true" or "false") recorded before openWifi acted. If
     * the key is absent, no state is recorded.
     */
    private static final String WIFI_ENABLE = "dv_device_wifi_enable";
    /**
     * Preference key for the SSID that was connected when Wi-Fi was recorded as on.
     */
    private static final String WIFI_CONNECT_SSID = "start_wifi_ssid";
    private Context mConext;
    private boolean mBEnable = false;
    private WifiManager mWifiManager;
    private Handler mHandler;
    /**
     * Results last read by findScanResult; the indexes it returns point into this list.
     */
    private List<ScanResult> mListScanResult;
    private static final String WIFI_LAST_CONNECT_SSID = "wifi_last_Connected_SSID";

    public HiWifiManager(Context context) {
        this.mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        this.mConext = context;
    }

    /**
     * Writes only when no state is recorded, so the first call keeps the state from before any
     * change. For example, if Wi-Fi was off it stores "false" and no SSID, and later openWifi
     * calls leave that record alone until removeEnableState clears it.
     */
    private void setEnableState(boolean bEnable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
        String bChecked = sharedPreferences.getString("dv_device_wifi_enable", (String)null);
        if (bChecked == null) {
            Editor editor = sharedPreferences.edit();
            editor.putString("dv_device_wifi_enable", bEnable + "");
            if (true == bEnable) {
                String strConnect = this.getConnectWifiName();
                if (strConnect != null) {
                    editor.putString("start_wifi_ssid", strConnect);
                }
            }

            editor.commit();
        }

    }

    /**
     * Returns true for any available active network except a Wi-Fi link whose SSID contains QOOCAM
     * in any letter case. With no active network it returns false.
     */
    public boolean checkWifiIsAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.mConext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            if (info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiInfo wifiInfo = getConnectWifiInfo();
                    if (wifiInfo != null && wifiInfo.getSSID().toUpperCase().contains("QOOCAM")) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Restores the recorded state: "false" turns Wi-Fi off, and any other value turns it on and
     * re-enables the recorded SSID's saved configuration. The openWifi call here does not
     * overwrite the record because the key is still present. Both keys are removed only
     * afterwards, so the next openWifi records a new state. Nothing happens if no state was
     * recorded.
     */
    public void removeEnableState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
        String bChecked = sharedPreferences.getString("dv_device_wifi_enable", (String)null);
        if (bChecked == null) {
            return;
        } else {
            if (bChecked.equals("false")) {
                this.closeWifi();
            } else {
                this.openWifi();
                String strSSID = sharedPreferences.getString("start_wifi_ssid", (String)null);
                LogU.d("HiWifiManager=openWifi strSSID:" + strSSID);
                if (strSSID != null) {
                    this.enableNetwork(strSSID);
                }
            }

            Editor editor = sharedPreferences.edit();
            editor.remove("dv_device_wifi_enable");
            editor.remove("start_wifi_ssid");
            editor.commit();
        }
    }

    public String getLastConnectDeviceInfo() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
        String ssid = sharedPreferences.getString("wifi_last_Connected_SSID", "");
        LogU.d("HiWifiManager==getLastConnectDeviceInfo ssid:" + ssid);
        return ssid;
    }

    /**
     * Drops the "SSID;" entry from the list, the SSID's password key, and the last-connected key
     * if it names this SSID, all in one commit. For example, removing A from "A;B;" leaves "B;".
     */
    public void removeDeviceInfo(String srcSSID) {
        if (srcSSID != null && !srcSSID.equals("")) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
            Editor editor = sharedPreferences.edit();
            String strAllSSID = sharedPreferences.getString("all_dv_device_ssid_list", "");
            if (!strAllSSID.equals("") && strAllSSID.contains(srcSSID)) {
                String strNewSSID = strAllSSID.replace(srcSSID + ";", "");
                editor.putString("all_dv_device_ssid_list", strNewSSID);
            }

            editor.remove(srcSSID);
            String strConnect = this.getLastConnectDeviceInfo();
            if (srcSSID.equals(strConnect)) {
                editor.remove("wifi_last_Connected_SSID");
            }

            editor.commit();
        }
    }

    /**
     * With no new SSID, stores strPassword under srcSSID. With a new SSID, moves the stored
     * password from srcSSID to dstSSID, which also makes dstSSID the last-connected SSID. If
     * srcSSID had no password, saveDeviceInfo returns on the null and only the removal takes
     * effect.
     */
    public void updateDeviceInfo(String srcSSID, String dstSSID, String strPassword) {
        if (srcSSID == null) {
            return;
        } else {
            if (dstSSID == null) {
                if (strPassword == null) {
                    return;
                }

                this.saveDeviceInfo(srcSSID, strPassword);
            } else {
                String tempPassword = this.getDevicePassword(srcSSID);
                this.removeDeviceInfo(srcSSID);
                this.saveDeviceInfo(dstSSID, tempPassword);
            }

        }
    }

    /**
     * Appends the SSID to the list only if the list text does not already contain it, then stores
     * the password under the bare SSID as its key and marks it last connected. For example, list
     * "A;" plus B gives "A;B;". An empty password is stored; a null password or an empty SSID
     * stores nothing.
     */
    public void saveDeviceInfo(String SSID, String PassWord) {
        if (SSID != null && !SSID.equals("")) {
            if (PassWord == null) {
                return;
            } else {
                LogU.d("HiWifiManager==saveDeviceInfo:" + SSID);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
                Editor editor = sharedPreferences.edit();
                String strAllSSID = sharedPreferences.getString("all_dv_device_ssid_list", "");
                LogU.d("HiWifiManager==allSSID:" + strAllSSID);
                if (!strAllSSID.contains(SSID)) {
                    strAllSSID = strAllSSID + SSID + ";";
                    editor.putString("all_dv_device_ssid_list", strAllSSID);
                }

                editor.putString(SSID, PassWord);
                editor.putString("wifi_last_Connected_SSID", SSID);
                editor.commit();
            }
        }
    }

    /**
     * Returns null, not an empty array, when nothing is saved. split drops the trailing empty
     * piece, so "A;B;" gives two entries.
     */
    public String[] getAllSSID() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
        String strAllSSID = sharedPreferences.getString("all_dv_device_ssid_list", "");
        if (strAllSSID.equals("")) {
            return null;
        } else {
            return strAllSSID.split(";");
        }
    }

    /**
     * The lookup key is the SSID exactly as passed, so a quoted and a bare name are different
     * keys.
     */
    public String getDevicePassword(String SSID) {
        if (SSID != null && !SSID.equals("")) {
            LogU.d("HiWifiManagergetDevicePassword SSID:" + SSID);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
            String strPassWord = sharedPreferences.getString(SSID, (String)null);
            LogU.d("HiWifiManagergetDevicePassword found:" + (strPassWord != null));
            return strPassWord;
        } else {
            return null;
        }
    }

    public WifiInfo getConnectWifiInfo() {
        return this.mWifiManager.getConnectionInfo();
    }

    /**
     * Records the state before acting. If Wi-Fi is already on, it records "true" with the current
     * SSID and returns true. If it is off, it records "false" and returns the result of
     * setWifiEnabled(true).
     */
    public boolean openWifi() {
        if (this.mWifiManager.isWifiEnabled()) {
            this.setEnableState(true);
            return true;
        } else {
            this.setEnableState(false);
            return this.mWifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiEnabled() {
        this.mBEnable = this.mWifiManager.isWifiEnabled();
        LogU.d("HiWifiManagermBEnable = " + this.mBEnable);
        // mBEnable holds the current state reported by WifiManager.
        return this.mBEnable;
    }

    public void closeWifi() {
        if (!this.mWifiManager.isWifiEnabled()) {
            return;
        } else {
            this.mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Checks the adapter state, not a connection: ENABLING and ENABLED both give true.
     */
    public boolean isWifiConnectState() {
        int wifiState = this.mWifiManager.getWifiState();
        return wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED;
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo == null ? false : wifiNetworkInfo.isConnected();
    }

    /**
     * A network counts as a device only when a password is saved under its bare SSID.
     */
    public boolean isDVDevice() {
        String ssid = this.getConnectWifiName();
        if (ssid == null) {
            return false;
        } else {
            if (ssid.endsWith("\"") && ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }

            String password = this.getDevicePassword(ssid);
            return password != null;
        }
    }

    /**
     * Strips the surrounding quotes WifiInfo puts around a named SSID, so the result matches the
     * bare form used as a preference key.
     */
    public String getConnectWifiName() {
        WifiInfo wifiConnectInfo = this.mWifiManager.getConnectionInfo();
        if (wifiConnectInfo == null) {
            return null;
        } else {
            LogU.d("HiWifiManagergetConnectWifiName:" + wifiConnectInfo.getSSID());
            String ssid = wifiConnectInfo.getSSID();
            if (ssid == null) {
                return null;
            } else {
                if (ssid.endsWith("\"") && ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }

                return ssid;
            }
        }
    }

    public void startScan() {
        this.mWifiManager.startScan();
    }

    public List<ScanResult> getWifiScanResult() {
        return this.mWifiManager.getScanResults();
    }

    /**
     * Starts a scan but reads the results WifiManager already holds, because scans finish
     * asynchronously. Returns the index of the first entry whose SSID equals the bare name, -2 for
     * an empty SSID or no results, and -3 when results exist but none match. Quotes are stripped
     * because ScanResult.SSID carries none.
     */
    public int findScanResult(String SSID) {
        if (SSID != null && !SSID.equals("")) {
            LogU.d("HiWifiManagerfindScanResult " + SSID);
            this.mWifiManager.startScan();
            this.mListScanResult = this.mWifiManager.getScanResults();
            if (this.mListScanResult != null && this.mListScanResult.size() != 0) {
                String dstSSID = SSID;
                if (SSID.startsWith("\"")) {
                    dstSSID = SSID.substring(1);
                }

                if (dstSSID.endsWith("\"")) {
                    dstSSID = dstSSID.substring(0, dstSSID.length() - 1);
                }

                for(int i = 0; i < this.mListScanResult.size(); ++i) {
                    if (dstSSID.equals(this.mListScanResult.get(i).SSID)) {
                        return i;
                    }
                }

                return -3;
            } else {
                return -2;
            }
        } else {
            return -2;
        }
    }

    /**
     * Compares exactly with WifiConfiguration.SSID, which holds a named SSID in double quotes, so
     * callers pass the quoted form.
     */
    private WifiConfiguration findConfigration(String SSID) {
        List<WifiConfiguration> wifiConfig = this.mWifiManager.getConfiguredNetworks();
        if (wifiConfig == null) {
            LogU.d("HiWifiManagerfindConfigration:null");
            return null;
        } else {
            Log.d("HiWifiManager", "wifiConfig.size = " + wifiConfig.size());

            for(int i = 0; i < wifiConfig.size(); ++i) {
                if (SSID.equals(wifiConfig.get(i).SSID)) {
                    return wifiConfig.get(i);
                }
            }

            Log.d("HiWifiManager", "find device configuration failed! " + SSID);
            return null;
        }
    }

    /**
     * Takes a bare SSID and quotes it for the lookup. enableNetwork with true also disables the
     * other networks; if no saved configuration matches, nothing happens.
     */
    private void enableNetwork(String SSID) {
        WifiConfiguration wifiConfig = this.findConfigration("\"" + SSID + "\"");
        if (wifiConfig != null) {
            Log.d("HiWifiManager", "wifiConfig.SSID:" + wifiConfig.SSID);
            this.mWifiManager.enableNetwork(wifiConfig.networkId, true);
        }

    }

    /**
     * Re-enables the network recorded under start_wifi_ssid without clearing the record, unlike
     * removeEnableState.
     */
    public void connectStartInternet() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mConext);
        String strSSID = sharedPreferences.getString("start_wifi_ssid", (String)null);
        Log.d("HiWifiManager", "strSSID = " + strSSID);
        if (strSSID != null) {
            this.enableNetwork(strSSID);
        }
    }

    /**
     * Requests a Wi-Fi network through ConnectivityManager instead of editing saved
     * configurations. The SSID is a prefix pattern, so Cam matches Cam1, and the password is a
     * WPA2 passphrase. The result reaches only networkCallback; the method returns true once the
     * request is filed.
     */
    public boolean connectApForAndroidQ(String ssid, String password, NetworkCallback networkCallback) throws InterruptedException {
        String SSIDPattern = ssid;
        String SSIDPassword = password;

        ConnectivityManager connectivityManager = (ConnectivityManager) this.mConext.getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(SSIDPattern, PatternMatcher.PATTERN_PREFIX))
                .setWpa2Passphrase(SSIDPassword)
                .build();

        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build();

        connectivityManager.requestNetwork(networkRequest, networkCallback);

        return true;
    }

    /**
     * Quotes both values, then either adds a new configuration or updates the saved one for the
     * SSID, and enables it with the other networks disabled. A password that becomes two quotes,
     * an empty one, selects an open network; any other value becomes a pre-shared key set through
     * setConfigInfo. Returns the network id, or -1 when the saved list is null or addNetwork
     * fails.
     */
    public int connectNetwork(String SSID, String strPassword) {
        int netID = -1;
        List<WifiConfiguration> wifiConfigList = this.mWifiManager.getConfiguredNetworks();
        if (wifiConfigList == null) {
            LogU.d("HiWifiManagerWIFI_NO_CONFIG");
            return -1;
        } else {
            if (wifiConfigList.size() > 0) {
                LogU.d("HiWifiManagerconnectNetwork" + SSID);
            }

            String dstSSID;
            // Only a leading quote is checked; a value that starts with one is used as it is.
            if (SSID.startsWith("\"")) {
                dstSSID = SSID;
            } else {
                dstSSID = "\"" + SSID + "\"";
            }

            if (!strPassword.startsWith("\"")) {
                strPassword = "\"" + strPassword + "\"";
            }

            // Starts a scan and refreshes mListScanResult before the configuration lookup.
            this.findScanResult(dstSSID);
            WifiConfiguration wifiConfig = this.findConfigration(dstSSID);
            LogU.d("HiWifiManagerwifiConfig " + wifiConfig);
            WifiConfiguration config;
            if (wifiConfig == null) {
                config = new WifiConfiguration();
                config.SSID = dstSSID;
                if (strPassword.equals("\"\"")) {
                    config.allowedKeyManagement.clear();
                    config.allowedKeyManagement.set(KeyMgmt.NONE);
                } else {
                    config.preSharedKey = strPassword;
                    this.setConfigInfo(config);
                }

                // addNetwork returns -1 on failure; the network is then not enabled and -1 is
                // returned.
                netID = this.mWifiManager.addNetwork(config);
                if (netID != -1) {
                    this.mWifiManager.enableNetwork(netID, true);
                }

                LogU.d("HiWifiManagernetID = " + netID + ":wifiConfig.networkId" + config.networkId);
            } else {
                if (strPassword.equals("\"\"")) {
                    // Clears the first WEP key and sets key management to NONE, so the existing
                    // entry becomes an open network.
                    wifiConfig.wepKeys[0] = "";
                    wifiConfig.allowedKeyManagement.clear();
                    wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                } else {
                    LogU.d("HiWifiManagerstrPassword updated");
                    wifiConfig.preSharedKey = strPassword;
                    this.setConfigInfo(wifiConfig);
                }

                this.mWifiManager.updateNetwork(wifiConfig);
                netID = wifiConfig.networkId;
                if (netID >= 0) {
                    this.mWifiManager.enableNetwork(netID, true);
                }

                LogU.d("HiWifiManagersave " + this.mWifiManager.saveConfiguration() + " config " + this.findConfigration(dstSSID));
            }

            LogU.d("HiWifiManager==connectNetwork:netID : " + netID);
            return netID;
        }
    }

    /**
     * Clears all five security bit sets, then allows WPA-PSK with open authentication and both
     * TKIP and CCMP as group and pairwise ciphers, so an access point using either cipher is
     * accepted. hiddenSSID makes the system probe for the SSID even when it is not broadcast.
     */
    private void setConfigInfo(WifiConfiguration config) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(GroupCipher.TKIP);
        config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
        config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
        config.allowedGroupCiphers.set(GroupCipher.CCMP);
        config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
        config.status = 2;
    }

    /**
     * For a network with no saved device password, only disconnects and keeps its configuration.
     * For a device network, disables and then deletes its saved configuration, so the next
     * connectNetwork builds a new one; the return value comes from disableNetwork. Returns false
     * when there is no current SSID, no configured list, or no matching configuration.
     */
    public boolean disconnectWifi() {
        Log.d("HiWifiManager", "disconnectWifi");
        String currWifiName = this.getConnectWifiName();
        if (currWifiName == null) {
            Log.d("HiWifiManager", "disconnectWifi failed!");
            return false;
        } else {
            String password = this.getDevicePassword(currWifiName);
            if (password == null) {
                return this.mWifiManager.disconnect();
            } else if (this.mWifiManager.getConfiguredNetworks() == null) {
                return false;
            } else {
                WifiConfiguration wifiConfig = this.findConfigration("\"" + currWifiName + "\"");
                if (wifiConfig == null) {
                    Log.d("HiWifiManager", "disconnect failed! " + currWifiName);
                    return false;
                } else {
                    boolean ret = this.mWifiManager.disableNetwork(wifiConfig.networkId);
                    this.mWifiManager.removeNetwork(wifiConfig.networkId);
                    return ret;
                }
            }
        }
    }

    /**
     * Accepts the SSID quoted or bare, and deletes the saved configuration only when a device
     * password exists under that exact string, so other networks stay configured.
     */
    public void clearConfigure(String srcSSID) {
        if (this.mWifiManager.getConfiguredNetworks() == null) {
            Log.d("HiWifiManager", "clearConfigure wifiConfigList is null");
        } else if (srcSSID == null) {
            Log.d("HiWifiManager", "clearConfigure SSID is null");
        } else {
            WifiConfiguration wifiConfig;
            if (srcSSID.endsWith("\"") && srcSSID.startsWith("\"")) {
                wifiConfig = this.findConfigration(srcSSID);
            } else {
                wifiConfig = this.findConfigration("\"" + srcSSID + "\"");
            }

            if (wifiConfig == null) {
                Log.d("HiWifiManager", "clearConfigure disconnect failed! " + srcSSID);
            } else {
                String password = this.getDevicePassword(srcSSID);
                if (password != null) {
                    Log.d("HiWifiManager", "clearConfigure wifiConfig.networkId =  " + wifiConfig.networkId);
                    this.mWifiManager.removeNetwork(wifiConfig.networkId);
                }
            }
        }
    }

    /**
     * Removes the configuration with the given id and then disconnects, without the
     * device-password check that disconnectWifi makes.
     */
    public void disconnectCurWifi(int netID)
    {
        if(mWifiManager == null)
        {
            return;
        }
        this.mWifiManager.removeNetwork(netID);
        this.mWifiManager.disconnect();
    }
}

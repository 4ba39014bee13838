/*
 * Connects the app to a camera Wi-Fi access point through a ConnectivityManager network request
 * built with WifiNetworkSpecifier, rather than changing the system Wi-Fi. connectAp builds a WPA2
 * request for the given SSID and registers the single mNetworkCallback. When the network becomes
 * available, the whole process is bound to it and mInAppConnectedWifi is set; on loss the binding
 * is cleared and the callback unregistered. getApSSID reports the requested SSID while that flag
 * is set, and otherwise the system's current SSID if it starts with QOOCAM. Outcomes reach
 * whichever IConnectApCallBack was set last.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.PatternMatcher;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;

public class ConnectAndroidQApService implements IConnectApService {

    private static final String TAG = "ConnectAndroidQApService";

    private ConnectivityManager mConnectivityManager = null;
    private IConnectApCallBack mConnectApCallBack = null;
    /**
     * True only from onAvailable until onUnavailable or onLost; it decides whether getApSSID
     * returns mCurSSID or asks the system.
     */
    private boolean mInAppConnectedWifi = false;
    private Context mContext = null;

    private String mCurSSID = "";
    private String mCurPassWard = "";

    private final  ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            LogU.d(TAG + "=onAvailable=");
            super.onAvailable(network);
            // Binding the process sends its network traffic over the camera network until onLost
            // unbinds it.
            mConnectivityManager.bindProcessToNetwork(network);
            mInAppConnectedWifi = true;
            if (mConnectApCallBack != null) {
                mConnectApCallBack.onSuccess();
            }
        }

        @Override
        public void onUnavailable() {
            LogU.d(TAG + "=onUnavailable=");
            super.onUnavailable();
            mInAppConnectedWifi = false;
            if (mConnectApCallBack != null) {
                mConnectApCallBack.onFailure();
            }
        }

        @Override
        public void onLost(Network network) {
            LogU.d(TAG + "=onLost=" + network);
            super.onLost(network);
            mConnectivityManager.bindProcessToNetwork(null);
            // Unregistering releases the request, so a dropped camera network is not requested
            // again until connectAp is called.
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mInAppConnectedWifi = false;
            if (mConnectApCallBack != null) {
                mConnectApCallBack.onLost();
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            LogU.d(TAG + "=onLosing=");
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onBlockedStatusChanged(Network network, boolean blocked) {
            LogU.d(TAG + "=onBlockedStatusChanged=" + network + ",blocked: " + blocked);
            super.onBlockedStatusChanged(network, blocked);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            LogU.d(TAG + "=onCapabilitiesChanged=");
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            LogU.d(TAG + "=onLinkPropertiesChanged=");
            super.onLinkPropertiesChanged(network, linkProperties);
        }

    };

    public ConnectAndroidQApService(Context context) {
        this.mContext = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void connectAp(String ssid, String password, IConnectApCallBack apCallBack) {
        // All double quotes are removed, so a password given as "\"pass\"" becomes "pass".
        password = password.replace("\"","");
        mCurSSID = ssid;
        mCurPassWard = password;
        mConnectApCallBack = apCallBack;

        // PATTERN_PREFIX treats the SSID as a prefix, so a request for "QooCam" also matches a
        // network named "QooCam 8K xyz".
        final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder().setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX)).setWpa2Passphrase(password).build();
        final NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED).setNetworkSpecifier(specifier).build();
        // requestNetwork rejects a callback object that is already registered, so any earlier
        // request is released first. The IllegalArgumentException thrown when the callback was
        // never registered is only logged.
        try {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (IllegalArgumentException e) {
            LogU.d(TAG + "=callback not registered=");
        }
        mConnectivityManager.requestNetwork(request, mNetworkCallback);
    }

    @Override
    public String getApSSID() {
        String ssid = null;
        if (mInAppConnectedWifi) {
            ssid = mCurSSID;
        } else {
            // Case-insensitive prefix check: a system SSID is returned only if it begins with
            // "QOOCAM"; anything else gives null.
            ssid = NetworkUtil.getCurrentSSID(mContext);
            if (ssid != null) {
                if (!ssid.toUpperCase().startsWith("QOOCAM")) {
                    ssid = null;
                }
            }
        }
        return ssid;
    }

    @Override
    public boolean openWifi() {
        // Only reports whether Wi-Fi is enabled; nothing here turns it on.
        WifiManager mWifiManager =(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled();
    }

    @Override
    public void setConnectApCallBack(IConnectApCallBack apCallBack) {
        this.mConnectApCallBack = apCallBack;
    }
}

/*
 * Connects the phone to a camera access point by SSID and password and reports the result through
 * an IConnectApCallBack. connectAp starts a 20-second timeout on the Handler and registers a
 * receiver for Wi-Fi and supplicant state broadcasts. If the target is already connected with an
 * IP address, it reports success at once; otherwise a background thread drops the current network
 * and asks HiWifiManager to join the target. The receiver reports success on a matching CONNECTED
 * broadcast, and on supplicant authentication errors it schedules retries until the count runs
 * out. Every outcome passes through notifyConnectStatus, which cancels the timeout and unregisters
 * the receiver before calling back.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.StringUtil;

public class ConnectApService implements IConnectApService {
    private Context mContext = null;
    private ConnectApService.WifiStateReceiver mWifiStateReceiver = null;
    private IConnectApCallBack mConnectApCallBack = null;
    private IntentFilter mFilter = null;
    private HiWifiManager mHiWifiManager = null;
    private String mCurSSID = null;
    private String mCurPassward = null;
    /**
     * Guards registration so repeated connectAp calls register once, and so notifyConnectStatus
     * never unregisters a receiver that is not registered; Context.unregisterReceiver throws in
     * that case.
     */
    private boolean mRegistered = false;
    /**
     * Counts supplicant authentication errors during the current connectAp call.
     */
    private int mCurConnectWifiCount = 0;
    private static final int MAX_TIME_OUT = 20000;
    private static final int MAX_CONNECT_WIFI_COUNT = 3;
    public static final int MSG_CONNECT_TIMEOUT = 5001;
    public static final int MSG_CONNECT_AP = 5002;
    public static final int MSG_CONNECT_WIFI = 5003;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the service, and its messages run there. MSG_CONNECT_AP has no case and falls to default.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_CONNECT_TIMEOUT:
                    notifyConnectStatus(false);
                    break;
                case MSG_CONNECT_WIFI:
                    startConnectThread();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Only builds the receiver and its filter; registration waits until connectAp.
     */
    public ConnectApService(Context context) {
        this.mContext = context;
        this.mHiWifiManager = new HiWifiManager(this.mContext);
        this.mWifiStateReceiver = new ConnectApService.WifiStateReceiver();
        this.mFilter = new IntentFilter();
        this.mFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        this.mFilter.addAction("android.net.wifi.STATE_CHANGE");
    }

    public void connectAp(String ssid, String passward, IConnectApCallBack callback) {
        // Cancels a timeout left by an earlier call, so the new attempt gets the full 20 seconds
        // instead of failing early.
        if (this.mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
            this.mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        }

        this.mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 20000L);
        this.mConnectApCallBack = callback;
        this.registerReceiver();
        this.mCurSSID = ssid;
        this.mCurPassward = passward;
        this.mCurConnectWifiCount = 0;
        WifiInfo wifiInfo = this.mHiWifiManager.getConnectWifiInfo();
        NetworkInfo.DetailedState info = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        // WifiInfo reports a named SSID in double quotes, so they are stripped before comparing:
        // "Cam1" in quotes becomes Cam1. A nonzero IP address is also required, so
        // OBTAINING_IPADDR only passes once an address is set.
        if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().replace("\"", "").equals(this.mCurSSID) && (info == NetworkInfo.DetailedState.CONNECTED || info == NetworkInfo.DetailedState.OBTAINING_IPADDR) && wifiInfo.getIpAddress() != 0) {
            this.notifyConnectStatus(true);
            return;
        }

        this.startConnectThread();
    }

    public String getApSSID() {
        String apSSID = NetworkUtil.getCurrentSSID(mContext);
        // The prefix test is on the upper-cased name, so qoocam, QooCam and QOOCAM all match; any
        // other network gives null.
        if (apSSID != null && apSSID.toUpperCase().startsWith("QOOCAM")) {
            return apSSID;
        } else {
            return null;
        }
    }

    public boolean openWifi() {
        return this.mHiWifiManager.openWifi();
    }

    /**
     * Runs off the calling thread because disconnectWifi and connectNetwork make several
     * WifiManager calls. It reads mCurSSID and mCurPassward when it runs, so a retry uses the
     * values stored by the latest connectAp.
     */
    private void startConnectThread() {
        Thread connectThread = new Thread() {
            public void run() {
                ConnectApService.this.mHiWifiManager.disconnectWifi();
                ConnectApService.this.mHiWifiManager.connectNetwork(StringUtil.doubleQuote(ConnectApService.this.mCurSSID), StringUtil.doubleQuote(ConnectApService.this.mCurPassward));
            }
        };
        connectThread.start();
    }

    public void setConnectApCallBack(IConnectApCallBack callback) {
        this.mConnectApCallBack = callback;
    }

    private void registerReceiver() {
        if (!this.mRegistered) {
            this.mRegistered = true;
            this.mContext.registerReceiver(this.mWifiStateReceiver, this.mFilter);
        }

    }

    private void unregisterReceiver() {
        if (this.mRegistered) {
            this.mRegistered = false;
            this.mContext.unregisterReceiver(this.mWifiStateReceiver);
        }

    }

    /**
     * The timeout is removed first, so a success from the receiver cannot be followed by a late
     * failure. With no callback set, the result is dropped.
     */
    private void notifyConnectStatus(boolean isSuccessful) {
        this.mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        this.unregisterReceiver();
        if (this.mConnectApCallBack != null) {
            if (isSuccessful) {
                this.mConnectApCallBack.onSuccess();
            } else {
                this.mConnectApCallBack.onFailure();
            }
        }

    }

    class WifiStateReceiver extends BroadcastReceiver {
        WifiStateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo info = (NetworkInfo)intent.getParcelableExtra("networkInfo");
                if (info != null) {
                    NetworkInfo.DetailedState state = info.getDetailedState();
                    switch(state) {
                        case CONNECTED:
                            String currWifiName = ConnectApService.this.mHiWifiManager.getConnectWifiName();
                            // The stored SSID may carry quotes, so they are removed before
                            // comparing with the bare name from getConnectWifiName.
                            if (!ConnectApService.this.mCurSSID.equals("") && currWifiName.equals(StringUtil.removeDoubleQuote(ConnectApService.this.mCurSSID)) && ConnectApService.this.mHiWifiManager.getConnectWifiInfo().getIpAddress() != 0) {
                                ConnectApService.this.notifyConnectStatus(true);
                            }
                        default:
                            break;
                    }
                }
            } else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE") && intent.getIntExtra("supplicantError", -1) == 1) {
                // Post-increment against MAX_CONNECT_WIFI_COUNT allows retries at counts 0 to 2, so
                // the fourth error fails; connectAp resets the count for each call.
                if (ConnectApService.this.mCurConnectWifiCount++ >= MAX_CONNECT_WIFI_COUNT) {
                    ConnectApService.this.notifyConnectStatus(false);
                } else {
                    // The retry goes through the Handler two seconds later and reruns
                    // startConnectThread. The 20-second timeout is not reset, so all retries share
                    // it.
                    ConnectApService.this.mHandler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI, 2000L);
                }
            }
        }
    }
}

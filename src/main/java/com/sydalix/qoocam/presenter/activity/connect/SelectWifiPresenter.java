/*
 * Lists nearby camera Wi-Fi networks and connects the phone to the one chosen, then to the camera
 * over it. A Handler on the creating thread rescans every two seconds, and a registered
 * BroadcastReceiver turns scan results into a deduplicated list of SSIDs starting with QOOCAM,
 * notices when the target network is connected with an IP, and catches authentication errors.
 * connectSelectedWifi goes straight to the camera when the phone is already on that network;
 * otherwise it starts a background join with a 13-second timeout. bConnecting, connectingSSID and
 * connectingKey are shared by the handler, the receiver and that thread, and onDestroy unregisters
 * the receiver.
 */
package com.sydalix.qoocam.presenter.activity.connect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.sydalix.qoocam.module.HiWifiManager;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.util.FirmwareUpgradeManager;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.SelectWifiCallBack;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;

import java.util.ArrayList;
import java.util.List;

public class SelectWifiPresenter extends BasePresenter<SelectWifiCallBack> {
	/**
	 * what codes for mHandler; besides these it also acts on the literal code 2, which carries a
	 * key in obj.
	 */
	public static final int MSG_SCAN_WIFI = 5000;
	public static final int MSG_CONNECT_TIMEOUT = 5001;
	public static final int MSG_CONNECT_AP = 5002;

	// ---------------------------------------------------------------
	// context
	// ---------------------------------------------------------------
	private Context mContext = null;
	private HiWifiManager mHiWifiManager = null;
	/**
	 * Cleared and refilled on each scan broadcast; positions passed to connectSelectedWifi index
	 * into it.
	 */
	private List<String> mListSSID = null;
	/**
	 * Null until the first scan-results broadcast arrives.
	 */
	private List<ScanResult> mWifiScanList = null;
	private WifiStateReceiver mWifiReceiver = null;

	/**
	 * Stays empty until a network is chosen; the receiver treats CONNECTED as a success only when
	 * this is non-empty and matches.
	 */
	private String connectingSSID = "";
	/**
	 * Default key, used when no key is stored for the network.
	 */
	private String connectingKey = "12345678";

	/**
	 * True from startConnectThread until success, timeout or an authentication error; the timeout
	 * reports failure only while it is still true.
	 */
	private boolean bConnecting = false;
	/**
	 * Created only when the camera answers -2, then reused for later answers.
	 */
	private FirmwareUpgradeManager mFirmwareUpgradeManager = null;

	public SelectWifiPresenter(Context context) {
		// ---------------------------------------------------------------
		// save context
		// ---------------------------------------------------------------
		mContext = context;

		// ---------------------------------------------------------------
		// init data
		// ---------------------------------------------------------------
		initData();
	}

	/**
	 * Removes any pending scan before sending a new one, so only one scan loop runs at a time.
	 */
	public void onResume() {
		if (mHandler.hasMessages(MSG_SCAN_WIFI)) {
			mHandler.removeMessages(MSG_SCAN_WIFI);
		}
		mHandler.sendEmptyMessage(MSG_SCAN_WIFI);
	}

	/**
	 * Stops the scan loop; the receiver stays registered until onDestroy.
	 */
	public void onPause() {
		if (mHandler.hasMessages(MSG_SCAN_WIFI)) {
			mHandler.removeMessages(MSG_SCAN_WIFI);
		}
	}

	/**
	 * Registers for scan results, supplicant state and network state, then starts the first scan
	 * at once.
	 */
	private void initData() {
		mHiWifiManager = new HiWifiManager(mContext, true);

		mListSSID = new ArrayList<String>();

		mWifiReceiver = new WifiStateReceiver();
		IntentFilter i = new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		i.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		i.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mContext.registerReceiver(mWifiReceiver, i);

		mHandler.sendEmptyMessage(MSG_SCAN_WIFI);
	}

	// ---------------------------------------------------------------
	// connect selected wifi
	// ---------------------------------------------------------------
	public void connectSelectedWifi(int position) {
		// position must be a valid index into the current mListSSID.
		connectingSSID = mListSSID.get(position);
		// Stored password for this SSID; null or empty is replaced by the default key below before
		// joining.
		connectingKey = mHiWifiManager.getDevicePassword(connectingSSID);
		
		// is this wifi been connected?
		WifiInfo info = mHiWifiManager.getConnectWifiInfo();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info
				.getSupplicantState());

		// wifi show as connected
		if (info != null && info.getSSID() != null
				&& info.getSSID().replace("\"", "").equals(connectingSSID)
				&& (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
				&& info.getIpAddress() != 0) {
			// Already joined: same SSID once the system's quotes are stripped, state CONNECTED or
			// OBTAINING_IPADDR and a nonzero IP, so the Wi-Fi step is skipped.
			getView().showWaitDialog();
			connectCamera();

		} else {
			// wifi not connected , need disconnect firstly
			if (connectingKey == null || connectingKey.length() == 0) {
				connectingKey = "12345678";
			}
			// Not on that network yet, so it drops the current one and joins the target.
			startConnectThread();
		}

	}

	// ---------------------------------------------------------------
	// connect to camera
	// ---------------------------------------------------------------
	private void connectCamera() {
		// Callback codes: 0 means connected, -2 means firmware must be upgraded first, and any
		// other value is a failure.
		CameraConnect.getInstance().ConnectCamera(new CameraConnect.CallBack() {
			@Override
			public void handleMsg(int msgID, String param) {
				if (msgID == 0) {
					// The camera is named after the network it was reached through.
					XemeApplication.mCamera.setName(connectingSSID);
					if (getView() != null) {
						getView().startPreview();
					}

					// Runs even when the view is gone.
					CheckUpdate.getInstance(mContext).checkUpgradeRemind();
				} else if (msgID == -2) {
					// ---------------------------------------------------------------
					// close wait dialog
					// ---------------------------------------------------------------
					if (getView() != null) {
						getView().closeWaitDialog();
					}
					// firmware must be upgraded before connecting
					if (mFirmwareUpgradeManager == null) {
						mFirmwareUpgradeManager = new FirmwareUpgradeManager(
								mContext, true);
					}

					mFirmwareUpgradeManager.showStrongUpgradeDialog();
				} else {
					if (getView() != null) {
						getView().closeWaitDialog();
						getView().CameraConnectFail();
					}
				}
			}
		});
	}

	// ---------------------------------------------------------------
	// load wifi list
	// ---------------------------------------------------------------
	private void loadWifiList() {
		// Rebuilt from scratch; duplicates are skipped, so two results named QOOCAM_A and one
		// named Home give a single entry, QOOCAM_A.
		mListSSID.clear();

		if (mWifiScanList != null) {
			for (ScanResult result : mWifiScanList) {
				String ssid = result.SSID;

				if (ssid != null) {
					if (ssid.startsWith("QOOCAM") && !mListSSID.contains(ssid)) {
						mListSSID.add(ssid);
					}
				}
			}
		}
		// Shows the current network name and tells the list adapter to redraw.
		getView().initConnectWifiName(mHiWifiManager.getConnectWifiName());
		getView().notifyDataSetChanged();
	}

	/**
	 * Returns the live list that loadWifiList refills, not a copy.
	 */
	public List<String> getListSSID() {
		return mListSSID;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Call once: unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void onDestroy() {
		// ---------------------------------------------------------------
		// unregister receiver
		// ---------------------------------------------------------------
		mContext.unregisterReceiver(mWifiReceiver);

		// ---------------------------------------------------------------
		// remove time out message
		// ---------------------------------------------------------------
		if (mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
			mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
		}
	}

	/**
	 * Bound to the Looper of the thread that builds the presenter, so its cases run there in
	 * order; the annotation silences the lint warning about an inner Handler class.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCAN_WIFI:
				// start wifi scan
				mHiWifiManager.startScan();
				// go loop
				if (mHandler.hasMessages(MSG_SCAN_WIFI)) {
					mHandler.removeMessages(MSG_SCAN_WIFI);
				}
				// Reschedules itself every 2000 ms; the removal just above keeps a single pending
				// scan.
				mHandler.sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
				break;

			// Stores the key in every case, but starts joining only when arg1 is 2.
			case 2:
				// key delivered in msg.obj, arg1 == 2 starts the connection
				connectingKey = (String) msg.obj;
				int action = msg.arg1;

				if (action == 2) {
					startConnectThread();
				}
				break;

			// Success and authentication errors clear bConnecting or remove this message first, so
			// a late timeout does nothing.
			case MSG_CONNECT_TIMEOUT:
				if (bConnecting) {
					bConnecting = false;
				} else {
					return;
				}

				if (getView() != null) {
					getView().closeWaitDialog();
					getView().WifiConnectFail();
				}
				break;
			}
		}
	};

	class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ---------------------------------------------------------------
			// network state changed
			// ---------------------------------------------------------------
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// This broadcast carries the new NetworkInfo as an extra; a missing extra is
				// ignored.
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					NetworkInfo.DetailedState state = info.getDetailedState();
					switch (state) {
					case CONNECTED:
						String connectWifiName = mHiWifiManager
								.getConnectWifiName();

						// Success only for the SSID that was requested, compared without quotes
						// and only once an IP is assigned; a connection to any other network is
						// ignored.
						if (!connectingSSID.equals("")
								&& connectWifiName.equals(Util
										.removeDoubleQuote(connectingSSID))
								&& mHiWifiManager.getConnectWifiInfo()
										.getIpAddress() != 0) {
							if (mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
								mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
							}
							bConnecting = false;
							// Stores the key only after a successful join, so getDevicePassword
							// returns it on the next attempt.
							saveKey();

							connectCamera();
						}
						break;
					default:
						break;
					}
				}
			}

			else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// wifi scan results done
				mWifiScanList = mHiWifiManager.getWifiScanResult();
				loadWifiList();
			} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				// The supplicant error extra, or -1 when the broadcast has none.
				int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				// On an authentication failure it cancels the timeout, closes the dialog and
				// reports a failure only if an attempt was in progress, then forgets the stored
				// key so the next try uses the default.
				if(error == WifiManager.ERROR_AUTHENTICATING) {
					mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
					
					if(getView() != null) {
						getView().closeWaitDialog();
						if(bConnecting) {
							mHiWifiManager.getConnectWifiName();
							getView().WifiConnectFail();
						}
					}
					bConnecting = false;
					cleanKey();
				}
			}
		}
	}

	/**
	 * Returns the network the phone is on now, as reported by the manager, not the connectingSSID
	 * field.
	 */
	public String getConnectingSSID() {
		if (mHiWifiManager != null) {
			return mHiWifiManager.getConnectWifiName();
		}

		return null;
	}

	// ---------------------------------------------------------------
	// connect thread
	// ---------------------------------------------------------------
	private void startConnectThread() {
		// ---------------------------------------------------------------
		// show wait dialog
		// ---------------------------------------------------------------
		getView().showWaitDialog();

		// ---------------------------------------------------------------
		// start connect thread
		// ---------------------------------------------------------------
		new Thread() {
			public void run() {
				// Runs off the handler thread: it leaves the current network, then joins the
				// target with SSID and key both wrapped in double quotes, as Wi-Fi configuration
				// entries use.
				mHiWifiManager.disconnectWifi();
				mHiWifiManager.connectNetwork(
						Util.doubleQuote(connectingSSID),
						Util.doubleQuote(connectingKey));
			};
		}.start();

		// ---------------------------------------------------------------
		// set up time out thread
		// ---------------------------------------------------------------
		if (mHandler.hasMessages(MSG_CONNECT_TIMEOUT)) {
			mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
		}
		// A new attempt replaces any pending timeout with a fresh 13-second one; bConnecting is
		// set true just after this.
		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 13000);

		// ---------------------------------------------------------------
		// change connect state
		// ---------------------------------------------------------------
		bConnecting = true;
	}

	// ---------------------------------------------------------------
	// save key
	// ---------------------------------------------------------------
	private void saveKey() {
		// Called only after a confirmed join, pairing the SSID with the key that worked.
		if (mHiWifiManager != null && connectingSSID != null
				&& connectingKey != null) {
			mHiWifiManager.saveDeviceInfo(connectingSSID, connectingKey);
		}
	}

	// ---------------------------------------------------------------
	// clean key
	// ---------------------------------------------------------------
	private void cleanKey() {
		if (mHiWifiManager != null && connectingSSID != null
				&& connectingKey != null) {
			// Drops the stored entry for this SSID after an authentication error.
			mHiWifiManager.removeDeviceInfo(connectingSSID);
		}
	}
}

/*
 * Lets the user pick a camera to connect to from two lists, one built from access points and one
 * from station-mode cameras, and forwards every tap, scan and dialog choice to the presenter,
 * which holds the list data. The presenter answers through the callback methods, which this
 * activity turns into waiting, failure, firmware-download and preview dialogs or screens. A
 * broadcast receiver, registered in setListener and released in onDestroy, tracks the phone's
 * hotspot state in mWifiApState and passes the hotspot interface name to the presenter. That state
 * decides what the connect-hotspot button offers. The activity also listens on the default
 * EventBus for firmware-update events.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.location.GPSUtil;
import com.sydalix.qoocam.ui.presenter.activity.connect.SelectWifiPresenter;
import com.sydalix.qoocam.ui.presenter.callback.SelectWifiCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.ScanActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.adapter.WifiListAdapter;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.dialog.Wifipasswdinputfrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is both the view and the callback: createPresenter hands it to the presenter, so
 * presenter results arrive through the overridden callback methods below.
 */
public class SelectWifiActivity extends BaseActivity<SelectWifiCallBack, SelectWifiPresenter>
        implements SelectWifiCallBack {
    /**
     * Request codes that onActivityResult uses to tell a return from the hotspot settings screen
     * apart from a return from the QR scan screen.
     */
    private static final int REQUEST_CODE_WIFI_AP = 100;
    private static final int REQUEST_CODE_SCAN_QR = 101;

    private ListView mApListview = null;
    private ListView mStaListView = null;
    private Button mBtnBack = null;
    private TextView mTextTitle = null;
    private TextView mTextConnectGuide = null;
    private Button mBtnSkip = null;
    private WifiListAdapter mApAdapter = null;
    private WifiListAdapter mStaAdapter = null;

    private WaitingDialog mProgressdlg = null;

    private Wifipasswdinputfrag mWifi_passwdInput = null;
    private StyleDialog mLocationDenied = null;
    private StyleDialog mEnableSystemWifi = null;
    private StyleDialog mEnableSystemWifiAp = null;
    private Button mBtnSerachCamera = null;
    private TextView mTvStaTitle = null;
    /**
     * Makes the launch-intent check in onResume run only on the first resume.
     */
    private boolean mIsFirstStart = true;
    /**
     * Stamped with the current time in milliseconds on first resume when the launch intent sets
     * scan_sta_camera to false.
     */
    private long mLastScanTime = 0;
    private StyleDialog mDownloadFirmwareDialog = null;

    /**
     * Broadcast actions the receiver is registered for; onReceive matches them by string equality.
     */
    private static final String WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";

    /**
     * Codes compared with the wifi_state extra of the hotspot broadcast; the activity checks
     * mWifiApState against ENABLED to choose between asking for the hotspot and scanning.
     */
    private static final int WIFI_AP_STATE_DISABLING = 10;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    private static final int WIFI_AP_STATE_ENABLING = 12;
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * Starts at 0, which matches none of the codes above, so until a broadcast arrives the hotspot
     * counts as not enabled.
     */
    private int mWifiApState;

    /**
     * Kept so gotoWifiSetting can dismiss a failure dialog that is still showing before it opens
     * its own.
     */
    private StyleDialog mWifiFailDialog;

    private ProgressDialog mDownloadingFirmwareDialog = null;

    /**
     * Both branches keep mWifiApState and the presenter's interface name in step: a name while the
     * hotspot is enabled, null otherwise.
     */
    private final BroadcastReceiver wifiApReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            Log.d("wifiAp", "onReceive Action: " + intent.getAction());

            if (WIFI_AP_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra gives 0, which is treated as not enabled.
                mWifiApState = intent.getIntExtra("wifi_state", 0);
                // Looks up the interface name under two extra keys in turn, then falls back to
                // wlan1, so the presenter always gets a non-empty name while the hotspot is
                // enabled.
                String wifiApItfName = intent.getStringExtra("android.net.wifi.extra.WIFI_AP_INTERFACE_NAME");
                if (TextUtils.isEmpty(wifiApItfName)) {
                    wifiApItfName = intent.getStringExtra("wifi_ap_interface_name");
                }
                if (TextUtils.isEmpty(wifiApItfName)) {
                    wifiApItfName = "wlan1";
                }
                Log.d("wifiAp", "onReceive: " + mWifiApState + ",wifiApItfName: " + wifiApItfName);

                // Only the enabled state passes a name; disabling, disabled, enabling, failed or
                // an unknown code all clear it to null.
                if (mWifiApState == WIFI_AP_STATE_ENABLED) {
                    mPresenter.setWifiApItfName(wifiApItfName);
                } else {
                    mPresenter.setWifiApItfName(null);
                }
            } else if (TETHER_STATE_CHANGED.equals(intent.getAction())) {
                // Any non-empty list of tethered interfaces counts as hotspot enabled and its
                // first entry becomes the interface name; with two entries, only the first is
                // passed. A null or empty list marks the hotspot disabled.
                ArrayList<String> active = intent.getStringArrayListExtra("tetherArray");
                if (active != null && !active.isEmpty()) {
                    mWifiApState = WIFI_AP_STATE_ENABLED;
                    mPresenter.setWifiApItfName(active.get(0));
                } else {
                    mWifiApState = WIFI_AP_STATE_DISABLED;
                    mPresenter.setWifiApItfName(null);

                }
                Log.d("wifiAp", "onReceive active: " + active);
            }
        }
    };

    /**
     * Location permission is requested on every launch until onDenied records a denial under
     * s_key_location_permission_request; after that this screen never asks again.
     */
    @Override
    protected void initView() {

        if (!SharedPreferencesUtils.getBoolean("s_key_location_permission_request", false)) {
            requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_LOCATION());
        }

        mApListview = findViewById(R.id.list_wifi);
        mStaListView = findViewById(R.id.list_sta_wifi);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnSkip = findViewById(R.id.btn_right);
        // Underlines the right header button's text through its Paint flags.
        mBtnSkip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTextTitle = findViewById(R.id.text_header_title);
        mTextConnectGuide = findViewById(R.id.btn_connect_guide);
        mBtnSerachCamera = findViewById(R.id.btn_search_camera);
        mTvStaTitle = findViewById(R.id.sta_title);
        findViewById(R.id.layout_header).setBackgroundColor(Util.getColorById(R.color.white));
    }

    /**
     * Both adapters are built over the lists the presenter returns, so the presenter refreshes
     * them by calling notifyDataSetChanged rather than by giving new lists.
     */
    @Override
    protected void initData() {

        mBtnSerachCamera.setVisibility(View.VISIBLE);
        mTvStaTitle.setVisibility(View.VISIBLE);
        mStaListView.setVisibility(View.VISIBLE);

        mStaAdapter = new WifiListAdapter(this, mPresenter.getListScanCamera());
        mStaListView.setAdapter(mStaAdapter);

        mApAdapter = new WifiListAdapter(this, mPresenter.getListApCamera());
        mApListview.setAdapter(mApAdapter);

        // The right header button loses its text and shows a scan icon instead; setListener wires
        // it to startScanQRCode.
        mBtnSkip.setText("");
        mBtnSkip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_saoma_xian, 0);

        // Each check only shows a prompt the user may cancel; neither blocks the rest of the
        // setup.
        if (!GPSUtil.isGpsOPen(this)) {
            openGPS();
        }

        if (NetworkUtil.isPoorNetworkAvoidanceEnabled(this)) {
            colsePoorNetworkAvoidanceEnabled();
        }
    }

    @Override
    protected SelectWifiPresenter createPresenter() {
        return new SelectWifiPresenter(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_select_wifi;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * The null checks let the presenter call this before initData has created the adapters.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mApAdapter != null) {
            mApAdapter.notifyDataSetChanged();
        }
        if (mStaAdapter != null) {
            mStaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers to open the Wi-Fi IP settings screen; request code 0 matches neither code handled in
     * onActivityResult, so the return from that screen triggers nothing here.
     */
    public void colsePoorNetworkAvoidanceEnabled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Util.getStringById(R.string.str_warning));
        builder.setMessage(Util.getStringById(R.string.wifi_ip_settings));
        builder.setPositiveButton(Util.getStringById(R.string.str_ok), (DialogInterface dialog, int whichButton) -> {
            startActivityForResult(new Intent("android.settings.WIFI_IP_SETTINGS"), 0);
        });
        builder.setNegativeButton(Util.getStringById(R.string.cancel), (DialogInterface dialog, int whichButton) -> {

        });
        builder.create().show();
    }

    /**
     * Same prompt pattern as the poor-network check, opening the location settings instead; its
     * result is likewise not handled.
     */
    public void openGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Util.getStringById(R.string.str_warning));
        builder.setMessage(Util.getStringById(R.string.gps_content));
        builder.setPositiveButton(Util.getStringById(R.string.str_ok), (DialogInterface dialog, int whichButton) -> {
            //传入一个action为Settings.ACTION_LOCATION_SOURCE_SETTINGS的intent，打开手机设置中的“定位服务”页面
            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
        });
        builder.setNegativeButton(Util.getStringById(R.string.cancel), (DialogInterface dialog, int whichButton) -> {
        });
        builder.create().show();
    }

    @Override
    protected void setListener() {
        // Both lists pass only the tapped row position; the presenter looks it up in its own
        // lists, so positions must match the lists the adapters show.
        mApListview.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) ->
                mPresenter.connectSelectedApWifi(i));

        mStaListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {
            mPresenter.connectSelectedStaWifi(i);
        });

        // Back in the header goes to TemplateActivity and closes this screen, the same as the
        // hardware back key in onKeyDown.
        mBtnBack.setOnClickListener((View view) -> {
            Intent intent = new Intent(SelectWifiActivity.this, TemplateActivity.class);
            startActivity(intent);
            finish();
        });


        mBtnSkip.setOnClickListener((View view) -> startScanQRCode());

        mTextConnectGuide.setOnClickListener((View view) -> {
            // Equipment type 0 opens ConnectionGuideActivity and closes this screen; any other
            // type opens ConnectUnicornGuideActivity and keeps this screen on the back stack.
            if (GlobalSetting.getInstance().getCommonEquipmentType() == 0) {
                Intent intent = new Intent(SelectWifiActivity.this, ConnectionGuideActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, ConnectUnicornGuideActivity.class);
                startActivity(intent);
            }

        });

        // This registration is paired with the unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter(WIFI_AP_STATE_CHANGED);

        intentFilter.addAction(TETHER_STATE_CHANGED);
        registerReceiver(wifiApReceiver, intentFilter);
    }

    private void openSystemWifiSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    /**
     * On back key down it starts TemplateActivity and finishes, then still hands the event to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.ACTION_DOWN == event.getAction()) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                Intent intent = new Intent(SelectWifiActivity.this, TemplateActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clearing the field makes the next showWaitDialog build a new dialog; while the activity is
     * finishing, the dialog and the field are left as they are.
     */
    @Override
    public void closeWaitDialog() {
        if (mProgressdlg != null && !isFinishing()) {
            mProgressdlg.dismiss();
            mProgressdlg = null;
        }

    }

    /**
     * Releases the wait dialog, the hotspot receiver and the EventBus subscription before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        closeWaitDialog();
        unregisterReceiver(wifiApReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Finishing after the start means back from the preview does not return here; reached from the
     * presenter and after a successful QR scan.
     */
    @Override
    public void startPreview() {
        startActivity(new Intent(SelectWifiActivity.this, PreviewActivityNew.class));
        finish();
    }

    @Override
    public void CameraConnectFail() {
        StyleDialog alertDialog = new StyleDialog(this, StyleDialog.REMINDER_STYLE, false);
        alertDialog.setMsg(getResources().getString(R.string.connection_failed));
        alertDialog.show();
    }

    /**
     * One dialog is reused across calls: only its title changes, and it is shown only if not
     * already visible. A back key press inside it is forwarded to onBackPressed and consumed.
     */
    @Override
    public void showWaitDialog(String msg) {
        if (mProgressdlg == null) {
            mProgressdlg = new WaitingDialog(this);
            mProgressdlg.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            });
        }
        mProgressdlg.setTitleText(msg);
        if (mProgressdlg != null && !mProgressdlg.isShowing())
            mProgressdlg.show();
    }

    @Override
    public void showGotoWifiSetting() {
        gotoWifiSetting();
    }

    /**
     * Dismisses a still-visible connection-failure dialog so the two do not stack, then builds a
     * new prompt on each call whose OK opens the system Wi-Fi settings.
     */
    private void gotoWifiSetting() {

        if (mWifiFailDialog != null && mWifiFailDialog.isShowing()) {
            mWifiFailDialog.dismiss();
        }
        StyleDialog saveSettingDialog = new StyleDialog(this, StyleDialog.REMINDER_PANORAMIC_STYLE, false);
        saveSettingDialog.setMsg(getResources().getString(R.string.goto_system_settings_connect_wifi_camera));
        saveSettingDialog.setCallBack(new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        saveSettingDialog.show();
    }

    /**
     * Results are matched by comparing the list's toString with that of the requested group, so
     * only the same permissions in the same order match. A camera grant resumes the QR scan, and a
     * location denial is stored so initView stops asking.
     */
    public void requestPermission(String[] permissions) {
        KdPermissionUtil.Companion.getPermission().requestPermission(this, permissions, new KdOnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                Log.d("lzh", "onGranted");
                if (permissions.toString().equals(Arrays.asList(KdPermissionUtil.Companion.getPERMISSIONS_CAMERA()).toString())) {
                    startScanQRCode();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (permissions.toString().equals(Arrays.asList(KdPermissionUtil.Companion.getPERMISSIONS_LOCATION()).toString())) {
                    SharedPreferencesUtils.putBoolean("s_key_location_permission_request", true);
                }
                Log.d("lzh", "onDenied");
            }
        });
    }

    /**
     * Built on first use and reused afterwards; OK opens the system Wi-Fi settings and cancel does
     * nothing.
     */
    @Override
    public void showEnableSystemWifiDialog() {
        if (mEnableSystemWifi == null) {
            mEnableSystemWifi = new StyleDialog(this, false);
            mEnableSystemWifi.setMsg(getResources().getString(R.string.str_open_system_wifi));
            mEnableSystemWifi.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    openSystemWifiSetting();
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
        mEnableSystemWifi.show();
    }

    /**
     * With camera permission it opens the scanner for a result; without it, it requests the
     * permission, and onGranted calls back into this method once granted.
     */
    private void startScanQRCode() {
        if (KdPermissionUtil.Companion.getPermission().checkPermission(this, KdPermissionUtil.Companion.getPERMISSIONS_CAMERA())) {
            Intent intent = new Intent(SelectWifiActivity.this, ScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
        } else {
            requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_CAMERA());
        }
    }

    /**
     * Repeated taps within the fast-click window are dropped before the presenter scan starts.
     */
    public void onclickScanCamera(View v) {
        if (TimeTools.isFastClick()) {
            return;
        }
        mPresenter.scanCamera();
    }

    /**
     * One dialog object is reused, but its message, button text and callback are reset on each tap
     * from the current hotspot state. Hotspot off: prompt to open hotspot settings, or on
     * HarmonyOS only a toast and no dialog. Hotspot on: confirm the camera joined, then scan.
     */
    public void onclickConnectEGO(View v) {

        if (mEnableSystemWifiAp == null) {
            mEnableSystemWifiAp = new StyleDialog(this, false);
        }
        if (mWifiApState != WIFI_AP_STATE_ENABLED) {
            if (AppUtil.isHarmonyOS()) {
                ToastUtils.showLong(getResources().getString(R.string.please_open_wifi_ap));
                return;
            }
            mEnableSystemWifiAp.setMsg(getString(R.string.please_open_wifi_ap));
            mEnableSystemWifiAp.setOkMsg(getString(R.string.str_ok));
            mEnableSystemWifiAp.setCallBack(new StyleDialog.DialogOkCallBack() {
                @Override
                public void onClickOk() {
                    openSystemWifiApSetting();
                }
            });
        } else {
            mEnableSystemWifiAp.setMsg(getString(R.string.please_camera_connect_phone_wifi_ap));
            mEnableSystemWifiAp.setOkMsg(getString(R.string.connected));
            mEnableSystemWifiAp.setCallBack(new StyleDialog.DialogOkCallBack() {
                @Override
                public void onClickOk() {
                    mPresenter.scanQooCamEGO();
                }
            });
        }
        mEnableSystemWifiAp.show();
    }


    /**
     * The request code lets onActivityResult check the hotspot state again when the user comes
     * back from settings.
     */
    private void openSystemWifiApSetting() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_MAIN);
        // This opens the tethering screen of the stock Settings app by its explicit component
        // name. On devices without that component the general wireless settings screen opens instead.
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity");
        intent.setComponent(cn);
        try {
            startActivityForResult(intent, REQUEST_CODE_WIFI_AP);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_CODE_WIFI_AP);
        }
    }

    /**
     * The isRegistered guard keeps the EventBus registration single; onDestroy undoes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter is told on every resume; the scan_sta_camera extra defaults to true, so a
     * launch without it leaves mLastScanTime at 0.
     */
    @Override
    protected void onResume() {
        mPresenter.onResume();

        if (mIsFirstStart) {
            mIsFirstStart = false;

            boolean isNeedScanSTACamera = getIntent().getBooleanExtra("scan_sta_camera", true);
            if (!isNeedScanSTACamera) {
                mLastScanTime = System.currentTimeMillis();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * After the hotspot settings screen, the camera-connect prompt appears only if the receiver
     * has already reported the hotspot enabled; otherwise nothing is shown. A QR scan leads to the
     * preview only with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_WIFI_AP) {
            if (mWifiApState == WIFI_AP_STATE_ENABLED) {
                if (!isFinishing()) {
                    if (mEnableSystemWifiAp == null) {
                        mEnableSystemWifiAp = new StyleDialog(this, false);
                    }
                    mEnableSystemWifiAp.setMsg(getString(R.string.please_camera_connect_phone_wifi_ap));
                    mEnableSystemWifiAp.setOkMsg(getString(R.string.connected));
                    mEnableSystemWifiAp.setCallBack(new StyleDialog.DialogOkCallBack() {
                        @Override
                        public void onClickOk() {
                            mPresenter.scanQooCamEGO();
                        }
                    });
                    mEnableSystemWifiAp.show();
                }
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_QR) {
            startPreview();
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field. A non-empty name becomes the
     * message; null or empty falls back to the generic failure reason.
     */
    @Override
    public void WifiConnectFail(String wifiName) {
        mWifiFailDialog = new StyleDialog(this, StyleDialog.REMINDER_STYLE, true);
        mWifiFailDialog.setAlertTitle(getResources().getString(R.string.connecting_failed));
        if (!TextUtils.isEmpty(wifiName)) {
            mWifiFailDialog.setMsg(wifiName);
        } else {
            mWifiFailDialog.setMsg(getResources().getString(R.string.connect_failed_reason));
        }
        mWifiFailDialog.setTextGravity(Gravity.LEFT);
        mWifiFailDialog.show();
    }

    /**
     * Runs on the main thread. An event named bus_event_firmware_update with a non-empty true
     * payload starts the package check. Any other event, or a false payload, goes to the preview
     * if the camera reports connected. The payload is cast to boolean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFirmwareUpdate(EventBusUtil.ObjectEvent objectEvent) {
        String event = objectEvent.event;
        if (!event.isEmpty() && event.equals("bus_event_firmware_update") &&
                !objectEvent.isEmpty() && ((boolean) objectEvent.obj)) {
            mPresenter.detectAvailablePackage();
        } else if (CameraManager.getInstance().checkCameraConnect()) {
            mPresenter.startPreview();
        }
    }

    @Override
    public void showDownloadFirmware(int version, int currentversion, String size, String desc) {
        // For equipment type 3, an offered version not newer than the saved one shows nothing:
        // saved 5 and offered 5 returns here, offered 6 continues.
        if (GlobalSetting.getInstance().getCommonEquipmentType() == 3 &&
                SettingSharedPreferences.getLastQoocamEgoVersionCode() >= version) {
            return;
        }

        // The dialog is built once, so its style, text and size come from the first call; later
        // calls only show it again.
        if (mDownloadFirmwareDialog == null) {

            boolean isFullWidth = true;
            if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
                // Type 3 with a current version below this threshold gets the narrower,
                // non-cancelable style.
                if (currentversion < 11_6_0_3) {
                    isFullWidth = false;
                }
            }

            if (isFullWidth) {
                mDownloadFirmwareDialog = new StyleDialog(
                        this, true);
            } else {
                mDownloadFirmwareDialog = new StyleDialog(
                        this, false, StyleDialog.REMINDER_STYLE, true);
                mDownloadFirmwareDialog.setCancelable(false);
            }

            String msg = String.format(Util.getStringById(R.string.download_firmware_content), desc + "", size);
            mDownloadFirmwareDialog.setAlertTitle(Util.getStringById(R.string.download_firmware_title));
            mDownloadFirmwareDialog.setOkMsg(Util.getStringById(R.string.str_download));
            mDownloadFirmwareDialog.setMsg(msg);
            mDownloadFirmwareDialog.setMoveScroll();
            mDownloadFirmwareDialog.setContentLeftDirection();
            // OK starts the download and swaps to the progress dialog; cancel goes on to the
            // preview without updating.
            mDownloadFirmwareDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onClickCancel() {
                    mPresenter.startPreview();
                }
            });
        }

        if (!mDownloadFirmwareDialog.isShowing()) {
            mDownloadFirmwareDialog.show();
        }
    }

    /**
     * Closes the wait and offer dialogs first so only the progress dialog shows. It is built once,
     * and whether cancel is hidden depends on isForceUpdate at that first build. Progress is reset
     * to 0 on every show, so a retry starts from zero.
     */
    private void showDownloadingFirmwareDialog() {
        closeWaitDialog();
        if (mDownloadFirmwareDialog != null) {
            mDownloadFirmwareDialog.dismiss();
        }

        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }

        if (mDownloadingFirmwareDialog == null) {
            mDownloadingFirmwareDialog = new ProgressDialog(this);
            mDownloadingFirmwareDialog.setTitleText(getResources().getString(R.string.downloading));
            if (mPresenter.isForceUpdate()) {
                mDownloadingFirmwareDialog.hideCancelButton();
            }

            mDownloadingFirmwareDialog.setProgress(0);
            mDownloadingFirmwareDialog.setButtonListener(() -> mPresenter.cancelDownload());
        }
        mDownloadingFirmwareDialog.setProgress(0);
        mDownloadingFirmwareDialog.show();
    }

    /**
     * Progress reported before the progress dialog exists is ignored.
     */
    @Override
    public void showDownloadFirwareProgress(int progress) {
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.setProgress(progress);
        }
    }


    private ShareStateDialog mDownloadFirmwareFinishDialog = null;
    private ShareStateDialog mDownloadFirmwareFailedDialog = null;

    /**
     * Dismisses the progress dialog and shows a dialog built once; retry restarts the download
     * with a fresh progress dialog, while cancel leaves the user on this screen.
     */
    @Override
    public void showDownloadFirwareFailed() {
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if (mDownloadFirmwareFailedDialog == null) {
            mDownloadFirmwareFailedDialog = new ShareStateDialog(this, 108, true);
            mDownloadFirmwareFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
            mDownloadFirmwareFailedDialog.setDialogMsg(Util.getStringById(R.string.download_faile_content));
            mDownloadFirmwareFailedDialog.setDialogTitle(Util.getStringById(R.string.download_fail));
            mDownloadFirmwareFailedDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
            mDownloadFirmwareFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onClickCancel() {

                }
            });

        }

        if (!mDownloadFirmwareFailedDialog.isShowing()) {
            mDownloadFirmwareFailedDialog.show();
        }
    }

    /**
     * Dismisses the progress dialog and prepares the finish dialog with the version in its message
     * the first time, then leaves what happens next to the presenter's showUpdateDialog.
     */
    @Override
    public void showDownloadFirwareFinish(int version) {
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if (mDownloadFirmwareFinishDialog == null) {
            mDownloadFirmwareFinishDialog = new ShareStateDialog(this, 107);
            String msg = String.format(Util.getStringById(R.string.download_firware_finish), version + "");
            mDownloadFirmwareFinishDialog.setDialogMsg(msg);
            mDownloadFirmwareFinishDialog.setDialogTitle(Util.getStringById(R.string.download_successfully));
        }

        mPresenter.showUpdateDialog();
    }

}

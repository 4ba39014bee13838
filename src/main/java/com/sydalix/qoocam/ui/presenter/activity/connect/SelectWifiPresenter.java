/*
 * Drives the camera-selection screen: it builds the list of saved camera hotspots and the list of
 * cameras found on the local network, connects to the one the user picks, and then either opens
 * the preview or runs a firmware check, download and upgrade. Results from the CameraConnectNew
 * and APConnectManager callbacks are sent or posted to mHandler, so view calls run on its looper
 * and are skipped when no view is attached. Scanning runs as two chained passes, scanCamera and
 * then scanQooCamEGO, and both merge into mListScanCamera. An EGO connection stores the camera
 * firmware version in cameraVersion, which later picks the forced or the optional upgrade dialog.
 */
package com.sydalix.qoocam.ui.presenter.activity.connect;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.camera.connect.IConnectApCallBack;
import com.sydalix.qoocam.model.camera.connect.ScanCamera;
import com.sydalix.qoocam.model.camera.connect.bean.WifiInfo;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.update.UpdateManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.connect.bean.CameraInfo;
import com.sydalix.qoocam.ui.presenter.callback.SelectWifiCallBack;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectWifiPresenter extends BasePresenter<SelectWifiCallBack> {
    private final static String TAG = "SelectWifi";

    /**
     * Message codes handled by mHandler; connection callbacks send these so the view is only
     * touched from the handler's looper.
     */
    private static final int CAMERA_CONNECT_SUCCESS = 5004;
    private static final int CAMERA_CONNECT_FAILURE = 5005;
    private static final int EGO_CAMERA_CONNECT_SUCCESS = 5006;
    private static final int EGO_CAMERA_FORCE_UPDATE = 5007;
    private static final int CAMERA_DISMISS_CONNECT_DIALOG = 5008;
    private static final int CAMERA_WIFI_CONNECT_FAILURE = 5009;

    // Cameras below this firmware version must upgrade
    private static final int MIN_UPDATE_VERSION = 11603;

    /**
     * Saved hotspot entries, each with cameraType 0, or the single placeholder when nothing is
     * saved.
     */
    private List<CameraInfo> mListApCamera = null;
    /**
     * Holds only the entries added by the last scanCamera pass, so the next pass can remove
     * exactly those from mListScanCamera before re-scanning.
     */
    private List<CameraInfo> mListStaCamera = null;
    /**
     * Holds only the entries added by the last scanQooCamEGO pass, removed from mListScanCamera in
     * the same way as mListStaCamera.
     */
    private List<CameraInfo> mListEgoCamera = null;

    /**
     * Combined list shown to the view: results of both scan passes, or the placeholder when both
     * found nothing.
     */
    private List<CameraInfo> mListScanCamera = null;//QCamera&QEgo camera
    private String mWifiApItfName;
    /**
     * Fixed key used when joining a camera hotspot; it is saved together with the SSID after a
     * successful connect.
     */
    private String connectingKey = "12345678";
    private GlobalSetting mGlobalSetting = null;
    private ScanCamera mScanCamera = null;
    private APConnectManager mAPConnectManager = null;
    private String connectingSSID = "";
    private Context mContext;
    /**
     * Makes the Wi-Fi enable check in onResume run only on the first resume.
     */
    private boolean isFirst = true;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private FirmwareUpgradeManagerNew mFirmwareUpgradeManager;
    /**
     * Stays 0 until an EGO connection reports its version, so isForceUpdate returns true before
     * that message arrives.
     */
    private int cameraVersion = 0;

    public SelectWifiPresenter(Context context) {
        this.mContext = context;
        initData();
    }

    /**
     * Example: a camera reporting 11500 is below 11603, so this returns true and showUpdateDialog
     * takes the strong-upgrade path.
     */
    public boolean isForceUpdate() {
        return cameraVersion < MIN_UPDATE_VERSION;
    }

    /**
     * EGO 固件升级，版本低于 MIN_UPDATE_VERSION 时强制升级
     */
    public void showUpdateDialog() {
        // The third argument marks the upgrade as forced; the same comparison is repeated below to
        // choose the dialog.
        mFirmwareUpgradeManager = new FirmwareUpgradeManagerNew(
                mContext, CheckUpdateNew.getInstance().getFirmwareLocalpath(), cameraVersion < MIN_UPDATE_VERSION);
        // Only an optional upgrade lets cancelling the progress dialog fall back to the preview.
        if (cameraVersion >= MIN_UPDATE_VERSION) {
            mFirmwareUpgradeManager.setProgressCancelListener(new ProgressDialog.IOnClickListener() {
                @Override
                public void onclick() {
                    getView().startPreview();
                }
            });
        }
        getView().closeWaitDialog();
        // Battery, storage and shooting state from the connected camera decide whether the upgrade
        // dialog allows the upgrade to go ahead.
        StateItem stateItem = CameraManager.getInstance().getCamera().getState(null);
        if (cameraVersion < MIN_UPDATE_VERSION) {
            // Forced path: the fourth flag is true and no fallback to preview is wired, so the
            // user cannot skip the upgrade from here.
            mFirmwareUpgradeManager.setParameter(true, stateItem.hasEnoughBattery(),
                    hasEnoughCapacity(stateItem), true, stateItem.batteryPresent, stateItem.isShooting);
            mFirmwareUpgradeManager.showStrongUpgradeDialog();
        } else {
            // Optional path: confirming, cancelling or failing the condition checks all lead to
            // startPreview, so the user always ends up in the preview.
            mFirmwareUpgradeManager.setParameter(true, stateItem.hasEnoughBattery(),
                    hasEnoughCapacity(stateItem), false, stateItem.batteryPresent, stateItem.isShooting);
            // The version and upgrade info come from the locally stored package, not from the
            // server.
            int firmwareVersion = CheckUpdateNew.getInstance().getLocalFirmwareVersionCode();
            String burn = CheckUpdateNew.getInstance().getLocalUpgradeInfo();
            Log.d("hasEnoughCapacity", "" + hasEnoughCapacity(stateItem));
            mFirmwareUpgradeManager.setDialogOkCallBack(new StyleDialog.DialogCancelClick() {
                @Override
                public void onCancelClick() {
                    startPreview();
                }
            });
            mFirmwareUpgradeManager.setUpgradeConditionListener(new FirmwareUpgradeManagerNew.UpgradeConditionListener() {
                @Override
                public void onError() {
                    startPreview();
                }
            });
            mFirmwareUpgradeManager.showUpgradeFirmware(firmwareVersion, burn);
        }

    }

    public void startPreview() {
        getView().closeWaitDialog();
        getView().startPreview();
    }

    /**
     * Compares the camera's remaining card capacity with the length of the downloaded firmware
     * file at the local firmware path.
     */
    private boolean hasEnoughCapacity(StateItem stateItem) {
        Long fileSize = FileUtils.getLength(new File(CheckUpdateNew.getInstance().getFirmwareLocalpath()));
        return stateItem.sdcardRemainCapacity > fileSize;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Ends the EGO scan subscription. In RxJava, a disposable added to a disposed
        // CompositeDisposable is disposed at once, so scans started after detach are dropped.
        mCompositeDisposable.dispose();
        // A download still running when the view goes away is stopped; a finished one is left
        // alone.
        if (mUpdateManager != null && !mDownloadComplete) {
            mUpdateManager.stopDownLoad();
        }
    }

    public void onResume() {
        // When no camera change is pending and the phone is already on a camera hotspot (a type of
        // 0 or more), it connects straight away without the user choosing.
        if (!mAPConnectManager.checkNeedChangeCamera()) {
            int cameraType = mAPConnectManager.checkConnectedQooCamAp();
            if (cameraType >= 0) {// 已连接相机热点
                connectingSSID = mAPConnectManager.getApSSID();
                connectCamera(cameraType);
            }
        }

        // Only the first resume tries to turn Wi-Fi on; if openWifi returns false, the view asks
        // the user to enable it.
        if (isFirst) {
            isFirst = false;
            if (!mAPConnectManager.openWifi()) {
                getView().showEnableSystemWifiDialog();
            }
        }
    }

    private void initData() {
        mAPConnectManager = APConnectManager.getInstance();
        mGlobalSetting = GlobalSetting.getInstance();
        mListApCamera = new ArrayList<>();
        mListScanCamera = new ArrayList<>();
        mListEgoCamera = new ArrayList<>();
        mListStaCamera = new ArrayList<>();

        // The scan list starts with the placeholder, so the view has one row before any scan runs.
        mListScanCamera.add(createNoCameraInfo());
        mCheckUpdate = CheckUpdateNew.getInstance();
        // Runs from the constructor, normally before a view is attached, so loadWifiList
        // null-checks the view.
        loadWifiList();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * presenter.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CAMERA_CONNECT_SUCCESS:
                    if (getView() != null) {
                        startPreview();
                    }
                    break;
                // Failure text is optional: connectEgoCamera sends a string in obj, while the
                // other senders use empty messages and pass null.
                case CAMERA_CONNECT_FAILURE: {
                    String err = null;
                    if (msg.obj instanceof String) {
                        err = (String) msg.obj;
                    }
                    if (getView() != null) {
                        getView().closeWaitDialog();
                        getView().WifiConnectFail(err);
                    }
                }
                case CAMERA_DISMISS_CONNECT_DIALOG: {
                    if (getView() != null) {
                        getView().closeWaitDialog();
                    }
                    break;
                }
                // Stores the EGO version for isForceUpdate and showUpdateDialog, persists it, and
                // then starts the firmware availability check.
                case EGO_CAMERA_CONNECT_SUCCESS: {// check firmware upgrade
                    cameraVersion = msg.arg1;
                    // Last Version Code
                    SettingSharedPreferences.saveLastQoocamEgoVersionCode(cameraVersion);
                    mCheckUpdate.checkFirmwareAvailable();
                    break;
                }
                case CAMERA_WIFI_CONNECT_FAILURE:
                    if (getView() != null) getView().showGotoWifiSetting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-entry guard for connectCamera. A success leaves it true, failures reset it, and
     * connectSelectedApWifi clears it before each manual connect.
     */
    private boolean mCameraConnecting = false;

    public void connectSelectedApWifi(int selectPos) {
        // Only saved-hotspot entries (type 0) are connected; the placeholder has type -1 and is
        // ignored.
        if (mListApCamera.get(selectPos).cameraType == 0) {
            // Below API 29 the wait dialog is shown before joining; on newer versions
            // connectCamera shows it once the join succeeds.
            if (Build.VERSION.SDK_INT < 29) {
                getView().showWaitDialog(Util.getStringById(R.string.status_connecting));
            }
            mCameraConnecting = false;
            connectingSSID = mListApCamera.get(selectPos).ssid;
            connectingKey = "12345678";
            mAPConnectManager.connectAp(
                    mListApCamera.get(selectPos).ssid,
                    connectingKey,
                    new IConnectApCallBack() {

                        @Override
                        public void onSuccess() {
                            int cameraType;
                            // The camera type code comes from the SSID prefix, compared in upper
                            // case. Example: an SSID of "QooCam EGO 1234" matches the second
                            // prefix, giving 261 and equipment type 3; an SSID matching neither
                            // prefix gives 258 and type 0.
                            if (connectingSSID.toUpperCase().startsWith("QOOCAM 8K")) {
                                cameraType = 257;
                                mGlobalSetting.setCommonEquipmentType(1);
                            } else if (connectingSSID.toUpperCase().startsWith("QOOCAM EGO")) {
                                cameraType = 261;
                                GlobalSetting.getInstance().setCommonEquipmentType(3);
                            } else {
                                cameraType = 258;
                                mGlobalSetting.setCommonEquipmentType(0);
                            }
                            connectCamera(cameraType);
                        }

                        @Override
                        public void onFailure() {
                            mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
                        }

                        @Override
                        public void onLost() {
                            ICamera camera = CameraManager.getInstance().getCurCamera();
                            if (camera != null) {
                                camera.disConnect();
                            }
                            mHandler.sendEmptyMessage(CAMERA_WIFI_CONNECT_FAILURE);
                        }

                    });
        }
    }

    public void connectSelectedStaWifi(int pos) {
        CameraInfo cameraInfo = mListScanCamera.get(pos);
        // Type 1 entries connect in STA mode and type 2 entries are EGO cameras; the placeholder
        // (type -1) does nothing.
        if (cameraInfo.cameraType == 1) {
            connectStaCamera(cameraInfo.ip);
        } else if (cameraInfo.cameraType == 2) {//QOOCAM EGO
            GlobalSetting.getInstance().setCommonEquipmentType(3);
            connectEgoCamera(cameraInfo);
        }
    }

    private void connectStaCamera(String ip) {
        if (getView() != null) getView().showWaitDialog(Util.getStringById(R.string.Connecting));
        // Any previous camera object is destroyed before the STA address and equipment type are
        // set for the new connection.
        CameraManager.getInstance().destroyCamera();
        mGlobalSetting.setStaModeEnable(true);
        mGlobalSetting.setCameraStaIp(ip);
        mGlobalSetting.setCommonEquipmentType(1);
        CameraConnectNew.getInstance().ConnectCamera((result, err, cameraVersion) -> {
            if (result == 0) {
                mHandler.sendEmptyMessage(CAMERA_CONNECT_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(CAMERA_CONNECT_FAILURE);
            }
        }, 257);
    }

    private void connectEgoCamera(CameraInfo cameraInfo) {
        // A camera that reports itself as taken by another client is not connected; only a busy
        // toast is shown.
        if (cameraInfo.monopolize) {
            ToastUtils.showLong(Util.getStringById(R.string.camera_busy_tips));
            return;
        }
        String ip = cameraInfo.ip;
        if (getView() != null) getView().showWaitDialog(Util.getStringById(R.string.Connecting));
        CameraManager.getInstance().destroyCamera();
        mGlobalSetting.setStaModeEnable(true);
        mGlobalSetting.setCameraStaIp(ip);
        // Success passes the reported version in arg1 for the firmware check. On failure, an empty
        // error becomes a generic network message in the failure dialog, while any non-empty error
        // only closes the dialog and shows the busy toast.
        CameraConnectNew.getInstance().ConnectCamera((result, err, cameraVersion) -> {
            if (result == 0) {
                Message msg = Message.obtain();
                msg.what = EGO_CAMERA_CONNECT_SUCCESS;
                msg.arg1 = cameraVersion;
                mHandler.sendMessage(msg);
            } else {
                if (err == null || err.isEmpty()) {
                    Message msg = mHandler.obtainMessage(
                            CAMERA_CONNECT_FAILURE, Util.getStringById(R.string.err_network_error_again_later));
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(CAMERA_DISMISS_CONNECT_DIALOG);
                    ToastUtils.showLong(Util.getStringById(R.string.camera_busy_tips));
                }
            }
        }, 261);
    }

    private void connectCamera(final int cameraType) {
        // Drops the call while a connect is running, for example when onResume and the hotspot
        // join callback both reach here.
        if (mCameraConnecting) {
            return;
        }
        if (getView() != null) {
            getView().showWaitDialog(Util.getStringById(R.string.status_connecting));
        }
        mCameraConnecting = true;
        mGlobalSetting.setRemoteControlEnable(false);
        // Hotspot mode: remote control and STA mode are turned off before connecting.
        mGlobalSetting.setStaModeEnable(false);
        CameraConnectNew.getInstance().ConnectCamera((result, err, cameraVersion) -> {
            if (result == 0) {
                // Saving the SSID and key lets loadWifiList list this hotspot next time.
                mAPConnectManager.saveConnectedCameraWifi(connectingSSID, connectingKey);
                mHandler.post(() -> {
                    if (getView() != null) {
                        getView().startPreview();
                    }
                });
            } else if (result == -2) {
                mCameraConnecting = false;
            } else {
                mCameraConnecting = false;
                mHandler.post(() -> {
                    if (getView() != null) {
                        getView().closeWaitDialog();
                        getView().CameraConnectFail();
                    }
                });
            }
        }, cameraType);
    }

    private void loadWifiList() {
        // Rebuilt from the saved Wi-Fi entries on each call. Each saved network becomes a type 0
        // entry, and an empty result leaves just the placeholder.
        mListApCamera.clear();

        List<WifiInfo> WifiInfoArray = mAPConnectManager.getListSavedWifi();
        if (WifiInfoArray != null && WifiInfoArray.size() > 0) {
            for (WifiInfo info : WifiInfoArray) {
                CameraInfo cameraInfo = new CameraInfo(0, info.getSsid(), "");
                mListApCamera.add(cameraInfo);
            }
        }

        if (mListApCamera.size() == 0) {
            mListApCamera.add(createNoCameraInfo());
        }

        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }

    /**
     * One shared instance, so removing it from a list by equality finds the exact entry added
     * earlier.
     */
    private final CameraInfo noCamera = new CameraInfo(-1, Util.getStringById(R.string.str_none), "");

    private CameraInfo createNoCameraInfo() {
        return noCamera;
    }

    public List<CameraInfo> getListApCamera() {
        return mListApCamera;
    }

    public List<CameraInfo> getListStaCamera() {
        return mListStaCamera;
    }

    public List<CameraInfo> getListEgoCamera() {
        return mListEgoCamera;
    }

    public List<CameraInfo> getListScanCamera() {
        return mListScanCamera;
    }

    public void setWifiApItfName(String wifiApItfName) {
        mWifiApItfName = wifiApItfName;
    }

    public void scanCamera() {
        // Clears only this pass's earlier results and the placeholder, leaving the EGO results in
        // the combined list.
        mListScanCamera.removeAll(mListStaCamera);
        mListScanCamera.remove(createNoCameraInfo());
        mListStaCamera.clear();

        if (getView() != null) {
            getView().showWaitDialog(Util.getStringById(R.string.str_scan));
        }

        if (mScanCamera == null) {
            mScanCamera = new ScanCamera();
        }
        // Success and failure both go on to scanQooCamEGO, so the EGO pass always runs after this
        // one and is the one that refreshes the view.
        mScanCamera.scanCamera(new ScanCamera.ICameraScanCallBack() {

            @Override
            public void sanSuccess(List<ScanDeviceTool.DeviceInfo> list) {
                Log.e(TAG, "scanCamera: " + list);
                if (list != null && list.size() > 0) {
                    for (ScanDeviceTool.DeviceInfo info : list) {
                        if (!TextUtils.isEmpty(info.calibration))
                            SharedPreferencesUtils.putString(info.sn, info.calibration);
                        if (info != null) {
                            CameraInfo cameraInfo;
                            // A model name containing "EGO" makes a type 2 entry; anything else,
                            // including an empty model, makes a type 1 entry.
                            if (!TextUtils.isEmpty(info.model) && info.model.contains("EGO")) {
                                cameraInfo = new CameraInfo(2, info.sn, info.model, info.monopolize);
                            } else {
                                cameraInfo = new CameraInfo(1, info.sn, info.model, info.monopolize);
                            }
                            cameraInfo.ip = info.Ip;
                            mListStaCamera.add(cameraInfo);
                        }
                    }
                    mListScanCamera.addAll(mListStaCamera);
                }
                scanQooCamEGO();
            }

            @Override
            public void scanFailure() {
                scanQooCamEGO();
            }

        });

    }

    /***
     * 扫描QooCam EGO
     */
    public void scanQooCamEGO() {
        // Removes only the previous EGO results and the placeholder, so the STA results from
        // scanCamera stay in the combined list.
        mListScanCamera.removeAll(mListEgoCamera);
        mListScanCamera.remove(createNoCameraInfo());
        mListEgoCamera.clear();

        if (getView() != null) {
            getView().showWaitDialog(Util.getStringById(R.string.str_scan));
        }

        if (mScanCamera == null) {
            mScanCamera = new ScanCamera();
        }

        // The scan runs on mWifiApItfName, which setWifiApItfName must set beforehand. Items only
        // add entries and close the dialog; the list is refreshed on error or completion.
        mCompositeDisposable.add(mScanCamera.scanQooCamEGO(mWifiApItfName)
                .subscribe(infos -> {
                            Log.e(TAG, "scanQooCamEGO onNext: " + infos);
                            if (infos != null && infos.size() > 0) {
                                for (ScanDeviceTool.DeviceInfo info : infos) {
                                    if (!TextUtils.isEmpty(info.calibration))
                                        SharedPreferencesUtils.putString(info.sn, info.calibration);
                                    if (info != null) {
                                        CameraInfo cameraInfo;
                                        if (!TextUtils.isEmpty(info.model) && info.model.contains("EGO")) {
                                            cameraInfo = new CameraInfo(2, info.sn, info.model, info.monopolize);
                                        } else {
                                            cameraInfo = new CameraInfo(1, info.sn, info.model);
                                        }

                                        cameraInfo.ip = info.Ip;
                                        mListEgoCamera.add(cameraInfo);
                                    }
                                }
                                mListScanCamera.addAll(mListEgoCamera);
                            }
                            if (getView() != null) {
                                getView().closeWaitDialog();
                            }
                        }, throwable -> {
                            Log.e(TAG, "scanQooCamEGO onError: " + throwable.getMessage());
                            // On error or completion, notifyDataListScanCamera puts the
                            // placeholder back if both passes found nothing.
                            notifyDataListScanCamera();
                            if (getView() != null) {
                                getView().closeWaitDialog();
                            }
                        },
                        () -> {
                            Log.e(TAG, "scanQooCamEGO onComplete: ");
                            notifyDataListScanCamera();
                            if (getView() != null) {
                                getView().closeWaitDialog();
                            }
                        }
                ));

    }

    private void notifyDataListScanCamera() {
        // Ensures the view never gets an empty list; the placeholder stands in for no cameras.
        if (mListScanCamera.isEmpty()) {
            mListScanCamera.add(createNoCameraInfo());
        }
        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }


    private CheckUpdateNew mCheckUpdate = null;

    public void detectAvailablePackage() {
        Log.d("fwcheck", "detectAvailablePackage" + mCheckUpdate.isFirmwareUpdateState());
        // Equal local and server codes mean the stored package is the latest one. Example: local
        // 12000, server 12000, camera 11800, minimum 11000 and a non-empty path give the upgrade
        // dialog.
        if (mCheckUpdate.getLocalFirmwareVersionCode() == mCheckUpdate.getSeviceUpdateCode()) {
            int firmwareVersion = CheckUpdateNew.getInstance().getLocalFirmwareVersionCode();
            int minVersion = CheckUpdateNew.getInstance().getMinFirmwareVersion();
            // This local variable shadows the field, so the field set by the EGO message is not
            // read here.
            int cameraVersion = CameraManager.getInstance().getCamera().getFirmwareVersionCode();
            if (firmwareVersion > cameraVersion && cameraVersion >= minVersion
                    && !CheckUpdateNew.getInstance().getFirmwareLocalpath().isEmpty()) {
                showUpdateDialog();
                return;
            }
        }
        // Otherwise, a pending server update is offered for download with server and camera
        // versions; with none pending, the flow goes straight to preview.
        if (mCheckUpdate.isFirmwareUpdateState()) {
            getView().showDownloadFirmware(mCheckUpdate.getSeviceUpdateCode(),
                    CameraManager.getInstance().getCamera().getFirmwareVersionCode(),
                    mCheckUpdate.getDescription(), mCheckUpdate.getVersionName());
        } else {
            startPreview();
        }
    }

    private UpdateManager mUpdateManager = null;
    private boolean mDownloadComplete = false;

    public void downloadfirmware() {
        // Reset so that detachView and cancelDownload treat the new download as still running.
        mDownloadComplete = false;
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(mContext);
        }
        // Mode 2 is set before the callback and replaced by mode 3 before the download starts.
        mUpdateManager.setCurUpdateMode(2);
        mUpdateManager.setCallBack(new UpdateManager.updateCallBack() {
            @Override
            public void updatePrograss(final int prograss) {
                // Progress and result callbacks go through ThreadUtils.runOnUiThread before
                // touching the view.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) getView().showDownloadFirwareProgress(prograss);
                    }
                });
            }

            @Override
            public void updatecomplete() {
                // Package metadata is saved before mDownloadComplete is set, so a cancel arriving
                // in between still stops the download.
                mCheckUpdate.saveBurn();
                mCheckUpdate.saveMinFirmwareVersion();
                mCheckUpdate.savefirmwareInfo();
                mDownloadComplete = true;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) getView().showDownloadFirwareFinish(mCheckUpdate.getSeviceUpdateCode());
                    }
                });
            }

            @Override
            public void updateFailure(String errormsg) {

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) getView().showDownloadFirwareFailed();
                    }
                });
            }
        });
        mUpdateManager.setCurUpdateMode(3);
        mUpdateManager.setDownLoadUrl(mCheckUpdate.getDownloadUrl());
        if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
            // For equipment type 3, the server file name is the part after the last slash.
            // Example: a URL ending in "/fw/pkg.bin" gives "pkg.bin"; a URL with no slash gives
            // lastIndexOf -1, plus 1 is 0, so the whole URL is used.
            CheckUpdateNew.getInstance().setServerFileName(mCheckUpdate.getDownloadUrl().substring(mCheckUpdate.getDownloadUrl().lastIndexOf("/") + 1));
        }
        mUpdateManager.downloadFile(mCheckUpdate.getFirmwareSavePath());
    }

    /**
     * Relies on downloadfirmware having created mUpdateManager. Cancelling an unfinished download
     * also disconnects the camera, while a finished download ignores the call.
     */
    public void cancelDownload() {
        LogU.d(" mDownloadComplete " + mDownloadComplete);
        if (!mDownloadComplete) {
            getView().closeWaitDialog();
            CameraManager.getInstance().getCamera().disConnect();
            mUpdateManager.stopDownLoad();
        }
    }

}

/*
 * Starts a camera connection through CameraManager and reports the outcome to a single caller
 * callback. ConnectCamera stores the callback and sets the camera type, then connect() asks the
 * current ICamera to connect. On success it initializes global camera parameters, checks for a
 * firmware upgrade reminder, posts GPS opening to the UI thread and reports SUCCESS with the
 * firmware version code. On failure it reports FAILURE with the error text. checkAndConnectCamera
 * picks the type itself, from an attached USB camera first and otherwise from the current Wi-Fi
 * SSID, and starts a connection when either is found.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.util.UsbUtil;

public class CameraConnectNew {
    /**
     * Result codes passed as retCode to IConnectCallBack; STRONG_UPGRADE is never produced in this
     * class.
     */
    public static final int FAILURE = -1;
    public static final int STRONG_UPGRADE = -2;
    public static final int SUCCESS = 0;
    private CameraManager mCameraManager = null;
    private static CameraConnectNew instance = null;
    /**
     * Only the latest callback is kept. The connect listener reads this field when it fires, so a
     * second ConnectCamera call made before the first finishes sends the first result to the new
     * callback.
     */
    private IConnectCallBack mConnectCallBack = null;


    private CameraConnectNew() {
        mCameraManager = CameraManager.getInstance();

    }

    public static CameraConnectNew getInstance() {
        if (instance == null) {
            instance = new CameraConnectNew();
        }
        return instance;
    }


    public void ConnectCamera(final IConnectCallBack connectCallBack,int type) {
        mConnectCallBack = connectCallBack;
        // The type is set first, because connect() then fetches the camera to use from
        // CameraManager.
        mCameraManager.setCameraType(type);
        connect();
    }

    private void connect() {
        ICamera camera = mCameraManager.getCamera();

        camera.connect(new ICameraConnectCallBack() {
            @Override
            public void cameraConnectSuccess() {
                GlobalCameraParameter.getInstance().initGlobalParameter();
                CheckUpdateNew.getInstance().checkUpgradeRemind(camera.getFirmwareVersionCode());

                // Posted to the UI thread without waiting, so handleMsg below can run before GPS
                // is opened.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocationUtils.getInstance(Util.getContext()).openGps();
                    }
                });
                mConnectCallBack.handleMsg(SUCCESS, "", camera.getFirmwareVersionCode());
            }

            @Override
            public void cameraConnectFailure(String error) {
                mConnectCallBack.handleMsg(FAILURE, error, camera.getFirmwareVersionCode());
            }
        });

    }


    public boolean checkAndConnectCamera(Context context) {
        boolean connected = false;
        int type = CameraManager.XEME_CAMERA;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice usbDevice = UsbUtil.findUsbCameraDevice(usbManager);
        // USB takes priority: a found USB camera device gives UNICORN_CAMERA_USB and equipment
        // type 1, and Wi-Fi is not checked.
        if (usbDevice != null) {
            type = CameraManager.UNICORN_CAMERA_USB;
            connected = true;
            GlobalSetting.getInstance().setCommonEquipmentType(1);
        } else {
            String ssid = NetworkUtil.getCurrentSSID(context);
            if (ssid != null) {
                // Only SSIDs starting with "QOOCAM" (case-insensitive) count as connected. A
                // QooCam SSID without the 8K or EGO prefix keeps XEME_CAMERA and equipment type 0.
                if (ssid.toUpperCase().startsWith("QOOCAM")) {
                    if (ssid.toUpperCase().startsWith("QOOCAM 8K")) {
                        type = CameraManager.UNICORN_CAMERA_WIFI;
                        GlobalSetting.getInstance().setCommonEquipmentType(1);
                    } else     if (ssid.toUpperCase().startsWith("QOOCAM EGO")) {
                        type = CameraManager.EGO_CAMERA;
                        GlobalSetting.getInstance().setCommonEquipmentType(3);
                    }else {
                        GlobalSetting.getInstance().setCommonEquipmentType(0);
                    }
                    connected = true;
                }
            }
        }
        if (connected) {
            // The connection runs asynchronously, so the returned flag only says a camera was
            // detected, not that it connected. On success the camera's app-setting-status option
            // is set to "1".
            CameraConnectNew.getInstance().ConnectCamera((code, msg, version) -> {
                if (code == CameraConnectNew.SUCCESS) {
                    CameraManager.getInstance().getCamera().setOptionValue(KDPropertyId.CAMERA_APP_SETTING_STATUS, "1", null);
                }
            }, type);
        }
        return connected;
    }

    public interface IConnectCallBack {
        void handleMsg(int retCode, String msg, int version);
    }
}

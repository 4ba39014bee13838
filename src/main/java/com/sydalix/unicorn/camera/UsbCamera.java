/*
 * Camera reached over USB. It raises the preview bit rate to 10M and turns the camera's USB attach
 * and detach into USB_INSERT and USB_REMOVE events tagged with CAMERA_CODE. Commands go through a
 * BaseCommandManager over the USB connection.
 */
package com.sydalix.unicorn.camera;

import android.content.Context;

import com.sydalix.camera.KDEvent;
import com.sydalix.unicorn.communicate.base.BaseCommandManager;
import com.sydalix.unicorn.communicate.usb.UsbCameraConnection;
import com.sydalix.unicorn.osc.preview.Preview;

/**
 * 使用USB的相机的基类
 *
 */
public class UsbCamera extends Camera {
    private UsbCameraConnection mUsbCameraConnection;
    public static final String CAMERA_CODE = "unicorn";

    public UsbCamera(Context context) {
        super(context, "");
        mPreview.setBitRate(Preview.BITRATE_10M);
        mUsbCameraConnection = new UsbCameraConnection(context);
        mUsbCameraConnection.setAvailabilityCallback(new UsbCameraConnection
                .IAvailabilityCallback() {
            @Override
            public void onCameraAvailable() {
                eventNotify(KDEvent.USB_INSERT, CAMERA_CODE);
            }

            @Override
            public void onCameraUnavailable() {
                eventNotify(KDEvent.USB_REMOVE, CAMERA_CODE);
            }
        });

        mCommandManager = new BaseCommandManager(mUsbCameraConnection);
    }

    @Override
    public void disConnect() {
        // Disconnecting only asks the command manager to close its session layer.
        mCommandManager.disConnect();
    }
}

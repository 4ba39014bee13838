/*
 * Recognises a supported camera among attached USB devices and maps it to a CameraManager camera
 * type. Matching uses exact vendor and product id pairs, two of which are defined here.
 */
package com.sydalix.qoocam.model.util;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sydalix.qoocam.model.camera.CameraManager;

import java.util.Collection;
import java.util.HashMap;

public class UsbUtil {
    /**
     * A device matches only when both its vendor id and product id equal one of the two pairs
     * below; a matching vendor id alone is not enough.
     */
    private final static int UNICORN_CAMERA_VENDOR_ID = 0x12D1;
    private final static int UNICORN_PRODUCT_UNICORN_ID = 0x4323;
    private final static int RHINO_CAMERA_VENDOR_ID = 0x4255;
    private final static int RHINO_PRODUCT_UNICORN_ID = 0x1;

    /**
     * Returns the first attached device that matches either pair, in the iteration order of the
     * manager's device map. Returns null when the manager is null or nothing matches.
     */
    public static UsbDevice findUsbCameraDevice(UsbManager manager) {
        if (manager != null) {
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            Collection<UsbDevice> deviceList_values = deviceList.values();
            for (UsbDevice usbDevice : deviceList_values) {
                if (usbDevice != null) {
                    int vendorId = usbDevice.getVendorId();
                    int productId = usbDevice.getProductId();
                    if ((vendorId == UNICORN_CAMERA_VENDOR_ID && productId == UNICORN_PRODUCT_UNICORN_ID) ||
                            (vendorId == RHINO_CAMERA_VENDOR_ID && productId == RHINO_PRODUCT_UNICORN_ID)) {
                        return usbDevice;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null device or an unrecognised pair falls back to UNICORN_CAMERA_USB, so callers always
     * get a camera type back.
     */
    public static int getCameraTypeByUsbDevice(UsbDevice usbDevice) {
        if (usbDevice != null) {
            int vendorId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
            if (vendorId == UNICORN_CAMERA_VENDOR_ID && productId == UNICORN_PRODUCT_UNICORN_ID) {
                return CameraManager.UNICORN_CAMERA_USB;
            } else if (vendorId == RHINO_CAMERA_VENDOR_ID && productId == RHINO_PRODUCT_UNICORN_ID) {
                return CameraManager.RHINO_CAMERA;
            }
        }
        return CameraManager.UNICORN_CAMERA_USB;
    }
}

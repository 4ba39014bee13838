/*
 * Finds one USB camera by vendor and product ID, gets user permission for it, opens it and selects
 * a vendor-specific interface, then runs a UsbClient on that connection. The receiver registered
 * in the constructor drives reconnection: a permission grant or any device attach calls
 * connectDevice again, and detaching the same device tears the connection down. Permission
 * requests return at once, so the first connectDevice often stops early and the grant broadcast
 * finishes the work. Results go to the optional availability callback.
 */
package com.sydalix.unicorn.communicate.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.sydalix.unicorn.communicate.base.ICameraConnection;
import com.sydalix.unicorn.communicate.base.IClient;

import java.util.Iterator;

public class UsbCameraConnection implements ICameraConnection {
    private final String TAG = "UsbCameraConnection";
    /**
     * Matched together with PRODUCT_UNICORN_ID against each attached device in
     * findUnicornCameraDevice.
     */
    private final static int KANDAO_CAMERA_VENDOR_ID = 0x12d1;
    private final static int PRODUCT_UNICORN_ID=0X4323;

    private UsbManager mManager;
    private UsbInterface mInterface;
    private UsbDevice mDevice;
    private UsbDeviceConnection mDeviceConnection;
    private Context mContext;

    private boolean mConnected=false;
    private UsbClient mUsbClient=null;
    /**
     * The receiver filter and mPermissionIntent use the same action, so the permission result
     * reaches mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    PendingIntent mPermissionIntent;

    private IAvailabilityCallback mAvailabilityCallback=null;

    public interface IAvailabilityCallback {
        void onCameraAvailable();

        void onCameraUnavailable();
    }


    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG,"mUsbReceiver "+action);


            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the anonymous receiver instance, not the UsbCameraConnection.
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A denied request only logs; connectDevice runs again only on a later attach
                    // or getCommandClient call.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.d(TAG,"permission for device " + device);
                            connectDevice();
                        }
                    }
                    else {
                        Log.d(TAG,"permission denied for device " + device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Any attached device triggers this; connectDevice picks the camera by its IDs and
                // returns early if none is found.
                connectDevice();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String usbDevice_DeviceName = device.getDeviceName();
                // Device names are compared, so unplugging another USB device leaves the camera
                // connected.
                if (mDevice != null && mDevice.getDeviceName().equals(usbDevice_DeviceName)) {
                    disconnectDevice();
                    Log.d(TAG, "Camera interface removed");
                }
            }
        }
    };


    public UsbCameraConnection(Context context) {
        this.mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.mContext = context;

        // Registered here, so each instance receives USB broadcasts until unregisterReceiver is
        // called.
        registerReceiver();
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        mContext.registerReceiver(mUsbReceiver, filter);

        // Android 12 and later require a mutability flag on a PendingIntent, so FLAG_MUTABLE is
        // passed there, letting the system add the permission extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    @Override
    public IClient getCommandClient() {
        // Returns null when no camera is present, permission is still pending or the interface
        // cannot be opened; after a pending grant, the receiver's connectDevice call creates the
        // client.
        if(mUsbClient == null){
            connectDevice();
            Log.d(TAG," mDeviceConnection "+mDeviceConnection+" mInterface "+mInterface);
        }
        return mUsbClient;
    }


    public boolean isConnectd() {
        return mConnected;
    }

    public void connectDevice() {
        // mDevice is overwritten on every call, with null if the camera is not attached.
        mDevice=findUnicornCameraDevice(mManager);

        if(mDevice==null){
            Log.w(TAG,"Can't find camera device!");
            return;
        }


        if(!mManager.hasPermission(mDevice)) {
            // The grant or denial arrives later as an ACTION_USB_PERMISSION broadcast; a grant
            // calls connectDevice again.
            mManager.requestPermission(mDevice, mPermissionIntent);
            return;
        }

        mInterface = findCameraInterface(mDevice);
        if (mInterface == null) {
            Log.w(TAG, "Can't find the camera interface!");
            return;
        }

        if(enableCameraInterface(mDevice, mInterface)) {
            Log.d(TAG,"设备连接成功");

            if (mUsbClient != null) {
                // A reconnect stops the old client so the new one uses the new connection.
                mUsbClient.stop();
            }
            mUsbClient = new UsbClient(mDeviceConnection, mInterface);
            mUsbClient.start();

            if (mAvailabilityCallback != null) {
                mAvailabilityCallback.onCameraAvailable();
            }
        }else{
            if(mAvailabilityCallback!=null){
                mAvailabilityCallback.onCameraUnavailable();
            }
        }

        // Set whenever an interface was found, whatever the enable result, so a later detach still
        // runs disconnectDevice's teardown.
        mConnected = true;

    }


    public UsbDevice findUnicornCameraDevice(UsbManager usbManager) {
        if (usbManager != null) {
            // Returns the first match in the device map's iteration order, or null when none
            // matches or usbManager is null.
            Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
            UsbDevice device = null;
            while (iterator.hasNext()) {
                device = iterator.next();
                if (device != null && device.getVendorId() == KANDAO_CAMERA_VENDOR_ID && device.getProductId() == PRODUCT_UNICORN_ID) {
                    return device;
                }
            }
        }
        return null;
    }

    public void disconnectDevice() {
        if (!mConnected) {
            return;
        }

        // With null arguments this releases and closes the current connection and asks for no
        // permission. It then stops and drops the UsbClient, since mDeviceConnection ends up null.
        enableCameraInterface(null, null);
        mConnected = false;

        if (mAvailabilityCallback != null) {
            mAvailabilityCallback.onCameraUnavailable();
        }
        Log.d(TAG,"设备断开");
    }

    public void setAvailabilityCallback(IAvailabilityCallback callback) {
        this.mAvailabilityCallback = callback;
    }

    /**
     * 连接成功时返回true
     */
    private boolean enableCameraInterface(UsbDevice usbDevice, UsbInterface intf) {
        Log.d(TAG," usbDevice "+usbDevice+" intf "+intf);
        // Any open connection is released and closed first, so at most one is held; the release
        // uses whatever mInterface holds at this moment.
        if (mDeviceConnection != null) {
            if (mInterface != null) {
                mDeviceConnection.releaseInterface(mInterface);
                mInterface = null;
            }
            mDeviceConnection.close();
            mDeviceConnection = null;
        }

        // A null device or interface, or missing permission, skips opening;
        // requestDevicePermission asks only for a non-null device that lacks permission.
        if (usbDevice == null || intf == null || !mManager.hasPermission(usbDevice)) {
            requestDevicePermission(usbDevice);
        } else {
            UsbDeviceConnection connection = mManager.openDevice(usbDevice);
            if (connection != null) {
                Log.d(TAG, "Open Camera Device succeeded!");

                // setInterface selects this interface's alternate setting on the new connection;
                // if it fails, the connection is closed so nothing stays open.
                if (connection.setInterface(intf)) {
                    Log.d(TAG, "Claim interface succeeded!");
                    mDeviceConnection = connection;
                    return  true;
                } else {
                    Log.w(TAG, "Claim interface failed!");
                    connection.close();
                }
            } else {
                Log.d(TAG, "Open Camera device failed!");
            }
        }

        // Reached on every failure path: with no connection left, the client is stopped and
        // cleared, so getCommandClient retries connectDevice on its next call.
        if (mDeviceConnection == null) {
            if (mUsbClient != null) {
                mUsbClient.stop();
                mUsbClient = null;
            }
        }

        return false;
    }

    /**
     * Returns true for any non-null device, whether or not a request was made; the answer comes
     * back through mUsbReceiver.
     */
    private boolean requestDevicePermission(UsbDevice device) {
        if(device!=null){
            if (!mManager.hasPermission(device)) {
                mManager.requestPermission(device, mPermissionIntent);
            }
            return true;
        }
        return false;

    }

    private UsbInterface findCameraInterface(UsbDevice usbDevice) {
        // Class 255 is the USB vendor-specific class. Only an interface with this class, subclass
        // 240 and alternate setting 1 is returned, the first such in index order, else null.
        final int kCameraClass = 255;
        final int kCameraSubClassValue = 240;
        int count = usbDevice.getInterfaceCount();
        for (int i = 0; i < count; ++i) {
            UsbInterface intf = usbDevice.getInterface(i);
            if (intf.getInterfaceClass() == kCameraClass && intf.getInterfaceSubclass() == kCameraSubClassValue) {
                Log.d(TAG, "Found camera interface " + intf);
                if (intf.getAlternateSetting() == 1) {
                    return intf;
                }
            }
        }

        return null;
    }

}

/*
 * Finds a USB camera by vendor and product id, gets the user's permission, claims its
 * vendor-specific interface and gives the open connection to a UsbClient that runs the send and
 * receive threads. A broadcast receiver, registered in the constructor, drives the flow: an attach
 * event or a granted permission calls connectDevice, and a detach of the current device calls
 * disconnectDevice. connectDevice returns early while mConnected is true, so repeated events do
 * not reopen the device. disconnectDevice clears that flag and tears down the interface, the
 * connection and the client through disableUsbInterface. Results go to two optional callbacks, one
 * for availability and one for connect success or failure.
 */
package com.sydalix.rhino.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.sydalix.common.util.LogU;
import com.sydalix.rhino.protocol.util.Utf8;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Usb device connection for kandao camera.
 *
 */
public class UsbCameraConnection {

    private final String TAG = "UsbCameraConnection";

    /**
     * findCameraDevice and requestDevicePermission both compare against this vendor id and the
     * product id below, and a device must match both.
     */
    private static final int KANDAO_CAMERA_VENDOR_ID = 0x4255;

    private static final int PRODUCT_UNICORN_ID = 0x0001;

    /**
     * True only after connectDevice has claimed and set the interface. connectDevice does nothing
     * while it is true, and disconnectDevice acts only while it is true.
     */
    private boolean mConnected = false;

    /**
     * A new client is created on each successful connect, and disableUsbInterface stops and clears
     * it. It stays null while a connect attempt has failed or is waiting for permission.
     */
    private UsbClient mUsbClient = null;
    private UsbDevice mDevice;
    private UsbDeviceConnection mDeviceConnection;
    private UsbInterface mInterface;
    private UsbManager mManager;
    private IAvailabilityCallback mAvailabilityCallback = null;
    private IConnectCallback mConnectCallback = null;
    private Context mContext;

    /**
     * The system sends this broadcast when the user answers a permission request. It is built in
     * registerReceiver, so it exists before requestDevicePermission can pass it to
     * requestPermission.
     */
    PendingIntent mPermissionIntent;

    /**
     * The same string is used in the receiver's filter and in the intent wrapped by
     * mPermissionIntent, so the user's answer comes back to mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * An attach does not check which device arrived, because connectDevice runs its own search for
     * the camera. Any attach therefore triggers a new search.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "mUsbReceiver action " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // EXTRA_PERMISSION_GRANTED is read with a default of false, so a reply that
                    // lacks the extra counts as a denial.
                    if ( intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // call method to set up device communication
                            Log.d(TAG, "permission for device " + device);
                            // 连接设备
                            connectDevice();
                        }
                    }
                    else {
                        LogU.d("permission denied for device " + device);
                    }
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    connectDevice();
                }
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // 忽略非相机设备
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String deviceName = device.getDeviceName();
                // The detach is matched against the connected camera by device name, so unplugging
                // any other USB device leaves the connection alone.
                if (mDevice != null && mDevice.getDeviceName().equals(deviceName)) {
                    disconnectDevice();
                    LogU.d("Camera interface removed");
                }
            }
        }
    };

    /**
     * The receiver is registered at once, so attach and permission events are handled as soon as
     * the object exists. The caller must balance this with unregisterReceiver.
     */
    public UsbCameraConnection(Context context) {
        super();

        mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mContext = context;
        registerReceiver();
    }

    public void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        mContext.registerReceiver(mUsbReceiver, filter);

        // 增加不可变标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (API level S) a PendingIntent must state whether it is mutable. Here
            // the broadcast is also limited to this app's package.
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
        }  else {
            mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
        
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * Connects lazily when no client exists. connectDevice can stop at a permission request or
     * when no device is found, so the value returned may still be null and callers must check it.
     */
    public UsbClient getUsbClient() {
        if (mUsbClient == null) {
            Log.d(TAG, " mDeviceConnection " + mDeviceConnection +" mInterface " +mInterface);
            connectDevice();
        }
        return mUsbClient;
    }

    public boolean isConnectd() {
        return mConnected;
    }

    public void setAvailabilityCallback(IAvailabilityCallback callback) {
        mAvailabilityCallback = callback;
    }

    public void setConnectCallback(IConnectCallback callback) {
        mConnectCallback = callback;
    }

    /**
     * Maps the boolean onto the two connect callbacks. With no callback set, it only logs.
     */
    private void noticeConnectState(boolean state) {
        LogU.d("rhino noticeConnectState " + state+" mConnectCallback "+mConnectCallback);
        if (mConnectCallback != null) {
            if (state) {
                mConnectCallback.onConnectSuccess();
            }
            else {
                mConnectCallback.onConnectFail();
            }
        }
    }

    /**
     * Synchronized so that a receiver broadcast and a direct getUsbClient call cannot run this
     * sequence at the same time. The steps go in order: find the device, check permission, open
     * it, find the interface, claim it, set it, then create the client. When permission is
     * missing, the method requests it and returns without any callback, and the granted broadcast
     * calls the method again.
     */
    public synchronized void connectDevice() {

        if (mConnected) {
            Log.d(TAG, "camera has connected ");
            return;
        }
        mDevice = findCameraDevice(); // 枚举到设备即么要申请权限

        LogU.d("mDevice "+mDevice);
        if (mDevice == null) {
            Log.w(TAG, "Can't find camera device!");
            noticeConnectState(false);
            return;
        }

        // USB Permission
        if (!mManager.hasPermission(mDevice)) {
            LogU.w(TAG,"have no usb permission");
            requestDevicePermission(mDevice);
            return;
        }
        UsbDeviceConnection deviceConnection = mManager.openDevice(mDevice);
        mInterface = findCameraInterface(mDevice);
        if (mInterface == null) {
            Log.w(TAG, "Can't find the camera interface!");
            noticeConnectState(false);
            return;
        }

        boolean bSetInterface = false;
        // Passing force as true lets the claim detach a kernel driver that holds the interface.
        // The connection is stored only after a successful claim, so that disableUsbInterface can
        // later release and close it. A failed claim closes the connection here instead.
        if (deviceConnection.claimInterface(mInterface, true)) {
            LogU.d("Claim interface succeeded!");
            mDeviceConnection = deviceConnection;
            if (deviceConnection.setInterface(mInterface) ) {
                LogU.d(" set main interface ok");
                bSetInterface = true;
            }
            else {
                LogU.d(" set main interface failed ");
            }
        } else {
            Log.w(TAG, "Claim interface failed!");
            deviceConnection.close();
        }

        // On success, a client is created only if none exists yet. On failure, disableUsbInterface
        // releases whatever was stored, and listeners are told the camera is unavailable.
        if (bSetInterface) {
            LogU.d("设备连接成功");
            if (mUsbClient == null) {
                mUsbClient = new UsbClient(mDeviceConnection, mInterface);
                mUsbClient.start();
            }
            if (mAvailabilityCallback != null) {
                mAvailabilityCallback.onCameraAvailable();
            }
        } else {
            disableUsbInterface();
            if (mAvailabilityCallback != null) {
                mAvailabilityCallback.onCameraUnavailable();
            }
        }
        noticeConnectState(bSetInterface);

        // Set only when the interface setup succeeded, so later calls skip reconnecting until
        // disconnectDevice runs.
        mConnected = bSetInterface;

    }

    /**
     * Returns at once unless connected. A second detach, or a detach after a failed connect,
     * therefore causes no callback.
     */
    public void disconnectDevice() {
        if (!mConnected)
            return;

        if (mAvailabilityCallback != null) {
            mAvailabilityCallback.onCameraUnavailable();
        }

        disableUsbInterface();

        mConnected = false;
        
        LogU.d("设备断开");
    }

    /**
     * Releases the interface before closing the connection, then stops the client once no
     * connection remains. Every field it touches is set to null, so a second call finds nothing to
     * do. It always returns false.
     */
    private boolean disableUsbInterface() {

        // close current interface & client

        if (mDeviceConnection != null) {
            if (mInterface != null) {
                mDeviceConnection.releaseInterface(mInterface);
                mInterface = null;
            }
            mDeviceConnection.close();

            mDeviceConnection = null;
        }
        // Always true at this point: the branch above either set mDeviceConnection to null or it
        // was already null.
        if (mDeviceConnection == null) {
            if (mUsbClient != null) {
                mUsbClient.stop();
                mUsbClient = null;
            }
        }
        return false;
    }

    // search all the current devices, try find the camera
    private UsbDevice findCameraDevice() {

        if (mManager != null) {
            // getDeviceList is keyed by device name. With several matching devices, the one
            // returned depends on the HashMap iteration order. The first device that matches both
            // ids is used.
            HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device != null &&
                        device.getVendorId() == KANDAO_CAMERA_VENDOR_ID && device.getProductId() == PRODUCT_UNICORN_ID) {
                    return device; // 移动到实际请求USB权限时处理，此处应该支持多相机连接
                }
            }
        }
        return null;
    }

    /**
     * 申请
     * @return 是否为相机设备
     */
    private boolean requestDevicePermission(UsbDevice device) {
        // Returns true whenever the device carries the camera ids, whether or not permission was
        // already held. The request is asynchronous, and the user's answer arrives at mUsbReceiver
        // as ACTION_USB_PERMISSION.
        boolean connected = false;
        if (device.getVendorId() == KANDAO_CAMERA_VENDOR_ID && device.getProductId() == PRODUCT_UNICORN_ID) {
            LogU.d("Found camera device " + device);

            if (!mManager.hasPermission(device) ) {
                mManager.requestPermission(device, mPermissionIntent); // 请求usb权限
            }

            connected = true;
        }
        return connected;
    }

    // search for the first interface which match the special class: 0xFF (vendor
    // defined), subclass: 0xF0, Alt Setting: 1
    private UsbInterface findCameraInterface(UsbDevice device) {

        // All three tests must pass together. The entry for alternate setting 1 matters because
        // connectDevice passes it to setInterface, which switches the interface to that setting.
        UsbInterface intf = null;
        int count = device.getInterfaceCount();

        for (int i = 0; i < count; i++) {
            intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC && intf.getInterfaceSubclass() == 0xF0
                    && intf.getAlternateSetting() == 1) {
                Log.d(TAG, "Found camera interface " + intf);
                return intf;
            }
        }
        return null;
    }

    private UsbInterface findIAPInterface(UsbDevice device) {

        UsbInterface intf = null;
        int count = device.getInterfaceCount();

        intf = device.getInterface(0);

        return intf;
    }

    private UsbInterface mIAPInterface;
    
    private int initUsbEndpointList(UsbDeviceConnection mDeviceConnection){
        LogU.d("init   Usb  Endpoint  List");
        mIAPInterface = findIAPInterface(mDevice);
        LogU.d(" mIAPInterface "+mIAPInterface);
        try {
            UsbEndpoint sendEndPointFirst = mIAPInterface.getEndpoint(1);
            LogU.d(""+"sendEndPointFirst-->"+sendEndPointFirst);

    
            UsbEndpoint receiveEndPointFirst = mIAPInterface.getEndpoint(0);
            LogU.d(""+"receiveEndPointFirst-->"+receiveEndPointFirst);
            
            if(null!=mDeviceConnection){
                
                boolean claimed = mDeviceConnection.claimInterface(mIAPInterface, true);
                LogU.d("iap interface claimed "+claimed);
                
                LogU.d("receiveEndPointFirst"+"："+"address:"+receiveEndPointFirst.getAddress()
                        +" getEndpointNumber:"+receiveEndPointFirst.getEndpointNumber()
                        +" getAttributes:"+ receiveEndPointFirst.getAttributes()
                        +" getMaxPacketSize:"+ receiveEndPointFirst.getMaxPacketSize()
                        +" getType:"+receiveEndPointFirst.getType());
                                
                              byte[] receiveBytes = new byte[1024];
                                     int receiveLength = 1024;
                                     int receiveResult = mDeviceConnection.bulkTransfer(receiveEndPointFirst, receiveBytes, receiveLength, 5000);

                                     LogU.e("receiveEndPointFirst bulkTransfer="+receiveResult);
                                     String receiver_str = String.format(" %02x %02x %02x %02x %02x %02x", receiveBytes[0],receiveBytes[1],receiveBytes[2],receiveBytes[3],receiveBytes[4],receiveBytes[5] );
                                     LogU.e("receiver_str：" + receiver_str);
                                     Utf8.convert(receiveBytes);
                                     if (receiveResult <= 0) {
                                         LogU.e("接收状态码错误："+receiveResult);
                                         boolean releaseInterface = mDeviceConnection.releaseInterface(mIAPInterface);
                                         LogU.e("releaseInterface 0 :"+claimed);
                                         if (!releaseInterface) {
                                             LogU.e("releaseInterface 0 :"+releaseInterface);
                                             return -1;
                                         }
                                     } else {
                                         // ff 55 02 00 ee 11
                                         byte[]  bytes = new byte[]{(byte) 0xFF, (byte) 0x55, 0x02, 0x00, (byte) 0xEE, (byte) 0x11};
                                         int sendResult = mDeviceConnection.bulkTransfer(sendEndPointFirst,bytes, bytes.length, 2000);
                                         LogU.e("sendEndPointFirst bulkTransfer ："+sendResult);
                                         if(sendResult <= 0){
                                             LogU.e("sendEndPointFirst result："+sendResult);
                                             return -1;
                                         } else {
                                             boolean releaseInterface = mDeviceConnection.releaseInterface(mIAPInterface);
                                             LogU.e("releaseInterface 0 :"+claimed);
                                             if (!releaseInterface) {
                                                 LogU.e("releaseInterface 0 :"+releaseInterface);
                                                 return -1;
                                             }
                                         }
                                     }
            }else{
                LogU.d("deviceConnection is null");
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * noticeConnectState reports through this interface when no device is found, when no interface
     * is found, and at the end of a full connect attempt. It is not called when the attempt stops
     * to wait for permission.
     */
    public interface IConnectCallback {
        void onConnectSuccess();

        void onConnectFail();
    }

    /**
     * Called after setup succeeds or fails and from disconnectDevice. The call runs on whichever
     * thread ran those methods, which includes the receiver's main thread.
     */
    public interface IAvailabilityCallback {
        public void onCameraAvailable();

        public void onCameraUnavailable();
    }
}

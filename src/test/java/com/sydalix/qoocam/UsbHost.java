package com.sydalix.qoocam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.camera.UsbLink;

/**
 * The host's USB part: USB devices plugged into the phone, each a camera stand-in's end of a
 * cable (a {@link UsbLink}). Robolectric's UsbManager lists a plugged device with the app's
 * permission and opens it; {@link Connection}, the shadow of UsbDeviceConnection (on for every
 * test in robolectric.properties), acts as Android does for the calls the program makes and
 * carries each bulk transfer to the device's link.
 * <p>
 * A test (or ProgramStart) plugs a device in and out:
 * <pre>
 * UsbDevice device = UsbHost.plug(0x12D1, 0x4323, camera.usbLink(), UsbHost.bulkInterface(0, 1, 0xF0));
 * ...
 * UsbHost.unplug(device); // before the test ends, so that the program stops its transfers
 * </pre>
 * Any vendor and product id and any interfaces go: {@link #bulkInterface} makes the usual one,
 * and a plain {@code new UsbInterface(...)} with {@code setEndpoints} any other.
 */
public final class UsbHost {

    private static final Map<String, UsbLink> LINKS = new ConcurrentHashMap<>();
    private static int plugged;

    private UsbHost() {
    }

    /**
     * A vendor-class (0xFF) interface with one bulk IN endpoint, address 0x81 + id, then one bulk
     * OUT endpoint, address 0x01 + id.
     */
    public static UsbInterface bulkInterface(int id, int alternateSetting, int subclass) {
        UsbInterface intf = new UsbInterface(id, alternateSetting, null, UsbConstants.USB_CLASS_VENDOR_SPEC, subclass, 0);
        intf.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | (id + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | (id + 1), UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        return intf;
    }

    /**
     * Plugs in a device of one configuration with these interfaces, whose transfers go to link:
     * UsbManager lists it, the app holds its permission, and the attach broadcast goes out.
     */
    public static UsbDevice plug(int vendorId, int productId, UsbLink link, UsbInterface... interfaces) {
        String name = String.format(Locale.US, "/dev/bus/usb/001/%03d", ++plugged);
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        configuration.setInterfaces(interfaces);
        UsbDevice device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {configuration}, "", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        LINKS.put(name, link);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device);
        return device;
    }

    /** Unplugs the device: its transfers fail from now on, and the detach broadcast goes out. */
    public static void unplug(UsbDevice device) {
        LINKS.remove(device.getDeviceName());
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void broadcast(String action, UsbDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An open connection to a device, as Android's usbfs has it: an interface is claimed by
     * claimInterface or by the first transfer or set-interface on it, a transfer goes to an
     * endpoint of the interface's current alternate setting (0 until setInterface), and after
     * close or unplug every call fails. An OUT transfer hands all its bytes to the link; an IN
     * transfer returns what the link gives within the timeout, or -1.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {

        @RealObject
        private UsbDeviceConnection real;
        private final Map<Integer, Integer> alternateSettings = new ConcurrentHashMap<>();
        private final Set<Integer> claimed = ConcurrentHashMap.newKeySet();
        private volatile boolean closed;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return claim(intf.getId());
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return link() != null && claimed.remove(intf.getId());
        }

        @Implementation
        protected boolean setInterface(UsbInterface intf) {
            if (find(intf.getId(), intf.getAlternateSetting(), -1) == null || !claim(intf.getId())) {
                return false;
            }
            alternateSettings.put(intf.getId(), intf.getAlternateSetting());
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            UsbInterface intf = find(-1, -1, endpoint.getAddress());
            UsbLink link = link();
            if (intf == null || link == null || !claim(intf.getId())) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return link.toPhone(intf.getId(), endpoint.getAddress(), buffer, offset, length, timeout);
            }
            link.fromPhone(intf.getId(), endpoint.getAddress(), buffer, offset, length);
            return length;
        }

        @Implementation
        protected void close() {
            closed = true;
            claimed.clear();
        }

        private UsbDevice device() {
            return ReflectionHelpers.getField(real, "mDevice");
        }

        private UsbLink link() {
            return closed ? null : LINKS.get(device().getDeviceName());
        }

        private boolean claim(int id) {
            if (link() == null || find(id, -1, -1) == null) {
                return false;
            }
            claimed.add(id);
            return true;
        }

        /**
         * The interface with this id (-1: any) and alternate setting (-1: any), or that holds the
         * endpoint address (-1: none asked) in its current alternate setting.
         */
        private UsbInterface find(int id, int alternateSetting, int endpointAddress) {
            UsbDevice device = device();
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                if ((id >= 0 && intf.getId() != id)
                        || (alternateSetting >= 0 && intf.getAlternateSetting() != alternateSetting)) {
                    continue;
                }
                if (endpointAddress < 0) {
                    return intf;
                }
                if (intf.getAlternateSetting() == alternateSettings.getOrDefault(intf.getId(), 0)) {
                    for (int e = 0; e < intf.getEndpointCount(); e++) {
                        if (intf.getEndpoint(e).getAddress() == endpointAddress) {
                            return intf;
                        }
                    }
                }
            }
            return null;
        }
    }
}

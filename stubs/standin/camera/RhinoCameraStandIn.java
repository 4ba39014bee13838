// Stands in for the FUN, the program's type-260 camera (com.sydalix.rhino), at the camera's end of
// its USB cable (no camera exists here), over a CameraStore: a UsbLink that the host's USB part
// hands the phone's bulk transfers to. Each packet is the 32-byte header of
// com.sydalix.rhino.protocol.packet.PktHeader in native byte order (sync word, session, payload
// length, reserved, 16 bytes of content) and its payload, which the phone sends as a second
// transfer. A command (session 0 or 3: code, sequence number) is answered on session 1 with the
// code, the same sequence number and an error code (0 done, 1 unknown command, 2 invalid
// parameter); a query's answer is a text payload ended by a zero byte, "key=value" pairs or a
// bare value, as com.sydalix.rhino.protocol.util.ResponseStringParser reads it. It answers the hardware version,
// device info (its firmware number), serial number, the two lens calibrations, its time since
// boot and its battery; it keeps in the store's options the clock, the image quality (exposure
// value) and the preview bitrate/gyro switch that the program sets, and runs the IMU calibration.
// It acknowledges the start and stop of its streams but sends no preview video or audio.
package standin.camera;

import com.sydalix.rhino.camera.CommandManager;
import com.sydalix.rhino.camera.LensConverter;
import com.sydalix.rhino.camera.RhinoCamera;
import com.sydalix.rhino.protocol.packet.PktHeader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RhinoCameraStandIn implements UsbLink {
    public static final int VENDOR_ID = 0x4255;
    public static final int PRODUCT_ID = 0x0001;
    private static final int SESSION_REPLY = 1;
    private static final int ERROR_UNKNOWN_COMMAND = 1;
    private static final int ERROR_INVALID_PARAM = 2;
    /** A firmware number as the FUN gives it: its version is the three digits at index 3-5. */
    private static final String FIRMWARE = "FUN012";
    /**
     * The battery level is the same 80 in every answer, however long the link runs, where a camera
     * reports its actual charge.
     */
    private static final int BATTERY = 80;

    private final CameraStore store;
    private final long bootTime = System.currentTimeMillis();
    /** The phone's bytes not yet taken as a whole packet. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    /** The rest of a reply that did not fit the phone's last read. */
    private ByteBuffer sending = ByteBuffer.allocate(0);
    private int imuCalibrations;

    /** A FUN of that serial, its card under target/camera-standin/serial. */
    public RhinoCameraStandIn(String serial) {
        store = new CameraStore("QooCam Fun", serial, new File("target/camera-standin/" + serial));
        store.setFirmwareVersion(FIRMWARE);
    }

    public CameraStore getStore() {
        return store;
    }

    /** How many IMU calibrations the camera has run. */
    public synchronized int getImuCalibrations() {
        return imuCalibrations;
    }

    @Override
    public void fromPhone(int interfaceId, int endpointAddress, byte[] data, int offset, int length) {
        synchronized (received) {
            received.write(data, offset, length);
            byte[] bytes = received.toByteArray();
            int used = 0;
            while (bytes.length - used >= PktHeader.HEADER_LEN) {
                ByteBuffer header = ByteBuffer.wrap(bytes, used, PktHeader.HEADER_LEN).order(ByteOrder.nativeOrder());
                if (header.getInt() != PktHeader.SYNC_WORD) {
                    used += PktHeader.HEADER_LEN; // not a packet: dropped, as the app drops one
                    continue;
                }
                int session = header.getInt();
                int payloadLength = header.getInt();
                header.getInt();
                int code = header.getInt();
                int seq = header.getInt();
                if (bytes.length - used - PktHeader.HEADER_LEN < payloadLength) {
                    break;
                }
                int start = used + PktHeader.HEADER_LEN;
                used = start + payloadLength;
                if (session == 0 || session == CommandManager.PACKET_SESSION_UPDATING) {
                    answer(code, seq, new String(bytes, start, payloadLength, StandardCharsets.UTF_8));
                }
            }
            received.reset();
            received.write(bytes, used, bytes.length - used);
        }
    }

    @Override
    public int toPhone(int interfaceId, int endpointAddress, byte[] buffer, int offset, int length, int timeoutMs) {
        synchronized (replies) {
            try {
                if (!sending.hasRemaining()) {
                    byte[] reply = replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
                    if (reply == null) {
                        return -1;
                    }
                    sending = ByteBuffer.wrap(reply);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            int count = Math.min(length, sending.remaining());
            sending.get(buffer, offset, count);
            return count;
        }
    }

    private void answer(int code, int seq, String payload) {
        switch (code) {
            case CommandManager.CMD_GET_HARDWARE_VERSION:
                reply(code, seq, 0, RhinoCamera.NEW_HARDWARE_VESRION);
                break;
            case CommandManager.CMD_GET_DEVICE_INFO:
                reply(code, seq, 0, "FW number=" + store.getFirmwareVersion());
                break;
            case CommandManager.CMD_GET_SN:
                reply(code, seq, 0, store.getSerial());
                break;
            case CommandManager.CMD_USER_GET_LENS:
                reply(code, seq, 0, String.join("_", lenses()));
                break;
            case CommandManager.CMD_GET_BOOT_TIME:
                reply(code, seq, 0, String.valueOf(System.currentTimeMillis() - bootTime));
                break;
            case CommandManager.CMD_GET_CAMERA_POWER:
                reply(code, seq, 0, String.valueOf(BATTERY));
                break;
            case CommandManager.CMD_GET_CAMERA_POWER_NEW:
                reply(code, seq, 0, BATTERY + ",0"); // level, not charging
                break;
            case CommandManager.CMD_SET_SYS_TIME:
                store.setOption("dateTime", payload);
                reply(code, seq, 0, null);
                break;
            case CommandManager.CMD_START_STREAMS: // it has no video or audio to send
            case CommandManager.CMD_STOP_STREAMS:
                reply(code, seq, 0, null);
                break;
            case CommandManager.CMD_SET_IQ:
                setImageQuality(code, seq, payload);
                break;
            case CommandManager.CMD_GET_EV: {
                Object ev = store.getOption("ev");
                reply(code, seq, 0, String.valueOf(ev == null ? 0 : ev));
                break;
            }
            case CommandManager.CMD_IMU_SWITCH_PREVIEW_BITRATE:
                store.setOption("bitrateGyro", payload);
                reply(code, seq, 0, null);
                break;
            case CommandManager.CMD_USER_IMU_CALIB:
                synchronized (this) {
                    imuCalibrations++;
                }
                reply(code, seq, 0, null);
                break;
            default:
                reply(code, seq, ERROR_UNKNOWN_COMMAND, null);
        }
    }

    /** The image quality as JSON {"iso", "awb", "ev", "st"}: each value goes to the store's options. */
    private void setImageQuality(int code, int seq, String payload) {
        try {
            JSONObject quality = new JSONObject(payload);
            for (String name : Arrays.asList("iso", "awb", "ev", "st")) {
                store.setOption(name, quality.getInt(name));
            }
            reply(code, seq, 0, null);
        } catch (JSONException e) {
            reply(code, seq, ERROR_INVALID_PARAM, null);
        }
    }

    /**
     * The two lenses' calibration in the form the app keeps: a 144-byte record (a 2-byte header,
     * then big-endian floats: image width and height, the first lens's centre, its distortion
     * centre, the second lens's centre; the rest 0) made into the two lens strings by the
     * program's own LensConverter.
     */
    private static String[] lenses() {
        ByteBuffer record = ByteBuffer.allocate(144);
        record.position(2);
        for (float value : new float[]{3840, 1920, 960, 960, 0, 2880, 960}) {
            record.putFloat(value);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : record.array()) {
            hex.append(String.format("%02x", b));
        }
        return LensConverter.apolloToKandao(hex.toString());
    }

    /** A reply on session 1: code, sequence number, error, and the text with its ending zero. */
    private void reply(int code, int seq, int error, String text) {
        byte[] payload = text == null ? new byte[0] : (text + '\0').getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(PktHeader.HEADER_LEN + payload.length).order(ByteOrder.nativeOrder());
        packet.putInt(PktHeader.SYNC_WORD).putInt(SESSION_REPLY).putInt(payload.length).putInt(0);
        packet.putInt(code).putInt(seq).putInt(error).putInt(0);
        packet.put(payload);
        replies.add(packet.array());
    }
}

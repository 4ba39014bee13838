/*
 * Sends command packets to a USB-connected camera and routes the packets it receives back. Replies
 * on session 1 go to the callback stored for the request. Sessions 10/11 carry video frames,
 * optionally with IMU bytes appended, and sessions 20/21 carry audio; both are passed to a weakly
 * held preview and to the recording manager. Each send builds a header with the next sequence
 * number, registers this object as the client's receive listener, queues the bytes and stores the
 * callback under that sequence number. Upgrade data is stored under its byte length instead, since
 * a reply whose error code equals a recorded length is matched to that callback.
 */
package com.sydalix.rhino.camera;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.rhino.imu.PhoneImuBean;
import com.sydalix.rhino.protocol.packet.AudioInfo;
import com.sydalix.rhino.protocol.packet.Command;
import com.sydalix.rhino.protocol.packet.IContent;
import com.sydalix.rhino.protocol.packet.PktHeader;
import com.sydalix.rhino.protocol.packet.Response;
import com.sydalix.rhino.protocol.packet.VideoInfo;
import com.sydalix.rhino.protocol.preview.Preview;
import com.sydalix.rhino.protocol.util.IsoTypeReader;
import com.sydalix.rhino.protocol.util.ResponseStringParser;
import com.sydalix.rhino.record.VideoRecordManager;
import com.sydalix.rhino.usb.UsbCameraConnection;
import com.sydalix.rhino.usb.UsbClient;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommandManager implements UsbClient.IReceiveListener {
	public static final int CMD_GET_DEVICE_INFO = 32768;
	public static final int CMD_GET_STREAM_INFO = 32777;
	public static final int CMD_UPDATE_START = 32778;
	public static final int CMD_START_STREAMS = 32773;
	public static final int CMD_STOP_STREAMS = 32774;
	
	public static final int CMD_SET_SYS_TIME = 32775;
	public static final int CMD_SHUT_DOWN = 32786;

    public static final int CMD_GET_DEFAULT_IQ = 32784;
    public static final int CMD_SET_IQ = 32783;
    public static final int CMD_SHUT_DOWN_DELAY = 32785;

    // get exposure value
    public static final int CMD_GET_EV = 32830;
    // user imu calibration
    public static final int CMD_USER_IMU_CALIB = 40995;
    // user get lens
    public static final int CMD_USER_GET_LENS = 40962;
    // user set lens
    public static final int CMD_USER_SET_LENS = 40961;
    // get boot time
    public static final int CMD_GET_BOOT_TIME = 32833;
    // system restart
    public static final int CMD_SYSTEM_RESTART = 32806;
    public static final int CMD_IMU_SWITCH_PREVIEW_BITRATE = 32831;

    public static final int CMD_GET_SHUTDOWN_DELAY = 32790;
    public static final int CMD_USER_GET_TEMPERATURE = 32793;
    public static final int CMD_GET_CAMERA_POWER = 32795;
    public static final int CMD_SET_DEFAULT_SETTING = 32801;
    public static final int CMD_STOP_RECEIVING_UPDATE_FILE = 32803;
    public static final int CMD_GET_SN = 32787;
    public static final int CMD_SET_SN = 32789;
    public static final int CMD_SET_DEVICE_ID = 32788;
    public static final int CMD_MAINTAIN_HEART_BEAT = 8229;

    public static final  int CMD_GET_CAMERA_POWER_NEW = 32832;
    public static final int CMD_GET_HARDWARE_VERSION = 41202;


    public static final int PACKET_SESSION_UPDATING = 3;
    /**
     * Shared by all instances and read before incrementing, so the first command carries 0; after
     * passing Integer.MAX_VALUE it wraps negative, which getCommand turns into 0.
     */
    private static int seq = 0;   // 记录当前命令号

    private final UsbCameraConnection mUsbCameraConnection;

    private WeakReference<Preview> mPreviewRef = null;
    /**
     * Pending callbacks keyed by sequence number, or by chunk length for upgrade data; a second
     * send with the same key replaces the earlier callback.
     */
    private final Map<Long, ICommandCallBack> mCallBackMap;
    /**
     * Distinct upgrade chunk lengths, kept so that a reply's error code can be recognised as an
     * upgrade acknowledgement.
     */
    private final List<Integer> mUpdateDataLenList;

	public CommandManager(
			UsbCameraConnection usbCameraConnection) {
        mCallBackMap = new HashMap<>();
        mUpdateDataLenList = new LinkedList<>();
		mUsbCameraConnection = usbCameraConnection;
	}
	
	private Command getCommand(int cmdCode) {
		// Example: with seq at 5 the command carries 5 and seq becomes 6.
		int current = seq++;
		// a negative (overflowed) sequence number is sent as 0
		return new Command(cmdCode, current < 0 ? 0 : current);
	}

	/**
	 * Header-only command on session 0; no payload length is set.
	 */
	public void sendCmd(int cmdCode, ICommandCallBack callBack) {
		Command commandContent = getCommand(cmdCode);

		PktHeader pktHeader = new PktHeader(0, commandContent);
		byte[] data = PktHeader.write(pktHeader);

        if(mUsbCameraConnection.getUsbClient() != null){
            // The listener is set on every send so that replies reach this manager whichever
            // client instance is current.
            mUsbCameraConnection.getUsbClient().setReceiveListener(this);
            mUsbCameraConnection.getUsbClient().queueSendPkt(data, data.length);
            mCallBackMap.put(pktHeader.getContent().getSeq(), callBack);
        }else {
            // With no client nothing is queued or stored, so the callback is never called.
            disConnectNotify();
        }

	}

	public void sendCmdAndPayload(int cmdCode, Object obj, ICommandCallBack callBack){
		sendCmdAndPayload(cmdCode, 0, obj, callBack);
	}
	
	/**
	 * A String payload is encoded with the platform default charset and a byte[] is used as is;
	 * any other object, null included, sends only the header with the payload length left unset.
	 */
	public void sendCmdAndPayload(int cmdCode, int session, Object obj, ICommandCallBack callBack) {
		Command commandContent = getCommand(cmdCode);
		PktHeader pktHeader = new PktHeader(session, commandContent);
		byte[] payloadBytes = null;
		if(obj instanceof String) {
			payloadBytes = obj.toString().getBytes();
			pktHeader.setPayloadLen(payloadBytes.length);
		}else if(obj instanceof byte[]){
			payloadBytes = (byte[])obj;
			pktHeader.setPayloadLen(payloadBytes.length);
		}
		
		byte[] data = PktHeader.write(pktHeader);

        if (mUsbCameraConnection.getUsbClient() != null) {
            mUsbCameraConnection.getUsbClient().setReceiveListener(this);
            mUsbCameraConnection.getUsbClient().queueSendPkt(data, data.length);
            // Header and payload go out as two separate queued packets, header first; an empty
            // payload is not queued.
            if (payloadBytes!=null && payloadBytes.length>0) mUsbCameraConnection.getUsbClient().queueSendPkt(payloadBytes, payloadBytes.length);
            mCallBackMap.put(pktHeader.getContent().getSeq(), callBack);
        }else {
            disConnectNotify();
        }
	}

    /**
     * Sends raw bytes with no header and stores the callback under the chunk length, so chunks of
     * equal size share one callback slot.
     */
    public void sendUpgradeData(byte[] data, ICommandCallBack callBack) {

        if(mUsbCameraConnection.getUsbClient() != null) {
            mUsbCameraConnection.getUsbClient().setReceiveListener(this);
            mUsbCameraConnection.getUsbClient().queueSendPkt(data, data.length);
            mCallBackMap.put((long)data.length, callBack);
            if(!mUpdateDataLenList.contains(data.length)){
                mUpdateDataLenList.add(data.length);
            }
        }else {
            disConnectNotify();
        }
    }

    /**
     * 通道被断开处理
     */
    private void disConnectNotify() {
        LogU.e("camera disconnect ");
    }

	/**
	 * A weak reference keeps this manager from holding the preview alive; once it is collected,
	 * frames go only to the recorder.
	 */
	public void setPreview(Preview preview) {
		mPreviewRef = new WeakReference<Preview>(preview);
	}

    OutputStream out = null;

    /**
     * Appends raw bytes to a fixed file, opening the stream lazily on the first call, and closes
     * it when isStop is true.
     */
    public synchronized void saveFile(byte[] buff, boolean isStop) {
        if(buff == null) return;
        if(out == null){
            try {
                out = new FileOutputStream("/QooCam/rhino_audio1.pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            out.write(buff);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(isStop){
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onReceivePacket(PktHeader pktHeader) {
        ICommandCallBack currentCallBack = null;

        // Session 1 is a command reply. A payload string is parsed into a key/value map, and the
        // raw string is used if the map is empty. With no payload, the result is the message for
        // the Response error code, and codes of 0 or below or exactly 255 are reported as 0; for
        // example, 255 gives errorCode 0 but the message for 255.
        if (pktHeader.getSession() == 1) {
            int errorCode = 0;   // 错误码默认为0  ， 表示成功
            Object result = null;
            if (pktHeader.getPayloadLen() > 0) {
                pktHeader.getPayload().position(0);
                String str = IsoTypeReader.readString(pktHeader.getPayload());
                Map map = ResponseStringParser.convertStringToMap(str);
                if (map.size() > 0) {
                    result = map;
                } else {
                    result = str;
                }
            } else {
                IContent content = pktHeader.getContent();
                if (content instanceof Response) {
                    long receiveErrorCode = ((Response) content).getError();
                    // The cast keeps only the low 32 bits of the long code.
                    errorCode = (int)receiveErrorCode;
                    result = com.sydalix.rhino.protocol.packet.Error.getErrorMsg(errorCode);
                    if (receiveErrorCode <= 0 || receiveErrorCode == 255) {
                        errorCode = 0;
                    }
                }
            }

            // Example: a 4096-byte upgrade chunk acknowledged with error code 4096 finds its
            // callback under key 4096 rather than under the sequence number.
            if(errorCode > 0 && mUpdateDataLenList.contains(errorCode)){
                LogU.d(" get update callback ");
                // 返回的errorcode恰好为升级数据的包的大小
                currentCallBack = mCallBackMap.get((long)errorCode);
            }else {
                currentCallBack = mCallBackMap.get(pktHeader.getContent().getSeq());
            }
            if (currentCallBack != null) {
                // The second argument is always 0 here.
                currentCallBack.onResult(errorCode, 0, result);
                mCallBackMap.remove(pktHeader.getContent().getSeq());
            }
        } else if (pktHeader.getSession() == 10
                || pktHeader.getSession() == 11) {

            // The payload is frame bytes followed by imuLen IMU bytes at the end; for example,
            // length 1000 with imuLen 64 gives video bytes 0..935 and IMU at offset 936.
            if (pktHeader.getPayloadLen() > 0) {
                long pts = 0l;
                int imuLen = 0;
                int obturationTime = 0;
                if(pktHeader.getContent() instanceof VideoInfo){
                    VideoInfo content = (VideoInfo) pktHeader.getContent();
                    imuLen = content.getImuLen();
                    // The device timestamp is scaled by 1000 before use; without VideoInfo it
                    // stays 0.
                    pts = content.getPts() * 1000;
                    obturationTime = content.getShutterTime();
                }
                PhoneImuBean lastPhoneImuData = null;
                if(mPreviewRef != null && mPreviewRef.get() != null) {
                    if (obturationTime > 0) {
                        mPreviewRef.get().addShutterTime(pts,obturationTime);
                    }
                    if (imuLen>0) {
                        // Offsets come from the backing array's full length, so that array must
                        // hold exactly the payload.
                        mPreviewRef.get().addIMUData(pktHeader.getPayload().array(),pktHeader.getPayload().array().length - imuLen, imuLen,pts);
                    }
                    mPreviewRef.get().decodeVideoFrame(pktHeader.getPayload().array(), pktHeader.getPayload().array().length - imuLen, pts);
                    // get phone imu
                    lastPhoneImuData = mPreviewRef.get().getLastPhoneImuData();
                }
                // The recorder gets every frame whether or not a preview exists.
                VideoRecordManager.getInstance().appendVideoData(pktHeader.getPayload().array(), 0, pktHeader.getPayload().array().length - imuLen,pts);
                if (imuLen>0) {
                    VideoRecordManager.getInstance().appendImuData(pktHeader.getPayload().array(), pktHeader.getPayload().array().length - imuLen, imuLen,pts);
                }
                if(obturationTime > 0){
                    VideoRecordManager.getInstance().appendShutterTime(pts,obturationTime);
                }

                if(lastPhoneImuData != null){
                    VideoRecordManager.getInstance().appendPhoneImuData(lastPhoneImuData);

                }

            }
        } else if (pktHeader.getSession() == 20
                || pktHeader.getSession() == 21) {
            // Audio timestamps use the same scaling by 1000, or 0 without AudioInfo, and the whole
            // payload array is passed on.
            long pts = 0l;
            Object contentObj = pktHeader.getContent();
            if (contentObj instanceof AudioInfo) {
                pts = ((AudioInfo) contentObj).getPts() * 1000;
            }
            if (pktHeader.getPayloadLen() > 0) {
                if (mPreviewRef != null && mPreviewRef.get() != null) {
                    mPreviewRef.get().writeAudio(pktHeader.getPayload().array(), 0, pktHeader.getPayload().array().length, pts);

                }
                VideoRecordManager.getInstance().appendAudioData(pktHeader.getPayload().array(), 0, pktHeader.getPayload().array().length, pts);
            }
        }

	}
}

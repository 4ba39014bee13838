/*
 * Drives a camera firmware upgrade over TCP to the Wi-Fi gateway on port 9200. startUploadFile
 * stores the firmware path and connects. On connect, sendMsg sends a greeting after two seconds,
 * and receiveData steps through the camera's replies: device identification, then an update
 * command, then a version reply that triggers sending the file with its CRC. Upgrade progress
 * arrives separately as SDK events that SbcEvent posts to mHandler. mInitiativeDisconnect, shared
 * by both paths, keeps expected disconnects from being reported as transport errors.
 */
package com.sydalix.xeme.upgrade;

import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.Utils;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.common.util.CRCUtil;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.xeme.network.SocketTransceiver;
import com.sydalix.xeme.network.TcpClient;
import com.sydalix.xeme.sbc.action.Action;
import com.sydalix.xeme.sbc.heartbeat.SbcEvent;
import com.sydalix.xeme.util.Constants;
import com.sydalix.xeme.util.XEMEMessageUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CameraUpgradeUtil {

    private static final String CONNECT_XEME_DEVICE = "connect xeme device";
    private static final String PREFIX_VERSION = "version";
    private static final String XEME_DEVICE = "xeme device";
    private static final String UPDATE_CMD = "update";
    private static final String CRC_ERROR = "crc err";
    private SocketTransceiver mTransceiver;
    private String mHostIP = NetworkUtil.getGatewayIp(Utils.getApp());
    private int mPort = 9200;
    private TcpClient mClient = null;
    /**
     * Set true before a disconnect that is expected, whether our own or the camera going into its
     * upgrade. It is reset to false on each new connection.
     */
    private boolean mInitiativeDisconnect = false;
    private IUpgradeCallBack mUpgradeCallBack = null;
    private String mFirmwarePath = null;
    private SbcEvent sdkEvent = null;
    private Action mAction = null;

    /**
     * The no-argument Handler runs on the looper of the thread that built this object, so
     * callbacks arrive there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 13: upgrade succeeded, 19: camera is upgrading, 20: upgrade failed
            switch (msg.what) {
                case 19:
                    // The camera is expected to drop the socket while it flashes, so the coming
                    // disconnect must not count as a transport failure.
                    mInitiativeDisconnect = true;
                    mUpgradeCallBack.upgrading();
                    break;
                case 13:
                    mUpgradeCallBack.upgradSuccessed();
                    // Once success is reported, the TCP link is no longer needed and is closed as
                    // an intended disconnect.
                    disconnect();
                    break;
                case 20:
                    mUpgradeCallBack.upgradeFailed("升级过程出错");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private SocketTransceiver mSocketTransceiver = null;

    public CameraUpgradeUtil(Action action,
                             IUpgradeCallBack upgradeCallBack, boolean isPreviewing) {
        this.mAction = action;
        this.mUpgradeCallBack = upgradeCallBack;
        addEventListener();
    }

    /**
     * Subscribes to SDK event ids 97, 99 and 100, whose notifications reach mHandler. Any
     * exception is only printed, so progress callbacks may then never arrive.
     */
    private void addEventListener() {
        if (sdkEvent == null) {
            try {
                sdkEvent = new SbcEvent(mAction, mHandler);
                sdkEvent.addEventListener(97);
                sdkEvent.addEventListener(99);
                sdkEvent.addEventListener(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void connectService() {
        // The client is created once and reused, but connect is issued on every call.
        if (mClient == null) {
            mClient = new TcpClient() {
                @Override
                public void onConnect(SocketTransceiver transceiver) {
                    mTransceiver = transceiver;
                    mTransceiver.setUpdateCallback(mUpgradeCallBack);
                    mInitiativeDisconnect = false;
                    // mHandler only schedules the delay; sendMsg then writes on a new thread, so
                    // the socket write stays off the handler's thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg();
                        }
                    }, 2000);
                }

                @Override
                public void onReceive(SocketTransceiver trans, String msg) {
                    receiveData(trans, msg);
                }

                @Override
                public void onDisconnect(SocketTransceiver trans) {
                    if (!mInitiativeDisconnect) {
                        mUpgradeCallBack.transferFailure("transport_error");
                    }
                }

                @Override
                public void onConnectFailed() {
                    if (!mInitiativeDisconnect) {
                        mUpgradeCallBack.transferFailure("transport_error");
                    }
                }
            };
        }
        mClient.connect(mHostIP, mPort);
    }

    public void startUploadFile(String firmwarePath) {
        this.mFirmwarePath = firmwarePath;
        connectService();
    }

    private void receiveData(SocketTransceiver transceiver, String msg) {
        mSocketTransceiver = transceiver;
        String receiveDate = XEMEMessageUtil.parseRevData(msg);
        // Each reply is checked against all three patterns in turn, so a single message could
        // trigger more than one action.
        if (receiveDate.equals(XEME_DEVICE)) {
            String message = XEMEMessageUtil.FormatSendMsg(
                    Constants.APP_UPDATE_AUTHENTICATION, UPDATE_CMD);
            transceiver.send(message);
        }
        if (receiveDate.startsWith(PREFIX_VERSION)) {
            // The CRC covers the whole firmware file and is sent as a decimal string together with
            // the file stream.
            String checksum = String.valueOf(CRCUtil.CalCRC(mFirmwarePath));
            transceiver.sendFile(checksum, getUpgradeInputStream());

        }
        if (receiveDate.equals(CRC_ERROR)) {
            mUpgradeCallBack.upgradeFailed("transport_error");
        }
    }

    public void sendMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = XEMEMessageUtil.FormatSendMsg(
                        Constants.APP_UPDATE_AUTHENTICATION, CONNECT_XEME_DEVICE);
                mTransceiver.send(msg);
            }
        }).start();
    }

    public void disconnect() {
        mInitiativeDisconnect = true;
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    /**
     * Returns null if the firmware file cannot be opened; the error is only printed and sendFile
     * still receives the null stream.
     */
    private InputStream getUpgradeInputStream() {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mFirmwarePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}

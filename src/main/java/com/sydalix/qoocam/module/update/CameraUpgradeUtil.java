/*
 * Drives a camera firmware transfer over a TCP connection. connectService opens the socket. Once
 * it connects, the view becomes the transceiver's update callback, and two seconds later sendMsg
 * sends the connect request on a worker thread. receiveData answers the camera's device reply with
 * the update command, starts the file transfer when a version reply arrives, and reports a failure
 * on a CRC error. disconnect marks the close as intended so that no failure is reported.
 */
package com.sydalix.qoocam.module.update;

import android.content.Context;
import android.os.Handler;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Constants;
import com.sydalix.qoocam.util.SocketTransceiver;
import com.sydalix.qoocam.util.TcpClient;
import com.sydalix.qoocam.util.Util;

public class CameraUpgradeUtil {

    private static final String CONNECT_XEME_DEVICE = "connect xeme device";

    private static final String XEME_DEVICE = "xeme device";

    private static final String UPDATE_CMD = "update";

    private static final String GET_STATE = "Get state";

    private static final String STATUS_OK = "ok";

    private static final String STATUS_ERR = "error";

    private static final String STATUS_INIT = "init";

    private static final String FILE_BEGIN = "File begin";

    private static final String FILE_END = "File end";

    private static final String CRC_ERROR = "crc err";

    private static final String UPDATE_SUCCESS = "update success";

    private static final String UPDATING = "updating";

    private static final String UPDATE_ERR = "update err";

    private static final String LOW_POWER = "low power";

    private static final String SLAVE_DEVICE_MISS = "Slave device Miss";

    private static final String CAMERA_IS_WORKING = "Camera is working";

    private static final String CAN_NOT_UPDATE = "can not update";

    private static final String IDLE = "IDLE";
    private String mHostIP = "192.168.1.1";
    private int mPort = 9200;

    private static final String PREFIX_VERSION = "version";

    private static final int CHECK_INTERVAL_TIME = 4000;

    private TcpClient mClient = null;
    private Context mContext = null;

    private UpgradeViewCallBack mView;

    private Handler mHandler = null;

    /**
     * Passed to sendFile when the camera reports its version; only the three-argument constructor
     * sets it.
     */
    private boolean mForcedUpdate = false;

    /**
     * Set just before disconnect closes the socket and cleared on each new connection, so
     * onDisconnect can tell a close started by the app from a dropped link.
     */
    private boolean mInitiativeDisconnect = false;
    private SocketTransceiver mSocketTransceiver = null;

    /**
     * Set in onConnect and used by sendMsg, so sendMsg needs a connection to have completed first.
     */
    private SocketTransceiver mTransceiver;

    public CameraUpgradeUtil(Context context, String ip, int port, UpgradeViewCallBack view) {
        mView = view;
        mHostIP = ip;
        mPort = port;
        mContext = context;
        // A Handler built this way is bound to the Looper of the constructing thread, so the
        // delayed sendMsg from onConnect runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Uses the default camera address and port and records whether the update is forced.
     */
    public CameraUpgradeUtil(Context mContext, UpgradeViewCallBack view, boolean forceUpdate) {
        this(mContext, "192.168.1.1", 9200, view);
        mForcedUpdate = forceUpdate;
    }

    public void connectService() {
        // The client and its callbacks are created once and reused, so a second call only
        // reconnects.
        if (mClient == null) {
            mClient = new TcpClient() {
                @Override
                public void onReceive(SocketTransceiver socketTransceiver, String strMsg) {
                    receiveData(socketTransceiver, strMsg);
                }

                @Override
                public void onDisconnect(SocketTransceiver socketTransceiver) {
                    if (!mInitiativeDisconnect) {
                        mView.transferFailure(Util.getStringById(R.string.transfer_failed_warning));
                    }
                }

                @Override
                public void onConnect(SocketTransceiver socketTransceiver) {
                    mTransceiver = socketTransceiver;
                    mTransceiver.setUpdateCallback(mView);
                    mInitiativeDisconnect = false;
                    // The first command is posted through mHandler 2000 ms after connecting;
                    // sendMsg then moves the actual write onto a new thread.
                    mHandler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 sendMsg();
                                             }
                                         }
                            , 2000);
                }

                @Override
                public void onConnectFailed() {
                    LogU.d("=====onConnectFailed=======");
                    mView.transferFailure(Util.getStringById(R.string.transfer_failed_warning));

                }
            };
        }
        mClient.connect(mHostIP, mPort);
    }

    private void receiveData(SocketTransceiver socketTransceiver, String strMsg) {
        mSocketTransceiver = socketTransceiver;
        // Each check below is independent. The two equals checks are exact and case-sensitive,
        // while the version check only needs the prefix.
        String revStr = Util.parseRevData(strMsg);
        if (revStr.equals(XEME_DEVICE)) {
            String cmdString = Util.FormatSendMsg(Constants.APP_UPDATE_AUTHENTICATION, UPDATE_CMD);
            socketTransceiver.send(cmdString);
        }

        if (revStr.startsWith(PREFIX_VERSION)) {
            // Any reply beginning with "version" starts the file transfer, passing the
            // forced-update flag.
            socketTransceiver.sendFile(mForcedUpdate);
        }

        if (revStr.equals(CRC_ERROR)) {
            mView.transferFailure(Util.getStringById(R.string.transfer_failed_warning));
        }
    }

    public void sendMsg() {
        // Each call starts a new thread, so the socket write never runs on the handler's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmdString = Util.FormatSendMsg(Constants.APP_UPDATE_AUTHENTICATION, CONNECT_XEME_DEVICE);
                mTransceiver.send(cmdString);
            }
        });
        thread.start();
    }

    public void disconnect() {
        // Set before the client disconnects so the onDisconnect callback that follows skips the
        // failure message.
        mInitiativeDisconnect = true;
        if (mClient != null) {
            mClient.disconnect();
        }
    }


}

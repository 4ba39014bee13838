/*
 * Base for cameras reached over a socket. The constructor configures the preview, creates a
 * TcpCameraConnection aimed at the remote IP, and wraps it in a BaseCommandManager. The connection
 * reports back through the OnStateChangeListener methods, which turn socket errors and failed
 * connects into disconnects, events and connect-callback failures. setEventCallBack forwards
 * command-manager events through this camera.
 */
package com.sydalix.unicorn.camera;

import android.content.Context;

import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.unicorn.communicate.base.BaseCommandManager;
import com.sydalix.unicorn.communicate.base.OnStateChangeListener;
import com.sydalix.unicorn.communicate.tcp.TcpCameraConnection;
import com.sydalix.unicorn.osc.preview.Preview;

/**
 * 使用Socket的相机的基类
 *
 */
public class TcpCamera extends Camera implements OnStateChangeListener {
    /**
     * Connection mode values handed to the preview as its Wi-Fi connect mode; the preview mode
     * itself is always set to AP_MODE.
     */
    public static final int AP_MODE = 100;
    public static final int STA_MODE = 101;
    public static final int REMOTE_MONITOR = 102;

    private TcpCameraConnection mTcpCameraConnection = null;

    protected ICameraConnectCallBack mCameraConnectCallBack;

    public TcpCamera(Context context) {
        // With no IP given, AP_MODE is the default mode.
        this(context, null, AP_MODE);
    }

    public TcpCamera(Context context, String remoteIp, int connectMode) {
        super(context, remoteIp);
        mPreview.setBitRate(Preview.BITRATE_4M);
        mPreview.setPreviewMode(AP_MODE);
        mPreview.setWifiConnectMode(connectMode);

        mTcpCameraConnection = new TcpCameraConnection(context);
        mTcpCameraConnection.setRemoteControlIp(remoteIp);
        // Registering this camera as listener routes connection errors and failed connects to
        // onError and onConnectFailed.
        mTcpCameraConnection.setOnStateChangeListener(this);
        mCommandManager = new BaseCommandManager(mTcpCameraConnection);
    }

    @Override
    public void connect(ICameraConnectCallBack callBack) {
        this.mCameraConnectCallBack = callBack;
        super.connect(callBack);
    }

    @Override
    public void onError(Exception e) {
        // Disconnects before notifying, and the socket error event is sent only when an event
        // callback is set.
        disConnect();
        if (mEventCallBack != null) {
            mEventCallBack.eventNotify(KDEvent.EVENT_SOCKET_ERROR, 0);
        }
    }

    @Override
    public void onConnectFailed() {
        // Nothing happens unless connect stored a callback. Otherwise the disconnect event goes
        // out first, then the link is torn down, and only then is the caller told of the failure.
        if (mCameraConnectCallBack != null) {
            eventNotify(KDEvent.EVENT_DISCONNECT, "");
            disConnect();
            mCameraConnectCallBack.cameraConnectFailure("");
        }
    }

    @Override
    public void setEventCallBack(ICameraEventCallBack eventCallBack) {
        super.setEventCallBack(eventCallBack);
        if (mCommandManager != null) {
            // Command-manager events are sent on through this camera's eventNotify, the same path
            // the other events here use.
            mCommandManager.setEventCallBack(new ICameraEventCallBack() {
                @Override
                public void eventNotify(int event, Object msg) {
                    TcpCamera.this.eventNotify(event, msg);
                }
            });

        }
    }

}

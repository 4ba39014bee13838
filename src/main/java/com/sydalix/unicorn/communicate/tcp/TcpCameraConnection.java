/*
 * Builds the command client lazily. The first getCommandClient call creates one TcpClient on port
 * 5555, aimed at the IP set by setRemoteControlIp or, when none is set, at the gateway IP, and
 * starts its connection on a background thread. The listener and remote IP are read only at that
 * moment, so set them first.
 */
package com.sydalix.unicorn.communicate.tcp;

import android.content.Context;

import com.sydalix.common.util.NetworkUtil;
import com.sydalix.unicorn.communicate.base.ICameraConnection;
import com.sydalix.unicorn.communicate.base.IClient;
import com.sydalix.unicorn.communicate.base.OnStateChangeListener;

public class TcpCameraConnection implements ICameraConnection {

    private Context mContext;
    private TcpClient mTcpClient = null;
    private String mRemoteControlIp = null;
    private OnStateChangeListener mOnStateChangeListener;

    public TcpCameraConnection(Context context){
        this.mContext = context;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.mOnStateChangeListener=listener;
    }

    @Override
    public IClient getCommandClient() {
        // mTcpClient is never cleared here, so every later call returns the same client, connected
        // or not.
        if(mTcpClient == null){
            connectDevice();
        }
        return mTcpClient;
    }

    public void setRemoteControlIp(String value){
        this.mRemoteControlIp = value;
    }


    private void connectDevice() {
        String host = null;
        if(mRemoteControlIp == null){
            host = NetworkUtil.getGatewayIp(mContext);
        }else {
            host = mRemoteControlIp;
        }

        mTcpClient = new TcpClient(host, 5555);
        mTcpClient.setOnStateChangeListener(mOnStateChangeListener);
        // ping only when connecting to the gateway
        mTcpClient.setNeedPingNetwork(mRemoteControlIp ==null);
        mTcpClient.connect();
    }

}

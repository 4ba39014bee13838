/*
 * Drives one TCP command connection on its own thread. connect() starts run(), which optionally
 * pings the host, opens the socket and wraps it in a SocketTransceiver whose reader thread passes
 * packets to mReceiveListener. initHandler then turns that same thread into a Looper thread.
 * Packets from queueSendPkt become handler messages and are written one at a time there; packets
 * queued before the handler exists wait in tempCommands. On disconnect the transceiver posts
 * MESSAGE_QUIT, which clears it and ends the loop and the thread.
 */
package com.sydalix.unicorn.communicate.tcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sydalix.common.util.InetAddressUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.unicorn.communicate.base.IClient;
import com.sydalix.unicorn.communicate.base.IReceiveListener;
import com.sydalix.unicorn.communicate.base.KdPacket;
import com.sydalix.unicorn.communicate.base.OnStateChangeListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class TcpClient  implements IClient ,Runnable{
    private int port = 5555 ;
    private String hostIP = "192.168.1.1";
    private SocketTransceiver mSocketTransceiver = null;
    private boolean isConnect = false;
    private IReceiveListener mReceiveListener = null;
    /**
     * Set under the instance lock in initHandler and read from other threads by queueSendPkt and
     * onDisconnect.
     */
    private volatile Handler mHandler = null;

    private static final int MESSAGE_SEND_PKT = 1;			// 发送消息
    private static final int MESSAGE_QUIT = 2;			// 退出消息循环

    private OnStateChangeListener mOnStateChangeListener;

    private boolean mNeedPingNetwork = true;

    /**
     * Holds packets given to queueSendPkt before mHandler is set; initHandler re-posts them.
     */
    private Deque<TempCommand> tempCommands = new LinkedBlockingDeque<>();


    public TcpClient(String ip, int port){
        this.hostIP = ip;
        this.port = port;
    }

    public void connect(){
        new Thread(this).start();
    }

    @Override
    public void setReceiveListener(IReceiveListener listener) {
        mReceiveListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.mOnStateChangeListener = listener;
    }

    @Override
    public boolean sendBytes(byte[] bytes,int size) {
        // Returns false when there is no transceiver or the connection is not marked up; otherwise
        // returns the result of the socket write.
        boolean result = false;
        if(mSocketTransceiver != null){
            if(isConnect) {
                result = mSocketTransceiver.send(bytes,size);
            }
        }
        return result;
    }

    @Override
    public synchronized void queueSendPkt(byte[] packet,int size) {
        LogU.d("queueSendPkt "+mHandler+" size"+size);
        if (null != mHandler) {
            Message msg = Message.obtain(mHandler, MESSAGE_SEND_PKT,size, 0, packet);
            mHandler.sendMessage(msg);
        }else {
            TempCommand command = new TempCommand(packet,size);
            tempCommands.add(command);
        }
    }

    @Override
    public void disConnect() {
        if(mSocketTransceiver != null){
            mSocketTransceiver.stop();
        }
    }


    @Override
    public void run() {
        if(mNeedPingNetwork) {
            int i = 0;
            loop:
            for (; i <= 5; i++) {
                if (pingNetWork()) {
                    break loop;
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // no reply on any attempt means unreachable
            if (i > 5) {
                if(mOnStateChangeListener!=null){
                    mOnStateChangeListener.onConnectFailed();
                }
                return;
            }
        }

        Socket socket = null;
        try {
            // Blocks until the TCP connection is made; an unknown host or a refused connection
            // throws IOException and reports onConnectFailed.
            socket = new Socket(hostIP,port);
            (mSocketTransceiver = new SocketTransceiver(socket) {
                @Override
                public void onDisconnect(InetAddress address) {
                    isConnect = false;
                    // mReceiveListener is used here without a null check, so it must already be
                    // set when the connection drops; if mHandler is not set yet, initHandler quits.
                    mReceiveListener.onDisConnect();
                    synchronized (TcpClient.this) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MESSAGE_QUIT);
                        }
                    }
                }

                @Override
                public void onReceive(InetAddress address, KdPacket packet) {
                    if(mReceiveListener!=null){
                        mReceiveListener.onReceivePacket(packet);
                    }
                }
            }).setOnStateChangeListener(mOnStateChangeListener);
            // Marked connected before the reader starts so sends are accepted at once; initHandler
            // then blocks in Looper.loop until MESSAGE_QUIT.
            isConnect = true;
            mSocketTransceiver.start();
            initHandler();
        } catch (IOException e) {
            e.printStackTrace();
            if(mOnStateChangeListener!=null){
                mOnStateChangeListener.onConnectFailed();
            }
        }


    }


    public void setNeedPingNetwork(boolean value){
         this.mNeedPingNetwork = value;
    }

    private boolean pingNetWork(){
        return InetAddressUtils.isReachable(hostIP);
    }

    private void initHandler(){
        // Binds a Looper to the connect thread, which has none yet, so the Handler below runs on
        // it.
        Looper.prepare();
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_SEND_PKT:
                        byte[] buffer = (byte[])(msg.obj);
                        sendBytes(buffer,msg.arg1);
                        break;

                    case MESSAGE_QUIT:
                        // Clearing the transceiver makes later sendBytes calls return false;
                        // quitting lets Looper.loop return, so run() and the thread end.
                        mSocketTransceiver = null;
                        Looper.myLooper().quit();
                        break;
                }

            }
        };

        // Re-posts packets queued before the handler existed, so they go out in their original
        // order; under the lock of queueSendPkt, so none is queued after this drain.
        synchronized (this) {
            mHandler = handler;
            if(tempCommands.size()>0){
                while (tempCommands.peek()!=null){
                    TempCommand command = tempCommands.poll();
                    queueSendPkt(command.getBytes(),command.getSize());
                }
            }
            // This QUIT is queued after the re-posted packets, which then find isConnect false and
            // get false from sendBytes.
            if (!isConnect) {
                handler.sendEmptyMessage(MESSAGE_QUIT);
            }
        }

        Looper.loop();
    }

}

// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// one session with the camera. The SDK's own link is replaced by the program's transport: a TCP
// connection through com.sydalix.xeme.network.TcpClient carrying the framed text messages of
// com.sydalix.xeme.util.XEMEMessageUtil ("B8C1" + length + command + body + "FFFF"). A request is
// answered by a message with the same command; command EVENT carries pushed events "id,value".
// When no camera answers, prepareSession returns false and every client call fails.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.sydalix.xeme.network.SocketTransceiver;
import com.sydalix.xeme.network.TcpClient;
import com.sydalix.xeme.util.XEMEMessageUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ICatchWificamSession {
    /** The camera's SDK port. */
    public static final int PORT = 15740;
    static final int CMD_INFO = 0x0101;
    static final int CMD_STATE = 0x0102;
    static final int CMD_PROPERTY_GET = 0x0103;
    static final int CMD_PROPERTY_SET = 0x0104;
    static final int CMD_CONTROL = 0x0105;
    static final int CMD_FILE_LIST = 0x0106;
    static final int CMD_FILE_GET = 0x0107;
    static final int CMD_FILE_DELETE = 0x0108;
    static final int CMD_STREAM = 0x0109;
    static final int CMD_FRAME = 0x010A;
    static final int CMD_EVENT = 0x01FF;
    private static final long CONNECT_TIME_OUT_S = 6;
    private static final long REPLY_TIME_OUT_S = 5;

    private TcpClient mClient;
    private volatile SocketTransceiver mTransceiver;
    private final StringBuilder mReceived = new StringBuilder();
    private final LinkedBlockingQueue<String> mReplies = new LinkedBlockingQueue<>();
    private final ICatchWificamControl mControl = new ICatchWificamControl(this);
    private final ICatchWificamPreview mPreview = new ICatchWificamPreview(this);
    private final ICatchWificamVideoPlayback mVideoPlayback = new ICatchWificamVideoPlayback(this);

    /**
     * Connects to the camera; false when it does not answer.
     */
    public boolean prepareSession(String ipAddress) {
        final CountDownLatch latch = new CountDownLatch(1);
        mClient = new TcpClient() {
            @Override
            public void onConnect(SocketTransceiver transceiver) {
                mTransceiver = transceiver;
                latch.countDown();
            }

            @Override
            public void onConnectFailed() {
                latch.countDown();
            }

            @Override
            public void onReceive(SocketTransceiver transceiver, String s) {
                receive(s);
            }

            @Override
            public void onDisconnect(SocketTransceiver transceiver) {
                mTransceiver = null;
            }
        };
        mClient.connect(ipAddress, PORT);
        try {
            latch.await(CONNECT_TIME_OUT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return mTransceiver != null;
    }

    public boolean checkConnection() {
        return mTransceiver != null;
    }

    public boolean destroySession() {
        if (mClient != null) {
            mClient.disconnect();
        }
        mTransceiver = null;
        return true;
    }

    public ICatchWificamInfo getInfoClient() {
        checkSession();
        return new ICatchWificamInfo(this);
    }

    public ICatchWificamState getStateClient() {
        checkSession();
        return new ICatchWificamState(this);
    }

    public ICatchWificamProperty getPropertyClient() {
        checkSession();
        return new ICatchWificamProperty(this);
    }

    public ICatchWificamControl getControlClient() {
        checkSession();
        return mControl;
    }

    public ICatchWificamPlayback getPlaybackClient() {
        checkSession();
        return new ICatchWificamPlayback(this);
    }

    public ICatchWificamPreview getPreviewClient() {
        checkSession();
        return mPreview;
    }

    public ICatchWificamVideoPlayback getVideoPlaybackClient() {
        checkSession();
        return mVideoPlayback;
    }

    private void checkSession() {
        if (mTransceiver == null) {
            throw new IchInvalidSessionException("no camera session");
        }
    }

    /**
     * Sends one request and waits for its answer body.
     */
    synchronized String request(int cmd, String body) {
        SocketTransceiver transceiver = mTransceiver;
        if (transceiver == null) {
            throw new IchInvalidSessionException("no camera session");
        }
        mReplies.clear();
        if (!transceiver.send(XEMEMessageUtil.FormatSendMsg(cmd, body))) {
            throw new IchSocketException("send failed");
        }
        try {
            String reply = mReplies.poll(REPLY_TIME_OUT_S, TimeUnit.SECONDS);
            if (reply == null) {
                throw new IchSocketException("camera did not answer");
            }
            return XEMEMessageUtil.parseRevData(reply);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IchSocketException("interrupted");
        }
    }

    /** Joins received chunks into whole messages; events go to the listeners, the rest are replies. */
    private void receive(String chunk) {
        synchronized (mReceived) {
            mReceived.append(chunk);
            int start;
            // A message ends where its length field says: its body may hold "FFFF" too.
            while ((start = mReceived.indexOf("B8C1")) >= 0 && mReceived.length() >= start + 12) {
                int end = start + Integer.parseInt(mReceived.substring(start + 4, start + 8), 16);
                if (mReceived.length() < end) {
                    break;
                }
                String message = mReceived.substring(start, end);
                mReceived.delete(0, end);
                int cmd = Integer.parseInt(message.substring(8, 12), 16);
                if (cmd == CMD_EVENT) {
                    String[] event = XEMEMessageUtil.parseRevData(message).split(",");
                    mControl.dispatch(new ICatchEvent(Integer.parseInt(event[0]),
                            event.length > 1 ? Integer.parseInt(event[1]) : 0));
                } else {
                    mReplies.offer(message);
                }
            }
        }
    }
}

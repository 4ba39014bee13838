/*
 * Sends commands over a camera connection and routes each reply to the command that owns its
 * session id. queueCommand wraps the request URL and body as JSON inside a framed packet,
 * registers the command in a session map, then queues the bytes. The client's listener hands
 * received packets to a dispatch thread, which looks up the session, decodes message payloads as
 * UTF-8 text and calls the command's response processor. A sweeper thread drops commands whose
 * session has outlived its timeout and reports -2 to their callback. Both threads start in the
 * constructor and stop in disConnect, and the session map they share with callers is guarded by
 * lock.
 */
package com.sydalix.unicorn.communicate.base;

import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.common.util.LogU;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.cmdengin.Session;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class BaseCommandManager implements ICommandManager {

    private String TAG = "BaseCommandManager";

    /**
     * Pending commands keyed by session id. Writes, timeout sweeps and lookups on the dispatch
     * thread hold lock.
     */
    private Map<Short, Command> mSessionMap = new HashMap<>();
    /**
     * Supplies the client; queueCommand and transferData ask it for the current client on every
     * call, so a replaced client is picked up on the next send.
     */
    ICameraConnection mCameraConnection;
    /**
     * Last client fetched from the connection; disConnect closes this one.
     */
    IClient mClient;
    /**
     * Guards mSessionMap across caller, sweeper and dispatch threads; the dispatch thread holds it
     * only for map access, so response processors run without it.
     */
    private final byte[] lock = new byte[0];

    /**
     * Notified only when the client reports a disconnect; while null that event is dropped.
     */
    private ICameraEventCallBack mCameraEventCallBack = null;

    private CheckCommandThread mCheckCommandThread = null;
    private DispatchPacketThread mDispatchPacketThread = null;

    /**
     * Both worker threads start here and nowhere else, so once disConnect has stopped them this
     * instance no longer dispatches replies or sweeps timeouts.
     */
    public BaseCommandManager(ICameraConnection connection) {
        this.mCameraConnection = connection;
        mCheckCommandThread = new CheckCommandThread();
        mCheckCommandThread.start();

        mDispatchPacketThread = new DispatchPacketThread();
        mDispatchPacketThread.start();
    }

    @Override
    public void setEventCallBack(ICameraEventCallBack callBack) {
        this.mCameraEventCallBack = callBack;
    }

    @Override
    public synchronized void disConnect() {
        if (mClient != null) {
            mClient.disConnect();
        }
        // The map is cleared before the sweeper stops, so pending commands are discarded without a
        // -2 timeout callback.
        mSessionMap.clear();
        if (mCheckCommandThread != null) {
            // stopCheck only clears the loop flag; the sweeper is neither interrupted nor joined,
            // so it may still finish its current five-second sleep.
            mCheckCommandThread.stopCheck();
        }
        if (mDispatchPacketThread != null) {
            // interrupt wakes the blocking take(), so the dispatcher returns. A reply handler on
            // that thread may clear the flag (any wait that catches the interruption does), so it
            // is sent again until the dispatcher has ended.
            try {
                while (mDispatchPacketThread.isAlive()) {
                    mDispatchPacketThread.interrupt();
                    mDispatchPacketThread.join(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // When the disconnecting thread is itself interrupted, the dispatcher gets one
                // more interrupt and the method moves on without waiting for it to end.
                mDispatchPacketThread.interrupt();
            }
            // Packets queued but not yet dispatched are discarded, and nulling the field makes
            // ReceiveListener ignore any packet that arrives later.
            mDispatchPacketThread.clearAllPacket();
            mDispatchPacketThread = null;
        }
        LogU.e(TAG, "disConnect end: ");
    }

    @Override
    public boolean queueCommand(Command command) {

        byte[] transData = genTransportBuf(command);

        // setUsbClient gives the client a new ReceiveListener on each send, so replies reach this
        // manager even after the connection swaps clients.
        mClient = mCameraConnection.getCommandClient();
        if (mClient != null) {
            setUsbClient(mClient);
            // The command is registered before the send is queued, so even a very fast reply
            // finds its session in the map.
            synchronized (lock) {
                command.getSession().setUpdateTime(System.currentTimeMillis());
                mSessionMap.put(command.getSession().getId(), command);
            }
            mClient.queueSendPkt(transData, transData.length);
            //命令列表添加命令
            LogU.d("devlog", "BaseCommandManager  queueCommand" + command.getRequest().getUrl());
            LogU.d("devlog", "BaseCommandManager  queueCommand" + command.getRequest().getBody());
        }
        else{
            LogU.e(TAG,"mUsbClient "+mClient);
        }
        // true is returned even when there is no client; in that case the command is neither
        // registered nor sent, so it gets no reply and no timeout callback.
        return true;
    }

    @Override
    public boolean transferData(Session session, byte[] data) {
        byte[] transData = packagedData(session, data);

        mClient = mCameraConnection.getCommandClient();
        if (mClient != null) {
            setUsbClient(mClient);
            return mClient.sendBytes(transData, transData.length);
        }
        else{
            LogU.e(TAG,"mUsbClient "+mClient);
            return false;
        }
    }

    public void setUsbClient(IClient usbClient){
        this.mClient = usbClient;
        mClient.setReceiveListener(new ReceiveListener());
    }

    /**
     * For url "/a" and a null body this yields {"api":"/a"}; a non-null body adds a "body" key
     * holding the body as a JSON string.
     */
    private byte[] genTransportBuf(Command command) {
        Session session = command.getSession();

        Map<String, String> map = new HashMap<>();
        map.put("api", command.getRequest().getUrl());
        String body = command.getRequest().getBody();
        if (body != null) {
            map.put("body", body);
        }
        JSONObject jsonObj = new JSONObject(map);
        return packagedData(session, jsonObj.toString().getBytes());
    }

    /**
     * The framed array is the payload plus the 8-byte header, so a 20-byte JSON payload becomes 28
     * bytes.
     */
    private byte[] packagedData(Session session, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        KdPacket pkt = new KdPacket(session.getId(), session.getState(), session.getType(), buffer);
        ByteBuffer trsBuffer = KdPacket.getTansportBuffer(pkt);
        // Rewinding makes remaining() span the whole allocated size, whatever position the native
        // write left behind.
        trsBuffer.position(0);
        trsBuffer.limit();
        byte[] transportData = new byte[trsBuffer.remaining()];
        trsBuffer.get(transportData);
        return transportData;
    }

    /**
     * Runs on the dispatch thread; only the lookup and the final removal take lock.
     */
    private void onDispatchPacket(KdPacket packet) throws FileNotFoundException {
        Command command;
        synchronized (lock) {
            command = mSessionMap.get(packet.getSessionId());
        }

        if (command != null && command.getResponseProcessor() != null) {
            Object obj;
            // Every type other than message is passed to the processor as the raw payload
            // ByteBuffer; message payloads arrive as a String.
            if (packet.getType() != KdPacket.TYPE_MSG) {
                obj = packet.getData();
            } else {
                //json
                CharBuffer charBuffer = Charset.forName("utf-8").decode(packet.getData());
                obj = charBuffer.toString();
            }

            //更新会话的状态和类型
            command.getSession().updateState(packet.getEnd());
            command.getSession().updateType(packet.getType());
            //处理收到命令之后的调用
            command.getResponseProcessor().handleResponse(obj, command);

            // A session is forgotten only on its end packet; session 0x4001 stays registered even
            // then, so it keeps receiving later packets.
            if (packet.getEnd() == 1 && packet.getSessionId() != 0x4001) {
                synchronized (lock) {
                    mSessionMap.remove(command.getSession().getId());
                }
            }
        } else {
            // Replies for unknown or already expired sessions, and commands with no response
            // processor, are logged and dropped.
            LogU.e(TAG, "can not find this command");
        }
    }

    /**
     * Expires pending commands, scanning the map every five seconds, so a timeout can fire up to
     * about five seconds late.
     */
    private class CheckCommandThread extends Thread {
        private boolean running = true;
        /**
         * Ids are collected first because removing from the map while iterating its values() would
         * throw ConcurrentModificationException.
         */
        private final List<Short> mListRemoveSessionId = new ArrayList<Short>();

        public void run() {
            while (running) {
                synchronized (lock) {
                    Collection<Command> collection = mSessionMap.values();
                    long nowTime = System.currentTimeMillis();
                    Command cmd;
                    if (collection != null) {
                        mListRemoveSessionId.clear();
                        for (Command command : collection
                                ) {
                            Session session = command.getSession();
                            // With update time 1000, timeout 3000 and a scan at 4500, 3500 > 3000,
                            // so the command expires; at exactly 4000 it would survive, since the
                            // test is strict.
                            if ((nowTime - session.getUpdateTime()) > session.getTimeout()) {
                                mListRemoveSessionId.add(session.getId());
                            }
                        }

                        if (mListRemoveSessionId.size() > 0) {
                            for (Short sessionId : mListRemoveSessionId
                                    ) {
                                cmd = mSessionMap.get(sessionId);
                                if (cmd != null) {
                                    // The callback runs on the sweeper thread while lock is held,
                                    // so the dispatch thread's lookups wait until it returns.
                                    if (cmd.getCommandCallBack() != null) {
                                        // -2: command timed out
                                        cmd.getCommandCallBack().onResult(-2, 0, null);
                                    }
                                }

                                mSessionMap.remove(sessionId);
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void stopCheck() {
            this.running = false;
        }
    }

    private class ReceiveListener implements IReceiveListener {

        @Override
        public void onReceivePacket(KdPacket pkt) {
            // offer never blocks the receiving thread: when 50 packets are already waiting, or the
            // dispatcher is gone, the packet is dropped.
            if (mDispatchPacketThread != null && mDispatchPacketThread.isAlive()) {
                mDispatchPacketThread.addPacketToCache(pkt);
            }
        }

        @Override
        public void onDisConnect() {
            if (mCameraEventCallBack != null) {
                // 22: connection closed event
                mCameraEventCallBack.eventNotify(KDEvent.EVENT_DISCONNECT, true);
            }
        }
    }

    /**
     * One consumer thread, so replies are handled one at a time in arrival order.
     */
    private class DispatchPacketThread extends Thread {

        private BlockingQueue<KdPacket> mPacketCache = new LinkedBlockingQueue<>(50);

        public void run() {
            // Thread.interrupted clears the flag as it tests it, which is why disConnect keeps
            // interrupting until the thread has died.
            while (!Thread.interrupted()) {
                KdPacket pkt = null;
                try {
                    pkt = mPacketCache.take();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (pkt != null) {
                    try {
                        onDispatchPacket(pkt);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void addPacketToCache(KdPacket pkt) {
            mPacketCache.offer(pkt);
        }

        public void clearAllPacket() {
            mPacketCache.clear();
        }
    }

}

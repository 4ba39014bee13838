/*
 * Moves packets over a pair of bulk endpoints using two threads. A Looper thread sends queued byte
 * arrays in chunks, and a ReceiveThread reads into a RingBuffer and cuts the data into PktHeader
 * packets for a listener. The constructor only picks the endpoints. start() launches both threads
 * and blocks until the send Handler exists, while stop() tells the reader to end and posts a quit
 * message to the sender. queueSendPkt is how data goes out, and the receive listener is how it
 * comes in.
 */
package com.sydalix.rhino.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sydalix.common.util.LogU;
import com.sydalix.rhino.protocol.packet.PktHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

public class UsbClient {
    private final static  String TAG = "UsbClient";
    
    /**
     * The largest chunk given to one bulkTransfer call in sendBytes. A 40 KiB packet goes out as
     * 16 KiB, 16 KiB and 8 KiB when each call sends its whole chunk.
     */
    private static final int USB_MAX_SEND_SIZE = 16 * 1024;

    private static final int MESSAGE_SEND_PKT = 1;
    private static final int MESSAGE_QUIT = 2;

    /**
     * The reader peeks this many header bytes before parsing, so a packet takes 32 bytes plus its
     * payload length.
     */
    private static final int MSG_HEADER_LEN = 32;

    public interface IReceiveListener {
        public void onReceivePacket(PktHeader pktHeader);
    }

    private ReceiveThread mRevThread = new ReceiveThread();
    private UsbDeviceConnection mDeviceConnection = null;

    private UsbEndpoint mEpOut = null;
    private UsbEndpoint mEpIn = null;

    /**
     * Volatile because the send thread writes it while start, stop and queueSendPkt read it from
     * other threads.
     */
    private volatile Handler mHandler = null;
    
    private IReceiveListener mIReceiveListener = null;

    public UsbClient(UsbDeviceConnection mDeviceConnection, UsbInterface usbInterface) {
        this.mDeviceConnection = mDeviceConnection;
        mRevThread.setName("UsbClient-receive");
        findEndPoints(usbInterface);

       
    }

    /**
     * A Java Thread cannot be started twice, so a receive thread that has finished is replaced
     * with a new one. The send thread is started only when none is alive.
     */
    public void start() {
        LogU.d( "start");
        if (mRevThread.getState() == Thread.State.TERMINATED) {
            mRevThread = new ReceiveThread();
            mRevThread.setName("UsbClient-receive");
        }
        mRevThread.bRunning = true;
        if (!mRevThread.isAlive()) {
            mRevThread.start();
        }

        if (mHandler == null || !mHandler.getLooper().getThread().isAlive()) {
            startSendThread();
        }
    }

    /**
     * Neither thread is joined. The reader checks bRunning only between reads, and each read can
     * wait up to 5 seconds. The send thread handles any messages queued before MESSAGE_QUIT and
     * then stops its Looper.
     */
    public void stop() {
        mRevThread.bRunning = false;
        mRevThread.interrupt();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_QUIT);
            mHandler = null;
        }
    }


    public void queueSendPkt(byte[] pkt, int size) { // 放入队列，等到mHandler执行Message，sendBytes中由bulkTransfer进行发送
        // Packets queued before start() are dropped silently; start() returns once the send thread
        // has made mHandler.
        if(null!=mHandler){
            // arg1 carries the byte count, so only the first size bytes of pkt are sent. msg.obj
            // holds the caller's array itself, so the caller must not change it until the send
            // thread has used it.
            Message msg = Message.obtain(mHandler, MESSAGE_SEND_PKT, size, 0, pkt);
            mHandler.sendMessage(msg);
        }
    }

    public void setReceiveListener(IReceiveListener listener) {
        mIReceiveListener = listener;
    }
    
    /**
     * Keeps the last bulk endpoint seen in each direction. If one direction is missing, its field
     * stays null, and the method logs and returns false.
     */
    private boolean findEndPoints(UsbInterface intf) {

        boolean result = false;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            int epType = ep.getType();
            if (epType == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                LogU.d("ep " + ep.getDirection() + " const in= " + UsbConstants.USB_DIR_IN + " const out= "
                        + UsbConstants.USB_DIR_OUT);
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mEpOut = ep;
                } else {
                    mEpIn = ep;
                }
            }
        }
        if (mEpOut != null && mEpIn != null) {
            result = true;
        } else {
            LogU.e("mEpOut " + mEpOut + " epIn" + mEpIn);
        }
        return result;
    }

 // 该Handler只专用于发送的，而接收另外有一个线程ReceiveThread
    private void startSendThread() {
        // A Handler must be created on the thread that called Looper.prepare, so the caller cannot
        // build it and waits on this latch until the new thread has done so.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 该Handler只专用于发送的，而接收另外有一个线程ReceiveThread
                Looper.prepare();
                
                mHandler = new Handler()
                {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_SEND_PKT:
                            sendBytes((byte[]) msg.obj, msg.arg1);
                            break;
                        case MESSAGE_QUIT:
                            Looper.myLooper().quit();
                            break;
                        default:
                            break;
                    }
                }
            };
                handlerReady.countDown();
    
                LogU.d( "mHandler start loop");
                Looper.loop();

            }
        }, "UsbClient-send").start();
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. In that case the method can return before mHandler has
            // been set.
            Thread.currentThread().interrupt();
        }
    }

    // 发送线程
    private boolean sendBytes(byte[] data, int size) {
        // index advances by the number of bytes actually sent, so each call resumes where the last
        // one stopped. For example, a size of 20000 sends 16384 bytes, then sends from index 16384
        // with 3616 bytes left. With no connection on the first pass, byteSend stays 0 and the
        // loop ends at once.
        int index = 0, byteSend = 0;

        while (size > 0) {
            int speciSize;
            if (size > USB_MAX_SEND_SIZE)
                speciSize = USB_MAX_SEND_SIZE;
            else
                speciSize = size;

            if (mDeviceConnection != null) {
                // 阻塞时间设置为5秒
                byteSend = mDeviceConnection.bulkTransfer(mEpOut, data, index, speciSize, 5000);
            }
            // A result of zero or less stops the loop, and the size left over marks the send as failed.
            if (byteSend <= 0) {
                break;
            }
            index += byteSend;
            // size goes down by byteSend, so a short transfer sends the rest in the next pass.
            size -= byteSend;
        }

        if (size != 0) {
            LogU.e( "bulk send fail. size " + size + " mDeviceConnection " + mDeviceConnection);
            return false;
        }
        return true;
    }

    // 循环读取和打包数据，进行接口回调，收到一个完整的pktHeader直接回调
    private class ReceiveThread extends Thread { // 仅一条线程
        public boolean bRunning; // 线程启动循环的标志，在父类外控制，
        private static final int MAX_SIZE = 16 * 1024; // 满足USB最大接收长度即可
        private static final int HEADER_SIZE = MSG_HEADER_LEN;
        @Override
        public void run() {
            Log.d(TAG, "ReceiveThread start");
            // A 20,000,000-byte ring holds at most 19,999,999 bytes, and push throws
            // BufferOverflowException when adding would reach the capacity. The ring is created on
            // each run, so a restarted thread begins with it empty.
            RingBuffer dataBuffer = new  RingBuffer(20*1000*1000);//局部非静态，不持有引用
            
            byte[] mReadBuf = new byte[MAX_SIZE];
            while (bRunning) {
                int byteRead = mDeviceConnection.bulkTransfer(mEpIn, mReadBuf, MAX_SIZE, 5000);
                // A negative result, such as a timeout, loops back, so bRunning is checked again
                // at least every 5 seconds. A zero-length read pushes nothing.
                if (byteRead < 0) {
                    continue;
                }
                dataBuffer.push(mReadBuf, byteRead);

                // 剥离出所有帧数据
                while (dataBuffer.size() >= HEADER_SIZE) {
                    // Peeking rather than taking leaves the header in place when the payload has
                    // not fully arrived, so the same header is parsed again after the next read.
                    byte[] header = dataBuffer.peek(HEADER_SIZE);
                    ByteBuffer pktBuffer = ByteBuffer.wrap(header).order(ByteOrder.nativeOrder());
                    PktHeader pktHeader = new PktHeader();
                    boolean checked = pktHeader.parse(pktBuffer);
                    if (checked) {
                        long payloadLen = pktHeader.getPayloadLen();
                        if (payloadLen > 0) {

                            // 需缓冲区内要够载荷长度，否则回到外层循环，继续接收更多数据
                            if (dataBuffer.size() < HEADER_SIZE + payloadLen) {
                                break;
                            }
                            dataBuffer.pop(HEADER_SIZE);

                            // payloadLen is cast to int. take removes exactly that many bytes and
                            // wraps around the end of the ring when needed.
                            byte[] payload = dataBuffer.take((int) payloadLen);
                            pktHeader.setPayload(ByteBuffer.wrap(payload).order(ByteOrder.nativeOrder()));
                        } else {
                            dataBuffer.pop(HEADER_SIZE);
                        }
                        // The listener runs on this receive thread, so a slow handler delays the
                        // next bulk read.
                        if (null != mIReceiveListener) {
                            mIReceiveListener.onReceivePacket(pktHeader);
                        }
                    } else {
                        // 数据有故障，丢弃一个头部长度的数据，重新匹配有效包
                        dataBuffer.pop(HEADER_SIZE);
                        
                        LogU.e("camera usb data error");
                    }
                }

            } // exit loop when stopped
           Log.d(TAG, "ReceiveThread exit");
        }
    }
}

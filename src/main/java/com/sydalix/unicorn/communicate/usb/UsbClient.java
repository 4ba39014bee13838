/*
 * Talks to a USB interface over its bulk endpoints. The constructor picks the bulk IN and OUT
 * endpoints. start() launches two threads: a receive thread that reads bulk IN data into a ring
 * buffer and cuts it into header-plus-body packets for the listener, and a looper thread that runs
 * queued packets through sendBytes one at a time. stop() clears the receive flag and posts a quit
 * to that looper. mHandler is the link between callers and the send thread, and it is null
 * whenever no send loop is active.
 */
package com.sydalix.unicorn.communicate.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sydalix.unicorn.communicate.base.IClient;
import com.sydalix.unicorn.communicate.base.IReceiveListener;
import com.sydalix.unicorn.communicate.base.KdPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

public class UsbClient implements IClient
{
    private static final String TAG = "UsbClient";

    /**
     * Message codes handled by the send thread's handler; they run in the order they were posted.
     */
    private static final int MESSAGE_SEND_PKT = 1;
    private static final int MESSAGE_QUIT = 2;

    /**
     * Replaced in start() once terminated, because a Java Thread object cannot be started a second
     * time.
     */
    private ReceiveThread mRevThread = null;
    private UsbDeviceConnection mDeviceConnection = null;
    private UsbEndpoint mEpOut = null;
    private UsbEndpoint mEpIn = null;

    /**
     * Volatile because the send thread assigns it while caller threads read it.
     */
    private volatile Handler mHandler = null;
    private IReceiveListener mIReceiveListener = null;

    public UsbClient(UsbDeviceConnection conn, UsbInterface intf)
    {
        mRevThread = new ReceiveThread();
        mDeviceConnection = conn;
        // If the interface has several bulk endpoints in one direction, the last one scanned is
        // kept.
        findEndPoints(intf);
    }

    public void start()
    {
        Log.d(TAG, "start");

        // Prints the caller's stack trace
        try {
            throw new RuntimeException("start usb client");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the isAlive check, so a thread that has not yet seen a preceding stop() keeps
        // looping.
        mRevThread.bRunning = true;

        if (!mRevThread.isAlive()) {
            // A thread that was never started is in state NEW and is started as is; only a
            // TERMINATED one needs a fresh instance.
            if (mRevThread.getState() == Thread.State.TERMINATED) {
                mRevThread = new ReceiveThread();
                mRevThread.bRunning = true;
            }
            mRevThread.start();
        }

        // A new send loop is needed when none exists or when its looper thread has already quit.
        if (mHandler == null || !mHandler.getLooper().getThread().isAlive()) {
            startSendThread();
        }
    }

    public void stop()
    {
        // The receive loop notices this only after its current bulkTransfer returns, which can
        // take up to the 5000 ms timeout.
        mRevThread.bRunning = false;

        if (mHandler != null) {
            // The quit message is handled after any packets already queued, so those are still
            // sent. Clearing mHandler makes later queueSendPkt calls drop their packets.
            mHandler.sendEmptyMessage(MESSAGE_QUIT);
            mHandler = null;
        }
    }

    @Override
    public void queueSendPkt(byte[] data, int len)
    {
        // Packets queued before start() are silently dropped; start() returns once the send
        // thread has created its handler.
        if (mHandler != null) {
            // The length goes in arg1 and the array in obj. The array itself is stored, so the
            // caller should leave it unchanged until the send thread has handled it.
            Message msg = Message.obtain(mHandler, MESSAGE_SEND_PKT, len, 0, data);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void setReceiveListener(IReceiveListener lst)
    {
        mIReceiveListener = lst;
    }

    @Override
    public void disConnect()
    {

    }

    /**
     * Returns true only when both a bulk OUT and a bulk IN endpoint were found; non-bulk endpoints
     * are ignored.
     */
    private boolean findEndPoints(UsbInterface intf)
    {
        boolean retval = false;

        for (int i = 0; i < intf.getEndpointCount(); ++i) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mEpOut = ep;
                } else {
                    mEpIn = ep;
                }
            }
        }

        if (mEpOut != null && mEpIn != null) {
            retval = true;
        }

        return retval;
    }

    private void startSendThread()
    {
        // Blocks startSendThread until mHandler is assigned, so start() returns with a usable
        // handler.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        Thread sendThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Must come before the Handler is created, so the no-argument Handler binds to
                // this thread's looper.
                Looper.prepare();
                mHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what) {
                            case MESSAGE_SEND_PKT: {
                                sendBytes((byte[]) msg.obj, msg.arg1);
                                break;
                            }
                            case MESSAGE_QUIT: {
                                Looper.myLooper().quit();
                                break;
                            }
                        }
                    }
                };
                handlerReady.countDown();
                Log.d(TAG, "mHandler start loop");
                Looper.loop();
            }
        });
        sendThread.start();
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // If interrupted, the wait ends early and mHandler may still be null; the interrupt
            // flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean sendBytes(byte[] data, int len)
    {
        // Sends in chunks of at most 16384 bytes; for example, 40000 bytes go out as 16384, 16384
        // and 7232.
        final int MAX_SIZE = 16 * 1024;
        int pos = 0;
        int res = 0;

        while (len > 0) {
            int sendLen = len;
            if (sendLen > MAX_SIZE) {
                sendLen = MAX_SIZE;
            }

            if (mDeviceConnection != null) {
                res = mDeviceConnection.bulkTransfer(mEpOut, data, pos, sendLen, 5000);
            }

            // A failed chunk stops the loop with len still nonzero, so the method returns false.
            if (res < 0) {
                break;
            }

            // pos advances by the bytes actually transferred, while len drops by the requested
            // chunk size.
            pos += res;
            len -= sendLen;
        }

        if (len != 0) {
            Log.e(TAG, "bulk send fail. size " + len + " mDeviceConnection " + mDeviceConnection);
            return false;
        }

        return true;
    }

    private class ReceiveThread extends Thread
    {
        private static final int MAX_SIZE = 16 * 1024;
        /**
         * The first 4 bytes of the 8-byte header hold the packet's total length, header included,
         * in native byte order.
         */
        private static final int HEADER_SIZE = 8;
        /**
         * The ring buffer's capacity, which is also the largest packet size accepted.
         */
        private static final int BUFFER_SIZE = 20 * 1000 * 1000;
        public boolean bRunning;

        @Override
        public void run()
        {
            Log.d(TAG, "ReceiveThread start");

            RingBuffer buffer = new RingBuffer(BUFFER_SIZE);
            byte[] data = new byte[MAX_SIZE];

            while (bRunning) {
                int res = mDeviceConnection.bulkTransfer(mEpIn, data, data.length, 5000);
                if (res < 0) {
                    Log.e(TAG, "USB read error");
                    // Errors and timeouts skip the push and retry for as long as bRunning stays
                    // set.
                    continue;
                }

                buffer.push(data, res);

                // Drains every complete packet now buffered; a partial packet stays for the next
                // read.
                while (buffer.size() >= HEADER_SIZE) {
                    // Peek leaves the header in the buffer, so an incomplete packet can be retried
                    // whole later.
                    byte[] header = buffer.peek(HEADER_SIZE);
                    ByteBuffer headerBuffer = ByteBuffer.wrap(header).order(ByteOrder.nativeOrder());

                    int totalSize = headerBuffer.getInt();
                    // A size outside 8 to BUFFER_SIZE means the stream is out of step, so
                    // everything buffered is discarded. A size of exactly 8 gives an empty body.
                    if (totalSize < HEADER_SIZE || totalSize > BUFFER_SIZE) {
                        Log.e(TAG, "invalid packet size " + totalSize);
                        buffer.pop(buffer.size());
                        break;
                    }
                    // For example, a totalSize of 1032 with only 500 bytes buffered waits for more
                    // data.
                    if (buffer.size() < totalSize) {
                        break;
                    }

                    buffer.pop(HEADER_SIZE);

                    int size = totalSize - HEADER_SIZE;
                    byte[] body = buffer.take(size);

                    KdPacket pkt = new KdPacket(header, body);
                    if (mIReceiveListener != null) {
                        // The listener runs on the receive thread, so a slow listener delays
                        // further USB reads.
                        mIReceiveListener.onReceivePacket(pkt);
                    }
                }
            }

            Log.d(TAG, "ReceiveThread exit");
        }
    }
}

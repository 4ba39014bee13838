/*
 * Wraps a connected TCP socket for text messages. start launches a thread that reads chunks of up
 * to 1024 bytes, decodes each as UTF-8 and passes it to the subclass's onReceive. send writes text
 * straight out. sendFile streams an upgrade file with progress callbacks, then sends a start
 * command framed by XEMEMessageUtil. The read loop ends on end of stream, a read error, stop, or a
 * failed write in sendFile.
 */
package com.sydalix.xeme.network;

import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.xeme.util.Constants;
import com.sydalix.xeme.util.XEMEMessageUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Owns its socket; the constructor opens the output stream, run the input stream, and run closes
 * everything when the read loop ends, then calls onDisconnect.
 */
public abstract class SocketTransceiver implements Runnable {

    protected Socket socket;
    /**
     * Set by start; cleared by stop, end of stream, read errors and sendFile write errors.
     */
    private boolean runFlag;
    protected DataInputStream  in;
    protected DataOutputStream out;
    protected InetAddress addr;

    /**
     * Last reported upload percent, 0 to 100; reset by stop.
     */
    private int progress = 0;
    /**
     * Expected upload size in bytes, taken from available() and kept at least 1 so the division
     * cannot be by zero.
     */
    private int mDatatotalSize = 0;

    private IUpgradeCallBack mUpdateCallback = null;

    public SocketTransceiver(Socket socket) throws IOException
    {
        this.socket = socket;
        // Saved once, so onDisconnect still gets the peer address after socket is set to null.
        this.addr = socket.getInetAddress();
        // Opened here, so a send right after start() does not find it missing.
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public InetAddress getInetAddress() {
        return addr;
    }

    public void start()
    {
        // Set before the thread starts, so the loop does not exit at once.
        runFlag= true;
        new Thread(this).start();
    }


    public void stop()
    {
        // shutdownInput makes further reads return end of stream, so the read loop exits and run
        // does the rest of the cleanup.
        progress = 0;
        mDatatotalSize = 0;
        runFlag = false;
        try {
            if(socket!=null)
                this.socket.shutdownInput();
            if(in!=null)
                this.in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes with the platform default charset and returns false after run has cleared out or
     * when the write fails.
     */
    public boolean send (String message)
    {
        if (out==null)return false;
        try
        {
            out.write(message.getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e1) {
            e1.printStackTrace();
            runFlag = false;
        }
        // Each chunk is decoded alone, so a message or multi-byte character split across reads
        // reaches onReceive in pieces.
        byte[] buf = new byte[1024];
        int len = 0;
        while(runFlag){
            try {
                // A read of 0 bytes is ignored and the loop reads again.
                len = in.read(buf);
                if (len >0){
                    String line = new String(buf, 0, len, "UTF-8");
                    onReceive(addr, line);
                } else if (len < 0) {
                    // the camera closed the connection
                    runFlag = false;
                }
            } catch (IOException e) {
                // Also covers the error that stop causes by closing the stream during a read.
                runFlag = false;
                continue;
            }
        }
        try {
            if (in != null) {
                in.close();
            }
            out.close();
            socket.close();
            socket = null;
            in = null;
            out = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
        onDisconnect(addr);
    }

    public abstract void onReceive(InetAddress addr, String message);
    public abstract void onDisconnect(InetAddress addr);


    /**
     * 升级文件传输
     * @param crc   升级文件的 CRC 校验值，传输完毕后随升级开始指令发送
     * @param is    升级文件数据流
     * @return 是否发送成功
     */
    public boolean sendFile(String crc, InputStream is) {
        // Progress is the share of bytes sent: 256 of 1024 gives 25. Values over 100 are not
        // reported, which can happen when available() underestimates the size. The input stream is
        // not closed here.
        if (is != null){
            try {
                mDatatotalSize = is.available();

                if(mDatatotalSize <= 0){
                    //避免进度计算时除以零
                    mDatatotalSize = 1;
                }

                byte[] buf = new byte[512];
                int len = 0;
                int curpos = 0;
                try {
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        curpos += len;
                        //更新当前进度
                        if (mUpdateCallback != null){
                            progress = (int)((curpos * 1.0f / mDatatotalSize) * 100);
                            if (progress <= 100) {
                                mUpdateCallback.upgradeProgress(progress);
                            }
                        }
                    }

                    //调用传输接口完毕回调
                    if (mUpdateCallback != null) {
                        mUpdateCallback.transferComplete();
                    }

                    try {
                        // Waits 2 s between the transfer-complete callback and sending the start
                        // command.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //升级开始
                    String msg = XEMEMessageUtil.FormatSendMsg(Constants.APP_UPDATE_START, crc);
                    out.write(msg.getBytes());

                    return true;
                } catch (IOException e) {
                    // A failed write also stops the read loop, which then closes the socket.
                    runFlag = false;
                    return false;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public void setUpdateCallback(IUpgradeCallBack callback) {
        mUpdateCallback = callback;
    }


}

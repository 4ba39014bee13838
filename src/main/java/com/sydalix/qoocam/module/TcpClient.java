/*
 * Sends one UTF-8 message to a host and port over a new TCP socket on its own thread, reads the
 * reply up to a newline, and reports it through a callback. A caller builds it with the address
 * and calls sendMsg, which stores the message and callback and starts the thread, where run
 * connects, writes, reads and closes. The callback runs on that worker thread and gets 200 with
 * the reply, or 201 or 202 with null.
 */
package com.sydalix.qoocam.module;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TcpClient extends Thread {
    private static final String TAG = "TcpClient";

    /**
     * Status codes passed as the first argument of CallBack.handleMsg.
     */
    public static final int STATU_CODE_SUCCESS = 200;
    public static final int STATU_CODE_TIMEOUT = 201;
    public static final int STATU_CODE_IOFAILE = 202;

    private String mHostIP = null;
    private int mPort = 0;
    private Socket socket = null;
    private String buffer = "";
    private String mMessage = null;
    private CallBack mCallback = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;

    public TcpClient(String ip, int port) {
        mHostIP = ip;
        mPort = port;
    }

    public interface CallBack {
        void handleMsg(int statuCode, String msg);
    }

    /**
     * Because this calls start, each instance can send only once; a second call throws
     * IllegalThreadStateException.
     */
    public void sendMsg(String msg, CallBack callback) {
        Log.d(TAG, "sendMsg " + msg);
        mMessage = msg;
        mCallback = callback;
        start();
    }

    /**
     * Decodes every byte of the array as UTF-8 and logs the characters; when called from run it
     * gets the whole buffer, including unfilled zero bytes past n.
     */
    private char[] getChars (byte[] bytes) {
        Charset cs = Charset.forName ("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate (bytes.length);
        bb.put (bytes);
        ((Buffer) bb).flip ();
        CharBuffer cb = cs.decode (bb);
        Log.d(TAG, " getChars " + String.valueOf(cb.array()));
        return cb.array();
    }

    public void run() {
        // Without a message set by sendMsg, run returns at once and the callback is never called.
        if (mMessage == null) return;

        try {
            socket = new Socket();
            // Connect and each read of the reply wait at most 5000 ms; a timeout there reaches the
            // SocketTimeoutException branch with status 201.
            socket.connect(new InetSocketAddress(mHostIP, mPort), 5000);
            socket.setSoTimeout(5000);
            outputStream = new DataOutputStream(socket.getOutputStream());
            inputStream = new DataInputStream(socket.getInputStream());

            outputStream.write(mMessage.getBytes("utf-8"));
            outputStream.flush();
            // Half-closes the socket so the peer sees the end of the request, while the reply can
            // still be read.
            socket.shutdownOutput();
            Log.d(TAG, " mMessage " + mMessage+ " send finish");

            Byte cTemp = Byte.valueOf((byte) 0);
            byte[] cResult = new byte[30];
            buffer = "";
            int n = 0;
            Log.d(TAG, "line before read " + inputStream.available() + " >> " + socket.getInputStream().available() + " socket connect " + socket.isConnected());
            // Read the reply byte by byte until a newline
            while (true) {
                // If the peer closes before sending a newline, readByte throws EOFException, an
                // IOException, so the callback gets 202.
                cTemp= inputStream.readByte();
                if (cTemp == 10) {

                    break;
                }else {
                    Log.d(TAG, "while  " + inputStream.available() + " >> " + socket.getInputStream().available() + " socket connect " + socket.isConnected());
                    // The buffer doubles when full, for example 30 to 60 when the 31st byte
                    // arrives.
                    if (n >= cResult.length) {
                        cResult = Arrays.copyOf(cResult, cResult.length * 2);
                    }
                    cResult[n] = cTemp;
                    n++;
                    Log.d(TAG, "cTemp " + cTemp);
                    getChars (cResult);
                }
            }

            // The newline itself (byte 10) is never stored in the reply; only the n bytes received
            // are decoded, so the reply carries no trailing NUL characters.
            buffer = new String(cResult, 0, n, "UTF-8");
            if (mCallback != null) {
                mCallback.handleMsg(STATU_CODE_SUCCESS, buffer);
            }
            inputStream.close();
            outputStream.close();
            socket.close();
        } catch (SocketTimeoutException e) {
            if (mCallback != null) {
                mCallback.handleMsg(STATU_CODE_TIMEOUT, null);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.handleMsg(STATU_CODE_IOFAILE, null);
            }

            e.printStackTrace();
        } finally {
            // Closes the socket on every path, including failures after it was created; closing an
            // already closed Socket has no effect.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

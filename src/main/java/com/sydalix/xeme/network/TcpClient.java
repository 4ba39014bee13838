/*
 * Opens a TCP connection on a new thread with a 5 s timeout and wraps the socket in a
 * SocketTransceiver. The transceiver's receive and disconnect events are forwarded to the
 * subclass's abstract callbacks. Each connect call ends in exactly one of onConnect or
 * onConnectFailed, run on that connect thread, never on the caller's. disconnect stops the current
 * transceiver and forgets it.
 */
package com.sydalix.xeme.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP client for the camera's text channels (heartbeat on port 9300, firmware upload on 9200).
 * connect() opens the socket on its own thread; the result and all traffic come back through the
 * callbacks, each with the SocketTransceiver of the connection.
 */
public abstract class TcpClient {
    /**
     * Connect timeout in milliseconds.
     */
    private static final int CONNECT_TIME_OUT = 5000;

    private SocketTransceiver mTransceiver;

    public void connect(final String hostIP, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    // Blocks for up to 5000 ms. A timeout or an unknown host throws an
                    // IOException, which leads to the failure branch.
                    socket.connect(new InetSocketAddress(hostIP, port), CONNECT_TIME_OUT);
                    // The anonymous subclass passes itself, so each callback gets the transceiver
                    // of this very connection.
                    mTransceiver = new SocketTransceiver(socket) {
                        @Override
                        public void onReceive(InetAddress addr, String message) {
                            TcpClient.this.onReceive(this, message);
                        }

                        @Override
                        public void onDisconnect(InetAddress addr) {
                            TcpClient.this.onDisconnect(this);
                        }
                    };
                    mTransceiver.start();
                    // Reached only after a successful connect and start; runs on the connect
                    // thread.
                    onConnect(mTransceiver);
                } catch (IOException e) {
                    try {
                        // The socket is closed on failure so it does not stay open; an error while
                        // closing is ignored.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    onConnectFailed();
                }
            }
        }, "xeme-tcp-connect").start();
    }

    /**
     * Does nothing when no connection was made.
     */
    public void disconnect() {
        if (mTransceiver != null) {
            mTransceiver.stop();
            mTransceiver = null;
        }
    }

    public abstract void onConnect(SocketTransceiver transceiver);

    public abstract void onConnectFailed();

    public abstract void onReceive(SocketTransceiver transceiver, String s);

    public abstract void onDisconnect(SocketTransceiver transceiver);
}

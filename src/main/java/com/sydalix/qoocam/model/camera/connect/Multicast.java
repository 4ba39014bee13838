/*
 * Receives UDP datagrams sent to a fixed multicast group and port, and hands each decoded text and
 * its sender IP to one static listener. Packets whose sender matches this device's first
 * non-loopback IPv4 address are skipped. All state is static (listener, socket, loop flag), so
 * only one receive loop is meant to run at a time. startReciveMulticast blocks its calling thread
 * until stopReceive clears the flag, and the 3000 ms receive timeout is what lets the loop see
 * that change. cameraMsgFromNative passes text from outside into the same listener.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Multicast {

    /**
     * Shared by both delivery paths; while null, messages are only logged and dropped.
     */
    private static IMultiCastListener mIMultiCastListener;

    private static MulticastSocket ms;

    /**
     * Read once per loop pass, so a stop takes effect only after the current receive returns or
     * times out, at most about 3 s later.
     */
    private static boolean scanFlag = true;

    private static final String TAG = "Multicast";

    private static final String GROUP_IP = "239.193.1.1";
    private static final int GROUP_PORT = 1879;

    /**
     * Forwards the message unchanged to the current listener and always returns 0, whether or not
     * a listener is set.
     */
    public static int cameraMsgFromNative(String string, String ip) {
        Log.d(TAG, "msg " + string + " ip " + ip);
        if (mIMultiCastListener != null) {
            mIMultiCastListener.receiveMsg(string, ip);
        }
        return 0;
    }

    interface IMultiCastListener {

        void receiveMsg(String msg, String ip);
    }

    public static void setOnMultiCastListener(IMultiCastListener iMultiCastListener) {
        mIMultiCastListener = iMultiCastListener;
    }

    public static void removeCurrentListener() {
        mIMultiCastListener = null;
    }

    public static void startReciveMulticast() {
        scanFlag = true;
        //获取本机ip
        String localIp = getLocalHostIp();
        // One 128-byte buffer is reused for every packet; longer datagrams are cut to 128 bytes by
        // the socket.
        byte[] revbuf = new byte[128];
        InetAddress groupinaddr = null;

        String senderIp=null;
        try {
             groupinaddr = InetAddress.getByName(GROUP_IP);
            //收请求广播
            ms = new MulticastSocket(GROUP_PORT);

            ms.joinGroup(groupinaddr);
            //设置指定ip收发
            ms.setInterface(InetAddress.getByName(localIp));

            //设置超时时间为3000ms
            ms.setSoTimeout(3000);
        } catch (SocketException e) {
            // A socket error during setup closes the socket and returns without looping, so no
            // listener call happens for this run.
            e.printStackTrace();
            if (ms != null) {
                ms.close();
                ms = null;
            }

            return;
        } catch (Exception e) {
            // Any other setup error is only printed, and the loop below still runs with whatever
            // socket was created.
            e.printStackTrace();
        }

        Log.d(TAG, "InetAddress ");

        DatagramPacket groupRevpkt = null;

        // A fresh packet has no address, so a receive that times out leaves getAddress() null and
        // the pass is skipped; if ms is null, the loop spins without blocking.
        while (scanFlag) {
            try {
                Log.d(TAG, "before DatagramPacket ");
                groupRevpkt = new DatagramPacket(revbuf, revbuf.length);

                if (ms != null) {
                    ms.receive(groupRevpkt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(groupRevpkt != null) {
                if (groupRevpkt.getAddress() == null) {
                    continue;
                }
                senderIp = groupRevpkt.getAddress().toString();
                Log.d(TAG, "host_ip:  " + "-------------------- " + " " +  localIp);
                Log.d(TAG,"quest_ip: " + "-------------------- " + " " +  senderIp.substring(1));

                //过滤本机发出的消息
                if (localIp.equals("") || !localIp.equals(senderIp.substring(1))) {
                    Log.d(TAG, "length " + groupRevpkt.getOffset() + " length " + groupRevpkt.getLength());
                    String codeString = new String(revbuf, 0, groupRevpkt.getLength());

                    Log.d(TAG, "codeString " + codeString);
                    if (mIMultiCastListener != null) {
                        mIMultiCastListener.receiveMsg(codeString, senderIp.substring(1));
                    }
                }

            }
        }
        Log.d(TAG,"==========scan " + " end===========");

        // Teardown runs only after the loop ends; the finally block closes and clears the socket
        // even if leaving the group fails.
        if (ms == null)
            return;
        try {
            ms.leaveGroup(InetAddress.getByName(GROUP_IP));
            ms.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ms.close();
            ms = null;
        }


    }

    public static void stopReceive(){
        Log.d(TAG,"stopReceive");
        scanFlag = false;
    }

    /**
     * Walks every interface and address and returns the first non-loopback one in dotted IPv4
     * form; IPv6 text has no four dot parts, so Isipv4 rejects it. Returns "" if none is found or
     * enumeration fails.
     */
    private static String getLocalHostIp(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()){
                        boolean flag = Isipv4(inetAddress.getHostAddress().toString());
                        if (flag)
                            return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG,"get local host failed!");
            e.printStackTrace();
        }

        return "";
    }

    public static boolean Isipv4(String ipAddress) {
        if (ipAddress == null || ipAddress.length() == 0) {
            return false;
        }
        String[] parts = ipAddress.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            try {
                int n = Integer.parseInt(parts[i]);
                if (n < 0 || n > 255) {
                    return false;
                }

            } catch (NumberFormatException nfe) {
                return false;
            }
        }

        return true;
    }



}

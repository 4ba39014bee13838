/*
 * Receives camera announcements sent to a fixed multicast group and passes each one to a single
 * static listener. startReciveMulticast runs a blocking loop on the caller's thread, ignoring
 * packets sent from this device, until stopReceive clears the flag. The socket's 3 s timeout
 * bounds how long the loop takes to notice. cameraMsgFromNative lets the native library loaded at
 * class initialisation deliver messages through the same listener. All state is static, so one
 * listener and one socket field serve every caller.
 */
package com.sydalix.qoocam.module.camera;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Multicast {
    private static final String TAG = "Multicast";

    static {
        System.loadLibrary("native-lib");
    }
    private static IMultiCastListener mIMultiCastListener;
    private static boolean scanFlag = true;
    private static MulticastSocket ms;
    private static final String GROUP_IP = "239.193.1.1";
    private static final int GROUP_PORT = 1879;

    /**
     * Entry point for the native library; it drops the message when no listener is set and always
     * returns 0.
     */
    public static int cameraMsgFromNative(String msg, String ip){
        Log.d(TAG, "msg " + msg + " ip " + ip);
        if (mIMultiCastListener != null){
            mIMultiCastListener.receiveMsg(msg, ip);
        }
        return 0;
    }

    public static void setOnMultiCastListener(IMultiCastListener iMultiCastListener){
        mIMultiCastListener = iMultiCastListener;
    }

    public static void removeCurrentListener(){
        mIMultiCastListener = null;
    }

    public static void startReciveMulticast() {
        scanFlag = true;
        String host_ip = Multicast.getLocalHostIp();
        // Datagrams longer than 128 bytes are truncated to fit this buffer.
        byte[] recv_buf = new byte[128];
        InetAddress group = null;

        try {
            group = InetAddress.getByName(Multicast.GROUP_IP);
            ms = new MulticastSocket(Multicast.GROUP_PORT);
            ms.joinGroup(group);
            // Binds the socket to the first non-loopback IPv4 address found, so announcements are
            // read on that interface.
            ms.setInterface(InetAddress.getByName(host_ip));
            // With a 3 s timeout, receive() throws at least every 3 s, which lets the loop recheck
            // scanFlag.
            ms.setSoTimeout(3000);
        } catch (SocketException e) {
            e.printStackTrace();
            if (ms != null) {
                ms.close();
                ms = null;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "InetAddress ");
        DatagramPacket recv_packet = null;
        while (scanFlag) {
            try {
                Log.d(TAG, "before DatagramPacket ");
                // A fresh packet has no address until a datagram arrives, so after a timeout the
                // check below skips it.
                recv_packet = new DatagramPacket(recv_buf, recv_buf.length);
                if (ms !=null){
                    ms.receive(recv_packet);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (recv_packet != null && recv_packet.getAddress() != null){
                // InetAddress.toString() gives "hostname/address", here with an empty host name,
                // so substring(1) removes the leading slash.
                String quest_ip = recv_packet.getAddress().toString();
                Log.d(TAG, "host_ip:  --------------------  " +host_ip);
                Log.d(TAG, "quest_ip: --------------------  " +quest_ip.substring(1));
                // skip packets sent from this device itself
                if (host_ip.equals("") || !host_ip.equals(quest_ip.substring(1))) {
                    Log.d(TAG,"length "+recv_packet.getOffset() + " length "+recv_packet.getLength());

                    // Decodes only the received bytes, using the platform default charset.
                    String codeString = new String(recv_buf, 0, recv_packet.getLength());
                    Log.d(TAG,"codeString "+ codeString);
                    if (mIMultiCastListener != null) {
                        mIMultiCastListener.receiveMsg(codeString,quest_ip.substring(1));
                    }
                }
            }

        }
        Log.d(TAG, "==========scan  end===========");
        try {
            ms.leaveGroup(InetAddress.getByName(Multicast.GROUP_IP));
            ms.disconnect();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // Runs even when leaving the group fails, so the socket is closed and the field is
            // reset for the next scan.
            if (ms != null) {
                ms.close();
                ms = null;
            }
        }
    }

    public static void stopReceive(){
        Log.d(TAG, "stopReceive");
        // Takes effect only when the loop next checks the flag.
        scanFlag = false;
    }



    /**
     * Returns the first non-loopback IPv4 address over all interfaces, or "" when there is none or
     * listing the interfaces fails. An empty result turns off the self-filter in the receive loop.
     */
    private static String getLocalHostIp(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && Isipv4(inetAddress.getHostAddress().toString())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }catch(SocketException ex) {
            Log.e(TAG,"get local host failed!");
            ex.printStackTrace();
        }
        return "";
    }
    public static boolean Isipv4(String ipAddress){
        if(ipAddress==null || ipAddress.length()==0){
            return false;
        }
        String[] ip = ipAddress.split("\\.");
        if(ip.length != 4){
            return false;
        }
        for(int n=0;n<ip.length;n++){
            int temp = 0;
            try{
                temp = Integer.parseInt(ip[n]);
            }catch (NumberFormatException e){
                return false;
            }
            if(temp<0||temp>255){
                return false;
            }
        }
        return true;
    }

    interface IMultiCastListener {
        void receiveMsg(String msg, String ip);
    }


    public static native void startScanCamera(String ip);
    public static native void setStopScanFlag(boolean flag);
}

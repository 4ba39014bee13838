/*
 * Receives each incoming packet and a notice when the connection closes.
 */
package com.sydalix.unicorn.communicate.base;

public interface IReceiveListener {
    void onReceivePacket(KdPacket pkt);

    void onDisConnect();
}

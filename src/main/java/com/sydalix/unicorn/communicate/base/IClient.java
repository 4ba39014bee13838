/*
 * Declares a client that sends bytes, queues packets, reports incoming packets and disconnects.
 */
package com.sydalix.unicorn.communicate.base;

public interface IClient {

    boolean sendBytes(byte[] data, int length);

    void queueSendPkt(final byte[] data, final int length);

    void setReceiveListener(IReceiveListener listener);

    void disConnect();
}

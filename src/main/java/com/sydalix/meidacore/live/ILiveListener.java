/*
 * Receives live-stream connect notices and disconnects that carry a StreamPublisher reason code.
 */
package com.sydalix.meidacore.live;

public interface ILiveListener {

    void onConnect();

    void onDisconnect(int reason);
}

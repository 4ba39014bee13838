/*
 * Callbacks SocketManager runs on the main thread when its WebSocket opens, or when it closes or
 * fails.
 */
package com.sydalix.webrtc.inter;

/**
 * State of this user's link to the signalling server.
 */
public interface IUserState {
    void userConnect();

    void userDisConnect();
}

/*
 * Passes a CallSession's signalling straight to the SocketManager singleton and fixes the event
 * name for each kind of SDP. Sends go out only while the socket is connected, and their results
 * are discarded. SkyEngineKit hands a single instance of this class to every CallSession.
 */
package com.sydalix.webrtc.socket;

/**
 * The signalling a call session sends; it goes out over the SocketManager's WebSocket.
 */
public class VoipEvent {

    public void createRoom(String room, int roomSize) {
        SocketManager.getInstance().createRoom(room, roomSize);
    }

    /**
     * Offer and answer share one payload shape and differ only in event name.
     */
    public void sendOffer(String userId, String sdp) {
        SocketManager.getInstance().sendSdp("__offer", userId, sdp);
    }

    public void sendAnswer(String userId, String sdp) {
        SocketManager.getInstance().sendSdp("__answer", userId, sdp);
    }

    public void sendIceCandidate(String userId, String id, int label, String candidate) {
        SocketManager.getInstance().sendIceCandidate(userId, id, label, candidate);
    }

    public void sendLeave(String room, String userId) {
        SocketManager.getInstance().sendLeave(room, userId);
    }
}

/*
 * Groups the enums for why a call ended, which phase a call is in, and whether an invitation was
 * refused as busy or hung up.
 */
package com.sydalix.webrtc.bean;

public class EnumType {
    public enum CallEndReason{
        Busy,
        SignalError,
        RemoteSignalError,
        Hangup,
        MediaError,
        RemoteHangup,
        OpenCameraFailure,
        Timeout,
        AcceptByOtherClient
    }

    public enum CallState{
        Idle,
        Outgoing,
        Incoming,
        Connecting,
        Connected
    }

    public enum RefuseType {
        Busy,
        Hangup
    }
}

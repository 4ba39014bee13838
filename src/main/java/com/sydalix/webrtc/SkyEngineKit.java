/*
 * Keeps one process-wide kit that must be set up with init before Instance is used, and that owns
 * at most one CallSession at a time. startOutCall builds a CallSession around the shared
 * VoipEvent, starts its media engine, marks it Outgoing and asks the signalling server to create a
 * two-person room. endCall makes the session leave and drops it. SocketManager reads
 * getCurrentSession to route incoming signalling to that session.
 */
package com.sydalix.webrtc;

import android.content.Context;

import com.sydalix.common.util.LogU;
import com.sydalix.webrtc.bean.EnumType;
import com.sydalix.webrtc.except.NotInitializedException;
import com.sydalix.webrtc.socket.VoipEvent;

/**
 * Entry point of the panoramic call: holds the signalling sender and the current call session.
 */
public class SkyEngineKit {
    private static final String TAG = "SkyEngineKit";
    /**
     * Room capacity sent with the create request: the caller plus one peer.
     */
    private static final int ROOM_SIZE = 2;
    private static SkyEngineKit sInstance;

    private final VoipEvent mEvent;
    /**
     * Null before the first call and after endCall. A session left in the Idle state does not
     * block a new outgoing call and is simply replaced.
     */
    private CallSession mCurrentSession;

    private SkyEngineKit(VoipEvent event) {
        mEvent = event;
    }

    /**
     * Only the first call creates the kit; later calls keep it and ignore their event argument.
     */
    public static synchronized void init(VoipEvent event) {
        if (sInstance == null) {
            sInstance = new SkyEngineKit(event);
        }
    }

    public static synchronized SkyEngineKit Instance() {
        if (sInstance == null) {
            throw new NotInitializedException();
        }
        return sInstance;
    }

    public CallSession getCurrentSession() {
        return mCurrentSession;
    }

    /**
     * Opens a room and waits there for the other user; false when a call is already running or
     * the media engine cannot start.
     */
    public boolean startOutCall(Context context, String room, String targetId, boolean audioOnly) {
        if (mCurrentSession != null && mCurrentSession.getState() != EnumType.CallState.Idle) {
            LogU.e(TAG, "a call is running");
            return false;
        }
        CallSession session = new CallSession(context, room, audioOnly, mEvent);
        // When the engine fails, mCurrentSession is left unchanged, so an earlier idle session
        // stays current.
        if (!session.createEngine()) {
            return false;
        }
        // The session is stored and set Outgoing before the room request goes out, so a reply
        // routed through getCurrentSession finds this session.
        mCurrentSession = session;
        session.setState(EnumType.CallState.Outgoing);
        mEvent.createRoom(room, ROOM_SIZE);
        return true;
    }

    public void endCall() {
        if (mCurrentSession != null) {
            mCurrentSession.leave();
            mCurrentSession = null;
        }
    }
}

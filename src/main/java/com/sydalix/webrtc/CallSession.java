package com.sydalix.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sydalix.common.util.LogU;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.bean.EnumType;
import com.sydalix.webrtc.socket.VoipEvent;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One panoramic call in a signalling room: a peer connection per remote user, offers/answers and
 * ICE candidates through VoipEvent, state reported to the CallSessionCallback on the main thread.
 */
public class CallSession {
    private static final String TAG = "CallSession";

    public interface CallSessionCallback {
        void didCallEndWithReason(EnumType.CallEndReason reason);

        void didChangeState(EnumType.CallState state);

        void didChangeMode(boolean isAudioOnly);

        void didCreateLocalVideoTrack();

        void didReceiveRemoteVideoTrack(String userId);

        void didUserLeave(String userId);

        void didError(String error);

        void didDisconnected(String userId);
    }

    private final Context mContext;
    private final String mRoom;
    private final boolean mAudioOnly;
    private final VoipEvent mEvent;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, PeerConnection> mPeers = new HashMap<>();
    private final Map<String, VideoTrack> mRemoteVideoTracks = new HashMap<>();
    private WebRTCEngine mEngine;
    private CallSessionCallback mCallback;
    private EnumType.CallState mState = EnumType.CallState.Idle;
    private long mStartTime = 0;

    CallSession(Context context, String room, boolean audioOnly, VoipEvent event) {
        mContext = context;
        mRoom = room;
        mAudioOnly = audioOnly;
        mEvent = event;
    }

    /** Creates the media engine; false when WebRTC cannot run on this device. */
    boolean createEngine() {
        try {
            mEngine = new WebRTCEngine(mContext, mAudioOnly);
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            LogU.e(TAG, "webrtc not available: " + e);
            return false;
        }
    }

    public void setSessionCallback(CallSessionCallback callback) {
        mCallback = callback;
        if (callback != null && !mAudioOnly) {
            callback.didCreateLocalVideoTrack();
        }
    }

    public EnumType.CallState getState() {
        return mState;
    }

    /** Wall-clock time (ms) the call got connected, 0 before. */
    public long getStartTime() {
        return mStartTime;
    }

    public WebRTCEngine getWebRTCEngine() {
        return mEngine;
    }

    void setState(EnumType.CallState state) {
        mState = state;
        notifyCallback(cb -> cb.didChangeState(state));
    }

    /** @return whether the microphone could be switched */
    public boolean toggleMuteAudio(boolean enable) {
        if (mEngine == null || mEngine.getAudioTrack() == null) {
            return false;
        }
        return mEngine.getAudioTrack().setEnabled(enable);
    }

    /** A renderer showing the remote user's video, or null before its track arrived. */
    public View setupRemoteVideo(String userId, boolean isOverlay) {
        VideoTrack track = mRemoteVideoTracks.get(userId);
        if (track == null || mEngine == null) {
            return null;
        }
        SurfaceViewRenderer renderer = new SurfaceViewRenderer(mContext);
        renderer.init(mEngine.getEglContext(), null);
        renderer.setZOrderMediaOverlay(isOverlay);
        track.addSink(renderer);
        return renderer;
    }

    /** This user entered the room; it offers to everybody already there. */
    public void onJoinHome(String myId, List<String> peers) {
        setState(EnumType.CallState.Connecting);
        for (String peer : peers) {
            if (!peer.equals(myId)) {
                CurrentUser.getInstance().setOtherUserId(peer);
                PeerConnection pc = getOrCreatePeer(peer);
                if (pc != null) {
                    pc.createOffer(new SdpAdapter(peer, true), new MediaConstraints());
                }
            }
        }
    }

    /** Another user entered; it sends the offer. */
    public void newPeer(String userId) {
        setState(EnumType.CallState.Connecting);
        getOrCreatePeer(userId);
    }

    public void onReceiveOffer(String userId, String sdp) {
        PeerConnection pc = getOrCreatePeer(userId);
        if (pc != null) {
            pc.setRemoteDescription(new SdpAdapter(userId, false),
                    new SessionDescription(SessionDescription.Type.OFFER, sdp));
            pc.createAnswer(new SdpAdapter(userId, false), new MediaConstraints());
        }
    }

    public void onReceiveAnswer(String userId, String sdp) {
        PeerConnection pc = mPeers.get(userId);
        if (pc != null) {
            pc.setRemoteDescription(new SdpAdapter(userId, false),
                    new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        }
    }

    public void onRemoteIceCandidate(String userId, String id, int label, String candidate) {
        PeerConnection pc = mPeers.get(userId);
        if (pc != null) {
            pc.addIceCandidate(new IceCandidate(id, label, candidate));
        }
    }

    public void onLeave(String userId) {
        PeerConnection pc = mPeers.remove(userId);
        mRemoteVideoTracks.remove(userId);
        if (pc != null) {
            pc.dispose();
        }
        notifyCallback(cb -> cb.didUserLeave(userId));
        if (mPeers.isEmpty()) {
            release(EnumType.CallEndReason.RemoteHangup);
        }
    }

    /** Leaves the room and ends the call. */
    void leave() {
        if (mState != EnumType.CallState.Idle) {
            mEvent.sendLeave(mRoom, CurrentUser.getInstance().getUserId());
        }
        release(EnumType.CallEndReason.Hangup);
    }

    private void release(EnumType.CallEndReason reason) {
        if (mState == EnumType.CallState.Idle && mEngine == null) {
            return;
        }
        for (PeerConnection pc : mPeers.values()) {
            pc.dispose();
        }
        mPeers.clear();
        mRemoteVideoTracks.clear();
        if (mEngine != null) {
            mEngine.release();
            mEngine = null;
        }
        CurrentUser.getInstance().setOtherUserId("");
        setState(EnumType.CallState.Idle);
        notifyCallback(cb -> cb.didCallEndWithReason(reason));
    }

    private PeerConnection getOrCreatePeer(String userId) {
        PeerConnection pc = mPeers.get(userId);
        if (pc == null && mEngine != null) {
            pc = mEngine.createPeerConnection(new PeerObserver(userId));
            if (pc != null) {
                mPeers.put(userId, pc);
            }
        }
        return pc;
    }

    private interface CallbackAction {
        void run(CallSessionCallback callback);
    }

    private void notifyCallback(CallbackAction action) {
        mMainHandler.post(() -> {
            if (mCallback != null) {
                action.run(mCallback);
            }
        });
    }

    private class PeerObserver implements PeerConnection.Observer {
        private final String mUserId;

        PeerObserver(String userId) {
            mUserId = userId;
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            mMainHandler.post(() -> {
                if (state == PeerConnection.IceConnectionState.CONNECTED && mState != EnumType.CallState.Connected) {
                    mStartTime = System.currentTimeMillis();
                    setState(EnumType.CallState.Connected);
                } else if (state == PeerConnection.IceConnectionState.FAILED
                        || state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    notifyCallback(cb -> cb.didDisconnected(mUserId));
                }
            });
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            mEvent.sendIceCandidate(mUserId, candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
            if (receiver.track() instanceof VideoTrack) {
                mMainHandler.post(() -> {
                    mRemoteVideoTracks.put(mUserId, (VideoTrack) receiver.track());
                    notifyCallback(cb -> cb.didReceiveRemoteVideoTrack(mUserId));
                });
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel channel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /** Sets a created offer/answer as the local description and sends it. */
    private class SdpAdapter implements SdpObserver {
        private final String mUserId;
        private final boolean mOffer;

        SdpAdapter(String userId, boolean offer) {
            mUserId = userId;
            mOffer = offer;
        }

        @Override
        public void onCreateSuccess(SessionDescription description) {
            PeerConnection pc = mPeers.get(mUserId);
            if (pc == null) {
                return;
            }
            pc.setLocalDescription(this, description);
            if (mOffer) {
                mEvent.sendOffer(mUserId, description.description);
            } else {
                mEvent.sendAnswer(mUserId, description.description);
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            notifyCallback(cb -> cb.didError(error));
        }

        @Override
        public void onSetFailure(String error) {
            notifyCallback(cb -> cb.didError(error));
        }
    }
}

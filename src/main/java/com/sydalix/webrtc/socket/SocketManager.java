/*
 * Keeps a single OkHttp WebSocket to the signalling server and carries all signalling in both
 * directions. Outgoing events from VoipEvent and the app are wrapped as eventName plus data and
 * sent only while connected; otherwise they are logged and dropped. Incoming text is posted to the
 * main thread, parsed and dispatched to SkyEngineKit's current CallSession. Open, close and
 * failure events fan out to the registered IUserState callbacks, also on the main thread. connect
 * must come before any send, and the user id given there is stamped into every outgoing message as
 * userID or fromID.
 */
package com.sydalix.webrtc.socket;

import android.os.Handler;
import android.os.Looper;

import com.sydalix.common.util.LogU;
import com.sydalix.webrtc.CallSession;
import com.sydalix.webrtc.SkyEngineKit;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.except.NotInitializedException;
import com.sydalix.webrtc.inter.IUserState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebSocket to the signalling server (WebRTCUrls.getWsUrl()/userId/device). Messages are JSON
 * {"eventName": .., "data": {..}}; incoming ones are handed to the current call session.
 */
public class SocketManager {
    private static final String TAG = "SocketManager";
    private static final SocketManager INSTANCE = new SocketManager();

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * OkHttp calls the listener on its own threads; this handler moves callbacks and message
     * handling onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main-thread loops can iterate while callbacks are added from another
     * thread.
     */
    private final List<IUserState> mUserStates = new CopyOnWriteArrayList<>();
    /**
     * Non-null from connect until unConnect or a close or failure of this same socket; read and
     * written under this object's lock.
     */
    private WebSocket mWebSocket;
    private String mUserId = "";

    public static SocketManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing while a socket exists, so a second call with another url or user id has no
     * effect until the socket is cleared. The address is url/userId/device, for example base plus
     * "/u1/2" for user u1 on device 2.
     */
    public synchronized void connect(String url, String userId, int device) {
        if (mWebSocket != null) {
            return;
        }
        mUserId = userId;
        Request request = new Request.Builder().url(url + "/" + userId + "/" + device).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                LogU.i(TAG, "signalling connected");
                mMainHandler.post(() -> {
                    for (IUserState state : mUserStates) {
                        state.userConnect();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mMainHandler.post(() -> handleMessage(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // A clean close and a failure both go through onDisconnected, so callbacks see a
                // single userDisConnect either way.
                onDisconnected(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogU.e(TAG, "signalling failed: " + t);
                onDisconnected(webSocket);
            }
        });
    }

    private void onDisconnected(WebSocket webSocket) {
        synchronized (this) {
            // A late close or failure of a socket that unConnect already cleared, or that a newer
            // connect replaced, must not null the current socket or notify again.
            if (mWebSocket != webSocket) {
                return;
            }
            mWebSocket = null;
        }
        // Callbacks run on the main thread, outside the lock.
        mMainHandler.post(() -> {
            for (IUserState state : mUserStates) {
                state.userDisConnect();
            }
        });
    }

    /**
     * Adding the same callback twice keeps a single entry.
     */
    public void addUserStateCallback(IUserState userState) {
        if (!mUserStates.contains(userState)) {
            mUserStates.add(userState);
        }
    }

    /**
     * Closes with code 1000, a normal closure. Because the field is nulled here, the later
     * onClosed is ignored by onDisconnected, so no userDisConnect is sent. Callbacks are cleared
     * too and must be added again after the next connect.
     */
    public synchronized void unConnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "bye");
            mWebSocket = null;
        }
        mUserStates.clear();
    }

    /** Tells the room the app came to the foreground. */
    public void sendFront(String room) {
        send("__front", put(data("room", room), "userID", mUserId));
    }

    /** Tells the room the app went to the background. */
    public void sendBackGround(String room) {
        send("__background", put(data("room", room), "userID", mUserId));
    }

    /**
     * Payload example: {"room":r,"userID":me,"roomSize":2}.
     */
    void createRoom(String room, int roomSize) {
        JSONObject data = put(data("room", room), "userID", mUserId);
        send("__create", put(data, "roomSize", roomSize));
    }

    void sendSdp(String event, String userId, String sdp) {
        // userID is the target peer and fromID is this user. For example,
        // sendSdp("__offer","p2",sdp) sends
        // {"eventName":"__offer","data":{"userID":"p2","fromID":me,"sdp":sdp}}.
        JSONObject data = put(data("userID", userId), "fromID", mUserId);
        send(event, put(data, "sdp", sdp));
    }

    void sendIceCandidate(String userId, String id, int label, String candidate) {
        JSONObject data = put(data("userID", userId), "fromID", mUserId);
        put(data, "id", id);
        put(data, "label", label);
        send("__ice_candidate", put(data, "candidate", candidate));
    }

    void sendLeave(String room, String userId) {
        // Unlike the other senders, fromID here is the user id the caller passes, not mUserId.
        send("__leave", put(data("room", room), "fromID", userId));
    }

    /**
     * Synchronised, so the socket cannot be cleared between the null check and the send. Returns
     * false when not connected or when OkHttp will not enqueue the text; the VoipEvent callers
     * discard the result.
     */
    private synchronized boolean send(String event, JSONObject data) {
        if (mWebSocket == null) {
            LogU.e(TAG, "not connected, dropped " + event);
            return false;
        }
        JSONObject message = put(data("eventName", event), "data", data);
        return mWebSocket.send(message.toString());
    }

    /**
     * Runs on the main thread. Malformed JSON or a kit that is not initialised drops the message,
     * as does a missing session or a missing data object. Unknown event names are ignored.
     */
    private void handleMessage(String text) {
        CallSession session;
        JSONObject data;
        String event;
        try {
            JSONObject message = new JSONObject(text);
            // optString gives "" for a missing key, so the switch below never sees null.
            event = message.optString("eventName");
            data = message.optJSONObject("data");
            session = SkyEngineKit.Instance().getCurrentSession();
        } catch (JSONException | NotInitializedException e) {
            LogU.e(TAG, "message dropped: " + e);
            return;
        }
        if (session == null || data == null) {
            return;
        }
        switch (event) {
            case "__peers": {
                String connections = data.optString("connections");
                // connections is a comma-separated id list: "" gives an empty list, and "a,b"
                // gives [a, b] as a fixed-size list.
                List<String> peers = connections.isEmpty() ? new ArrayList<>()
                        : Arrays.asList(connections.split(","));
                // Falls back to this user's own id when the server omits "you".
                session.onJoinHome(data.optString("you", mUserId), peers);
                break;
            }
            case "__new_peer":
                // The peer id is recorded before the session reacts to the new peer.
                CurrentUser.getInstance().setOtherUserId(data.optString("userID"));
                session.newPeer(data.optString("userID"));
                break;
            case "__offer":
                session.onReceiveOffer(data.optString("fromID"), data.optString("sdp"));
                break;
            case "__answer":
                session.onReceiveAnswer(data.optString("fromID"), data.optString("sdp"));
                break;
            case "__ice_candidate":
                session.onRemoteIceCandidate(data.optString("fromID"), data.optString("id"),
                        data.optInt("label"), data.optString("candidate"));
                break;
            case "__leave":
                session.onLeave(data.optString("fromID"));
                break;
            default:
                break;
        }
    }

    private static JSONObject data(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    /**
     * JSONObject.put throws for a null key or a non-finite number; this is rethrown unchecked so
     * the builders can chain without try blocks.
     */
    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}

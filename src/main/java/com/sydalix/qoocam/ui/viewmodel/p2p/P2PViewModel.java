/*
 * Starts or joins a peer-to-peer call through the SkyEngineKit engine and turns the engine's
 * call-session callbacks into events on the default EventBus. Construction obtains the engine and
 * initialises it with a VoipEvent when needed. createRoom either places an outgoing call through
 * sendCreateRoomOrder or attaches to a session the engine already holds. In both cases this model
 * becomes the session's callback. Each callback posts a SessionStateEvent keyed by a state string,
 * and failures post state_p2p_finish.
 */
package com.sydalix.qoocam.ui.viewmodel.p2p;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.blankj.utilcode.util.Utils;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.webrtc.CallSession;
import com.sydalix.webrtc.SkyEngineKit;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.bean.EnumType;
import com.sydalix.webrtc.bean.SessionStateEvent;
import com.sydalix.webrtc.except.NotInitializedException;
import com.sydalix.webrtc.socket.VoipEvent;

import org.greenrobot.eventbus.EventBus;

public class P2PViewModel extends ViewModel implements CallSession.CallSessionCallback {

    private static final String TAG = P2PViewModel.class.getName();
    /**
     * Set to false in initData.
     */
    public MutableLiveData<Boolean> mShowWaitConnectTx = new MutableLiveData<Boolean>();
    private SkyEngineKit mEngineKit;


    public P2PViewModel() {
        initData();
    }

    private void initData(){
        mShowWaitConnectTx.setValue(false);
        initSkyEvent();
    }

    //初始化sky
    private void initSkyEvent() {
        // Instance throws NotInitializedException before init has run, so the engine is
        // initialised once and fetched again. If the second fetch also throws, mEngineKit stays
        // null and state_p2p_finish is posted.
        try {
            mEngineKit = SkyEngineKit.Instance();
        } catch (NotInitializedException e) {
            SkyEngineKit.init(new VoipEvent());
            try {
                mEngineKit = SkyEngineKit.Instance();
            } catch (NotInitializedException e1) {
                Log.i(TAG, "NotInitializedException=" + e1.toString());
                Log.i("tracer11", "NotInitializedException=" + e1.toString());
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_p2p_finish", null));
            }
        }
    }

    //主动创建视频连接
    public void createRoom(boolean isTx, boolean isAudioOnly, boolean isMultiCall) {
        // An outgoing single call goes to the server with the current user's room id and an empty
        // uid. Incoming or multi-party calls only attach to the session the engine already has.
        if (isTx && !isMultiCall) {
            //使用匹配按钮，向服务器发出请求
            sendCreateRoomOrder(CurrentUser.getInstance().getRoomId(), "", isAudioOnly);
        } else {
            //使用指定呼叫用户，不需要向服务器发送请求，等待对端的呼叫
            CallSession session = mEngineKit.getCurrentSession();
            if (session == null) {
                Log.i(TAG, "session == null");
                Log.i("tracer11", "session == null");
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_p2p_finish", null));
            } else {
                session.setSessionCallback(this);
                //如果session不空，启动正常界面
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_start_session", null));
            }
        }
    }


    public void sendCreateRoomOrder(String roomId, String uid, boolean isAudioOnly) {
        LogU.d(TAG, "sendCreateRoomOrder");
        // A false return from startOutCall ends the flow at once. The room id is saved to
        // CurrentUser only after the call has started.
        if (!mEngineKit.startOutCall(Utils.getApp(), roomId, uid, isAudioOnly)) {
            //sky连接失败，退出界面
            Log.i("tracer11", "sendCreateRoomOrder startOutCall false");
            EventBus.getDefault()
                    .post(new SessionStateEvent("state_p2p_finish", null));
            Log.i(TAG, "sendCreateRoomOrder startOutCall false");
            return;
        }

        CurrentUser.getInstance().setRoomId(roomId);
        CallSession session = mEngineKit.getCurrentSession();
        //如果session空，退出界面
        if (session == null) {
            Log.i("tracer11", "sendCreateRoomOrder session == null");
            EventBus.getDefault()
                    .post(new SessionStateEvent("state_p2p_finish", null));
            Log.i(TAG, "sendCreateRoomOrder session == null");
        } else {
            // The callback is registered before state_start_session is posted, so session events
            // that follow reach this model. The second event carries the WebRTC engine's
            // SurfaceTexture, fetched again from the current session.
            session.setSessionCallback(this);
            //如果session不空，启动正常界面
            EventBus.getDefault()
                    .post(new SessionStateEvent("state_start_session", null));
            EventBus.getDefault().post(new EventBusUtil.ObjectEvent(
                "bus_event_panoramic_call_start",
                mEngineKit.getCurrentSession().getWebRTCEngine().getSurfaceTextureHelper().getSurfaceTexture()));
        }
    }

    /**
     * Each session callback below maps to one state string and passes its argument unchanged as
     * the event payload. state_Create_LocalVideo_Track carries no payload.
     */
    @Override
    public void didCallEndWithReason(EnumType.CallEndReason reason) {
        EventBus.getDefault().post(new SessionStateEvent("state_call_end_with_reason", reason));
    }

    @Override
    public void didChangeState(EnumType.CallState state) {
        EventBus.getDefault().post(new SessionStateEvent("state_change_state", state));
    }

    @Override
    public void didChangeMode(boolean isAudioOnly) {
        EventBus.getDefault().post(new SessionStateEvent("state_change_mode", isAudioOnly));
    }

    @Override
    public void didCreateLocalVideoTrack() {
        EventBus.getDefault().post(new SessionStateEvent("state_Create_LocalVideo_Track", null));
    }

    @Override
    public void didReceiveRemoteVideoTrack(String userId) {
        LogU.i("vtrack", "didReceiveRemoteVideoTrack");
        EventBus.getDefault().post(new SessionStateEvent("state_Receive_RemoteVideo_Track", userId));
    }

    @Override
    public void didUserLeave(String userId) {
        EventBus.getDefault().post(new SessionStateEvent("state_User_Leave", userId));
    }

    @Override
    public void didError(String error) {
        EventBus.getDefault().post(new SessionStateEvent("state_Error", error));
    }

    @Override
    public void didDisconnected(String userId) {
        EventBus.getDefault().post(new SessionStateEvent("state_Disconnected", userId));
    }
}

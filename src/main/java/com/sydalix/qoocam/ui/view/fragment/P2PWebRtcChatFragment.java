/*
 * Runs the screen of one peer-to-peer WebRTC call: a remote video view, a call timer, mute,
 * hang-up and several modal dialogs. onCreate subscribes to EventBus and network changes and
 * starts a one-second tick that raises a timeout dialog if no remote video arrives. onViewCreated
 * connects the signalling socket, and once the socket reports the user connected, it asks
 * P2PViewModel to create the room. From then on, SessionStateEvent messages delivered on the main
 * thread drive the UI through busSubscribe. Dialog callbacks and several events end in finish,
 * which posts a call-end event and removes the fragment; onDestroy then ends the call and closes
 * the socket.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.common.util.ViewUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentWebrtcChatBinding;
import com.sydalix.qoocam.ui.view.dialog.CallStateDialog;
import com.sydalix.qoocam.ui.view.dialog.HangUpPanoramicCallDialog;
import com.sydalix.qoocam.ui.view.dialog.NetWorkStateDialog;
import com.sydalix.qoocam.ui.view.dialog.TimeOutStateDialog;
import com.sydalix.qoocam.ui.viewmodel.p2p.P2PViewModel;
import com.sydalix.webrtc.CallSession;
import com.sydalix.webrtc.SkyEngineKit;
import com.sydalix.webrtc.base.WebRTCUrls;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.bean.EnumType;
import com.sydalix.webrtc.bean.SessionStateEvent;
import com.sydalix.webrtc.inter.IUserState;
import com.sydalix.webrtc.socket.SocketManager;
import com.sydalix.webrtc.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.SurfaceViewRenderer;

/**
 * p2p 全景相机
 */
public class P2PWebRtcChatFragment extends Fragment implements NetworkUtils.OnNetworkStatusChangedListener {
    private static final String TAG = P2PWebRtcChatFragment.class.getName();

    private FragmentWebrtcChatBinding mP2PDataBing;
    private P2PViewModel mP2PViewModel;

    /**
     * 等待对端连接超时相关，超时后弹窗提示用户
     */
    private static final int CALL_INVATE = 0;
    private static final int CALL_CANCLE = 1;
    private static final long DELAY_TIME = 1000;
    /**
     * Counted in ticks of DELAY_TIME, so 300 ticks of 1000 ms give the 300 s in the note.
     */
    private static final long WAIT_CONNECT_TIME = 300;//300 s
    private CallStateDialog mCallStateDialog;//返回弹窗
    /**
     * Both flags go straight to createRoom and are never reassigned here, so the call always
     * starts from this side and isAudioOnly stays false.
     */
    private boolean isOutgoing = true;//发起方
    private boolean isAudioOnly;//视频通话 or 音频通话
    private SurfaceTexture mSurface;
    private int mCount;//超时等待

    /**
     * 视频大小窗口相关
     */
    private boolean mSwitchView = true;
    private SurfaceViewRenderer mRemoteSurfaceView;
    /**
     * Remote video view taken from the session; it stays null until a remote track arrives.
     */
    private View mSurfaceView;

    private EnumType.CallState mCurrentState;
    private TimeOutStateDialog mTimeOutDialog;
    private NetWorkStateDialog mNetWorkStateDialog;
    private HangUpPanoramicCallDialog mHangUpDialog;
    private CallStateDialog mBatteryDialog;//电池电量不足
    private boolean mRemindBatteryLowFlag;//相机电池电量不足弹窗标志，只弹这一次，

    private String mUserId;//对端ID
    private boolean mMicEnabled;//静音

    /**
     * Tick loop for the wait timeout. onCreate sends the first CALL_INVATE with mCount at 0, and
     * each tick increments mCount and reposts after 1000 ms. The tick at about 301 s finds mCount
     * 301 > 300, stops reposting and queues CALL_CANCLE one second later, so the timeout dialog
     * appears about 302 s after onCreate. removeInviteCallOutTime removes only CALL_INVATE, so a
     * CALL_CANCLE already queued still fires.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CALL_INVATE://等待对端连接，超过 WAIT_CONNECT_TIME 则弹窗
                    if (mCount > WAIT_CONNECT_TIME) {
                        mHandler.sendEmptyMessageDelayed(CALL_CANCLE, DELAY_TIME);
                    } else {
                        mCount++;
                        mHandler.sendEmptyMessageDelayed(CALL_INVATE, DELAY_TIME);
                    }
                    break;
                case CALL_CANCLE:
                    showTimeOutDialog();
                    break;
            }
        }
    };

    private void didCreateLocalVideoTrack() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogU.i(TAG, "onCreate");
        // EventBus rejects registering the same subscriber twice with an exception, so
        // registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NetworkUtils.registerNetworkStatusChangedListener(this);
        mHandler.sendEmptyMessage(CALL_INVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogU.i(TAG, "onCreateView");
        mP2PDataBing = DataBindingUtil.inflate(inflater, R.layout.fragment_webrtc_chat, container, false);
        // The ViewModel is scoped to this fragment, and NewInstanceFactory builds it through its
        // no-argument constructor.
        mP2PViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(P2PViewModel.class);
        mP2PDataBing.setViewModel(mP2PViewModel);
        initListener();
        return mP2PDataBing.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogU.i(TAG, "onViewCreated");
        initData();
    }

    private void initListener() {
        LogU.i(TAG, "initListener");
        //静音
        mP2PDataBing.mP2pMuteIv.setOnClickListener(view -> {
            // Clicks are ignored when there is no session or it is Idle. mMicEnabled flips only
            // when toggleMuteAudio returns true, and the selected state is set from the flag
            // either way, so a refused toggle leaves the icon unchanged.
            CallSession session = SkyEngineKit.Instance().getCurrentSession();
            if (session == null || session.getState() == EnumType.CallState.Idle) {
                return;
            }
            if (session.toggleMuteAudio(!mMicEnabled)) {
                mMicEnabled = !mMicEnabled;
            }
            mP2PDataBing.mP2pMuteIv.setSelected(mMicEnabled);
        });

        //切换大小窗口
        mP2PDataBing.mP2pRemoteView.setOnClickListener(view -> {
            switchRemoteSurfaceSize();
        });

        //挂断按钮
        mP2PDataBing.mP2pCancleIv.setOnClickListener(view -> {
            showHangUpDialog();
        });
    }

    private void initData() {
        LogU.i(TAG, "initData  userID:" + CurrentUser.getInstance().getUserId() + "  ,roomId:" + CurrentUser.getInstance().getRoomId());
        // A missing network only raises the dialog; the socket connect below is still attempted.
        if (!NetworkUtils.isConnected()) {
            showNetWorkDialog(getString(R.string.p2p_net_fail), true);
        }
        SocketManager.getInstance().connect(WebRTCUrls.getWsUrl(), CurrentUser.getInstance().getUserId(), 0);
        // A user disconnect posts false, and the observer below puts the screen back into its
        // waiting state with the cancel button. postValue lets the callback run off the main
        // thread.
        SocketManager.getInstance().addUserStateCallback(new IUserState() {
            @Override
            public void userConnect() {
                LogU.i(TAG, "userConnect  success");
                mP2PViewModel.createRoom(isOutgoing, isAudioOnly, false);
            }

            @Override
            public void userDisConnect() {
                mP2PViewModel.mShowWaitConnectTx.postValue(false);
            }
        });

        // Observed with the fragment itself as lifecycle owner. true comes from didChangeState on
        // Connected and swaps the waiting text for the timer and the cancel icon for hang-up;
        // false restores the waiting layout.
        mP2PViewModel.mShowWaitConnectTx.observe(this, roomConnect -> {
            //true 是挂断   false 是取消
            if (roomConnect) {
                mP2PDataBing.mP2pWaitConnectTv.setVisibility(View.GONE);
                mP2PDataBing.mP2pTimeLl.setVisibility(View.VISIBLE);
                mP2PDataBing.mP2pCancleIv.setImageResource(R.drawable.btn_videochat_hangup);
                mP2PDataBing.mP2pCancleTv.setText(R.string.p2p_wait_hangup);
            } else {
                mP2PDataBing.mP2pWaitConnectTv.setVisibility(View.VISIBLE);
                mP2PDataBing.mP2pTimeLl.setVisibility(View.GONE);
                mP2PDataBing.mP2pCancleIv.setImageResource(R.drawable.btn_videochat_cancel);
                mP2PDataBing.mP2pCancleTv.setText(R.string.p2p_wait_cancel);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogU.i(TAG, "onDestroy");
        // Clearing every pending message first keeps the timeout dialog from appearing after
        // destruction. The call is then ended, and the socket is closed one second later on the UI
        // thread handler.
        mHandler.removeCallbacksAndMessages(null);
        didDisconnected(null);
        ThreadUtils.getUiThreadHandler().postDelayed(() -> {
            SocketManager.getInstance().unConnect();
        }, 1000);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        LogU.i(TAG, "onDestroyView");
        // resetUI runs before super.onDestroyView, while the binding still holds the chronometer
        // and remote container; it stops the timer and detaches the renderer.
        resetUI();
        super.onDestroyView();
    }

    private void resetUI() {
        stopFreshTime();
        mP2PDataBing.mP2pRemoteView.removeAllViews();
    }

    private void initSessionState() {
        LogU.i(TAG, "initSessionState");
        CallSession session = SkyEngineKit.Instance().getCurrentSession();
        if (session != null)
            mCurrentState = session.getState();
        // Only a missing or Idle session closes the screen; otherwise the state is just recorded.
        if (session == null || EnumType.CallState.Idle == session.getState()) {
            finish();
        }
    }

    private void finish() {
        LogU.i(TAG, "finish");
        // Several dialogs use this method as their callback, so confirming any of them both posts
        // the call-end event and removes the fragment.
        EventBus.getDefault().post(new EventBusUtil.ObjectEvent("bus_event_panoramic_call_end"));
        FragmentUtils.remove(P2PWebRtcChatFragment.this);
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        //nothing
    }

    @Override
    public void onDisconnected() {
        // Losing the network stops the wait-timeout loop before the network dialog is requested,
        // passing false for its head image.
        removeInviteCallOutTime();
        showNetWorkDialog(getString(R.string.p2p_net_switch), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busSubscribe(SessionStateEvent event) {
        LogU.d("devtrace11", event.getType());
        switch (event.getType()) {
            case "state_start_session": {
                initSessionState();
                break;
            }
            case "state_camera_disconnect":
                finish();
                break;
            case "state_change_state":
                didChangeState((EnumType.CallState) event.getObject());
                break;
            // state_p2p_finish requests the network dialog, then falls through to the same timer
            // stop and call-state dialog as state_Disconnected, so two dialogs are requested.
            case "state_p2p_finish":
                showNetWorkDialog(getString(R.string.p2p_net_fail), true);
                // falls through
            case "state_Disconnected":
                stopFreshTime();
                showCallStateDialog(getString(R.string.p2p_has_out));
                break;
            case "state_User_Leave":
                didUserLeave((String) event.getObject());
                break;
            //电池电量不足
            case "state_camera_have_not_power"://相机没电，需要弹窗提示
                if (!mRemindBatteryLowFlag) {
                    showBatteryDialog(getString(R.string.p2p_power_not_full));
                    mRemindBatteryLowFlag = true;
                }
                break;
            case "state_Receive_RemoteVideo_Track":
                mUserId = (String) event.getObject();
                didReceiveRemoteVideoTrack(mUserId);
                break;
            case "state_Create_LocalVideo_Track":
                //先不放本地视频
                didCreateLocalVideoTrack();
                break;
            case "state_Error":
                didError((String) event.getObject());
                break;
            case "state_change_mode":
                didChangeMode();
                break;
            case "state_request_hang_up":
                showHangUpDialog();
                break;
            case "state_switch_remote_preview_size":
                switchRemoteSurfaceSize();
                break;
            case "state_call_end_with_reason":
                didCallEndWithReason((EnumType.CallEndReason) event.getObject());
                break;
            default:
                break;
        }
    }

    private void didError(String error) {
        LogU.i(TAG, "message didError err:" + error);
    }

    private void didDisconnected(String message) {
        // The message is ignored; the session is ended through SkyEngineKit, and onDestroy calls
        // this with null.
        SkyEngineKit.Instance().endCall();
    }

    private void didUserLeave(String userId) {
        LogU.i(TAG, "message didUserLeave userId:" + userId);
    }

    /**
     * Remote video counts as connected for the wait timeout, so the tick loop is cancelled before
     * the renderer is created and placed. switchRemoteSurfaceSize puts the first track full
     * screen.
     */
    private void didReceiveRemoteVideoTrack(String userId) {
        LogU.i(TAG, "didReceiveRemoteVideoTrack:" + userId);
        removeInviteCallOutTime();
        mSurfaceView = SkyEngineKit.Instance().getCurrentSession().setupRemoteVideo(userId, false);
        switchRemoteSurfaceSize();
    }

    //取消等待超时计时
    private void removeInviteCallOutTime() {
        mHandler.removeMessages(CALL_INVATE);
        mCount = 0;
    }


    //显示对端视频
    private void showRemoteVideo(View view) {
        LogU.i("devview", "showRemoteVideo --00--:" + (view == null));
        // The container is emptied and the renderer detached from any parent before addView,
        // because Android throws IllegalStateException when a view with a parent is added again.
        // This lets the same renderer move between the two layouts.
        if (view == null) {
            return;
        }
        mRemoteSurfaceView = (SurfaceViewRenderer) view;
        mP2PDataBing.mP2pRemoteView.removeAllViews();
        if (mRemoteSurfaceView.getParent() != null) {
            ((ViewGroup) mRemoteSurfaceView.getParent()).removeView(mRemoteSurfaceView);
        }
        LogU.i("devview", "showRemoteVideo --11--:" + mRemoteSurfaceView);
        mP2PDataBing.mP2pRemoteView.addView(mRemoteSurfaceView);
    }

    private void didChangeMode() {
        LogU.i(TAG, "didChangeMode:");
    }

    private void didCallEndWithReason(EnumType.CallEndReason endReason) {
        // On RemoteHangup or Busy, the screen stays up behind a call-state dialog whose callback
        // calls finish. RemoteSignalError does nothing, and any other reason finishes at once.
        // Since the dialog is built once, a Busy end after a remote hang-up dialog reuses the
        // first title.
        String reason = CommonUtils.didCallEndWithReason(endReason);
        LogU.i(TAG, "didCallEndWithReason:" + reason);
        if (endReason == EnumType.CallEndReason.RemoteHangup) {
            stopFreshTime();
            showCallStateDialog(getString(R.string.p2p_has_out));
        } else if (endReason == EnumType.CallEndReason.RemoteSignalError) {
            //nothing
        } else if (endReason == EnumType.CallEndReason.Busy) {
            showCallStateDialog(getString(R.string.p2p_reject_offer));
        } else {
            finish();
        }
    }

    private void showCallStateDialog(String title) {
        // Like every show method here, this returns while getContext is null and builds its dialog
        // only once, applying the title at creation. It shows the dialog only when it is not
        // already showing.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mCallStateDialog == null) {
            mCallStateDialog = new CallStateDialog(context);
            mCallStateDialog.setTitle(title);
            mCallStateDialog.setCallBack(this::finish);
        }
        if (!mCallStateDialog.isShowing()) {
            mCallStateDialog.show();
        }
    }

    //应答超时
    private void showTimeOutDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mTimeOutDialog == null) {
            mTimeOutDialog = new TimeOutStateDialog(context);
            mTimeOutDialog.setCallBack(new TimeOutStateDialog.CallStateCallBack() {
                @Override
                public void agree() {
                    // state_share_again is posted for another subscriber before closing; either
                    // choice removes the fragment.
                    EventBus.getDefault().post(new SessionStateEvent("state_share_again", null));
                    finish();
                }

                @Override
                public void cancel() {
                    finish();
                }
            });
        }
        if (!mTimeOutDialog.isShowing()) {
            mTimeOutDialog.show();
        }
    }

    private void showNetWorkDialog(String title, boolean cancleble) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The title is fixed by whichever call creates the dialog. If initData created it with
        // p2p_net_fail, a later network loss passing p2p_net_switch still shows the first text.
        if (mNetWorkStateDialog == null) {
            mNetWorkStateDialog = new NetWorkStateDialog(context);
            mNetWorkStateDialog.setTitle(title);
            mNetWorkStateDialog.setHeadImageVisiable(cancleble);
            mNetWorkStateDialog.setCallBack(this::finish);
        }
        if (!mNetWorkStateDialog.isShowing()) {
            mNetWorkStateDialog.show();
        }
    }

    private void showBatteryDialog(String title) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mBatteryDialog == null) {
            // Unlike the other dialogs, no callback is set here, so this path never calls finish.
            mBatteryDialog = new CallStateDialog(context);
            mBatteryDialog.setTitle(title);
        }
        if (!mBatteryDialog.isShowing()) {
            mBatteryDialog.show();
        }
    }

    private void showHangUpDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mHangUpDialog == null) {
            mHangUpDialog = new HangUpPanoramicCallDialog(context);
            mHangUpDialog.setCallBack(this::finish);
        }
        if (!mHangUpDialog.isShowing()) {
            mHangUpDialog.show();
        }
    }

    private void didChangeState(EnumType.CallState callState) {
        LogU.i(TAG, "didChangeState:" +
                "");
        // Only Connected is acted on; every other state is ignored.
        if (callState == EnumType.CallState.Connected) {
            mP2PViewModel.mShowWaitConnectTx.postValue(true);
            startRefreshTime();
        }
    }

    private void startRefreshTime() {
        CallSession session = SkyEngineKit.Instance().getCurrentSession();
        if (session == null) {
            return;
        }
        // A Chronometer shows elapsedRealtime minus its base, so this makes it show the wall-clock
        // time since session.getStartTime(). For example, a session started 90000 ms ago gives
        // base = elapsedRealtime - 90000, and the display starts at 01:30.
        mP2PDataBing.mP2pTimeCt.setBase(SystemClock.elapsedRealtime() - (System.currentTimeMillis() - session.getStartTime()));
        mP2PDataBing.mP2pTimeCt.start();
    }

    private void stopFreshTime() {
        // The placeholder text is set before stop, which halts ticking so the text is not
        // overwritten.
        mP2PDataBing.mP2pTimeCt.setText(getString(R.string.p2p_show_stop_time));
        mP2PDataBing.mP2pTimeCt.stop();
    }

    /**
     * 切换对端视频 全屏与小窗口
     */
    private void switchRemoteSurfaceSize() {
        // Clicks and switch events before the first remote track neither toggle mSwitchView nor
        // move anything.
        if (mSurfaceView == null) {
            return;
        }
        if (mSwitchView) {
            mSwitchView = false;
            // -1 is MATCH_PARENT for both sizes. Touch is turned off, any translation is cleared
            // so the container sits at its layout position, and a screen-switch event is posted.
            mP2PDataBing.mP2pRemoteView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            mP2PDataBing.mP2pRemoteView.setTouchAble(false);
            mP2PDataBing.mP2pRemoteView.setTranslationX(0);
            mP2PDataBing.mP2pRemoteView.setTranslationY(0);
            ViewUtils.setLayoutParams(mP2PDataBing.mP2pRemoteView, 0, 0, 0, 0);
            EventBus.getDefault().post(new EventBusUtil.ObjectEvent("bus_event_panoramic_call_screen_switch"));
        } else {
            mSwitchView = true;
            // A 111 by 199 dp window aligned to the parent's top and end, with touch on and two
            // offsets read from dimension resources, truncated to int.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ConvertUtils.dp2px(111), ConvertUtils.dp2px(199));
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mP2PDataBing.mP2pRemoteView.setLayoutParams(lp);
            mP2PDataBing.mP2pRemoteView.setTouchAble(true);
            ViewUtils.setLayoutParams(mP2PDataBing.mP2pRemoteView, 0,
                    (int) (getResources().getDimension(R.dimen.panoramic_call_small_window_top_margin)),
                    (int) (getResources().getDimension(R.dimen.panoramic_call_small_window_end_margin)), 0);
        }
        showRemoteVideo(mSurfaceView);
    }
}

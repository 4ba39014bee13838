package com.sydalix.unicorn.osc.preview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.player.RTSPPlayerIJK;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.StreamResponseReceiver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PreviewIjk extends Preview {
    public final static String TAG = "PreviewIjk";
    /**
     * The %s is filled with remoteIp in startPlayer.
     */
    private final static String BASE_URI = "rtsp://%s:554/liveRTSP/av0";
    private enum State{
        START, STOP
    }

    private final String remoteIp;
    private final Context mContext;
    /**
     * Becomes START only on the handler thread after a successful start reply, and STOP in stop.
     * It is volatile because stop and the player listeners may run on other threads.
     */
    private volatile State previewState = State.STOP;
    private final Handler mHandler;
    /**
     * Static, so it is shared by all instances: while any instance's player is started,
     * startPlayer in another instance does nothing until releaseMediaPlayer resets it.
     */
    private static volatile State playState  = State.STOP;
    private IMediaPlayer mPlayer;
    private ICommandCallBack mCommandCallBack;
    private Surface mSurface;
    /**
     * Identity token for the latest start. Start results posted earlier are ignored once stop or a
     * newer start replaces it.
     */
    private volatile Object mStartToken;

    public PreviewIjk(Context context, String ip) {
        this.remoteIp= ip;
        this.mContext = context;
        // The instance must be built on a thread with a Looper, because all player start and
        // release work is posted to this handler.
        this.mHandler = new Handler(Looper.myLooper());
        Log.e(TAG, "PreviewIjk: "+ip );
    }

    @Override
    public Command start(Surface surface, int previewDelay,ICommandCallBack commandCallBack ) {
        this.mCommandCallBack = commandCallBack;
        mSurface = surface;
        final Object startToken = new Object();
        mStartToken = startToken;

        Log.e(TAG, "start: "+surface );
        Request request = getRequest(START_PREVIEW, previewDelay);
        Command command = new Command(request, this);
        command.setHttpResponseReceiver(new StreamResponseReceiver(command));
        Session session = new Session(SESSION_PREVIEW_START, Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(Session.NEVER_TIME_OUT);
        command.setSession(session);
        // Every result reaches the user callback first. Because handleResponse reports each
        // response as type 0, any response queues a start attempt, and repeated attempts are
        // absorbed by the playState check in startPlayer.
        command.setCommandCallBack((responseType, progress, data) -> {
            if (mCommandCallBack != null){
                mCommandCallBack.onResult(responseType, progress, data);
            }
            Log.e(TAG, "camera._startRtspLivePreview onResult: "+responseType+" "+Thread.currentThread().getName() );
            if (responseType == 0) {
                mHandler.post(()->{
                    // A stop, or a later start, changed the token after this reply was received,
                    // so the stale result must not start the player.
                    if (mStartToken != startToken) {
                        return;
                    }
                    previewState = State.START;
                    if(mSurface != null) {
                        startPlayer();
                    }
                });
            }
        });

        return command;
    }

    /**
     * Runs on the handler thread, or on a listener thread through restartPlayer. It does nothing
     * while playState is START or no surface is set, and it reuses an existing player object.
     */
    private void startPlayer() {
        Log.e(TAG, "startPlayer: "+playState+",hash: "+hashCode());
        if (playState != State.START && mSurface != null ) {
            playState = State.START;
            String remoteUrl = String.format(BASE_URI, remoteIp);
            Log.e(TAG, "startPlayer: "+remoteUrl+",thread: "+Thread.currentThread().getName());
            try {
                if (mPlayer == null){
                    mPlayer =  new RTSPPlayerIJK();
                }
                mPlayer.setDataSource(remoteUrl);
                mPlayer.setSurface(mSurface);
                // A completion while the preview is still started means the stream ended
                // unexpectedly, so the player is rebuilt.
                mPlayer.setOnCompletionListener(iMediaPlayer->{
                    Log.e(TAG, "onCompletion: "+ iMediaPlayer);
                    if(previewState != State.STOP){
                        restartPlayer();//以防直播流断开播放
                    }
                });
                // Playback begins only once asynchronous preparation finishes.
                mPlayer.setOnPreparedListener(iMediaPlayer -> {
                    Log.e(TAG, "onPrepared: ");
                    iMediaPlayer.start();
                });
                // The new video size is passed to the user callback as a Size with code 8201.
                mPlayer.setOnVideoSizeChangedListener((iMediaPlayer, videoWidth, videoHeight) -> {
                    Log.e(TAG, "onVideoSizeChanged videoWidth: "+videoWidth+",videoHeight: "+videoHeight );
                    if(mCommandCallBack != null) {
                        Size size = new Size(videoWidth, videoHeight);
                        mCommandCallBack.onResult(8201, 0f, size);
                    }
                });
                // Only a progress value of exactly 1 is forwarded, as code 8208 with an empty
                // string.
                mPlayer.setOnBufferingUpdateListener((iMediaPlayer, progress) -> {
                    if (progress == 1) {
                        if (mCommandCallBack != null){
                            mCommandCallBack.onResult(8208, 0f, "");
                        }
                    }
                });
                // Returns at once; the prepared listener above then starts playback.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Request getRequest(String commandName, int resolution) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", commandName);

        JSONObject json = new JSONObject(requestMap);
        String body = json.toString();
        Request request = new Request(API, body);
        request.setMethod("POST");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        return request;
    }

    @Override
    public Command stop() {
        Log.e(TAG, "stop: "+Thread.currentThread().getName() );
        this.mCommandCallBack = null;
        mStartToken = null;
        // Captured before the reset, since the next line overwrites the state it depends on.
        final boolean stop = previewState != State.STOP;
        previewState = State.STOP;
        // Posting the release keeps every player call on the handler thread and orders it after
        // any pending start task, which ends early because the token was cleared.
        mHandler.post(this::releaseMediaPlayer);
        if (stop){
            return super.stop();
        }
        return null;
    }

    /**
     * stop and release each have their own try, so a failing stop still lets release run.
     * playState is reset afterwards so the next startPlayer can proceed.
     */
    private void releaseMediaPlayer() {
        if (mPlayer != null) {
            Log.e(TAG, "releaseMediaPlayer: "+Thread.currentThread().getName() );
            try {
                mPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playState = State.STOP;
            mPlayer = null;
        }
    }

    /**
     * Overload that sends fixed options: "_bitRate":"4", 1920 by 1080, 30 fps and codec "H.264".
     */
    public Request getRequest(String commandName) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", commandName);
        Map<String, Object> param = new HashMap<>();
        Map<String, Object> options = new HashMap<>();
        options.put("_bitRate", String.valueOf(4));
        options.put("_width", 1920);
        options.put("_height", 1080);
        options.put("_fps", 30);
        options.put("_codecType", "H.264");
        param.put("options", options);
        requestMap.put("parameters", param);
        JSONObject json = new JSONObject(requestMap);
        String body = json.toString();
        Request request = new Request(API, body);
        request.setMethod("POST");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        return request;
    }

    @Override
    public boolean handleResponse(Object response, Command command) {
        if (command.getCommandCallBack() != null){
            command.getCommandCallBack().onResult(0,0,response);
        }
        return false;
    }

    /**
     * True only when the application info exists and carries the debuggable flag.
     */
    public boolean isDebug(Context context) {
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Called from the completion listener, so release and restart run right away on that
     * listener's thread rather than through the handler.
     */
    private void restartPlayer(){
        releaseMediaPlayer();
        if(mSurface != null) {
            startPlayer();
        }
    }
}

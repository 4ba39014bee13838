/*
 * Plays a remote video file from a camera session by driving VideoPlaybackImpl from a dedicated
 * "xeme-playback" handler thread plus two worker threads, one pulling video frames and one pulling
 * audio frames. Public calls such as prepareAsync, start, pause, seekTo and stop only post
 * messages; ControlCenter handles them in order on the handler thread. The call order needed is
 * setSurface and setDataSource, then prepareAsync, then start. Camera events 69 and 70 are
 * subscribed in the constructor and dropped in release, feeding the buffering listener.
 * mCurrentState, mCurrentPts and the listener fields are read and written from the caller's
 * thread, the handler thread and both worker threads.
 */
package com.sydalix.xeme.sbc.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.xeme.sbc.file.SBCFile;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements IMediaPlayer on top of a camera SDK stream; callbacks arrive on the handler thread or
 * a worker thread, never on the caller's thread.
 */
class VideoPlayBackPlayer implements IMediaPlayer{
    /**
     * Held weakly, so the session can be collected while the player lives; every use checks the
     * result of get() for null.
     */
    private WeakReference<ISDKSession> mSDKSessionRef;
    private SBCFile mSBCFile;
    private VideoPlaybackImpl mPlayBackImpl;
    private String mFilePath;
    private Surface mSurface;// 视频渲染的surface

    private ControlCenter mPlaybackInternal;
    private Handler mHandler;

    private AudioPlayTask mAudioPlayTask = null;
    private VideoPlayTask mVideoPlayTask = null;

    private long mCurrentPts = 0;
    private long mDurationUs = 0;

    private IOnPreparedListener mOnPreparedListener;
    private IOnCompletionListener mOnCompletionListener;
    private IOnSeekCompleteListener mOnSeekCompleteListener;
    private IOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IOnProgressChangeListener mIOnProgressChangeListener;
    private IOnBufferingUpdateListener mIOnBufferingUpdateListener;

    public VideoPlayBackPlayer(ISDKSession sdkSession, IFile file ) {
        mSDKSessionRef = new WeakReference<>(sdkSession);
        ISDKSession session = mSDKSessionRef.get();

        // The file must be an SBCFile; any other IFile implementation makes this cast throw
        // ClassCastException.
        mSBCFile = (SBCFile)file;
        mPlayBackImpl = new VideoPlaybackImpl(session, mSBCFile.getCatchFile());
        // Event listeners are registered only when the session is still reachable here; otherwise
        // no buffering updates arrive.
        if(session != null){
            try {
                addListener(session.getSDKSession().getControlClient());
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept in fields so removeListener can unregister the exact instances that were added.
     */
    private ICatchWificamListener cacheProgressListener = null;
    private ICatchWificamListener mCacheStateChangedListener = null;

    private void addListener(ICatchWificamControl mICatchWificamControl) {
        cacheProgressListener = new ICatchWificamListener() {
            @Override
            public void eventNotify(ICatchEvent iCatchEvent) {
                if(mIOnBufferingUpdateListener != null){
                    // The event's first int value is treated as a percentage and clamped, so 50
                    // gives 0.5 and 150 gives 1.0.
                    float progress = iCatchEvent.getIntValue1()/100.0f;
                    if(progress > 1)
                        progress = 1;
                    mIOnBufferingUpdateListener.onBufferingUpdate(VideoPlayBackPlayer.this, progress);
                }
            }
        };
        mCacheStateChangedListener = new ICatchWificamListener() {
            @Override
            public void eventNotify(ICatchEvent iCatchEvent) {

            }
        };
        // Each registration has its own try block, so a failure on the first event does not skip
        // the second.
        try {
            // 69: cache progress event
            mICatchWificamControl.addEventListener(69, cacheProgressListener);
        }catch (IchListenerExistsException e){
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
        try {
            // 70: cache state changed event
            mICatchWificamControl.addEventListener(70, mCacheStateChangedListener);
        }catch (IchListenerExistsException e){
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each delete runs only for a listener that was created, and failures are printed rather than
     * thrown, so release continues.
     */
    private void removeListener(ICatchWificamControl control){
        if(cacheProgressListener != null){
            try {
                control.delEventListener(69, cacheProgressListener);
            } catch (IchListenerNotExistsException e) {
                e.printStackTrace();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }

        if(mCacheStateChangedListener != null){
            try {
                control.delEventListener(70, mCacheStateChangedListener);
            } catch (IchListenerNotExistsException e) {
                e.printStackTrace();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        mFilePath = path;

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {

    }

    @Override
    public String getDataSource() {
        return mFilePath;
    }

    /**
     * Creates the handler thread if needed and queues MSG_START with the stored path; setSurface
     * must already have been called because MSG_SETUP reads mSurface later.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        LogU.d(" mFilePath " + mFilePath + " mSurface " + mSurface);
        initHandler();
        Message msg = mHandler.obtainMessage(ControlCenter.MSG_START);
        msg.obj = mFilePath;
        msg.sendToTarget();
    }

    /**
     * Starts the worker threads directly and, only if prepareAsync created a handler, queues
     * MSG_RESUME to resume the stream and mark it PLAYING.
     */
    @Override
    public void start() throws IllegalStateException {
        startPlayThread();

        if(mHandler != null)
            mHandler.sendEmptyMessage(ControlCenter.MSG_RESUME);
    }

    @Override
    public void nextFrame() {
        throw new RuntimeException("has not implement!");
    }

    /**
     * Queues MSG_STOP, which stops the stream and then quits the looper, and asks both worker
     * loops to end after their current frame call.
     */
    @Override
    public void stop() throws IllegalStateException {
        LogU.d(" stop ");
        if (mHandler != null)
            mHandler.sendEmptyMessage(ControlCenter.MSG_STOP);
        if(mAudioPlayTask != null)
            mAudioPlayTask.setRunFlag(false);
        if(mVideoPlayTask != null)
            mVideoPlayTask.setRunFlag(false);
    }

    @Override
    public void pause() throws IllegalStateException {
        if(mHandler != null)
            mHandler.sendEmptyMessage(ControlCenter.MSG_PAUSE);
    }

    @Override
    public Size getVideoRes() {
        if(mPlayBackImpl == null || mPlayBackImpl.getVideoFormat() == null)
            return null;
        return new Size(mPlayBackImpl.getVideoFormat().getVideoW(), mPlayBackImpl.getVideoFormat().getVideoH());
    }

    /**
     * True only after MSG_RESUME or the first valid video frame set PLAYING, until MSG_PAUSE or
     * MSG_STOP changes it.
     */
    @Override
    public boolean isPlaying() {
        return mCurrentState == STATE.PLAYING;
    }

    @Override
    public void reset() {

    }

    /**
     * Pending seeks are dropped and a new one is posted 30 ms later, so a burst of calls (for
     * example while dragging) performs only the last seek; the value is passed unchanged to
     * seekStreamTo.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if(mHandler != null){
            if(mHandler.hasMessages(ControlCenter.MSG_SEEK)){
                mHandler.removeMessages(ControlCenter.MSG_SEEK);
            }
            Message msg = mHandler.obtainMessage(ControlCenter.MSG_SEEK);
            msg.obj = msec;
            mHandler.sendMessageDelayed(msg, 30);
        }
    }

    @Override
    public long getCurrentPosition() {
        return mCurrentPts;
    }

    /**
     * The first positive duration from VideoPlaybackImpl is cached; while it is zero or negative
     * it is queried again on each call.
     */
    @Override
    public long getDuration() {
        if(mDurationUs <= 0 && mPlayBackImpl != null){
            mDurationUs = mPlayBackImpl.getDuration();
        }
        return mDurationUs;
    }

    /**
     * Stops first so the worker threads and handler thread wind down, then unregisters the camera
     * listeners if the session is still reachable.
     */
    @Override
    public void release() {
        stop();
        try {
            ISDKSession sdk = mSDKSessionRef.get();
            if(sdk != null)
                removeListener(sdk.getSDKSession().getControlClient());
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
        mIOnProgressChangeListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
        mIOnBufferingUpdateListener = listener;
    }

    /**
     * Handles player commands one at a time on the handler thread, so stream calls on
     * VideoPlaybackImpl made here never overlap each other.
     */
    class ControlCenter implements Handler.Callback {

        static final int MSG_START = 1;
        static final int MSG_STOP = 2;
        static final int MSG_QUIT = 4;
        static final int MSG_SETUP = 5;
        static final int MSG_PAUSE = 6;
        static final int MSG_RESUME = 7;
        static final int MSG_SEEK = 8;

        boolean mGetFrameContinue = true;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Start path: startStream succeeds, then MSG_SETUP runs 20 ms later to build the
                // decoder; the size callback is sent with 0,0 because the real size is read later
                // through getVideoRes.
                case MSG_START:
                    String path = (String)msg.obj;
                    if(mPlayBackImpl.startStream(path)){
                        msg.getTarget().sendEmptyMessageDelayed(MSG_SETUP, 20);
                        if(mOnVideoSizeChangedListener != null)
                            mOnVideoSizeChangedListener.onVideoSizeChanged(VideoPlayBackPlayer.this, 0, 0);
                    }
                    mGetFrameContinue = true;
                    break;

                case MSG_STOP:
                    // After stopping the stream and reporting completion, MSG_QUIT is queued
                    // behind any messages already waiting, which ends this handler thread; a later
                    // prepareAsync makes a new one.
                    mGetFrameContinue = false;
                    mPlayBackImpl.stopStream();
                    mCurrentState = STATE.IDLE;
                    if(mOnCompletionListener != null)
                        mOnCompletionListener.onCompletion(VideoPlayBackPlayer.this);
                    msg.getTarget().sendEmptyMessage(MSG_QUIT);
                    break;

                case MSG_QUIT:
                    // quitSafely lets messages that are already due run before the looper stops.
                    msg.getTarget().getLooper().quitSafely();
                    break;

                case MSG_SETUP:
                    // The worker threads start only when the decoder was set up with the current
                    // surface.
                    if(mPlayBackImpl.setupDecoder(mSurface)){
                        startPlayThread();
                    }
                    break;

                case MSG_PAUSE:
                    // Pausing is ignored unless playing, and resuming is ignored while playing, so
                    // repeated calls do not re-pause or re-resume the stream.
                    if(mCurrentState == STATE.PLAYING){
                        mPlayBackImpl.pauseStream();
                        mCurrentState = STATE.PAUSE;
                    }
                    break;

                case MSG_RESUME:
                    if(mCurrentState != STATE.PLAYING) {
                        mPlayBackImpl.resumeStream();
                        mCurrentState = STATE.PLAYING;
                    }
                    break;

                case MSG_SEEK:
                    // The boxed Long posted by seekTo is unboxed here; seek completion is reported
                    // right after seekStreamTo returns.
                    final long targetTimeUs = (long)msg.obj;
                    mPlayBackImpl.seekStreamTo(targetTimeUs);
                    if(mOnSeekCompleteListener != null)
                        mOnSeekCompleteListener.onSeekComplete(VideoPlayBackPlayer.this);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    }

    /**
     * Pulls decoded video frames until VideoPlaybackImpl reports -3 or the run flag is cleared.
     */
    class VideoPlayTask extends Thread{
        private boolean mRunFlag = true;

        void setRunFlag(boolean flag){
            mRunFlag = false;
        }

        @Override
        public void run() {
            while (mRunFlag){
                // 没有结束则继续解码
                long result = -3;
                if(mPlayBackImpl != null){
                    result = mPlayBackImpl.getNextFrame();
                }
                // -3 marks the end of the stream and ends the loop; other non-positive results
                // simply loop again.
                if(result == -3){
                    mRunFlag = false;
                }
                // Example: a frame at 5,000,000 with a duration of 10,000,000 sets mCurrentPts to
                // 5,000,000 and reports progress 0.5.
                if(result > 0) {// 时间大于0才是有效帧
                    mCurrentPts = result;
                    // The first valid frame while IDLE reports onPrepared and moves the state to
                    // PLAYING, so prepared is signalled by decoding rather than by MSG_START.
                    if(mCurrentState == STATE.IDLE){
                        if(mOnPreparedListener != null)
                            mOnPreparedListener.onPrepared(VideoPlayBackPlayer.this);
                        mCurrentState = STATE.PLAYING;
                    }
                    if(mIOnProgressChangeListener != null){
                        float rate = (float)((double)result/getDuration());
                        mIOnProgressChangeListener.onProgressChanged(VideoPlayBackPlayer.this, rate);
                    }
                }
            }
            // Completion is reported here as well as by MSG_STOP, so a stop can trigger it from
            // both threads; video decoder resources are released only after the loop exits.
            if(mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(VideoPlayBackPlayer.this);
            if(mPlayBackImpl != null)
                mPlayBackImpl.releaseVideo();
            LogU.d(" video play thread end ");
        }
    }

    /**
     * Pulls audio frames in the same loop shape as the video task, but reports no progress or
     * state changes.
     */
    class AudioPlayTask extends Thread{
        private boolean mRunFlag = true;

        void setRunFlag(boolean flag){
            mRunFlag = flag;
        }

        @Override
        public void run() {
            while (mRunFlag) {
                long result = -3;
                if(mPlayBackImpl != null)
                    result = mPlayBackImpl.getNextAudioFrame();
                if(result == -3){
                    mRunFlag = false;
                }
            }
            // Audio resources are released only after the loop has exited, so getNextAudioFrame is
            // never called after releaseAudio from this thread.
            if(mPlayBackImpl != null) {
                mPlayBackImpl.releaseAudio();
            }
            LogU.d("audio play thread end ");
        }
    }

    private void initHandler(){
        // A new thread is created when none exists or the previous one ended after MSG_QUIT, and
        // it gets a fresh ControlCenter.
        if(mHandler == null || !mHandler.getLooper().getThread().isAlive()) {
            HandlerThread mInternalThread = new HandlerThread("xeme-playback");
            mInternalThread.start();
            mPlaybackInternal = new ControlCenter();
            mHandler = new Handler(mInternalThread.getLooper(), mPlaybackInternal);
        }
    }

    private void startPlayThread(){
        try {
            throw new RuntimeException("startPlayThread");
        }catch (Exception e){
            e.printStackTrace();
        }

        LogU.d( " mVideoPlayTask= " + mVideoPlayTask );
        // Tasks are recreated only if missing or finished, so calling this from both start and
        // MSG_SETUP while the threads run starts nothing new.
        if(mVideoPlayTask == null || !mVideoPlayTask.isAlive()) {
            mVideoPlayTask = new VideoPlayTask();
            mVideoPlayTask.start();
        }
        if(mAudioPlayTask == null || !mAudioPlayTask.isAlive()) {
            mAudioPlayTask = new AudioPlayTask();
            mAudioPlayTask.start();
        }
    }

    /**
     * The shown code moves between IDLE, PLAYING and PAUSE: IDLE at creation and after MSG_STOP,
     * PLAYING on resume or the first valid frame, PAUSE on MSG_PAUSE while playing.
     */
    enum STATE{
        IDLE,
        PREPARED,
        PLAYING,
        PAUSE,
        READ_EOF,// 读取文件结束
        COMPLETED;
    }

    private STATE  mCurrentState = STATE.IDLE;
}

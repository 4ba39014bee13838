/*
 * Plays a media source through a native decoder, using three worker threads and one handler
 * thread. The read thread pulls packets from the decoder. The decode thread decodes video packets,
 * paced to the frame rate and held back to follow the audio clock. The audio thread drains the PCM
 * frames that the decoder callback puts into mAudioQueue and writes them to an AudioTrack. Every
 * worker shares mCurrentState and waits on mObjPlayerState while paused, and play() wakes them.
 * Seeks, single-frame steps and shutdown run as messages on the handler thread. setDataSource must
 * run before start(), because start() uses the AudioTrack that setDataSource creates.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.ffmpeg.KdFrame;
import com.sydalix.meidacore.ffmpeg.NativeMediaDecoder;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class KdMediaPlayer implements com.sydalix.meidacore.player.IEditVideoPlayer {

    /**
     * Fixed pacing rate used when isNormal is false; in that mode it is also the limit above which
     * audio is turned off.
     */
    private final int FRAME_RATE = 30;
    /**
     * Fallback sample rate: mAudioSampleRate starts at this value, and setDataSource falls back to
     * it when the reported rate is below 1024 outside normal mode.
     */
    private final int AUDIO_SAMPLE_RATE = 48000;
    private int mAudioSampleRate = AUDIO_SAMPLE_RATE;

    private NativeMediaDecoder mNativeMediaDecoder = null;
    private AudioTrack mAudioTrack = null;
    private KdBackgroundAudioPlayer mBackgroundAudioPlayer = null;
    private long mDuration = 0;
    /**
     * The read and decode threads divide 1000 by this value, so it must be nonzero by the time
     * start() runs; it stays 0 until setDataSource sets it.
     */
    private int mFrameRate = 0;

    private Thread mReadeThread = null;
    private Thread mVideoDecodeThread = null;
    private Thread mAudioPlayThread = null;

    /**
     * Volatile so each worker loop sees writes from stop() and release() at its next top-of-loop
     * check without locking.
     */
    private volatile boolean mStopFlag = false;

    //audio 存储队列
    private final ConcurrentLinkedQueue<KdFrame> mAudioQueue = new ConcurrentLinkedQueue<>();

    /**
     * Monitor for pausing: workers wait on it while mCurrentState is PAUSE, and play() and
     * release() call notifyAll on it.
     */
    private Object mObjPlayerState = new Object();

    private boolean mAudioEnable = true;
    private boolean mBackgoundAudioEnable = false;//background music switch
    private boolean mOriginalAudioEnable = true;  //original audio switch
    private String mbackgoundAudioUrl = null;
    /**
     * Message codes posted to mVideoHandler; MSG_NEXT_FRAME, MSG_SEEK and MSG_QUIT have cases in
     * its callback, and any other code falls to default.
     */
    private static final int MSG_SEEK = 1;
    private static final int MSG_QUIT = 2;
    private static final int MSG_NEXT_FRAME = 3;
    private static final int MSG_SETUP = 4;
    private static final int MSG_RESET = 5;

    private Handler mVideoHandler = null;
    private HandlerThread mHandlerThread = null;

    //音频time stamp
    private long mCurrentAudioPTS = 0;
    /**
     * Set only while seek() runs; the decode thread skips its audio-sync wait while it is true.
     */
    private boolean mIsSeeking = false;

    /**
     * mStartTime is passed to special effect players on setup and reset, and is subtracted from
     * seek positions before they reach the background audio player.
     */
    private long mStartTime = 0, mEndTime = 0;
    private IOnPreparedListener mIOnPreparedListener;
    private IOnCompletionListener mIOnCompletionListener;
    private IMediaPlayer.IOnSeekCompleteListener mIOnSeekCompleteListener;
    private IMediaPlayer.IOnVideoSizeChangedListener mIOnVideoSizeChangedListener;

    private STATE mCurrentState = STATE.IDLE;
    //视频播放结束标志
    private boolean mVideoPlaying = false;
    //音频播放结束标志
    private boolean mAudioPlaying = false;
    //播放模式：1.自动解码播放 2.逐帧播放
    private int mPlayMode = PLAYMODE_CONTINUELLY;
    //上一帧渲染到opengl的标志
    private boolean mLastFrameComplete = true;
    //是否需要等待上一帧渲染完才能进行下一帧的解码 true 是
    private boolean mRenderNotifySwitch = true;
    //添加的特效视频
    private List<SpecialEffectPlayer> effectPlayerList;
    /**
     * When false, setDataSource applies the sample-rate fallback, turns audio off above 30 fps and
     * fixes pacing at 30 fps; when true, the decoder's values are used as reported.
     */
    private boolean  isNormal =false;
    /**
     * Calls this() first, so the decoder, handler thread and audio callback exist before the flag
     * is stored.
     */
    public KdMediaPlayer(boolean isNormal) {
       this();
        this.isNormal = isNormal;
    }
    /**
     * Creates the decoder, starts the handler thread and registers the callback that feeds the
     * audio queue.
     */
    public KdMediaPlayer() {
        effectPlayerList = new ArrayList<>();
        mNativeMediaDecoder = new NativeMediaDecoder();
        setupVideoHandler();

        mNativeMediaDecoder.setOnNativeDecoderListener(new NativeMediaDecoder.INativeDecoderListener(){
            @Override
            public void onNewAudioFrame(byte[] buffer, int frameSize, long timestamps, int flag) {
                LogU.d("onNewAudioFrame mAudioEnable "+mAudioEnable+" frameSize "+frameSize+" timestamps "+timestamps+" flag "+flag+" cache size "+mAudioQueue.size());
                // Audio frames are queued only when audio is enabled and the mode is continuous;
                // in frame-by-frame mode the decoder's audio output is dropped.
                if (mAudioEnable && mPlayMode == PLAYMODE_CONTINUELLY) {
                    KdFrame kdFrame = new KdFrame();
                    kdFrame.setBuffer(buffer);
                    kdFrame.setFrameSize(frameSize);
                    kdFrame.setPresentationTime(timestamps);
                    mAudioQueue.add(kdFrame);
                }
            }
        });
    }

    /**
     * Opens the path, then reads duration, frame rate, audio layout and size from the decoder and
     * builds the AudioTrack. A negative open result returns at once, so nothing is built and no
     * listener fires. On success, the size listener fires before the prepared listener, both on
     * the caller's thread.
     */
    @Override
    public void setDataSource(String path) {

        if (mNativeMediaDecoder.setDataSource(path) < 0) {
            return;
        }

        mDuration = mNativeMediaDecoder.getLong("durationUs");
        int frameRate = mNativeMediaDecoder.getInt("frame-rate");
        int channelCount = mNativeMediaDecoder.getInt("channel-count");
        // get sample rate need correct procuct sample rate
        mAudioSampleRate = mNativeMediaDecoder.getInt("sample-rate");
         /*
        *  product modle is not normal mode ,if audio sample rate <1024
        *  use default audio sample rate 48000hz
        */
        if (!isNormal && mAudioSampleRate < 1024)
            mAudioSampleRate = AUDIO_SAMPLE_RATE;

        mAudioEnable = mNativeMediaDecoder.hasAudio();
        LogU.d("setDataSource mAudioEnable " + mAudioEnable + " framerate " + frameRate);
        //大于30帧的视频没有音频
        if (!isNormal && frameRate > FRAME_RATE) {
            mAudioEnable = false;
        }
        mFrameRate = isNormal ? frameRate : FRAME_RATE;

        // A channel count of 2 maps to stereo and any other count maps to mono; the minimum buffer
        // size on the next line is always computed for stereo 16-bit at the chosen rate.
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int bufferSize = AudioTrack.getMinBufferSize(mAudioSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        LogU.d("miniBufferSize " + bufferSize);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        int width = mNativeMediaDecoder.getInt("width");
        int height = mNativeMediaDecoder.getInt("height");
        if (mIOnVideoSizeChangedListener != null) {
            mIOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
        //video info prepared
        if (mIOnPreparedListener != null) {
            mIOnPreparedListener.onPrepared(this);
        }
    }

    /**
     * Read by addSpecialEffect, resetSpecialEffect and seek, so it must be set before those calls
     * to affect them.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    @Override
    public void setBackgroundAudioSource(String backgoundAudioDataSource) {
        mbackgoundAudioUrl = backgoundAudioDataSource;
    }

    /**
     * Creates the background player on first enable and reuses it afterwards; disabling pauses
     * that player but keeps it.
     */
    @Override
    public void setBackgroundEnable(boolean backgoundEnable) {
        mBackgoundAudioEnable = backgoundEnable;
        if (backgoundEnable) {
            if (mBackgroundAudioPlayer == null)
                mBackgroundAudioPlayer = new KdBackgroundAudioPlayer();
            mBackgroundAudioPlayer.setHasBackgroundMusic(true);
        } else {
            if (mBackgroundAudioPlayer != null) {
                mBackgroundAudioPlayer.setHasBackgroundMusic(false);
                mBackgroundAudioPlayer.pause();
            }
        }
    }

    @Override
    public void setOriginalAudioEnable(boolean enable) {
        mOriginalAudioEnable = enable;
    }

    @Override
    public void setBackgroundAudioVolume(float volume) {
        // The volume is dropped when no background player exists yet, that is, before
        // setBackgroundEnable(true) or resetMediaSource.
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.setVolume(volume);
        }
    }

    /**
     * Replaces the background URL, creating the background player if needed, and resets its media.
     */
    @Override
    public void resetMediaSource(String url) {
        mbackgoundAudioUrl = url;
        if (mBackgroundAudioPlayer == null)
            mBackgroundAudioPlayer = new KdBackgroundAudioPlayer();
        mBackgroundAudioPlayer.resetMedia();
    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is applied only in IDLE; once a worker thread sets PLAYING, later calls are
        // ignored.
        if (mCurrentState == STATE.IDLE) {
            mNativeMediaDecoder.setSurface(surface);
        }
    }

    @Override
    public void removeSpecialEffectAndRelease(int index) {
        // Indexes out of range are ignored; a removal shifts every later effect down by one index.
        if (index >= 0 && index < effectPlayerList.size()) {
            effectPlayerList.remove(index).release();
        }
    }

    @Override
    public boolean hasSpecialEffect(int index) {
        return index >= 0 && index < effectPlayerList.size();
    }

    @Override
    public void resetSpecialEffect(int index) {
        if (hasSpecialEffect(index)) {
            SpecialEffectPlayer player = effectPlayerList.get(index);
            if (player != null) {
                player.reset(mStartTime);
            }
        }
    }

    /**
     * Each new effect player is set up at the current mStartTime before it joins the list.
     */
    @Override
    public void addSpecialEffect(SpecialEffectRenderer renderer) {
        SpecialEffectPlayer player = new SpecialEffectPlayer(renderer);
        player.setup(mStartTime);
        effectPlayerList.add(player);
    }

    private void seekSpecialEffect(long timestamps) {
        if (effectPlayerList.isEmpty()) return;
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.seekTo(timestamps);
        }
    }

    /**
     * Called by the decode thread after each decoded video frame; it advances every effect player
     * to the main decoder's current position.
     */
    private void decodeNextSpecialEffectPacket() {
        if (effectPlayerList.isEmpty()) return;
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.playNextFrame(getCurrentPosition());
        }
    }

    private void clearAndReleaseEffectPlayer() {
        if (effectPlayerList.isEmpty()) return;
        for (SpecialEffectPlayer player : effectPlayerList) {
            player.release();
        }
        effectPlayerList.clear();
    }

    /**
     * Clears the stop flag and builds any thread that is not already alive. The audio thread
     * starts only when audio is enabled, and the read thread starts if it is not running. The
     * decode thread starts if needed; if it is already alive, the call is treated as a resume
     * through play().
     */
    @Override
    public void start() {
        mStopFlag = false;

        LogU.d("start mAudioEnable " + mAudioEnable);
        setupReadThread();
        setupDecodeThread();
        setupAudioPlayThread();

        if (mAudioEnable) {
            // A track left uninitialized is rebuilt with the same rate and channel configuration
            // before play() is called on it.
            if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSampleRate,
                        mAudioTrack.getChannelConfiguration(), AudioFormat.ENCODING_PCM_16BIT,
                        AudioTrack.getMinBufferSize(mAudioSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                        AudioTrack.MODE_STREAM);
            }
            if (!mAudioPlayThread.isAlive()) {
                mAudioPlayThread.start();
            }
            mAudioTrack.play();
        }
        //start background player
        if (mBackgoundAudioEnable && mbackgoundAudioUrl != null && mBackgroundAudioPlayer != null &&
                !mBackgroundAudioPlayer.isAudioPlaying()) {
            mBackgroundAudioPlayer.setup(mbackgoundAudioUrl);
        }

        if (!mReadeThread.isAlive()) {
            mReadeThread.start();
        }

        if (!mVideoDecodeThread.isAlive()) {
            mVideoDecodeThread.start();
        } else {
            //threads already running: resume from pause
            play();
        }
    }

    /**
     * Mirrors every state change into the background player so its playback follows pause and
     * play.
     */
    private void setCurrentState(STATE state) {
        mCurrentState = state;
        //keep the background player's state in sync
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.setCurrentState(state);
        }
    }

    public void play() {
        LogU.d("play 111 state " + mCurrentState);

        // Acts only from PAUSE in continuous mode. Changing the state inside the lock before
        // notifyAll lets each waiting worker see PLAYING when it rechecks its wait condition.
        if (mCurrentState == STATE.PAUSE && mPlayMode == PLAYMODE_CONTINUELLY) {
            synchronized (mObjPlayerState) {
                setCurrentState(STATE.PLAYING);
                mObjPlayerState.notifyAll();
            }
        }
        LogU.d("play 222 state" + mCurrentState);
    }


    @Override
    public void pause() {
        LogU.d("pause " + mCurrentState);

        // Acts only from PLAYING; workers see PAUSE at their next loop check and then block on the
        // monitor.
        if (mCurrentState == STATE.PLAYING) {
            synchronized (mObjPlayerState) {
                setCurrentState(STATE.PAUSE);
            }
        }
    }


    @Override
    public void stop() {
        // Only sets the flag, and the workers leave their loops at their next check; freeing the
        // decoder and tracks is done by release().
        mStopFlag = true;
    }

    /**
     * @param mode 1: auto decode, 2: step by step
     */
    @Override
    public void setPlayMode(int mode) {
        LogU.d( " mPlayMode " + mode );
        // Pauses first, so switching to step mode (2) halts the continuous threads. Switching back
        // to mode 1 leaves the player paused until play() is called.
        pause();
        mPlayMode = mode;
    }

    @Override
    public int getPlayMode() {
        return mPlayMode;
    }

    @Override
    public void nextFrame() {
        //send write and decode frame
        if (mVideoHandler != null) {
            // Posting the step to the handler thread runs it after any earlier seek or step
            // message, never at the same time.
            mVideoHandler.sendEmptyMessage(MSG_NEXT_FRAME);
        }
    }

    @Override
    public void notifyFrameAvailable() {
        // Called by the render side after a frame is drawn; the decode thread waits for it only
        // while mRenderNotifySwitch is true.
        mLastFrameComplete = true;

    }

    @Override
    public void setRenderNoticeSwitch(boolean enable) {
        mRenderNotifySwitch = enable;
    }

    /**
     * Single-step decoding on the handler thread. It reads packets until one is not audio, then
     * decodes one video packet. Reaching the end of input instead marks the stream completed and
     * notifies the completion listener.
     */
    private void playNextFrame() {
        LogU.d("playNextFrame  ");
        boolean readEof = false;
        while (true) {
            if (mNativeMediaDecoder != null) {
                int status = mNativeMediaDecoder.readNextPacket();
                LogU.d("playNextFrame read packet status " + status);
                // An audio packet is retried immediately; the end status ends the stream; any other
                // status falls through to decoding one video packet.
                if (status == NativeMediaDecoder.READ_PACKET_STATUS_AUDIO) {
                    //retry again,because read and decode separate
                    continue;

                } else if (status == NativeMediaDecoder.READ_PACKET_STATUS_END) {
                    setCurrentState(STATE.READ_EOF);
                    readEof = true;
                    break;
                }
            }
            // Reached after one packet that is neither audio nor end, or when the decoder has
            // already been released.
            break;
        }
        LogU.d(" read  finish " + readEof);

        if (!readEof) {
            int decodeResult = -1;
            if (mNativeMediaDecoder != null) {
                decodeResult = mNativeMediaDecoder.decodeNextVideoPacket();
            }

            // No output buffer gives no frame, so another MSG_NEXT_FRAME is queued until one is
            // produced.
            if (decodeResult == NativeMediaDecoder.DECODE_STATUS_NO_OUTPUT_BUFFER) {
                nextFrame();
            }
        }
        else {
         //read packet reach end
            setCurrentState(STATE.COMPLETED);
            //video completed
            if (mIOnCompletionListener != null) {
                mIOnCompletionListener.onCompletion(KdMediaPlayer.this);
            }


        }
    }

    @Override
    public void release() {
        // Threads parked in wait() are woken after mStopFlag is set, so they see it and exit
        // instead of blocking forever.
        mStopFlag = true;
        synchronized (mObjPlayerState) {
            mObjPlayerState.notifyAll();
        }
        // Frames left in the queue are dropped so the audio thread does not play them while
        // shutting down.
        mAudioQueue.clear();
        LogU.d("release " + mVideoHandler);
        clearAndReleaseEffectPlayer();
        if (mVideoHandler != null) {
            // Dropping pending seek and step messages makes MSG_QUIT the next message, so no
            // queued message touches the decoder after it is released.
            mVideoHandler.removeCallbacksAndMessages(null);
            mVideoHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    @Override
    public Size getVideoRes() {
        return null;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            IllegalStateException {

    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener l) {
        mIOnPreparedListener = l;
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener l) {
        mIOnCompletionListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener l) {

    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.IOnSeekCompleteListener l) {
        mIOnSeekCompleteListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.IOnVideoSizeChangedListener l) {
        mIOnVideoSizeChangedListener = l;
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener l) {

    }

    @Override
    public boolean isPlaying() {
        // Only PLAYING counts. The read thread sets READ_EOF as soon as input ends, so this turns
        // false while buffered video may still be decoding.
        return mCurrentState == STATE.PLAYING;
    }

    @Override
    public void seekTo(long pos) throws IllegalStateException {
        LogU.d("seek to " + pos + " mVideoHandler " + mVideoHandler);
        // Negative positions are clamped to 0.
        if (pos < 0)
            pos = 0;
        if (mVideoHandler != null) {
            // A pending seek is replaced, and the new one waits 35 ms, so rapid calls collapse
            // into the last one. Example: seekTo(1000) followed by seekTo(2000) 10 ms later seeks
            // only to 2000.
            if (mVideoHandler.hasMessages(MSG_SEEK)) {
                mVideoHandler.removeMessages(MSG_SEEK);
            }
            Message msg = mVideoHandler.obtainMessage(MSG_SEEK, pos);
            mVideoHandler.sendMessageDelayed(msg, 35);
        }
    }

    /**
     * Decodes on the caller's thread, outside the worker threads, and fires the prepared listener
     * again whatever the result is.
     */
    public boolean decodeOneFrame() {
        boolean result = mNativeMediaDecoder.decodeNextFrame();
        if (mIOnPreparedListener != null) {
            mIOnPreparedListener.onPrepared(this);
        }
        return result;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 once MSG_QUIT has released and cleared the decoder.
        if (mNativeMediaDecoder != null) {
            return mNativeMediaDecoder.getLong("current_position");
        } else {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        LogU.d("mDuration= " + mDuration);
        return mDuration;
    }


    //===============================================================

    private void setupReadThread() {

        // Only builds the thread; start() starts it. A thread that is still alive is kept, so two
        // read loops never run at once.
        if (mReadeThread != null && mReadeThread.isAlive()) {
            return;
        }
        mReadeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Drops audio left from a previous run before reading starts.
                if (mAudioQueue.size() > 0) {
                    mAudioQueue.clear();
                }
                boolean readEof = false;
                setCurrentState(STATE.PLAYING);
                while (true) {
                    if (mStopFlag) {
                        break;
                    }
                    LogU.d(" read state " + mCurrentState + " audio cache size " + mAudioQueue.size());

                    if (mCurrentState == STATE.PAUSE) {
                        // suspend play for a while
                        synchronized (mObjPlayerState) {
                            try {
                                // The loop rechecks the state after each wake, so a spurious
                                // wakeup does not resume, and it exits when the stop flag is set.
                                while (mCurrentState == STATE.PAUSE && !mStopFlag) {
                                    mObjPlayerState.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Backpressure: with more than 10 audio frames queued, reading pauses 20 ms;
                    // the audio thread drains about one frame every 21 ms.
                    if (mAudioQueue.size() > 10) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Audio packets are decoded inside this read and arrive through the decoder
                    // callback, so an audio status just loops to read again.
                    int status = mNativeMediaDecoder.readNextPacket();
                    LogU.d(" read packet status " + status);
                    if (status == NativeMediaDecoder.READ_PACKET_STATUS_END) {
                        readEof = true;
                        break;
                    } else if (status == NativeMediaDecoder.READ_PACKET_STATUS_AUDIO) {
                        //retry again,because read and decode separate
                        continue;
                    } else if (status == NativeMediaDecoder.READ_PACKET_STATUS_QUEUE_FULL) {
                        //stop read wait decode
                        long sleepTime = 1000 / mFrameRate;
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // READ_EOF tells the decode thread to stop at its next empty input, and tells the
                // audio thread to stop once its queue is empty. A stopped thread never sets it.
                if (readEof) {
                    setCurrentState(STATE.READ_EOF);
                }

                LogU.d("read thread end ");
            }
        }, "read-thread");
    }

    private void setupDecodeThread() {

        if (mVideoDecodeThread != null && mVideoDecodeThread.isAlive()) {
            return;
        }

        LogU.d(" before new decode Thread");
        // Decodes video continuously, held back by pause, the audio clock, the render notification
        // and frame-rate pacing, until input ends or the stop flag is set.
        mVideoDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                setCurrentState(STATE.PLAYING);
                mVideoPlaying = true;
                while (true) {
                    if (mStopFlag) {
                        break;
                    }
                    LogU.d("video mCurrentState " + mCurrentState);
                    if (mCurrentState == STATE.PAUSE) {
                        // suspend decode for a while
                        synchronized (mObjPlayerState) {
                            try {
                                while (mCurrentState == STATE.PAUSE && !mStopFlag) {
                                    mObjPlayerState.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Audio sync: while the decoder position is ahead of the last played audio
                    // timestamp and audio is still queued, video waits 15 ms and rechecks.
                    // Example: position 2000, audio PTS 1960, 3 frames queued gives a wait; once
                    // the PTS reaches 2000, decoding goes on.
                    if (mAudioEnable && !mIsSeeking && (getCurrentPosition() - mCurrentAudioPTS) > 0 &&
                            mAudioQueue.size() > 0) {
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }
                    //上一帧还没渲染完成时不解码下一帧
                    if (!mLastFrameComplete && mRenderNotifySwitch) {
                        continue;
                    }

                    // Cleared before decoding so the next pass waits for the renderer to report
                    // this frame.
                    mLastFrameComplete = false;

                    long decodeStartTime = System.currentTimeMillis();
                    int decodeResult = mNativeMediaDecoder.decodeNextVideoPacket();
                    LogU.d("decode packet status " + decodeResult);

                    if (decodeResult == NativeMediaDecoder.DECODE_STATUS_NO_OUTPUT_BUFFER) {

                        // No frame came out, so nothing will be rendered; the flag is reset so the
                        // next pass does not wait for a notification that never comes.
                        mLastFrameComplete = true;
                    } else if (decodeResult == NativeMediaDecoder.DECODE_STATUS_NO_INPUT_PACKET) {
                        LogU.d(" readThread alive " + mReadeThread.isAlive());
                        mLastFrameComplete = true;
                        // No input packet ends the loop only once reading has hit EOF; before that it
                        // means the decoder is waiting for packets.
                        if (mCurrentState == STATE.READ_EOF) {
                            break;
                        }

                    } else if (decodeResult == NativeMediaDecoder.DECODE_STATUS_SUCCESS) {
                        decodeNextSpecialEffectPacket();
                        long currentTime = System.currentTimeMillis();
                        long delta = currentTime - decodeStartTime;
                        LogU.d("decode success currentTime " + currentTime + "  cost time " + delta);
                        // Example: at 30 fps with 10 ms of decode time, the wait is 33 - 10 = 23
                        // ms. With audio enabled and fewer than 2 frames queued, it becomes 15 ms.
                        long decodeWaitTime = 1000 / mFrameRate - delta;
                        if (mAudioEnable) {
                            if (mAudioQueue.size() < 2) {
                                decodeWaitTime -= 8;
                            }
                        }

                        LogU.d("decode success waitTime " + decodeWaitTime);
                        // A decode slower than one frame time gives a zero or negative wait, so
                        // the thread does not sleep.
                        if (decodeWaitTime > 0) {
                            try {
                                Thread.sleep(decodeWaitTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Any other status also resets the flag so the loop does not wait for a
                        // render notification.
                        mLastFrameComplete = true;
                    }
                }

                // Completion fires only after both the video and audio flags are false; see
                // playComplete.
                mVideoPlaying = false;


                playComplete();

                LogU.d(" video decode thread end >>> " + mStopFlag);
            }
        }, "native-decoder");
    }


    /**
     * Builds the one HandlerThread that runs frame steps, seeks and shutdown in posting order; the
     * constructor calls it once.
     */
    private void setupVideoHandler() {
        LogU.d(" setupVideoHandler ");
        if (mHandlerThread != null && mHandlerThread.isAlive()) {
            return;
        }

        mHandlerThread = new HandlerThread("video_handler");
        mHandlerThread.start();
        LogU.d(" setupVideoHandler  new mVideoHandler");
        mVideoHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_NEXT_FRAME: {
                        playNextFrame();
                    }
                    break;
                    case MSG_SEEK: {
                        // The object is the boxed long that seekTo put in the message.
                        long pos = (long) message.obj;
                        LogU.d(" seek MSG_SEEK " + pos);
                        seek(pos);
                    }
                    break;
                    case MSG_QUIT: {

                        // Waits for the read and decode threads to exit before releasing the
                        // decoder they call into; the handler thread blocks meanwhile. The audio
                        // thread is not joined.
                        try {
                            if (mReadeThread != null) mReadeThread.join();
                            if (mVideoDecodeThread != null) mVideoDecodeThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mNativeMediaDecoder != null) {
                            mNativeMediaDecoder.release();
                            mNativeMediaDecoder = null;
                        }

                        // The track is released here only if the audio thread was never built or
                        // has finished; otherwise the audio thread releases it when it sees the
                        // stop flag.
                        if (mAudioPlayThread == null || (mAudioPlayThread != null && !mAudioPlayThread.isAlive())) {
                            LogU.d("mAudioPlayThread  mAudioTrack.release() ");
                            if (mAudioTrack != null) {
                                mAudioTrack.release();
                            }
                        }

                        if (mBackgroundAudioPlayer != null) {
                            mBackgroundAudioPlayer.release();
                        }

                        // After this, mVideoHandler is null, so later calls to seekTo and
                        // nextFrame do nothing.
                        mVideoHandler.getLooper().quitSafely();
                        mVideoHandler = null;
                        if (mIOnCompletionListener != null) {
                            mIOnCompletionListener.onCompletion(KdMediaPlayer.this);
                        }
                    }
                    break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the handler thread. It keeps the previous state, pauses, drops queued audio, and
     * seeks the decoder, the effect players and the background player. It resumes only if the
     * state was PLAYING.
     */
    private synchronized void  seek(long pos) {
        LogU.d("seek " + pos);
        STATE state = mCurrentState;
        pause();

        mAudioQueue.clear();

        mIsSeeking = true;
        // Setting the audio timestamp to the target keeps the decode thread's sync check from
        // comparing against audio from before the seek.
        mCurrentAudioPTS = pos;
       if (mNativeMediaDecoder != null)
            mNativeMediaDecoder.seek(pos);

        seekSpecialEffect(pos);
        mCurrentAudioPTS =pos;
        LogU.d(" native seek finish ");
        if (mIOnSeekCompleteListener != null) {
            mIOnSeekCompleteListener.onSeekComplete(this);
        }
        mIsSeeking = false;
        if (mBackgroundAudioPlayer != null) {
            // The background track's timeline starts at mStartTime; for example, mStartTime 5000
            // and pos 8000 seek it to 3000.
            mBackgroundAudioPlayer.seekTo(pos - mStartTime);
        }

        LogU.d("seek " + pos + " end >>>> ");
        if (state == STATE.PLAYING)
            play();
    }


    private void setupAudioPlayThread() {
        if (mAudioPlayThread != null && mAudioPlayThread.isAlive()) {
            return;
        }
        // Plays queued PCM frames at a fixed spacing and publishes each frame's timestamp as the
        // audio clock.
        mAudioPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioPlaying = true;
                // A lastTime of 0 marks the first frame, which then gets a delta of 0 and the full
                // 21 ms wait.
                long currentTime, waitTime = 0, lastTime = 0;
                LogU.d("audio start ");
                while (true) {
                    if (mStopFlag) {
                        LogU.d("audio stop" );
                        break;
                    }
                    LogU.d("audio " + mCurrentState + " audio queue size " + mAudioQueue.size());

                    if (mCurrentState == STATE.PAUSE) {
                        // suspend play for a while
                        synchronized (mObjPlayerState) {
                            try {
                                while (mCurrentState == STATE.PAUSE && !mStopFlag) {
                                    mObjPlayerState.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    LogU.d(" audio size "+mAudioQueue.size());
                    if (mAudioQueue.size() > 0) {
                        KdFrame kdFrame = mAudioQueue.poll();
                        LogU.d("audio frame " +kdFrame);

                        if (kdFrame != null) {
                            currentTime = System.currentTimeMillis();
                            if (lastTime == 0) {
                                lastTime = currentTime;
                            }

                            long delta = currentTime - lastTime;
                            // Frames are spaced about 21 ms apart; for example, a frame polled 5
                            // ms after the previous one sleeps 16 ms.
                            waitTime = 21 - delta;

                            LogU.d("mAudioPlayThread delta Time " + delta + " audioWaitTime " + waitTime);


                            if (waitTime > 0) {
                                try {
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The timestamp is published even when nothing is written, so the
                            // audio clock and the video sync still advance while muted.
                            mCurrentAudioPTS = kdFrame.getPresentationTime();

                            // Frames are written only while the track is playing and original
                            // audio is enabled; otherwise they are consumed silently.
                            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && mOriginalAudioEnable)
                                mAudioTrack.write(kdFrame.getBuffer(), 0, kdFrame.getFrameSize());

                            lastTime = currentTime;
                        }else {
                            // A null poll means the queue was emptied between the size check and
                            // the poll, for example by a seek's clear().
                            mAudioQueue.remove(kdFrame);
                            mAudioQueue.clear();
                        }
                    } else if (mCurrentState == STATE.READ_EOF) {
                        break;
                    }
                    else  {
                        // An empty queue before the end of input waits 20 ms before checking
                        // again.
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
                mAudioPlaying = false;
                playComplete();
                LogU.d(" audio play thread end >>> " + mStopFlag);

                if (mStopFlag) {
                    // On a natural end the track stays open; it is released here only when the
                    // loop was stopped.
                    mAudioTrack.release();
                }

            }
        }, "audio-play");
    }

    /**
     * Both the video and audio loops call this when they exit, so the one that finishes second
     * triggers it. When audio is disabled, the audio thread never runs and the video loop alone
     * triggers it. It marks the player completed, queues a seek back to 0 and notifies the
     * completion listener.
     */
    private void   playComplete(){
        LogU.d(" mVideoPlaying " + mVideoPlaying + " mAudioPlaying " + mAudioPlaying);
        if (!mVideoPlaying && !mAudioPlaying) {
            //video seek to start
            setCurrentState(STATE.COMPLETED);
            seekTo(0);
            if (mIOnCompletionListener != null) {
                mIOnCompletionListener.onCompletion(KdMediaPlayer.this);
            }
        }
    }
}

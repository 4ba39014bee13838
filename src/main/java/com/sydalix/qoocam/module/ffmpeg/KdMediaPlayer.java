/*
 * Plays a media file by driving a native decoder from three worker threads: a read thread pulls
 * packets, a video thread decodes and paces frames at about 33 ms each, and an audio thread writes
 * queued PCM frames, filled by the decoder's audio callback, into an AudioTrack. All threads share
 * mCurrentState, and in PAUSE each one blocks on mObjPlayerState until play() or release() calls
 * notifyAll; mStopFlag ends their loops. A HandlerThread serializes seeks, single-frame steps and
 * the final teardown. Callers set the listener, data source and surface before start(). Video
 * keeps pace with audio by comparing the decoder position with the PTS of the last audio frame
 * written.
 */
package com.sydalix.qoocam.module.ffmpeg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.sydalix.qoocam.module.util.LogU;

import java.util.LinkedList;

/**
 * Plays decoded video/audio.
 * Usage:
 * KdMediaPlayer player = new KdMediaPlayer();
 * player.setDataSource(path);
 * player.setSurface(surface);
 * player.start();
 * For playing on request:
 * KdMediaPlayer player = new KdMediaPlayer();
 * player.setDataSource(path);
 * player.setSurface(surface);
 * player.setPlayMode(KdMediaPlayer.PLAYMODE_WHEN_REQUEST);
 * eg: player.seekto(position);
 */


public class KdMediaPlayer {
    /**
     * Highest source frame rate at which audio is still played; setDataSource disables audio above
     * it.
     */
    private final int FRAME_RATE = 30;
    private final int AUDIO_SAMPLE_RATE = 48000;
    /**
     * In continuous mode the threads run freely; in request mode audio frames are dropped and
     * play() will not leave PAUSE, so frames advance only through nextFrame() and seekto().
     */
    public static final int PLAYMODE_CONTINUELLY = 1;
    public static final int PLAYMODE_WHEN_REQUEST = 2;
    private IMediaPlayerListener mIMediaplayerListener = null;
    private NativeMediaDecoder mNativeMediaDecoder = null;
    private AudioTrack mAudioTrack = null;
    /**
     * Duration as read from the decoder's "durationUs" key.
     */
    private long mDuration = 0;
    private Thread mReadeThread = null;
    private Thread mVideoDecodeThread = null;
    private Thread mAudioPlayThread = null;
    /**
     * Checked at the top of every worker loop; set by stop() and release().
     */
    private boolean mStopFlag = false;
    /**
     * Filled by the decoder's audio callback and drained by the audio thread; add, poll and clear
     * synchronize on the list itself.
     */
    private LinkedList<KdFrame> mAudioQueue = new LinkedList<>();

    enum STATE {IDLE, PREPARED, PLAYING, PAUSE, READ_EOF,COMPLETED};

    /**
     * Monitor the worker threads wait on while paused.
     */
    private Object mObjPlayerState = new Object();
    private boolean mAudioEnable = true;
    private Handler mVideoHandler = null;
    private HandlerThread mHandlerThread = null;
    /**
     * PTS of the last audio frame handed to the AudioTrack, or the target of the latest seek; the
     * video thread waits while the decoder position is ahead of it.
     */
    private long mCurrentAudioPTS = 0;
    /**
     * While true, the video thread skips its wait on audio so a seek cannot stall it.
     */
    private boolean mIsSeeking = false;

    private final int MSG_SEEK = 1;
    private final int MSG_QUIT = 2;
    private final int MSG_NEXT_FRAME = 3;
    /**
     * Written by the caller, the worker threads and the handler thread without a common lock.
     */
    private STATE mCurrentState = STATE.IDLE;

    /**
     * Both flags must be false before playComplete reports completion.
     */
    private boolean mVideoPlaying = false;
    private boolean mAudioPlaying = false;

    private int mPlayMode = PLAYMODE_CONTINUELLY;

    /**
     * Builds the decoder and a streaming AudioTrack sized by the platform minimum buffer, starts
     * the handler thread, then registers the audio callback that feeds mAudioQueue.
     */
    public KdMediaPlayer() {
        mNativeMediaDecoder = new NativeMediaDecoder();
        int miniBufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        LogU.d("miniBufferSize " + miniBufferSize);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,AUDIO_SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                miniBufferSize,
                AudioTrack.MODE_STREAM);

        setupVideoHandler();
        mNativeMediaDecoder.setOnNativeDecoderListener(new NativeMediaDecoder.INativeDecoderListener() {
            @Override
            public void onNewAudioFrame(byte[] buffer, int frame_size, long presentationTime, int pktNum) {
                LogU.d("onNewAudioFrame mAudioEnable " + mAudioEnable + " frameSize " + frame_size + " timestamps " + presentationTime + " flag " + pktNum + " cache size " + mAudioQueue.size());
                // Frames are queued only with audio enabled and in continuous mode, so request
                // mode never builds up an audio backlog.
                if(mAudioEnable && mPlayMode == PLAYMODE_CONTINUELLY) {
                    KdFrame kdFrame = new KdFrame();
                    kdFrame.setBuffer(buffer);
                    kdFrame.setFrameSize(frame_size);
                    kdFrame.setPresentationTime(presentationTime);
                    if(kdFrame != null) {
                        synchronized (mAudioQueue) {
                            mAudioQueue.add(kdFrame);
                        }
                    }
                }
            }
        });
    }

    /**
     * A negative result from the decoder leaves every field unchanged and fires no onPrepare. The
     * listener must already be set to receive onPrepare.
     */
    public void setDataSource(String path) {
        if(mNativeMediaDecoder.setDataSource(path) >= 0) {
            mDuration = mNativeMediaDecoder.getLong("durationUs");
            int framerate = mNativeMediaDecoder.getInt("frame-rate");
            mAudioEnable = mNativeMediaDecoder.hasAudio();
            LogU.d("setDataSource mAudioEnable " + mAudioEnable + " framerate " + framerate);
            // For example, a 60 fps file gives framerate 60 > 30, so audio stays off and the video
            // thread runs without waiting on audio.
            if(framerate > FRAME_RATE) { // don't care audio when framerate greater than 30
                mAudioEnable = false;
            }

            if(mIMediaplayerListener != null) {
                mIMediaplayerListener.onPrepare(this);
            }
        }
    }

    public void setSurface(Surface surface) {
        if(mCurrentState == STATE.IDLE) {
            mNativeMediaDecoder.setSurface(surface);
        }
    }

    /**
     * Each setup call recreates only a thread that is not alive, so calling start() again restarts
     * finished threads. If the decode thread is still running, start() acts as a resume through
     * play().
     */
    public void start() {
        mStopFlag = false;
        LogU.d("start mAudioEnable " + mAudioEnable);
        setupReadThread();
        setupDecodeThread();
        setupAudioPlayThread();
        // The audio thread and the AudioTrack are started only when the source has usable audio.
        if(mAudioEnable) {
            if(!mAudioPlayThread.isAlive()) {
                mAudioPlayThread.start();
            }
            mAudioTrack.play();
        }

        if(! mReadeThread.isAlive()) {
            mReadeThread.start();
        }

        if(! mVideoDecodeThread.isAlive()) {
            mVideoDecodeThread.start();
        } else {
            play();
        }
    }

    /**
     * Only PAUSE in continuous mode becomes PLAYING; every other state is left as it is. notifyAll
     * wakes threads blocked in wait().
     */
    public void play() {
        LogU.d("play 111 state " + mCurrentState);
        if(mCurrentState == STATE.PAUSE && mPlayMode == PLAYMODE_CONTINUELLY) {
            synchronized (mObjPlayerState) {
                mCurrentState = STATE.PLAYING;
                mObjPlayerState.notifyAll();
            }
        }
        LogU.d("play 222 state" + mCurrentState);
    }

    /**
     * No notify is needed here: each thread sees PAUSE at the top of its next loop iteration and
     * then waits.
     */
    public void pause() {
        LogU.d("pause " + mCurrentState);
        if(mCurrentState == STATE.PLAYING) {
            synchronized (mObjPlayerState) {
                mCurrentState = STATE.PAUSE;
            }
        }
    }

    /**
     * A pending seek is replaced, so only the last call within 35 ms runs. For example,
     * seekto(1000) then seekto(2000) 10 ms later handles only 2000.
     */
    public void seekto(long position) {
        LogU.d("seek to " + position + " mVideoHandler " + mVideoHandler);
        if(mVideoHandler != null) {
            if(mVideoHandler.hasMessages(MSG_SEEK)) {
                mVideoHandler.removeMessages(MSG_SEEK);
            }
            LogU.d("seek is alive= " + mVideoHandler.getLooper().getThread().isAlive() + " >>>");
            Message msg = mVideoHandler.obtainMessage(MSG_SEEK, position);
            mVideoHandler.sendMessageDelayed(msg, 35);
        }
    }

    /**
     * Threads exit at their next loop check, but a thread already waiting in PAUSE stays blocked;
     * release() also wakes them.
     */
    public void stop() {
        mStopFlag = true;
    }

    public void setPlayMode(int mode) {
        LogU.d(" mPlayMode " + mode);
        // Pausing first parks the threads, and in request mode play() then refuses to resume them.
        pause();
        mPlayMode = mode;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    /**
     * Runs playNextFrame on the handler thread, in order with any queued seeks.
     */
    public void nextFrame() {
        if(mVideoHandler != null) {
            mVideoHandler.sendEmptyMessage(MSG_NEXT_FRAME);
        }
    }

    private void playNextFrame() {
        LogU.d("playNextFrame  ");
        boolean eof = false;
        int ret;
        // Status 2 is read again at once; -2 marks the end of input.
        do { // keep reading while the packet status is 2
            ret = mNativeMediaDecoder.readNextPacket();
            LogU.d("playNextFrame read packet status " + ret);
        } while (ret == 2);
        if (ret == -2) {
            eof = true;
            mCurrentState = STATE.READ_EOF;
        }

        LogU.d(" read  finish " + eof);
        if (!eof) {
            int decodeStatus = mNativeMediaDecoder.decodeNextVideoPacket();
            // A decode status of -2 posts another step, so stepping repeats until a frame is
            // decoded or input ends.
            if(decodeStatus == -2) {
                nextFrame();
            }
        } else { // play complete
            mCurrentState = STATE.COMPLETED;
            if(mIMediaplayerListener != null) {
                mIMediaplayerListener.onComplete(this);
            }
        }
    }

    public void release() {
        // Threads blocked in PAUSE are woken so they can see the stop flag and exit.
        play();
        // Setting the flag and notifying under the same monitor means a thread checking "PAUSE &&
        // !mStopFlag" either sees the flag or is already waiting and gets woken.
        synchronized (mObjPlayerState) {
            mStopFlag = true;
            mObjPlayerState.notifyAll();
        }
        synchronized (mAudioQueue) {
            mAudioQueue.clear();
        }
        LogU.d("release " + mVideoHandler);
        // Pending seeks and steps are dropped so MSG_QUIT runs next. The handler frees the decoder
        // and AudioTrack only if their threads are dead; live threads free them on exit because
        // mStopFlag is set.
        if(mVideoHandler != null) {
            mVideoHandler.removeCallbacksAndMessages(null);
            mVideoHandler.sendEmptyMessage(MSG_QUIT);
        }
    }


    public boolean isPlaying() {
        return mCurrentState == STATE.PLAYING;
    }

    /**
     * Decodes synchronously on the caller's thread and fires onPlayPrepare whatever the result.
     */
    public boolean decodeOneFrame() {
        boolean ret = mNativeMediaDecoder.decodeNextFrame();
        if(mIMediaplayerListener != null) {
            mIMediaplayerListener.onPlayPrepare(this);
        }
        return ret;
    }

    public long getCurrentPosition() {
        // Returns 0 once MSG_QUIT has nulled the decoder.
        return mNativeMediaDecoder != null ? mNativeMediaDecoder.getLong("current_position") : 0;
    }

    public long getDuration() {
        LogU.d("mDuration= " + mDuration);
        return mDuration;
    }

    public void setMediaPlayerListener(IMediaPlayerListener l) {
        mIMediaplayerListener = l;
    }

    public interface IMediaPlayerListener {
        void onPrepare(KdMediaPlayer mediaPlayer);
        void onProgress(long progress);
        void onError(int errorType, String errorMsg);
        void onPlayPrepare(KdMediaPlayer mediaPlayer);
        void onSeekComplete();
        void onComplete(KdMediaPlayer mediaPlayer);
        void onFinished(KdMediaPlayer mediaPlayer);
    }

    private void setupReadThread() {
        // An alive thread is kept, so repeated start() calls do not create a second reader.
        if(mReadeThread != null && mReadeThread.isAlive()) {
            return;
        }

        mReadeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean eof = false;
                // Frames left from a previous run are discarded before reading starts.
                synchronized (mAudioQueue) {
                    mAudioQueue.clear();
                }
                mCurrentState = STATE.PLAYING;
                while (!mStopFlag) {
                    LogU.d(" read state " + mCurrentState + " audio cache size " + mAudioQueue.size());

                        synchronized (mObjPlayerState) {
                            if(mCurrentState == STATE.PAUSE && !mStopFlag) {
                                try {
                                    mObjPlayerState.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Back-pressure: with more than 10 frames queued, reading waits 20 ms,
                        // once per iteration.
                        if (mAudioQueue.size() > 10) { // too many audio frames cached, slow down reading
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        int ret = mNativeMediaDecoder.readNextPacket();
                        LogU.d(" read packet status " + ret);
                        // -2 ends reading, -1 retries after 33 ms, and 1 or 2 read the next packet
                        // at once.
                        switch (ret) {
                            case -2: {
                                eof = true;
                            }
                            break;
                            case 2:
                                break;
                            case 1:
                                break;

                            case -1: {
                                try {
                                    Thread.sleep(33);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                                break;
                        }
                        if (eof) {
                            // READ_EOF lets the audio thread exit once its queue is empty and lets
                            // the video thread stop on decode status -1.
                            mCurrentState = STATE.READ_EOF;
                            break;
                        }
                }
                LogU.d("read thread end ");
            }
        }, "read-thread");

    }

    private void setupDecodeThread() {
        if(mVideoDecodeThread != null && mVideoDecodeThread.isAlive()) {
            return;
        }

        LogU.d(" before new decode Thread");
        mVideoDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean eof = false;

                mCurrentState = STATE.PLAYING;
                mVideoPlaying = true;
                while (!mStopFlag) {
                    LogU.d("video mCurrentState " + mCurrentState);
                    synchronized (mObjPlayerState) {
                        if(mCurrentState == STATE.PAUSE && !mStopFlag) {
                            try {
                                mObjPlayerState.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Taken before decoding so the frame's 33 ms budget includes the time spent
                    // decoding.
                    long currentMs = System.currentTimeMillis();
                    // The wait applies only with audio playing, no seek running and frames still
                    // queued, so video never waits for audio that is not coming.
                    if(mAudioEnable && !mIsSeeking) {
                        if(getCurrentPosition() - mCurrentAudioPTS > 0 && mAudioQueue.size() > 0) { // if video fast than audio sleep 15ms
                            try {
                                Thread.sleep(15);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }
                    int status = mNativeMediaDecoder.decodeNextVideoPacket();
                    LogU.d("decode packet status " + status);
                    switch (status) {
                        case 1:
                        {
                            if(mIMediaplayerListener != null) {
                                mIMediaplayerListener.onProgress(getCurrentPosition());
                            }
                            long currentTime = System.currentTimeMillis();
                            LogU.d("decode success currentTime " + currentTime + "  cost time " + (currentTime - currentMs));
                            // For example, a decode taking 10 ms leaves 23 ms of sleep, or 15 ms
                            // when fewer than 2 audio frames are queued. A decode taking 40 ms
                            // gives a negative value and no sleep.
                            long sleepTime = 33 - (currentTime - currentMs);
                            if(mAudioQueue.size() < 2) {
                                sleepTime = sleepTime - 8;
                            }
                            if(sleepTime > 0) {
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        case -2:
                        {
                        }
                        break;
                        // -1 ends the loop only after the reader has hit end of input; otherwise
                        // decoding is retried.
                        case -1: {
                            LogU.d(" readThread alive " + mReadeThread.isAlive());
                            if (mCurrentState == STATE.READ_EOF) {
                                eof = true;
                            }
                        }
                        break;
                    }

                    if(eof) {
                        break;
                    }

                }
                // On a natural end the decoder is kept, because playComplete queues seekto(0) on
                // it; it is released only when stopping.
                mVideoPlaying = false;
                playComplete();
                LogU.d(" video decode thread end >>> " + mStopFlag);
                if(mStopFlag) {
                    mNativeMediaDecoder.release();
                }
            }
        }, "native-decoder");
    }

    /**
     * Called once from the constructor; seekto, nextFrame and release send their messages here.
     */
    private void setupVideoHandler() {
        LogU.d(" setupVideoHandler ");
        if(mHandlerThread != null && mHandlerThread.isAlive()) {
            return;
        }

        mHandlerThread = new HandlerThread("video_handler");
        mHandlerThread.start();
        LogU.d(" setupVideoHandler  new mVideoHandler");

        mVideoHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEEK:
                        // obj carries the position boxed by seekto.
                        long position = (long)msg.obj;
                        LogU.d(" seek MSG_SEEK " + position);
                        seek(position);
                        break;
                    case MSG_QUIT:
                        // A live decode thread releases the decoder itself on exit, so it is freed
                        // only when that thread is gone; the AudioTrack is handled the same way
                        // below.
                        if(mVideoDecodeThread == null || ! mVideoDecodeThread.isAlive())
                        {
                            LogU.d("mVideoDecodeThread  mNativeMediaDecoder release ");
                            mNativeMediaDecoder.release();
                            mNativeMediaDecoder = null;
                        }

                        if(mAudioPlayThread == null || ! mAudioPlayThread.isAlive())
                        {
                            LogU.d("mAudioPlayThread  mAudioTrack.release() ");
                            mAudioTrack.release();
                        }
                        // After this, mVideoHandler is null, so seekto, nextFrame and release no
                        // longer send messages.
                        mVideoHandler.getLooper().quitSafely();
                        mVideoHandler = null;
                        if(mIMediaplayerListener != null) {
                            mIMediaplayerListener.onFinished(KdMediaPlayer.this);
                        }
                        break;
                    case MSG_NEXT_FRAME:
                        playNextFrame();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the handler thread. It pauses the workers, drops queued audio so stale frames are
     * not played, and resets the audio PTS to the target so audio sync restarts there. Playback
     * resumes only if it was PLAYING before, and play() resumes only in continuous mode.
     */
    private synchronized void seek(long time) {
        LogU.d("seek " + time);
        STATE oldState = mCurrentState;
        pause();
        synchronized (mAudioQueue) {
            mAudioQueue.clear();
        }
        mIsSeeking = true;
        mCurrentAudioPTS = time;

        if(mNativeMediaDecoder != null) {
            mNativeMediaDecoder.seek(time);
        }
        mCurrentAudioPTS = time;
        LogU.d(" native seek finish ");
        if(mIMediaplayerListener != null) {
            mIMediaplayerListener.onSeekComplete();
        }
        mIsSeeking = false;
        LogU.d("seek " + time + " end >>>> ");
        if(oldState == STATE.PLAYING) {
            play();
        }
    }

    private void setupAudioPlayThread() {
        if (mAudioPlayThread != null && mAudioPlayThread.isAlive())
            return;

        mAudioPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioPlaying = true;
                LogU.d("audio start ");
                long preTime = 0;
                while (true)
                {
                    if(mStopFlag) {
                        LogU.d("audio stop");
                        break;
                    }
                    LogU.d("audio " + mCurrentState + " audio queue size " + mAudioQueue.size());

                        synchronized (mObjPlayerState) {
                            if(mCurrentState == STATE.PAUSE && !mStopFlag) {
                                try {
                                    mObjPlayerState.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        KdFrame kdFrame = null;
                        LogU.d(" audio size " + mAudioQueue.size());
                        if (mAudioQueue.size() > 0) {
                            synchronized (mAudioQueue) {
                                kdFrame = mAudioQueue.poll();
                            }
                            LogU.d("audio frame " + kdFrame);
                            if (kdFrame != null) {
                                long currentMS = System.currentTimeMillis();
                                // Writes are paced about 21 ms apart. The first frame has delta 0
                                // and waits 21 ms; a frame taken 5 ms after the last waits 16 ms.
                                if(preTime == 0) {
                                    preTime = currentMS;
                                }
                                final long deltaTime = currentMS - preTime;
                                final long frameRate = 21;
                                long frameTime = frameRate;
                                long audioWaitTime = frameTime - deltaTime;
                                LogU.d("mAudioPlayThread delta Time " + deltaTime + " audioWaitTime " + audioWaitTime);
                                if(audioWaitTime > 0) {
                                    try {
                                        Thread.sleep(audioWaitTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Updated before the write so the video thread sees audio progress
                                // as soon as possible.
                                mCurrentAudioPTS = kdFrame.getPresentationTime();
                                // Frames taken while the AudioTrack is not playing are dropped.
                                if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                    mAudioTrack.write(kdFrame.getBuffer(), 0, kdFrame.getFrameSize());
                                }
                                preTime = currentMS;
                            } else {
                                synchronized (mAudioQueue) {
                                    mAudioQueue.remove(kdFrame);
                                    mAudioQueue.clear();
                                }
                            }
                        } else {
                            if(mCurrentState == STATE.READ_EOF) {// queue drained and reading has reached the end
                                break;
                            }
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
                if(mStopFlag) {
                    mAudioTrack.release();
                }
            }
        }, "audio-play");
    }

    /**
     * Called by both the audio and video threads as they exit, so completion fires when the last
     * one finishes. With audio disabled, mAudioPlaying stays false and the video thread alone
     * completes. It also runs after stop or release, and it queues a rewind to 0 for replay.
     */
    private void playComplete() {
        LogU.d(" mVideoPlaying " + mVideoPlaying + " mAudioPlaying " + mAudioPlaying);
        if(!mVideoPlaying && !mAudioPlaying) {
            mCurrentState = STATE.COMPLETED;
            seekto(0);
            if(mIMediaplayerListener != null) {
                mIMediaplayerListener.onComplete(this);
            }
        }
    }
}

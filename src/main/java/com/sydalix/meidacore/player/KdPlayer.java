/*
 * Plays an edited video by driving a frame-by-frame track decoder on a dedicated handler thread,
 * while an optional audio player and an optional background-music player follow the same state.
 * setDataSource loads the decoder and decides whether to keep the audio player, prepareAsync
 * starts the handler thread and the decoder, and play starts a self-rescheduling frame loop. Frame
 * pacing compares the video position with the audio position, so video waits when it runs ahead.
 * Seeks and shutdown are posted as messages to the handler thread, and state changes go through
 * setCurrentState so the audio players pause or resume in step.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.decoder.config.DecoderConfig;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.decoder.mini.MultiTrackDecoder;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KdPlayer implements IEditVideoPlayer {

    private Surface mSurface;
    /**
     * Passed to the decoder alongside the single surface. setSurfaces replaces this list
     * reference, so the list starts empty rather than null.
     */
    private List<Surface> mListSurface = new ArrayList<>();
    private String mVideoPath;
    /**
     * Created with the player and reused across replays. After completion, play() releases it and
     * sets it up again rather than creating a new one.
     */
    private MultiTrackDecoder mVideoDecoder = new MultiTrackDecoder();
    /**
     * Both are created in setupVideoHandler. mVideoHandler is null until prepareAsync and becomes
     * null again after MSG_QUIT, which is why callers check it.
     */
    private Handler mVideoHandler = null;
    private HandlerThread mHandlerThread = null;

    /**
     * setDataSource sets this to null when the source has no audio track. Nothing in this class
     * recreates it, so every audio call is null-guarded.
     */
    private IMediaPlayer mAudioPlayer;
    private KdBackgroundAudioPlayer mBackgroundAudioPlayer = null;

    private boolean mAudioEnable = true;
    /**
     * Together with mBackgroundAudioUrl, this flag gates whether play() starts background music.
     */
    private boolean mBackgroundAudioEnable = false;
    private boolean mOriginalAudioEnable = true;
    private String mBackgroundAudioUrl = null; //背景音乐本地文件地址或uri.


    public static final int PLAYMODE_CONTINUELLY = 1;//连续播放模式
    public static final int PLAYMODE_WHEN_REQUEST = 2;//按帧请求播放
    /**
     * In continuous mode, play() starts the self-rescheduling frame loop. In request mode, play()
     * does not start it, and a frame is decoded only when nextFrame is called from outside.
     */
    private int mPlayMode = PLAYMODE_CONTINUELLY;


    public KdPlayer() {
        mAudioPlayer = new KdAudioPlayer();
    }

    @Override
    public void setSurface(Surface surface) {
        this.mSurface = surface;
    }

    public void setSurfaces(List<Surface> mListSurface) {
        this.mListSurface = mListSurface;
    }

    @Override
    public void setDataSource(String path) {
        mVideoPath = path;
        // The decoder must hold the source before getFormat can report the frame rate checked
        // below.
        mVideoDecoder.setDataSource(path);
        MediaFormat format = mVideoDecoder.getFormat();
        // 仅在帧率不超过30且支持4K硬解时加载音频
        boolean loadAudio = false;
        if (format != null && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // getInteger throws when the format has no frame-rate key, so a source without that
            // key skips the audio load here.
            int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            // Example: a 25 fps source on a device with 4K hardware decode loads audio. A 60 fps
            // source never passes its path to the audio player.
            if (frameRate <= 30) {
                boolean b = DecoderConfig.support4KHardDecode();
                if (b)
                    loadAudio = true;
            }
        }
        try {
            if (loadAudio) {
                if (mAudioPlayer != null) {
                    mAudioPlayer.setDataSource(path);
                    if (mAudioPlayer instanceof KdAudioPlayer) {
                        KdAudioPlayer player = (KdAudioPlayer) mAudioPlayer;
                        // Dropping the player when the file has no audio track makes nextFrame
                        // decode without an audio clock and turns every other audio call into a
                        // no-op.
                        if (!player.hasAudio()) {
                            mAudioPlayer = null;
                        }
                    }

                }
            }
        } catch (IOException e) {
            // On IOException the audio player keeps its reference even though its source may not
            // have loaded.
            e.printStackTrace();
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
    }

    @Override
    public String getDataSource() {
        return mVideoPath;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

        // This must run before the decoder starts, because the EOF callback and the frame loop
        // both use this handler.
        setupVideoHandler();
        mVideoDecoder.setOnStateChangeListener(new ITrackDecoder.IOnStateChangeListener() {
            @Override
            public void onStateChange(ITrackDecoder.STATE state, Object obj) {
                // At end of stream, pending frame requests are dropped so the loop stops. The
                // COMPLETED state then tells play() to rebuild the decoder from the start.
                if (state == ITrackDecoder.STATE.EOF) {
                    if (mVideoHandler.hasMessages(MSG_NEXT_FRAME)) {
                        mVideoHandler.removeMessages(MSG_NEXT_FRAME);
                    }


                    setCurrentState(STATE.COMPLETED);
                    if (mIOnCompletionListener != null)
                        mIOnCompletionListener.onCompletion(KdPlayer.this);
                }
            }
        });

        // This follows the same order as play(): surface list first, then setup with the main
        // surface, then start.
        mVideoDecoder.setSurfaces(mListSurface);
        mVideoDecoder.setup(mSurface);
        mVideoDecoder.start();

        if (mAudioPlayer != null) {
            mAudioPlayer.prepareAsync();
        }

        // The prepared callback fires synchronously on the caller's thread after the decoder
        // starts, so a listener set after this call never hears it.
        if (mIOnPreparedListener != null) {
            mIOnPreparedListener.onPrepared(KdPlayer.this);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        play();
    }

    @Override
    public void pause() throws IllegalStateException {
        LogU.d("pause " + mCurrentState);
        // Only a playing player moves to PAUSE, which leaves COMPLETED and IDLE intact. The audio
        // player is paused regardless.
        if (mCurrentState == STATE.PLAYING) {
            setCurrentState(STATE.PAUSE);
        }
        if (mAudioPlayer != null)
            mAudioPlayer.pause();
    }

    /**
     * These are message codes for the handler built in setupVideoHandler. MSG_NEXT_FRAME is also
     * checked and removed to keep a single frame request queued.
     */
    private final int MSG_SEEK = 1;
    private final int MSG_QUIT = 2;
    private final int MSG_NEXT_FRAME = 3;
    private final int MSG_NEXT_AUDIO = 4;

    public synchronized void play() {
        LogU.d("play 111 state " + mCurrentState);
        // After completion, the decoder is torn down and rebuilt on the same path and surfaces,
        // then every track is rewound to zero, so play after the end restarts from the beginning.
        if (mCurrentState == STATE.COMPLETED) {
            mVideoDecoder.release();
            mVideoDecoder.setDataSource(mVideoPath);
            mVideoDecoder.setSurfaces(mListSurface);
            mVideoDecoder.setup(mSurface);
            mVideoDecoder.start();
            mVideoDecoder.seekTo(0);
            if (mAudioPlayer != null)
                mAudioPlayer.seekTo(0);
            if (mBackgroundAudioPlayer != null)
                mBackgroundAudioPlayer.seekTo(0);
        }
        // Guarding on PLAYING keeps a second play() from starting a second loop. The first
        // nextFrame runs on a short-lived thread; because both methods are synchronized, it waits
        // until play() returns, then schedules later frames on the handler thread.
        if (mCurrentState != STATE.PLAYING && mPlayMode == PLAYMODE_CONTINUELLY) {
            setCurrentState(STATE.PLAYING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    nextFrame();
                }
            }).start();
        }
        if (mBackgroundAudioEnable && mBackgroundAudioUrl != null) {
            // The background player is set up again only when it is not already playing, so
            // resuming does not restart its track.
            if (mBackgroundAudioPlayer != null && !mBackgroundAudioPlayer.isAudioPlaying()) {
                mBackgroundAudioPlayer.setup(mBackgroundAudioUrl);
            }
            mBackgroundAudioPlayer.play();
        }
        LogU.d("play 222 state=" + mCurrentState);
    }

    @Override
    public synchronized void nextFrame() {
        if (isSeeking) {
            return;
        }
        long long_delay = 40;
        long short_delay = 3;
        long delay = short_delay;
        // Integer.MAX_VALUE stands for no audio clock, so the video position is always below it
        // and every call decodes.
        long audio = Integer.MAX_VALUE;
        if (mAudioPlayer != null)
            audio = mAudioPlayer.getCurrentPosition();

        // An audio position under 33 counts as no clock yet, so video is not held back while audio
        // is still starting.
        if (audio < 33)
            audio = Integer.MAX_VALUE;

        // Example: if decoding takes 10 ms, the next call comes 23 ms later, aiming at about 33 ms
        // per frame. If decoding takes 31 ms, 2 is below 3, so the 3 ms minimum is used. If video
        // is ahead of audio, nothing is decoded and the check repeats after 40 ms.
        if (getCurrentPosition() < audio || mPlayMode == PLAYMODE_WHEN_REQUEST) {
            long curr_time = System.currentTimeMillis();
            mVideoDecoder.decodeFrame();
            long cost = System.currentTimeMillis() - curr_time;
            long temp_delay = 33 - cost;
            if (temp_delay >= short_delay) {
                delay = temp_delay;
            }
        } else {
            delay = long_delay;
        }

        if (mCurrentState == STATE.PLAYING && mVideoHandler != null) {
            // Removing a pending request first keeps at most one MSG_NEXT_FRAME queued, so calls
            // from play, the handler and outside callers do not multiply the loop.
            if (mVideoHandler.hasMessages(MSG_NEXT_FRAME)) {
                mVideoHandler.removeMessages(MSG_NEXT_FRAME);
            }
            mVideoHandler.sendEmptyMessageDelayed(MSG_NEXT_FRAME, delay);
        }
    }

    @Override
    public Size getVideoRes() {
        // Any failure reading the format, including a null format, leaves the unread dimension at
        // 0. If the width is read but the height fails, the width is kept.
        int width = 0, height = 0;
        try {
            width = mVideoDecoder.getFormat().getInteger(MediaFormat.KEY_WIDTH);
            height = mVideoDecoder.getFormat().getInteger(MediaFormat.KEY_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new Size(width, height);
    }

    @Override
    public boolean isPlaying() {
        return mCurrentState == STATE.PLAYING;
    }

    @Override
    public void stop() throws IllegalStateException {

    }

    @Override
    public synchronized void seekTo(long timeUs) throws IllegalStateException {
        LogU.d(" seekTo timeUs " + timeUs + " getCurrentPosition() " + getCurrentPosition());
        // Throwing and catching here only prints the caller's stack trace to the log; the seek
        // continues.
        try {
            throw new RuntimeException(" seekTo " + timeUs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (timeUs < 0) {
            timeUs = 0;
        }
        // A target within 100000 of the current position counts as already reached: any pending
        // seek is dropped and completion is reported at once. Example: at 5000000, a seek to
        // 5050000 completes immediately, while a seek to 5200000 is queued.
        if (Math.abs(timeUs - getCurrentPosition()) < 100000) {
            if (mVideoHandler != null) {
                mVideoHandler.removeMessages(MSG_SEEK);
            }
            if (mIOnSeekCompleteListener != null) {
                mIOnSeekCompleteListener.onSeekComplete(this);
            }
        } else if (mVideoHandler != null) {
            // Replacing the pending seek and delaying it 35 ms means a fast run of seekTo calls,
            // such as dragging a slider, performs only the last target.
            if (mVideoHandler.hasMessages(MSG_SEEK)) {
                mVideoHandler.removeMessages(MSG_SEEK);
            }
            LogU.d("seek is alive= " + mVideoHandler.getLooper().getThread().isAlive() + " >>>");
            Message msg = mVideoHandler.obtainMessage(MSG_SEEK, timeUs);
            mVideoHandler.sendMessageDelayed(msg, 35);
        }
    }

    /**
     * The handler thread sets this during MSG_SEEK so that nextFrame skips decoding while the
     * decoder repositions.
     */
    private boolean isSeeking = false;

    @Override
    public long getCurrentPosition() {
        // The position comes from the video decoder's last presentation time, not from the audio
        // player.
        return mVideoDecoder.getCurrentPts();
    }

    @Override
    public long getDuration() {
        if (mVideoDecoder != null)
            return mVideoDecoder.getDuration();
        return 0;
    }

    @Override
    public void release() {
        // The decoder and audio player are released on the handler thread after messages already
        // queued; the background player is released directly here.
        if (mVideoHandler !=null)
            mVideoHandler.sendEmptyMessage(MSG_QUIT);

        if (mAudioPlayer != null)
            mAudioPlayer.release();

        if (mBackgroundAudioPlayer != null)
            mBackgroundAudioPlayer.release();

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean hasSpecialEffect(int index) {
        return false;
    }

    @Override
    public void addSpecialEffect(SpecialEffectRenderer renderer) {

    }

    @Override
    public void removeSpecialEffectAndRelease(int index) {

    }

    @Override
    public void resetSpecialEffect(int index) {

    }

    @Override
    public void setPlayMode(int mode) {
        LogU.d(" mPlayMode " + mode);
        // Pausing first stops the continuous loop before the mode flips, since nextFrame
        // reschedules only while PLAYING.
        pause();
        mPlayMode = mode;
    }

    @Override
    public int getPlayMode() {
        return mPlayMode;
    }


    /**
     * Audio follows the state: PAUSE and COMPLETED pause it, PLAYING starts it, and IDLE leaves it
     * alone. The background player receives every state.
     */
    private void setCurrentState(STATE state) {
        mCurrentState = state;
        if (mAudioPlayer != null) {
            if (state == STATE.PAUSE)
                mAudioPlayer.pause();
            else if (mCurrentState == STATE.PLAYING)
                mAudioPlayer.start();
            else if (mCurrentState == STATE.COMPLETED)
                mAudioPlayer.pause();
        }

        if (mBackgroundAudioPlayer != null)
            mBackgroundAudioPlayer.setCurrentState(state);
    }

    private STATE mCurrentState = STATE.IDLE;

    public STATE getCurrentState() {
        return mCurrentState;
    }


    /**
     * 初始化解码线程Handler
     */
    private void setupVideoHandler() {
        // A live thread is reused. After MSG_QUIT ends it, the next prepareAsync builds a new
        // thread and handler.
        if (mHandlerThread != null && mHandlerThread.isAlive())
            return;

        mHandlerThread = new HandlerThread("video_handler");
        mHandlerThread.start();
        LogU.d(" setupVideoHandler  new mVideoHandler");
        mVideoHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEEK:
                        isSeeking = true;
                        long timeUs = ((long) msg.obj);
                        // The previous state is saved and restored after all tracks seek, so a
                        // playing player resumes its audio and a paused one stays paused.
                        STATE mLastState = getCurrentState();
                        LogU.d(" seek MSG_SEEK " + timeUs + " " + mLastState);
                        // Pausing first keeps audio silent while the three players reposition.
                        setCurrentState(STATE.PAUSE);
                        if (mAudioPlayer != null) {
                            mAudioPlayer.seekTo(timeUs);
                        }
                        if (mVideoDecoder != null) {
                            mVideoDecoder.seekTo(timeUs);
                            isSeeking = false;
                        }
                        if (mBackgroundAudioPlayer != null) {
                            mBackgroundAudioPlayer.seekTo(timeUs);
                        }

                        setCurrentState(mLastState);
                        if (mIOnSeekCompleteListener != null) {
                            mIOnSeekCompleteListener.onSeekComplete(KdPlayer.this);
                        }
                        break;
                    case MSG_QUIT:
                        if (mVideoDecoder != null)
                            mVideoDecoder.release();

                        if (mAudioPlayer != null)
                            mAudioPlayer.release();

                        // quitSafely lets messages that are already due finish. Clearing the
                        // reference makes later seekTo and nextFrame calls skip posting.
                        mVideoHandler.getLooper().quitSafely();
                        mVideoHandler = null;
                        break;
                    case MSG_NEXT_FRAME:
                        nextFrame();
                        break;
                }
                return false;
            }
        });
    }


    //----------------------------------接口实现 start---------------------------------
    private IOnPreparedListener mIOnPreparedListener;
    /**
     * Each listener runs on the thread that triggers its event: prepare on the caller, completion
     * from the decoder's state callback, and seek completion from the caller or the handler
     * thread.
     */
    private IOnCompletionListener mIOnCompletionListener;
    private IOnSeekCompleteListener mIOnSeekCompleteListener;

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        mIOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
        mIOnCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
        mIOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {

    }

    @Override
    public void setBackgroundAudioSource(String uri) { //本地背景音乐文件uri
        LogU.d(" setBackgroundAudioSource " + uri);
        mBackgroundAudioUrl = uri;
    }

    @Override
    public void setBackgroundEnable(boolean enable) { //设置背景音乐使能开关
        LogU.d(" setBackgroundEnable " + enable);
        mBackgroundAudioEnable = enable;
        // Enabling creates the background player lazily. Disabling keeps the instance but pauses
        // it, so a later enable reuses it.
        if (enable) {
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
    public void setRenderNoticeSwitch(boolean needNotice) {

    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {

    }

    @Override
    public void notifyFrameAvailable() {

    }

    @Override
    public void setBackgroundAudioVolume(float fVolume) { //背景音乐音量
        LogU.d(" fVolume= " + fVolume);
        // A volume set before the background player exists is dropped.
        if (mBackgroundAudioPlayer != null) {
            mBackgroundAudioPlayer.setVolume(fVolume);
        }
    }

    @Override
    public void resetMediaSource(String uri) {
        LogU.d(" uri= " + uri);
        // Replaces the background source and resets the player, creating it if needed. It does not
        // change the enable flag, so play() still decides whether the music sounds.
        mBackgroundAudioUrl = uri;
        if (mBackgroundAudioPlayer == null)
            mBackgroundAudioPlayer = new KdBackgroundAudioPlayer();
        mBackgroundAudioPlayer.resetMedia();
    }


}

/*
 * Plays a list of media items through one combined video decoder, driven by a play thread that
 * takes events from a bounded queue. Public calls such as play, pause, release, playTargetMedia,
 * playTargetAnimation and setupDecoder2 only queue events, and the play thread applies them in
 * order. The play thread runs setup when it starts, then takes one event at a time. While playing,
 * it decodes a frame after each event and queues a DECODING event so the loop keeps turning, with
 * each pass paced to about 30 ms. Decoder callbacks report progress, drive animations and may
 * queue further events. A separate audio thread decodes a background track and paces its writes
 * against the video presentation time the play thread stores.
 */
package com.sydalix.meidacore.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.converter.animation.AnimationFactory;
import com.sydalix.meidacore.decoder.AudioTrackDecoder;
import com.sydalix.meidacore.decoder.CombineVideoDecoder;
import com.sydalix.meidacore.decoder.VideoTrackDecoder;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class MixMediaPlayer {
    private ITransformRender mRender = null;
    /**
     * Thread-safe list, because it is read by the play thread and by decoder callbacks while
     * callers may change it; it holds copies of the caller's items, and setMediaList appends to
     * it, so calling it twice joins both lists.
     */
    private List<InputMedia> mMediaList = new CopyOnWriteArrayList<>();
    private CombineVideoDecoder mCombineVideoDecoder = null;
    private DecodeVideoThread mThreadPlay = null;
    private IPlayerListener mIPlayerListener = null;
    private Surface mSurface = null;
    /**
     * When true, each finished animation queues the animation for mMediaIndex again, and
     * onStartPlayAudio creates no audio thread.
     */
    private boolean mAnimationLoop = false;
    /**
     * Index last passed to playTargetAnimation; loop replays always target it.
     */
    private int mMediaIndex = 0;
    /**
     * Sum of item durations in the unit of InputMedia.mDuration, reduced for each dissolve overlap
     * by setDuration.
     */
    private long mDuration = 0L;
    // 音频解码线程
    private AudioDecoderThread mAudioDecoderThread = null;
    /**
     * Written by the play thread after each decoded frame and read by the audio thread to keep
     * audio behind video.
     */
    private long mCurVideoPresentationTimeUs = 0;

    /**
     * play thread event queue
     */
    private ArrayBlockingQueue<Event> mEventQueue;

    /**
     * The render is handed to the decoder in setup, and PanoRender-specific steps run only when it
     * is that type.
     */
    public MixMediaPlayer(ITransformRender render) {
        mRender = render;
        mEventQueue = new ArrayBlockingQueue<Event>(40);
    }

    /**
     * Each item is copied before it is stored, then the total duration is recomputed over the
     * whole list.
     */
    public void setMediaList(List<InputMedia> mediaList) {
        for (InputMedia inputMedia : mediaList) {
            LogU.d(" media uri " + inputMedia.uri);
            InputMedia media = InputMedia.copy(inputMedia);
            mMediaList.add(media);
        }
        setDuration();
    }

    /**
     * Example: two items of 5000 each, the first with a DISSOLVE out animation, give 5000 + 5000 -
     * 1000 = 9000; a DISSOLVE on the last item is subtracted as well.
     */
    private void setDuration() {
        mDuration = 0L;
        for (InputMedia inputMedia : mMediaList) {
            mDuration = mDuration + inputMedia.mDuration;
            // 由于入场动画和出场动画会有重合，所以减少时长
            if (inputMedia.getAnimationOut() == Animation.ANIMATION_TYPE.DISSOLVE) {
                mDuration = mDuration - 1000;
            }
        }
    }

    //get the video total duration including animation
    public long getDuration() {
        return mDuration;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /**
     * Runs on the play thread at the start of run, so the exception for an empty list ends that
     * thread before it reads any event; the surface must already be set through setSurface or
     * setupDecoder2.
     */
    private void setup(Surface surface) {
        mSurface = surface;
        if (mMediaList.size() <= 0) {
            throw new RuntimeException("please invoke setMediaList firstly!");
        }
        mCombineVideoDecoder = new CombineVideoDecoder();
        mCombineVideoDecoder.setDecodeCallBack(new VideoTrackDecoder.IDecoderCallBack() {
            @Override
            public void onEOF(boolean isMain, boolean isFinished) {
                LogU.d(" EOF " + isMain);
                // Only the end of the main decoder ends playback, by queuing RELEASE for the play
                // thread.
                if (isMain) {
                    mEventQueue.offer(new Event(Event.RELEASE));
                }
            }

            @Override
            public void onVideoResolutionChange(int videoWidth, int videoHeight) {
                if (mIPlayerListener != null)
                    mIPlayerListener.onResolutionChange(MixMediaPlayer.this,videoWidth, videoHeight);
            }

            @Override
            public void onDecodeProgress(int mediaIndex, float percent,float currentTime) {
                LogU.d(" onDecodeProgress " + currentTime);
                if (mIPlayerListener != null) {
                     mIPlayerListener.onProgressChange(MixMediaPlayer.this,mediaIndex, percent,currentTime);
                }
            }

            @Override
            public void addAudioTrack(MediaFormat format) {

            }

            @Override
            public void addAudioPcmData(byte[] audioData, int size,
                                        long timeStamp) {

            }

            @Override
            public void onError(MediaCodec codec, Exception e) {

            }

            @Override
            public void onAnimationPrepare(InputMedia inputMedia) {
                        // A dissolve on a PanoRender needs a second render path, which is added
                        // here before the animation and removed in onAnimationFinished.
                        if(  inputMedia.getAnimationOut() == Animation.ANIMATION_TYPE.DISSOLVE &&
                            mRender instanceof PanoRender ) {
                    ((PanoRender)mRender).addRender2();
                }
            }

            @Override
            public void onAnimationInProgress(float animationTime,Animation animation) {
                if(animation != null){
                    animation.onAnimationIn(animationTime);
                }
            }

            @Override
            public void onAnimationOutProgress(float progress,Animation animation) {
                if(animation != null){
                    animation.onAnimationOut(progress);
                    if(mIPlayerListener != null ){
                        mIPlayerListener.onAnimationProgressChange(MixMediaPlayer.this,progress);
                    }
                }
            }

            @Override
            public void onAnimationFinished(Animation animation, int index) {
                animation.onAnimationFinish();
                LogU.d(" onAnimationFinished " + animation);
                // A dissolve hands playback to the second decoder: the extra render path is
                // dropped, and SWAP_DECODER2 makes the play thread swap decoders and resume
                // playing.
                if(animation.getType().equals(Animation.ANIMATION_TYPE.DISSOLVE)){
                    if(mRender instanceof  PanoRender) {
                        ((PanoRender)mRender).releaseRender2();
                    }
                    mEventQueue.offer(new Event(Event.SWAP_DECODER2));
                    if(mAnimationLoop) {
                        playTargetAnimation(mMediaIndex);
                    }
                } else if(mAnimationLoop){
                    // 避免重复播放
                    if(animation.isAnimationIn() && index != mMediaIndex) {
                        if (Animation.ANIMATION_TYPE.SHAKE.equals(animation.getType())){
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    playTargetAnimation(mMediaIndex);
                                }
                            },1000);
                        } else {
                            playTargetAnimation(mMediaIndex);
                        }

                    }
                }
            }

            @Override
            public void onStartPlayAudio(String file) {
                // Reset on every call, then turned off in loop mode; initDecoder also turns it off
                // when the file yields no format, which stops the later start.
                mNeedPlayAudio = true;
                // 视频组动画的时候只播放一次背景音乐
                if(mAnimationLoop){ // todo 这里可以在view层记录上次播放的音乐并且在这里对比是否是同一个音乐文件
                    mNeedPlayAudio    = false;
                }
                if(file != null && mNeedPlayAudio){
                    // The thread is only prepared here; it starts when onAudioStartOrEnd reports
                    // true.
                    mAudioDecoderThread = new AudioDecoderThread();
                    mAudioDecoderThread.initDecoder(file);
                }
            }

            @Override
            public void onAudioStartOrEnd(boolean start) {
                if(start){
                    if(mAudioDecoderThread != null && mNeedPlayAudio){
                        mAudioDecoderThread.start();
                    }
                } else {
                    // Stopping clears the thread's run flag and interrupts any sleep, after which
                    // the thread releases its decoder and track.
                    if(mAudioDecoderThread != null){
                        mAudioDecoderThread.interruprtThread();
                    }
                }
            }
        });
        // Render and media list must reach the decoder before setup(surface), and start follows
        // setup.
        mCombineVideoDecoder.setRender(mRender);
        mCombineVideoDecoder.setMediaList(mMediaList);
        mCombineVideoDecoder.setup(mSurface);
        mCombineVideoDecoder.start();
    }

    /**
     * Starts the play thread only when none is alive, then queues PLAY; the thread processes PLAY
     * after setup finishes.
     */
    public void play() {
        setupPlayThread();
        mEventQueue.offer(new Event(Event.PLAY));
    }

    /**
     * With playing false the loop stops queuing DECODING, so the play thread blocks in take until
     * the next event.
     */
    public void pause() {
        mEventQueue.offer(new Event(Event.PAUSE));
    }

    public void release() {
        // Pending events are dropped so RELEASE is handled next, not after a backlog.
        mEventQueue.clear();
        mEventQueue.offer(new Event(Event.RELEASE));
    }

    public void playTargetMedia(int index) {
        Event event = new Event(Event.PLAY_TARGET_MEDIA);
        // The play thread casts param to Integer.
        event.param = index;
        mEventQueue.offer(event);
    }

    public void setAnimationLoop(boolean loop) {
        mAnimationLoop = loop;
    }

    public void playTargetAnimation(int index) {

        // An index at or past the end is ignored, but a negative index fails in get.
        if (index >= mMediaList.size()) {
            LogU.d(" out of boundary ");
            return;
        }
        mMediaIndex = index;
        InputMedia inputMedia = mMediaList.get(index);
        Animation animation = AnimationFactory.createAnimation(inputMedia.getAnimationOut(),mRender);
        if(animation != null){
            // Seeks near the item's end so its out animation plays soon; for example, a duration
            // of 5000 gives 5,000,000, and an animation duration of 1,000,000 takes away
            // 1,500,000, leaving 3,500,000 as the start time. Results below zero start at 0, and
            // no event is queued when the factory returns null.
            long probableTime = inputMedia.mDuration * 1000L - (long)(animation.getDuration() * 1.5f);
            if (probableTime < 0){
                probableTime = 0L;
            }
            LogU.d("playTargetAnimation startTime " + probableTime + " index " + index + " duration " + inputMedia.mDuration);
            Event event = new Event(Event.PLAY_TARGET_MEDIA_WITH_STARTTIME);
            event.arg1 = index;
            event.param = probableTime;
            mEventQueue.offer(event);
        }
    }

    public void setAnimationType(int mediaIndex, Animation.ANIMATION_TYPE type) {
        LogU.d(" setAnimationType mediaIndex " + mediaIndex + " animation type " + type);
        // The player's own list takes the out type too, as setDuration and playTargetAnimation
        // read it there; as in the decoder, XTRANSLATE never sets the out side.
        if (mediaIndex < mMediaList.size() && type != Animation.ANIMATION_TYPE.XTRANSLATE) {
            mMediaList.get(mediaIndex).setAnimationOut(type);
        }
        // Before setup() has run on the play thread the decoder is null, so the change is queued
        // for the play thread.
        if (mCombineVideoDecoder == null) {
            Event event = new Event(Event.SET_ANIMATION_TYPE);
            event.arg1 = mediaIndex;
            event.param = type;
            mEventQueue.offer(event);
            return;
        }
        // When the play thread replays a queued SET_ANIMATION_TYPE, the decoder exists, so the
        // change reaches this point, and the duration and render reset follow.
        mCombineVideoDecoder.setAnimationType(mediaIndex,type);
        // 有重合动画时需要调整总时长
        setDuration();
        if(mRender != null &&  mRender instanceof  PanoRender) {
            ((PanoRender) mRender).resetRender();
        }
    }

    public void setupDecoder2(Surface surface) {
        // Also replaces mSurface, so a play thread started afterwards runs setup with this
        // surface.
        mSurface = surface;
        Event event = new Event(Event.SETUP_DECODER2);
        event.param = mSurface;
        mEventQueue.offer(event);
    }

    public long getCurrentTimeUs(){
        if(mCombineVideoDecoder != null){
            // Returns 0 before setup has created the decoder, and also while the play thread is
            // still setting up.
            return mCombineVideoDecoder.getPresentationTimeUs();
        }
        return 0L;
    }

    public void setPlayerListener(IPlayerListener listener){
        mIPlayerListener = listener;
    }

    private void setupPlayThread() {
        // After release the old thread has ended, so the next play creates a new thread, which
        // runs setup again with a new decoder on the same media list.
        if (mThreadPlay != null && mThreadPlay.isAlive()) {
            return;
        } else {
            mThreadPlay = new DecodeVideoThread();
            mThreadPlay.start();
        }
    }

    // 播放线程
    private class DecodeVideoThread extends Thread {
        private final int FRAME_RATE = 33;
        private long preTime;
        private long currentTime;
        private long waitTime;
        private long decodeCostTime;

        /**
         * DECODING has no case and falls to default; its only job is to wake take so another frame
         * is decoded.
         */
        @Override
        public void run() {
            setup(mSurface);
            boolean isRelease = false;
            while (!isRelease) {
                try {
                    Event event = mEventQueue.take();
                    LogU.d(" mEventQueue " + mEventQueue.size() + " event " + event.event);
                    switch (event.event) {
                        case Event.PLAY:
                            LogU.d(" mThreadPlay play = ");
                            playing = true;
                            break;
                        case Event.PAUSE:
                            LogU.d(" mThreadPlay pause = ");
                            playing = false;
                            break;
                        case Event.RELEASE:
                            LogU.d(" mThreadPlay release = ");
                            playing = false;
                            isRelease = true;
                            break;
                        // 单镜头在单镜头动画的时候需要处理
                        case Event.PLAY_TARGET_MEDIA:

                            LogU.d(" PLAY_TARGET_MEDIA  = ");
                            mCombineVideoDecoder.playTargetMedia((Integer) event.param);
                            playing = true;
                            break;
                        case Event.SEEK:
                            LogU.d(" SEEK  = ");
                            mCombineVideoDecoder.seekto((long) event.param);
                            playing = true;
                            break;
                        case Event.PLAY_TARGET_MEDIA_WITH_STARTTIME:
                            LogU.d(" PLAY_TARGET_MEDIA_WITH_STARTTIME " + event.param);
                            mCombineVideoDecoder.playTargetMediaWithStartTime(event.arg1,(long) event.param);
                            if(mRender != null && mRender instanceof PanoRender) {
                                ((PanoRender)mRender).resetRender();
                            }
                            break;
                        case Event.SWAP_DECODER2:
                            mCombineVideoDecoder.updateDecoders();
                            playing = true;
                            break;
                        case Event.SET_ANIMATION_TYPE:
                            setAnimationType(event.arg1, (Animation.ANIMATION_TYPE) event.param);
                            break;
                        case Event.SETUP_DECODER2:
                            VideoTrackDecoder videoTrackDecoder = mCombineVideoDecoder.setupDecoder2((Surface)event.param);
                            if(videoTrackDecoder != null) {
                                Size size = videoTrackDecoder.getResolution();
                                LogU.d(" SETUP_DECODER2 setVideo2Resolution " + size);
                                if(size != null && mRender instanceof PanoRender) {
                                    ((PanoRender)mRender).setVideo2Resolution(size.getWidth(),size.getHeight());
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Only the decode step is timed, not the event handling before it.
                    preTime = System.currentTimeMillis();
                    if (playing) {
                        mCombineVideoDecoder.decodeFrame();
                        mCurVideoPresentationTimeUs = mCombineVideoDecoder.getCurMeidaPresentationTimeUs();
                        // At most one DECODING event stays pending, so repeated frames cannot fill
                        // the 40-slot queue and crowd out control events.
                        if(!hasEvent(Event.DECODING)){
                            mEventQueue.offer(new Event(Event.DECODING));
                        }
                    }

                    currentTime = System.currentTimeMillis();
                    decodeCostTime = currentTime - preTime;
                    LogU.d("decode success currentTime " + currentTime + "  cost time " + decodeCostTime);

                    // Example: a 12 ms decode leads to an 18 ms sleep; a decode of 30 ms or more
                    // leads to no sleep.
                    waitTime = 30L - decodeCostTime;

                    if (waitTime > 0) {
                        Thread.sleep(waitTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogU.d(" play thread finish");
            // Runs once the loop ends: the decoder is released, leftover events are dropped and
            // the listener is told.
            mCombineVideoDecoder.release();
            mEventQueue.clear();
            if (mIPlayerListener != null) {
                mIPlayerListener.onFinish(MixMediaPlayer.this);
            }
        }
    }

    /**
     * Shared by the play thread and the audio thread; it starts as true, and the audio thread
     * drains frames only while it is true.
     */
    volatile boolean playing = true;

    /**
     * Event carried to the play thread; param holds an Integer index, a Long time, a Surface or an
     * animation type according to the type, and arg1 holds a media index.
     */
    private static class Event {
        static final int PLAY = 1;
        static final int PAUSE = 2;
        static final int RELEASE = 3;
        static final int PLAY_TARGET_MEDIA = 4;
        static final int DECODING = 5;
        static final int SEEK = 6;
        static final int PLAY_TARGET_MEDIA_WITH_STARTTIME = 7;
        static final int SWAP_DECODER2 = 8;
        static final int SETUP_DECODER2 = 9;
        static final int SET_ANIMATION_TYPE = 10;

        final int event;
        Object param;
        int arg1;

        Event(int event) {
            this.event = event;
        }
    }

    public interface IPlayerListener {
        void onPrepare(MixMediaPlayer player);
        void onProgressChange(MixMediaPlayer player,int index,float progress,float currentTime);
        void onAnimationProgressChange(MixMediaPlayer player,float progress);
        void onResolutionChange(MixMediaPlayer player,int width,int height);
        void onFinish(MixMediaPlayer player);
    }

    /**
     * Set in onStartPlayAudio and read on the decoder side before starting the audio thread.
     */
    private boolean mNeedPlayAudio = true;

    /**
     * 音频的播放
     */
    private class AudioDecoderThread extends Thread{
        private AudioTrack mAudioTrack = null;
        private AudioTrackDecoder mAudioTrackDecoder = null;
        private long lasttime = 0L;
        private long decodeCostTime = 0L;
        private volatile boolean mCanPlay = true;

        /**
         * Must run before start, because run uses the AudioTrack and decoder created here.
         */
        public void initDecoder(String mp3path){
            mAudioTrackDecoder = new AudioTrackDecoder();
            mAudioTrackDecoder.setup(mp3path);
            MediaFormat mediaFormat = mAudioTrackDecoder.getFormat();
            if(mediaFormat != null) {
                initAudioTrack(mediaFormat);
            } else {
                mNeedPlayAudio = false;
            }
        }

        private void initAudioTrack(MediaFormat mediaFormat) {
            int samplerate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // Two or more channels map to stereo output and fewer map to mono, always as 16-bit
            // PCM.
            int channel = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) >= 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;

            int shortSizeInBytes = AudioTrack
                    .getMinBufferSize(samplerate, channel, AudioFormat.ENCODING_PCM_16BIT);
            // Streaming mode with the minimum buffer size, so write blocks until the track has
            // room.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel,
                    AudioFormat.ENCODING_PCM_16BIT,
                    shortSizeInBytes, AudioTrack.MODE_STREAM);
        }

        @Override
        public void run() {
            super.run();
            mAudioTrack.play();
            if(mAudioTrackDecoder != null){
                mAudioTrackDecoder.start();
            }

            while(mCanPlay){
                if(playing){
                    lasttime = System.currentTimeMillis();
                    AudioTrackDecoder.Frame audioFrame = mAudioTrackDecoder.drainOutputBuffer();
                    decodeCostTime = System.currentTimeMillis() - lasttime;
                    if(audioFrame != null){
                        long pts = audioFrame.info.presentationTimeUs;

                        // Example: pts 2,000,000 µs against video at 1,900,000 µs gives 100 ms,
                        // less a 5 ms decode and a 15 ms margin, so the thread sleeps 80 ms. Audio
                        // that is behind the video or within the margin is written at once.
                        long waitTime = (pts - mCurVideoPresentationTimeUs) / 1000 - decodeCostTime - 15;
                        //线程睡眠

                        if(waitTime > 0){
                            try {
                                Thread.sleep(waitTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mAudioTrack.write(audioFrame.readData,0,audioFrame.info.size);
                    }
                }
            }
            // Reached after interruprtThread clears mCanPlay; it frees the decoder and the track
            // on this thread.
            release();
        }

        public void interruprtThread(){
            mCanPlay = false;
            // The interrupt cuts short a pending sleep so the flag is checked promptly.
            this.interrupt();
        }

        private void release() {
            mAudioTrackDecoder.release();
            mAudioTrack.release();
        }
    }

    /**
     * Scans every pending event in turn; iterating the queue does not block producers or the
     * consumer.
     */
    public boolean hasEvent(int event){
        if(mEventQueue != null && mEventQueue.size() > 0){
            for(Event e:mEventQueue){
                if(e.event == event){
                    return true;
                }
            }
        }
        return  false;
    }
}

/*
 * Decodes the video track of one input media onto a Surface with an asynchronous MediaCodec,
 * rendering at most one frame per decodeFrame call, and reports in and out transition animation
 * progress and decode progress through IDecoderCallBack. The caller sets the media and any seek or
 * presentation offsets, then calls setup, which releases the previous codec, picks the first video
 * track and configures a new decoder; start then begins decoding. Codec callbacks park free input
 * buffer indices and decoded frames in two bounded queues that feedInputBuffer and
 * drainOutputBuffer take from. The pending flag lets the next codec callback finish a decode step
 * that found the queues empty. An end-of-stream frame releases the codec and extractor.
 */
package com.sydalix.qoocam.module.transform;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.util.LogU;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoTrackDecoder {
    protected InputMedia mInputMedia = null;
    private MediaCodec mMediaCodec = null;
    private MediaExtractor mExtractor = null;
    private MediaFormat mFormat = null;
    /**
     * Added to each decoded frame's timestamp to get mPresentationTimeUs and the render time,
     * which places this clip later on a longer timeline.
     */
    protected long mPresentationStartTimeUs = 0;
    /**
     * Read only by setup: a value above zero seeks the extractor before the codec is configured.
     */
    protected long mSeekStartTimeUs = 0;
    /**
     * True while a decode step waits on the codec. It starts true, so the first callbacks feed
     * input and render a frame without any decodeFrame call.
     */
    private boolean mPendingDecodeFrame = true;
    protected IDecoderCallBack mCallBack = null;
    /**
     * Stays -1 until setAnimationOut runs. It sets the length of the out-animation window before
     * the end of the video.
     */
    private long mAnimationDurationUs = -1;
    private long mVideoDurationUs = -1;
    private long mPresentationTimeUs = 0;
    private Animation mAnimationIn = null;
    private Animation mAnimationOut = null;
    private Size mResolutionSize = null;
    private int mMediaIndex = 0;
    /**
     * Both queues hold at most 10 entries. A full queue blocks the MediaCodec callback thread in
     * put until an entry is polled.
     */
    private BlockingQueue<Frame> mFrameQueue = new ArrayBlockingQueue<>(10);
    private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<Integer>(10);
    /**
     * Latest out-animation progress. It keeps reports rising and decides whether a closing 1.0 is
     * sent at end of stream.
     */
    private float mLastProgress = 0.f;

    public VideoTrackDecoder() {
        mSeekStartTimeUs = 0;
    }

    public void setMedia(InputMedia mediapath) {
        mInputMedia = mediapath;
    }

    public void setMediaIndex(int index) {
        mMediaIndex = index;
    }

    /**
     * Returns false when the data source or track format could not be read (mime stays null) or
     * when no decoder exists for the mime type. The codec is configured but not started.
     */
    public boolean setup(Surface playerSurface) {
        release();
        String mime = setExtractor(mInputMedia.uri);
        mInputMedia.setResolution(mResolutionSize);
        LogU.d(" setup mSeekStartTime " + mSeekStartTimeUs);
        if (mSeekStartTimeUs > 0) {
            seekto(mSeekStartTimeUs);
        }
        return (mime != null) && setupAsyncDecoder(playerSurface, mime);
    }

    /**
     * Does nothing until setup has created a codec.
     */
    public void start() {
        if (mMediaCodec != null) {
            mMediaCodec.start();
        }
    }

    /**
     * Renders a queued frame if one is ready. Otherwise it marks the step pending and queues one
     * input sample, and onOutputBufferAvailable renders the next frame when it arrives. Always
     * returns true.
     */
    public synchronized boolean decodeFrame() {
        if (!drainOutputBuffer()) {
            mPendingDecodeFrame = true;
            feedInputBuffer();
        }
        return true;
    }

    /**
     * stop can throw IllegalStateException, for example on a codec that was never started.
     * Catching it still lets release and the null assignments run, so setup can be called again.
     */
    public synchronized void release() {
        LogU.d(" release ");
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    public void setDecodeCallBack(IDecoderCallBack cb) {
        mCallBack = cb;
    }

    public MediaFormat getFormat() {
        return mFormat;
    }

    /**
     * Takes effect only at the next setup.
     */
    public void setSeekStartTimeUs(long presentationTime) {
        mSeekStartTimeUs = presentationTime;
    }

    public void setPresentationStartTimeUs(long presentationTime) {
        mPresentationStartTimeUs = presentationTime;
    }

    public long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }

    public void setAnimationIn(Animation animation) {
        mAnimationIn = animation;
    }

    /**
     * The argument must be non-null, since its duration is read at once and cached.
     */
    public void setAnimationOut(Animation animation) {
        mAnimationOut = animation;
        mAnimationDurationUs = mAnimationOut.getDuration();
    }

    public Size getResolution() {
        return mResolutionSize;
    }

    /**
     * Selects the first track whose mime starts with "video/" and stores its format, duration and
     * display size. It returns the last mime read, or null if reading the source threw before any
     * track was read.
     */
    private String setExtractor(String path) {
        LogU.d(" setExtractor " + path);
        mExtractor = new MediaExtractor();
        String mime = null;
        try {
            mExtractor.setDataSource(path);

            int trackCount = mExtractor.getTrackCount();
            for (int index = 0; index < trackCount; index++) {
                MediaFormat format = mExtractor.getTrackFormat(index);
                LogU.d("setVideoResolution format = " + format);

                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mExtractor.selectTrack(index);
                    mFormat = format;
                    // Used when the format carries no width or height.
                    int width = 1080;
                    int height = 1920;
                    mVideoDurationUs = mFormat.getLong(MediaFormat.KEY_DURATION);
                    LogU.d("setExtractor mVideoDurationUs " + mVideoDurationUs);
                    try {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Swap width and height for videos rotated by 90 or 270 degrees
                    try {
                        int degree = format.getInteger("rotation-degrees");
                        // Quarter turns that are odd need a swap: 90 gives 1 and 270 gives 3, so
                        // both swap, while 0 and 180 give 0 and 2 and keep the order.
                        if ((degree / 90) % 2 == 1) {
                            width = height;
                            // width was already overwritten, so the original width is read again
                            // from the format.
                            height = format.getInteger(MediaFormat.KEY_WIDTH);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mResolutionSize = new Size(width, height);
                    mInputMedia.setResolution(mResolutionSize);
                    if (mCallBack != null) {
                        mCallBack.onVideoResolutionChange(width, height);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mime;
    }

    /**
     * The callback must be set before configure for MediaCodec to run in asynchronous mode. Frames
     * are rendered straight to the given surface.
     */
    private boolean setupAsyncDecoder(Surface surface, String mime) {
        LogU.d(" setupAsyncDecoder surface " + surface + " mine " + mime);
        try {
            mMediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                try {
                    mInputBufferIndexQueue.put(index);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mPendingDecodeFrame) {
                    feedInputBuffer();
                }
            }

            @Override
            public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
                Frame frame = new Frame(index, info);
                try {
                    mFrameQueue.put(frame);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mPendingDecodeFrame){
                    mPendingDecodeFrame=false;
                    drainOutputBuffer();
                }
            }

            @Override
            public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.onError(codec, e);
                }
            }

            @Override
            public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                LogU.i("onOutputFormatChanged " + format);
            }
        };
        mMediaCodec.setCallback(codecCallback);
        LogU.d(" mFormat " + mFormat + " surface " + surface);
        mMediaCodec.configure(mFormat, surface, null, 0);
        LogU.d("setupAsyncDecoder finish ");
        return true;
    }

    /**
     * Consumes one parked input buffer and fills it with the extractor's next sample. It returns
     * quietly when the codec has offered no buffer yet.
     */
    private synchronized void feedInputBuffer() {
        Integer index = mInputBufferIndexQueue.poll();
        if (index == null) {
            return;
        }
        int inputBufferIndex = (int) index;
        if (inputBufferIndex < 0) {
            LogU.d("feed input buffer error ");
            return;
        }

        try {
            ByteBuffer buffer = mMediaCodec.getInputBuffer(inputBufferIndex);
            buffer.clear();
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            LogU.i("inputBuffer Index：" + inputBufferIndex + " sampleSize " + sampleSize + " video uri " + mInputMedia.uri + " mCallBack " + mCallBack);
            if (sampleSize < 0) {
                // An empty buffer with the end-of-stream flag tells the codec no more input
                // follows, so it still delivers the frames it holds.
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);//set EOF
                // The end of input is reported at once, before the remaining frames are drained.
                // An out animation that stopped partway is pushed to 1.0 so listeners see it
                // finish.
                if (mCallBack != null) {
                    LogU.d(" OnAnimationFinished mAnimationOut " + mAnimationOut);
                    mCallBack.onEOF(false, false);
                    if (mAnimationOut != null && (mAnimationOut.getType().equals(Animation.ANIMATION_TYPE.DISSOLVE))) {
                        mCallBack.onAnimationFinished(mAnimationOut);
                    }
                    if (mLastProgress > 0.f && mLastProgress < 1.f) {
                        mCallBack.onAnimationOutProgress(1.0f, mAnimationOut);
                        mLastProgress = 1.f;
                    }
                }
            } else {
                // The extractor's sample time travels with the buffer and comes back as
                // BufferInfo.presentationTimeUs. advance moves to the sample for the next call.
                long presentationTimeUs = mExtractor.getSampleTime();
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
                mExtractor.advance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when no decoded frame is queued. Each frame's timestamp is matched
     * against the in window from zero to the in duration, then against the out window of
     * mAnimationDurationUs before the video ends.
     */
    private synchronized boolean drainOutputBuffer() {
        Frame frame = mFrameQueue.poll();
        if (frame == null) {
            return false;
        }
        MediaCodec.BufferInfo info = frame.info;
        int outputIndex = frame.index;
        long timestamp = info.presentationTimeUs;
        LogU.d("drainOutputBuffer mVideoDurationUs " + mVideoDurationUs + " timestamp " + timestamp + " mAnimationDurationUs " + mAnimationDurationUs + " mPresentationStartTimeUs " + mPresentationStartTimeUs + " animationIn " + mAnimationIn + " animation out " + mAnimationOut);
        if ((mAnimationIn != null) && timestamp < mAnimationIn.getDuration()) {
            // Example: with a 1,000,000 us in animation, a frame at 250,000 us gives progress
            // 0.25.
            double goingProgress = timestamp / (mAnimationIn.getDuration() * 1.0);
            LogU.d("in animation  progress= " + goingProgress);
            mAnimationIn.setState(Animation.STATE.ANIMATING);
            if (mCallBack != null) {
                mCallBack.onAnimationInProgress((float) goingProgress, mAnimationIn);
            }
        } else if ((mAnimationOut != null) && (mVideoDurationUs - timestamp) < mAnimationDurationUs && mVideoDurationUs > timestamp) {
            // Example: with a 10,000,000 us video and a 2,000,000 us out animation, a frame at
            // 9,000,000 us gives 1 - 1,000,000 / 2,000,000 = 0.5.
            double goingProgress = 1 - (mVideoDurationUs - timestamp) / (mAnimationDurationUs * 1.0);
            LogU.d("out animation  progress= " + goingProgress + " mLastProgress " + mLastProgress);
            mAnimationOut.setState(Animation.STATE.ANIMATING);
            // Only progress above the last reported value is sent, so a repeated or earlier
            // timestamp sends nothing.
            if (mCallBack != null && mLastProgress < goingProgress) {
                mCallBack.onAnimationOutProgress((float) goingProgress, mAnimationOut);
            }
            // mLastProgress is still near zero only on the first frame inside the out window, so
            // listeners are told to prepare once per pass.
            if (mLastProgress <= 0.0001f && mCallBack != null) {
                LogU.d(" onAnimationPrepare " + mInputMedia.getAnimationOut());
                mCallBack.onAnimationPrepare(mInputMedia);
            }
            mLastProgress = (float) goingProgress;
        } else {
            // Outside both windows, an animation whose window has passed and is still ANIMATING is
            // marked FINSH and reported once.
            Animation animation = getAnimationFromTime(timestamp);
            if (mCallBack != null && animation != null && Animation.STATE.ANIMATING.equals(animation.getState())) {
                animation.setState(Animation.STATE.FINSH);
                mCallBack.onAnimationFinished(animation);
            }
        }

        // The flags are compared for equality, so only a buffer whose flags are exactly
        // end-of-stream ends decoding. Any other flags value is rendered.
        if (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            if (mCallBack != null) {
                // Example: a frame at 5,000,000 us of a 10,000,000 us video reports 0.5.
                float progress = (float) (info.presentationTimeUs / (mVideoDurationUs * 1.0));
                mCallBack.onDecodeProgress(mMediaIndex, progress, 0);
            }
            mPresentationTimeUs = info.presentationTimeUs + mPresentationStartTimeUs;
            try {
                // The render time is in nanoseconds, so the shifted microsecond timestamp is
                // multiplied by 1000.
                mMediaCodec.releaseOutputBuffer(outputIndex, mPresentationTimeUs * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Releasing here tears down the codec while this frame's buffer is still held.
            release();
        }
        return true;
    }

    /**
     * Lands on the sync sample at or before the requested time, so decoding begins at a key frame.
     * It does nothing before setup has created an extractor.
     */
    public void seekto(long presentationTime) {
        if (mExtractor != null) {
            mExtractor.seekTo(presentationTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    /**
     * Picks the animation that a frame outside both progress windows may need to finish. The out
     * animation wins from the last 15% of its duration before the end, for example from 9,700,000
     * us for a 10,000,000 us video with a 2,000,000 us out animation. Otherwise the in animation
     * applies once its duration has passed.
     */
    private Animation getAnimationFromTime(long presentationTime) {
        Animation goingAnimation = null;
        if (mAnimationOut != null) {
            LogU.d("getAnimationFromTime " + presentationTime + " mVideoDurationUs " + mVideoDurationUs + " animation out= " + mAnimationOut);
            if (presentationTime >= (mVideoDurationUs - mAnimationOut.getDuration() * 0.15f)) {
                goingAnimation = mAnimationOut;
            }
        }
        if (goingAnimation == null && mAnimationIn != null) {
            LogU.d("getAnimationFromTime " + presentationTime + " mVideoDurationUs " + mVideoDurationUs + " animation in = " + mAnimationIn);
            if ((presentationTime) >= (mAnimationIn.getDuration())) {
                goingAnimation = mAnimationIn;
            }
        }
        return goingAnimation;
    }

    @Override
    public String toString() {
        return VideoTrackDecoder.class.getSimpleName() + '@' + Integer.toHexString(this.hashCode());
    }

    /**
     * Methods run on whichever thread runs feedInputBuffer or drainOutputBuffer: the caller of
     * decodeFrame or the MediaCodec callback thread.
     */
    public interface IDecoderCallBack {

        void onAnimationFinished(Animation animation);

        void onAnimationInProgress(float progress, Animation animation);

        void onAnimationOutProgress(float progress, Animation animation);

        void onEOF(boolean loop, boolean pending);

        void onError(MediaCodec codec, Exception e);

        void onVideoResolutionChange(int videoWidth, int videoHeight);

        void onDecodeProgress(int index, float localProgress, float totalTime);

        void onAnimationPrepare(InputMedia input);
    }

    /**
     * Pairs an output buffer index with its BufferInfo, so decoded frames can be rendered later in
     * arrival order.
     */
    class Frame {
        public Frame(int index, MediaCodec.BufferInfo info) {
            this.index = index;
            this.info = info;
        }

        int index;
        MediaCodec.BufferInfo info;
    }
}

/*
 * Turns an input video into a newly encoded output file, replaying it through a renderer frame by
 * frame, with optional trimming, multi-segment speed changes, a forced 30 fps mode, special
 * effects and re-encoded or mixed audio. start() configures the encoder, hooks the renderer and
 * encoder callbacks and starts a looper thread whose DecodeHandler first runs MSG_SETUP to open
 * the video, read its frame rate and duration, and prepare effects, audio and recording. When the
 * renderer creates its input surface, MSG_START binds the decoders. After that, each prepared
 * render or processed frame posts MSG_NEXT, which decodes one video frame and brings effect and
 * audio decoding up to it. End of stream or cancellation leads to stop(), which finishes the
 * recording, releases every decoder and quits the looper. lastVideoPts, lastAudioPts, mBlendEnable
 * and mStopFlag are shared between the renderer callback and the decode steps to keep video, audio
 * and effects in step.
 */
package com.sydalix.meidacore.converter;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.decoder.DoubleAudioTrackDecoder;
import com.sydalix.meidacore.decoder.PCMAudioProcessDecoder;
import com.sydalix.meidacore.decoder.SpecialEffectDecoder;
import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.decoder.mini.MediaSyncTrackDecoder;
import com.sydalix.meidacore.decoder.mini.MultiTrackDecoder;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.VideoEncoder;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.MediaExtractorWrapper;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.KeyPointRender;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.view.KdSurface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoConverterNew {
    private static final String TAG = "VideoConverterNew";
    /** 源视频帧率 */
    public static final int FRAME_RATE_AUTO = 0;
    /** 输出视频帧率 */
    public static final int FRAME_RATE_30FPS = 1;

    /**
     * Created on the worker thread inside start(), so it stays null until that thread runs; every
     * renderer and encoder callback reaches the decode loop only by posting to it.
     */
    private Handler mDecodeHandler;

    private String mInputFile;
    private String mOutputFile;
    private ITransformRender mRenderer;
    private VideoEncoder mVideoEncoder;
    private Context mContext;
    /**
     * Volatile because cancel() may run on any thread; decodeVideoFrame checks it before each
     * frame, so a cancel takes effect at the next MSG_NEXT.
     */
    private volatile boolean mCancelled = false;
    private EncodeFormat mEncodeFormat = null;

    /**
     * Audio bitrate in bits per second, written into the encode format by start().
     */
    private final int mAudioBitrate = 128000;

    private final int mAudioChannels = 2;
    private final int DEFAULT_AUDIO_SAMPLERATE = 48000;
    /**
     * Filled in setup() from the track's KEY_FRAME_RATE, or 30 when the track does not report one;
     * drives the 30 fps time scaling of both video and audio.
     */
    private int mSourceFrameRate;
    /**
     * Video track decoder; it is only driven from DecodeHandler, on the worker thread.
     */
    MultiTrackDecoder mNativeMediaDecoder = new MultiTrackDecoder();

    private long mStartTimeUs = 0;
    /**
     * The 20 s default is passed to the decoders only once mTrimEnable is set, and setTrimTimeUs
     * overwrites it; getEndTimeUs still returns the default when no trim was set.
     */
    private long mEndTimeUs = 20 * 1000000;
    private boolean mTrimEnable = false;
    private long mInputFileDurationUs = 0;
    /**
     * Output length in microseconds: the trim span, or the input duration when there is no trim.
     * It is the denominator of the progress fraction and is passed to the audio decoder as
     * export_total_time.
     */
    private long mOutputFileDuratuionUs = 0;
    /**
     * Output timestamp of the last video frame sent to the encoder, in the same unit as the
     * renderer's pts, which the code treats as nanoseconds (it divides by 1000 before comparing
     * with microsecond values); audio is paced against it.
     */
    private long lastVideoPts = 0;
    /**
     * Microsecond pts of the last audio frame handed to the encoder, used to stop audio running
     * more than 33 ms ahead of video.
     */
    private long lastAudioPts = 0;

    private List<TimePoint> mPoints = new ArrayList<>();
    /**
     * Only the TYPE_SPEED entries of mPoints, rebuilt by each setPoints call.
     */
    private List<TimePoint> mSpeedPoints = new ArrayList<>(); // 多段变速
    private int mFrameRateMode = FRAME_RATE_AUTO;

    private boolean mPlaneLogoEnable = false;
    private boolean mVrPlaneLogoEnable = false;

    /**
     * Updated by getCurrentFramePts from the speed point covering the current frame; decides
     * whether a frame that lands too close to the previous one is still passed to the encoder or
     * dropped.
     */
    private boolean mBlendEnable = false;
    private boolean mIsSoftDecoder = false;
    private Surface mInputSurface = null;
    /**
     * Set by stop() so the effect catch-up loop in decodeSpecialEffectFrame exits.
     */
    private boolean  mStopFlag = false;

    private byte[] audioOutputlock = new byte[0];

    /**
     * Chosen in setupAudio; stays null when the source has no usable audio and there is no
     * background track, and then all audio steps are skipped.
     */
    private ITrackDecoder mAudioTrakckDecoder = null;
    /**
     * 特效在对应的视频画框渲染之后，送往下一个解码直至到下一个视频画面渲染才停止解码
     */

    private List<SpecialEffectDecoder> mSpecialEffectDecoders = new ArrayList<>();
    /**
     * Private copy made by setSpecialEffects; stays null if that is never called.
     */
    private List<SpecialEffectRenderer> specialEffectRendererList;

    private VideoConverterListener mListener;

    public void setRenderer(ITransformRender renderer) {
        mRenderer = renderer;
    }

    public ITransformRender getRenderer() {
        return mRenderer;
    }

    /**
     * Only stores its arguments; no decoding or encoding happens until start().
     */
    public VideoConverterNew(Context context,
                             String inputFile, String outputFile, ITransformRender renderer) {
        mContext = context;
        mInputFile = inputFile;
        mOutputFile = outputFile;
        mRenderer = renderer;
    }

    /**
     * Must be called before start(), because setup() reads these fields on the worker thread. A
     * negative start is clamped to 0 and the end is kept as given, e.g. (-5 s, 10 s) gives start 0
     * and a duration of 10 s.
     */
    public void setTrimTimeUs(long startTime, long endTime) {
        mStartTimeUs = startTime;
        mEndTimeUs = endTime;
        if (mStartTimeUs < 0) {
            mStartTimeUs = 0;
        }
        mTrimEnable = true;
        mOutputFileDuratuionUs = mEndTimeUs - mStartTimeUs;
        LogU.d("trim startime " + mStartTimeUs + " endtime "
                + mEndTimeUs + " duration " + mInputFileDurationUs);
    }
    public long getStartTimeUs() {
        return mStartTimeUs;
    }
    public long getEndTimeUs() {
        return mEndTimeUs;
    }

    /**
     * Keeps a reference to the caller's list but copies its speed points into mSpeedPoints; a null
     * list throws in the loop.
     */
    public void setPoints(List<TimePoint> points) {
        mPoints = points;
        mSpeedPoints.clear();
        for (TimePoint p : mPoints) {
            if (p.type == TimePoint.TYPE_SPEED) {
                mSpeedPoints.add(p);
            }
        }
    }

    /**
     * 设置平面视频水印图
     *
     * @param enable 显隐
     */
    public void setPlaneLogoVisible(boolean enable) {
        mPlaneLogoEnable = enable;
    }

    public void setVrPlaneLogoEnable(boolean enable) {
        mVrPlaneLogoEnable = enable;
    }

    /**
     * Copies the caller's list, so later changes to it do not reach the converter; a null argument
     * throws from addAll.
     */
    public void setSpecialEffects(List<SpecialEffectRenderer> specialEffects) {
        specialEffectRendererList = new ArrayList<>();
        specialEffectRendererList.addAll(specialEffects);
    }

    public void setVideoConverterListener(VideoConverterListener  listener) {
        mListener = listener;
    }

    /**
     * Requires a renderer and a non-null format. The format is changed in place: audio is always
     * re-encoded at the fixed bitrate and channel count, and setup() later sets its frame rate,
     * channels, sample rate and hasAudio.
     */
    public void start(EncodeFormat format) {
        LogU.d( "start " );
        if (mRenderer == null) {
            throw new RuntimeException("Renderer not set.");
        }
        mCancelled = false;
        mEncodeFormat = format;

        mEncodeFormat.audioPassthrough = false;
        mEncodeFormat.audioBitrate = mAudioBitrate;
        mEncodeFormat.channels = mAudioChannels;
        mVideoEncoder = new VideoEncoder();
        mVideoEncoder.setRender(mRenderer);
        mRenderer.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface inputSurface) {
                Log.d(TAG, "onInputSurfaceCreated");
                mInputSurface = inputSurface;
                // Hands the surface to the decode thread, where MSG_START attaches it to the video
                // decoder.
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_START, inputSurface));
                // The logo texture is loaded only when plane logos are enabled and a Context is
                // available, using the path from the renderer's config.
                if (mPlaneLogoEnable && mContext != null) {
                    int planeTextureId = GLUtil.loadTexture(mContext,
                            mRenderer.getRenderConfig().waterMarkLogo);
                    mVideoEncoder.setLogoTextureId(planeTextureId);
                }
            }

            @Override
            public void onNewFrame(long pts) {
                long srcPts = pts;
                // For a KdSurface with software decoding, the timestamp comes from the surface's
                // DTS, scaled by 1000 into the same unit as pts.
                if (mIsSoftDecoder && mInputSurface instanceof KdSurface) {
                    srcPts = ((KdSurface) mInputSurface).getFrameDTS() * 1000L;
                }
                Log.d(TAG, "onNewFrame pts " + pts + " pts " +srcPts);
                //多段变速处理逻辑
                if (mSpeedPoints.size() > 0) {
                    // Maps the source time onto the output timeline through the speed points; see
                    // getCurrentFramePts.
                    long newPts = getCurrentFramePts(srcPts);
                    // In 30 fps mode, time is stretched by source rate / 30; for example, a 60 fps
                    // source at 1 s becomes 2 s, so every source frame keeps its own 30 fps slot.
                    if (mFrameRateMode == FRAME_RATE_30FPS) {
                        newPts = (long) (newPts * (mSourceFrameRate * 1.0f / 30));
                    }
                    LogU.d( "onNewFrame pts srcPts " +srcPts +" new pts  "+newPts +" lastPts " +lastVideoPts );
                    // Frames whose output time advances less than 30 ms (30,000,000 in these
                    // units) past the last encoded frame are too close; at 4x speed, frames 33 ms
                    // apart land about 8 ms apart. A result of 0 is exempt, so the first frame
                    // always passes. Without blending, the frame is dropped and the next decode is
                    // requested after 50 ms. With blending, it is passed with false, and
                    // lastVideoPts and progress are left unchanged.
                    if (newPts != 0 && newPts - lastVideoPts < 30000000) {
                        //根据变速倍率需要开启视频合成
                        if (!mBlendEnable) {
                            LogU.d("abandon this frame decode next");
                            mVideoEncoder.frameAbandon();
                            mDecodeHandler.sendEmptyMessageDelayed(DecodeHandler.MSG_NEXT,50);
                        } else {
                            mVideoEncoder.frameAvailable(pts / 1000, newPts / 1000, false);
                        }
                        return;
                    }
                    srcPts = newPts;
                }else if (mSourceFrameRate > 30 && mFrameRateMode == FRAME_RATE_30FPS) {
                    srcPts = (long) (srcPts * (mSourceFrameRate * 1.0f / 30));
                }
                //记录编码器处理的最后时间戳，用作变速同步pts的判断
                lastVideoPts = srcPts;
                // Both timestamps are divided by 1000 before reaching the encoder.
                mVideoEncoder.frameAvailable(pts / 1000, srcPts / 1000, true);
                // Fraction done, e.g. pts 5,000,000,000 against a 10,000,000 µs duration gives
                // 0.5.
                float progressPercent = (float) ((pts / 1000.00) / mOutputFileDuratuionUs);
                if (mListener != null) {
                    mListener.onProgressUpdate(progressPercent);
                }
            }

            @Override
            public void onRenderPrepared() {
                // The renderer's ready signal starts the first decode.
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
            }
        });
        // Closes the loop decode → render → onNewFrame → encode → onFrameProcessed → decode, so
        // only one video frame is in flight at a time.
        mVideoEncoder.setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener() {
            @Override
            public void onFrameProcessed() {
                LogU.d( "onFrameProcessed " );
                if (mDecodeHandler != null) {
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                }
            }
        });

        // Looper.prepare must run before the handler is created so the handler binds to this
        // thread; Looper.loop blocks until stop() or a failed setup quits it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mDecodeHandler = new DecodeHandler(mInputFile);
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Only raises the flag; the next MSG_NEXT then stops, deletes the output and reports failure.
     */
    public void cancel() {
        mCancelled = true;
    }

    /**
     * True while the worker looper thread is alive; false before start() has created the handler
     * and after the looper quits.
     */
    public boolean isConvertering() {
        if (mDecodeHandler != null && mDecodeHandler.getLooper().getThread().isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * Must be set before start(), since setup() reads it for the encode frame rate.
     */
    public void setVideoFrameRateMode(int mode) {
        mFrameRateMode = mode;
    }


    /**
     * 根据时间戳获取当前变速下的真实时间戳
     */
    private long getCurrentFramePts(long videoTimestamp) {
        final long originalTimestamp = videoTimestamp;
        // Works in microseconds internally and multiplies back by 1000 on return.
        videoTimestamp = videoTimestamp / 1000;
        // The point covering the timestamp, or else the one before it, only sets mBlendEnable
        // here; the lookups below use separate points.
        TimePoint currentPoint = TimePointUtil.getCurrentPoint(videoTimestamp, mSpeedPoints);
        if (currentPoint == null) {
            currentPoint = TimePointUtil.getPrePoint(videoTimestamp, mSpeedPoints);
        }
        if (currentPoint != null) {
            mBlendEnable = currentPoint.blend;
        }
        //处理用户裁剪时间戳与变速时间戳之间的关系
        long startTime = 0;
        // The trim start used for speed mapping is fixed at 0, so time 0 always maps to itself.
        if (videoTimestamp == startTime) {
            return originalTimestamp;
        }
        LogU.d( "startTime " + startTime + " oldPts " + videoTimestamp);
        // The first speed segment is the point at 0 or, failing that, the next point after 0; with
        // neither, time passes unchanged.
        currentPoint = TimePointUtil.getCurrentPoint(startTime, mSpeedPoints);
        TimePoint nextPoint = null;
        if (currentPoint == null) {
            currentPoint = TimePointUtil.getNextPoint(startTime, mSpeedPoints);
            if (currentPoint == null) {
                return originalTimestamp;
            } else {
                nextPoint = TimePointUtil.getNextPoint(currentPoint.timeus, mSpeedPoints);
            }
        } else {
            nextPoint = TimePointUtil.getNextPoint(currentPoint.timeus, mSpeedPoints);
        }
        long pts = 0;
        // prePoint is used as the segment that contains the timestamp: its speed applies to the
        // remaining time past it.
        TimePoint prePoint = TimePointUtil.getPrePoint(videoTimestamp, mSpeedPoints);
        //找不到对应的变速关系点 或者完全没有变速点（都采用原时间戳）
        if (prePoint == null || mSpeedPoints.size() == 0) {
            return originalTimestamp;
        }
        //计算所有变速区间的时间
        //起始点之前，保持原时间戳
        if (currentPoint.timeus >= videoTimestamp) {
            LogU.d(" first point left");
            pts = videoTimestamp;
        }
        //起始点后，累加各个变速时间，最后按照当前变速关系处理剩余时间
        else if (mSpeedPoints.size() == 1 || videoTimestamp < nextPoint.timeus) {
            pts = videoTimestamp - currentPoint.timeus;
            pts /= currentPoint.speed;
            pts += (currentPoint.timeus - startTime);
        } else {
            // Across several segments, the output time is each segment's length divided by its own
            // speed, from currentPoint up to prePoint, plus the remainder at prePoint's speed.
            // With points at 0 s (1x) and 2 s (2x), t = 6 s gives 2 + (6 − 2)/2 = 4 s.
            LogU.d(" first and some other point right ");
            pts = currentPoint.timeus - startTime;
            TimePoint p = currentPoint;
            for (TimePoint point : mSpeedPoints) {
                if (point.timeus < currentPoint.timeus) {
                    continue;
                }
                if (point.timeus > prePoint.timeus) {
                    break;
                }
                pts += (long) ((point.timeus - p.timeus) / p.speed);
                p = point;
            }
            pts += (long) ((videoTimestamp - prePoint.timeus) / prePoint.speed);
        }
        return pts  * 1000;
    }

    /**
     * Runs on the worker looper, so setup, start, per-frame decoding and stop are serialized on
     * one thread.
     */
    private class DecodeHandler extends Handler {
        public static final int MSG_SETUP = 0;
        public static final int MSG_START = 1;
        public static final int MSG_NEXT = 2;
        public static final int MSG_STOP = 3;

        private String mInputFile;

        public DecodeHandler(String input) {
            mInputFile = input;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETUP:
                    setup();
                    break;
                case MSG_START:
                    startDecoder((Surface) msg.obj);
                    break;
                case MSG_NEXT:
                    decodeVideoFrame();
                    break;
                case MSG_STOP:
                    // Carries true for natural end of stream and false for cancellation.
                    stop((Boolean) msg.obj);
                    break;
            }
        }

        /**
         * The trim is applied before setDataSource and again after reading the format. A null
         * format reports failure and quits the looper, so recording is never started.
         */
        private void setup() {
            LogU.d(" mOutputFileDuratuionUs " + mOutputFileDuratuionUs + " mTrimEnable " + mTrimEnable);
            if (mTrimEnable) {
                mNativeMediaDecoder.setTrim(mStartTimeUs, mEndTimeUs);
            }
            mNativeMediaDecoder.setDataSource(mInputFile);
            MediaFormat format = mNativeMediaDecoder.getFormat();
            if (format == null) {
                if (mListener != null) {
                    mListener.onComplete(false);
                }
                Looper.myLooper().quit();
                return;
            }
            // Defaults to 30 when KEY_FRAME_RATE is missing, since getInteger throws for an absent
            // key.
            int frameRate = 30;
            try {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            LogU.d( " setup " + " frameRate " + frameRate + " duration " + duration);
            mInputFileDurationUs = duration;
            mSourceFrameRate = frameRate;
            // The source rate is saved first, so later scaling still knows it after the encoder
            // rate is forced to 30.
            if (mFrameRateMode == FRAME_RATE_30FPS) {
                frameRate = 30;
            }
            mEncodeFormat.frameRate = frameRate;
            // The PCM audio path in setupAudio may replace this with the source channel count.
            mEncodeFormat.channels = 2;

            //判断是否使用了裁切
            LogU.d("trim mTrimEnable " + mTrimEnable + " mStartTimeUs " + mStartTimeUs + " mEndTimeUs " + mEndTimeUs);
            if (mTrimEnable) {
                mNativeMediaDecoder.setTrim(mStartTimeUs, mEndTimeUs);
            } else {
                mOutputFileDuratuionUs = mInputFileDurationUs;
            }
            //配置特效
            setupSpecialEffect();
            //配置音频
            setupAudio();
            mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);

            // End of stream is routed through the handler as MSG_STOP(true), so stop() runs on the
            // decode thread after the current message.
            mNativeMediaDecoder.setOnStateChangeListener(new ITrackDecoder.IOnStateChangeListener() {
                @Override
                public void onStateChange(ITrackDecoder.STATE state, Object obj) {
                    LogU.d(" onStateChange " + state);
                    if (state == ITrackDecoder.STATE.EOF) {
                        Message m = mDecodeHandler.obtainMessage(VideoConverterNew.DecodeHandler.MSG_STOP);
                        m.obj = true;
                        m.sendToTarget();
                    }
                }
            });
        }
        /**
         * Creates one decoder per effect renderer; when trimming starts after 0, each effect's own
         * timeline is shifted by the same start.
         */
        private void setupSpecialEffect() {
            if (specialEffectRendererList != null && !specialEffectRendererList.isEmpty()) {
                for (SpecialEffectRenderer effectRenderer : specialEffectRendererList) {
                    SpecialEffectDecoder decoder = new SpecialEffectDecoder(effectRenderer);
                    if (mTrimEnable && mStartTimeUs > 0) {
                        //对特效设置开始时间
                        decoder.setSourceStartTimeUs(mStartTimeUs);
                    }
                    mSpecialEffectDecoders.add(decoder);
                }
            }
        }

        /**
         * Uses the first audio/ track found. The chosen decoder depends on the case: source plus
         * background music is mixed; AAC source is decoded by MediaSyncTrackDecoder on a fresh
         * extractor; any other codec goes to PCMAudioProcessDecoder, which keeps this FFmpeg
         * extractor and applies speed points; with no source audio, background music alone is
         * used.
         */
        private void setupAudio() {
            //配置音频解码
            MediaFormat audioFormat = null;
            final FFmpegExtractor audioExtractor = new FFmpegExtractor();
            try {
                audioExtractor.setDataSource(mInputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int audioChannels = 0;
            int audioSampleRate = 0;
            int audioTrackIndex = -1;
            String sourceMime = null;
            LogU.d(" track count " + audioExtractor.getTrackCount());
            for(int index = 0; index < audioExtractor.getTrackCount(); index++) {
                audioFormat = audioExtractor.getTrackFormat(index);
                LogU.d("setupAudio format = " + audioFormat);
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    sourceMime = mime;
                    audioTrackIndex = index;
                    audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // 尚未成功提取出音轨的处理逻辑
                    if (audioSampleRate >= 1024) {
                        mEncodeFormat.sampleRate = audioSampleRate;
                    }
                    break;
                }
            }
            // Without an audio track, the output is marked as having no audio unless background
            // music supplies one below.
            if (sourceMime == null) {
                mEncodeFormat.hasAudio = false;
            }
            LogU.d( "sourceMime " + sourceMime + " has_src_audio " + mEncodeFormat.hasAudio
                    + " has_bg_audio_ " + mEncodeFormat.hasBackgoundAudio + " points " + String.valueOf(mPoints));
            if (sourceMime != null && mEncodeFormat.hasAudio) {
                if (mEncodeFormat.hasBackgoundAudio) {
                    //背景音乐与原视频融合
                    mEncodeFormat.audioPassthrough = false;
                    mAudioTrakckDecoder = new DoubleAudioTrackDecoder(mInputFile, mEncodeFormat.backgoundAudioUrl, mEncodeFormat.backgoundAudioVolume);
                    audioExtractor.release();
                } else if (sourceMime.equals("audio/mp4a-latm")) {
                    //原始aac音轨
                    audioExtractor.release();
                    MediaExtractorWrapper extractor = new MediaExtractorWrapper();
                    try {
                        extractor.setDataSource(mInputFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAudioTrakckDecoder = new MediaSyncTrackDecoder(extractor, audioTrackIndex);
                } else {
                    //其余音轨需解码处理
                    List<TimePoint> audioPoints = new ArrayList<TimePoint>();
                    mAudioTrakckDecoder = new PCMAudioProcessDecoder(audioExtractor, audioTrackIndex, mStartTimeUs);
                    mEncodeFormat.channels = audioChannels;
                    // In 30 fps mode, audio speed is scaled by 30 / source rate. With a 60 fps
                    // source the ratio is 0.5, so a 2x speed point becomes 1x, matching the
                    // stretched video.
                    float speedRatio = mFrameRateMode == FRAME_RATE_30FPS ? 1.0f * 30.0f / mSourceFrameRate : 1.0f;
                    //如果有变速点则依据变速点进行计算，否则对单倍率做插值处理
                    if (mPoints != null && mPoints.size() > 0) {
                        for (TimePoint p : mPoints) {
                            if(p.type == TimePoint.TYPE_SPEED) {
                                // Copies each point so the caller's speeds are not changed.
                                TimePoint p2 = new TimePoint();
                                p2.set(p);
                                p2.speed = p.speed * speedRatio;
                                audioPoints.add(p2);
                            }
                        }
                    }else {
                        // Without speed points, in 30 fps mode audio from a source above 30 fps is
                        // slowed to match the stretched video. For example, 60 fps gives a speed
                        // of 0.5 from time 0.
                        if (mSourceFrameRate > 30 && mFrameRateMode == FRAME_RATE_30FPS) {
                            TimePoint point = new TimePoint();
                            point.timeus = 0;
                            point.speed = 30.00f/mSourceFrameRate;
                            point.type = TimePoint.TYPE_SPEED;
                            audioPoints.add(point);
                        }
                    }
                    // The point list is set only when it is non-empty; a trim end is passed so the
                    // audio stops with the video.
                    if (mAudioTrakckDecoder instanceof PCMAudioProcessDecoder) {
                        if (audioPoints.size() > 0) {
                            ((PCMAudioProcessDecoder) mAudioTrakckDecoder).setPointList(audioPoints);
                        }
                        if (mTrimEnable) {
                            mAudioTrakckDecoder.setOption("trim_end_time",mEndTimeUs);
                        }
                    }
                }
            } else {
                if (mEncodeFormat.hasBackgoundAudio) {
                    mEncodeFormat.audioPassthrough = false;
                    //直接用背景音乐做为视频输出的配乐
                    mAudioTrakckDecoder = new DoubleAudioTrackDecoder(null, mEncodeFormat.backgoundAudioUrl, mEncodeFormat.backgoundAudioVolume);
                    audioExtractor.release();
                }
            }
            //设置音频解码纬度的一些信息，主要是为了结束时间处理、目标进度换算等
            if (mAudioTrakckDecoder != null) {
                // Every chosen audio decoder receives the output length, for its end handling and
                // progress.
                mAudioTrakckDecoder.setOption("export_total_time", mOutputFileDuratuionUs);
            }
        }
        private void startDecoder(Surface surface) {
            LogU.d("startDecoder");
            // The primary surface comes first; renderers that take two inputs also get their
            // second surface.
            List<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(surface);

            if (mRenderer instanceof KeyPointRender) {
                KeyPointRender KeyPointRender = ((KeyPointRender) mRenderer);
                surfaces.add(KeyPointRender.getSurface2());
            } else if (mRenderer instanceof CommonStitchRender) {
                CommonStitchRender CommonStitchRender = ((CommonStitchRender) mRenderer);
                surfaces.add(CommonStitchRender.getSurface2());
            }

            mNativeMediaDecoder.setSurfaces(surfaces);
            // The video decoder is set up and started before effects and audio, so trimmed audio
            // can be aligned to the video's real start.
            mNativeMediaDecoder.setup(null);
            mNativeMediaDecoder.start();
            //准备特效渲染器
            startDecoderSpecialEffect();
            if (mAudioTrakckDecoder != null) {
                mAudioTrakckDecoder.setup(null);
                // For a trim after 0, one video frame is decoded and then the video seeks. The
                // video's actual start, read back as trim_start_time, is used to seek the audio,
                // falling back to mStartTimeUs. The audio decoder is started before its seek.
                if (mTrimEnable && mStartTimeUs > 0) {
                    mNativeMediaDecoder.decodeFrame();

                    mNativeMediaDecoder.seekTo(mStartTimeUs);
                    Object videoResultTime = mNativeMediaDecoder.getOption("trim_start_time");
                    long time = mStartTimeUs;
                    if (videoResultTime != null) {
                        time = (Long) videoResultTime;
                    }
                    mAudioTrakckDecoder.setOption("trim_enable", true);
                    mAudioTrakckDecoder.start();
                    mAudioTrakckDecoder.seekTo(time);
                } else {
                    mAudioTrakckDecoder.start();
                }
            }
        }
        private void startDecoderSpecialEffect() {
            if(!mSpecialEffectDecoders.isEmpty()) {
                for (SpecialEffectDecoder specialEffectDecoder : mSpecialEffectDecoders) {
                    specialEffectDecoder.setupAndStart();
                }
            }
        }
        /**
         * One step per MSG_NEXT: the video frame goes to the renderer, whose callbacks drive the
         * encoder, and effects and audio are then caught up to that frame.
         */
        private void decodeVideoFrame() {
            if (mCancelled) {
                LogU.d("decodeVideoFrame cancel");
                stop(false);
                return;
            }
            //关键步骤，调用底层解码完成送入显卡渲染，渲染工作将触发mRenderer层对应回调
            Frame frame = mNativeMediaDecoder.decodeFrame();
            if (frame != null) {
                LogU.d("decodeVideoFrame videoTimestamp " + frame.getPts());
            }
            decodeSpecialEffectFrame(frame);
            decodeAudioFrame();
        }
        /**
         * Decoders that have ended, or that are more than 33 ms (33,000 µs) ahead of the video
         * frame, are skipped; e.g. video at 1,000,000 µs and an effect at 1,040,000 µs. The others
         * decode until they reach the frame's pts, return 0 or less, or stop() sets mStopFlag.
         */
        private void decodeSpecialEffectFrame(Frame frame) {
            if (frame == null) {
                return;
            }
            MediaCodec.BufferInfo info = (MediaCodec.BufferInfo) frame.getSrc();
            if (info == null) {
                return;
            }
            // loop decode to pass SpecialEffectDecoder
            for (SpecialEffectDecoder decoder : mSpecialEffectDecoders) {
                if (decoder.isEnd()) {
                    continue;
                }
                if (decoder.getLastPts() > info.presentationTimeUs + 33*1000) {
                    continue;
                }

                while (!mStopFlag) {
                    long pts = decoder.decodeFrame(info.presentationTimeUs);
                    if (pts <= 0) {
                        break;
                    }
                    if (pts >= info.presentationTimeUs) {
                        break;
                    }
                }
            }
        }

        private void decodeAudioFrame() {
            if (mAudioTrakckDecoder == null) {
                return;
            }
            // Audio is held back while it is more than 33 ms ahead of the last video output time,
            // converted here from nanoseconds to microseconds.
            if (lastAudioPts > lastVideoPts / 1000 + 33 * 1000) {
                LogU.d("need not decode audio ");
                return;
            }
            // Encodes audio frames until one reaches the video time. With video at 2,000,000 µs
            // and 23 ms frames, encoding continues until a pts at or past 2,000,000. A pts of 0 or
            // less ends the loop after one frame, as does a frame without an output buffer.
            while (true) {
                Frame frame = mAudioTrakckDecoder.decodeFrame();
                if (frame == null) {
                    break;
                }
                ByteBuffer byteBuffer = (ByteBuffer) frame.getDst();
                if (byteBuffer == null) {
                    break;
                }
                lastAudioPts = frame.getPts();
                mVideoEncoder.encodeAudio(byteBuffer.array(), byteBuffer.limit(),
                        mEncodeFormat.sampleRate, frame.getPts());
                if (frame.getPts() < (lastVideoPts / 1000) && frame.getPts() > 0) {
                    continue;
                } else {
                    break;
                }
            }
        }

        /**
         * A false result deletes the partial output inside the encoder's completion callback and
         * reports failure; true reports success. Decoders are released and the looper quits right
         * after requesting the stop, so the callback can arrive after that cleanup.
         */
        private void stop(final boolean isFinished) {
            mVideoEncoder.stopRecord(new VideoEncoder.RecordCompleteListener() {
                @Override
                public void onComplete(String filePath) {
                    LogU.d("onComplete RecordCompleteListener " + filePath);
                    if (!isFinished) {
                        File file = new File(mOutputFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (mListener != null) {
                            mListener.onComplete(false);
                        }
                    } else if (mListener != null) {
                        mListener.onComplete(true);
                    }
                }
            });
            // Makes any later effect catch-up loop exit.
            mStopFlag = true;
            mNativeMediaDecoder.release();
            if (mAudioTrakckDecoder != null) {
                mAudioTrakckDecoder.release();
            }
            if (!mSpecialEffectDecoders.isEmpty()) {
                for (ITrackDecoder decoder : mSpecialEffectDecoders) {
                    decoder.release();
                }
            }
            mSpecialEffectDecoders.clear();
            // Ends the worker thread, after which isConvertering returns false.
            Looper.myLooper().quit();
        }
    }

    /**
     * Progress is a fraction of the output duration; onComplete(true) follows end of stream, and
     * false follows cancellation or an unreadable input.
     */
    public interface VideoConverterListener {
        void onProgressUpdate(float progressPercent);
        void onComplete(boolean isFinished);
    }
}

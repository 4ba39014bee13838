/*
 * Runs an export. The caller supplies input media, then start builds a VideoEncoder tied to the
 * renderer and starts a thread with its own Looper, where DecodeHandler sets up a
 * CombineVideoDecoder and begins recording to the output file. Each MSG_NEXT decodes one frame.
 * The renderer passes each rendered frame to the encoder, and the encoder's frame-processed
 * callback posts the next MSG_NEXT, so decoding and encoding take turns. Decoded PCM audio is sent
 * to the encoder too. On end of stream, error or cancel, stop finishes the recording, reports the
 * result to the listener (deleting the file on failure), releases renderer and decoder, and quits
 * the looper.
 */
package com.sydalix.meidacore.converter;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.decoder.CombineVideoDecoder;
import com.sydalix.meidacore.decoder.VideoTrackDecoder;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.VideoEncoder;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.util.AudioJNIUtils;
import com.sydalix.meidacore.util.GLUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 合成文件的总管理类
 *
 */
public class MediaTranscoder{
    private ITransformRender mRenderer;

    private Context mContext;

    private VideoEncoder mVideoEncoder;

    private EncodeFormat mEncodeFormat = null;
    private DecodeHandler mDecodeHandler = null;
    private CombineVideoDecoder mVideoTrackDecoder = null;
    /**
     * setInputMediaList fills this with copies of the caller's items, and setup hands it to the
     * decoder on the decode thread.
     */
    private List<InputMedia> mInputMediaList = new CopyOnWriteArrayList<InputMedia>();
    /**
     * Default path only; the constructor replaces it with its outputFile argument.
     */
    private String mOutputFile = AppConstant.ROOT_DIR_XEME_PRIVATE + "/Test/output_transcoder_test.mp4";
    /**
     * Set by addAudioTrack: true when the source has fewer than two channels, and then each PCM
     * buffer is expanded to twice its size before encoding.
     */
    private boolean mSingleTrackAudio = true;

    private VideoConverterListener mListener;

    /**
     * Written by cancel on the caller's thread and read by decodeVideoFrame on the decode thread,
     * hence volatile.
     */
    private volatile boolean mCancelled = false;
    /**
     * These three audio settings are copied into the encode format only when start is called with
     * audio.
     */
    private final int mAudioBitrate = 128000;
    private final int mAudioChannels = 2;
    private final int DEFAULT_AUDIO_SAMPLERATE = 48000;

    /**
     * Set by onEOF when the decoder needs a new output surface, and cleared in onFrameProcessed
     * once that update has been posted, so the swap waits until the current frame is encoded.
     */
    private volatile boolean mNeedUpdateSurfaceTexture = false;
    private boolean mPlaneLogoEnable = false;

    /**
     * Highest audio timestamp sent to the encoder so far. Starting at -1 lets a first buffer at 0
     * through.
     */
    private long mCurExportTime = -1;

    /**
     * Nanosecond pts of the last frame seen by onNewFrame; -1 means none yet, which skips the gap
     * check for the first frame.
     */
    long mLastPtsNano = -1;

    /**
     * Built inside the decode thread after Looper.prepare, so it binds to that thread's looper.
     * Decoder work goes through its messages, which run one at a time in order.
     */
    private class DecodeHandler extends Handler {
        public static final int MSG_SETUP = 0;
        public static final int MSG_START = 1;
        public static final int MSG_NEXT = 2;
        public static final int MSG_UPDATE_DECODER_SURFACE = 3;
        public static final int MSG_SETDECODER2 = 4;

        /**
         * Animation-in progress is ignored until the first animation-out progress callback sets
         * this.
         */
        private boolean mAnimationInEnable = false;
        private boolean mAnimation = true;

        public DecodeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SETUP:
                    setup();
                    break;

                case MSG_START:
                    // The renderer's input surface from onInputSurfaceCreated, into which the
                    // decoder renders.
                    Surface surface = (Surface) msg.obj;
                    startDecoder(surface);
                    break;

                case MSG_NEXT:
                    decodeVideoFrame();
                    break;

                case MSG_UPDATE_DECODER_SURFACE:
                    // Wraps the renderer's current SurfaceTexture in a new Surface and sets up and
                    // restarts the decoder on it.
                    Surface surfaceDecoder = new Surface(mRenderer.getSurfaceTexture());
                    mVideoTrackDecoder.setup(surfaceDecoder);
                    mVideoTrackDecoder.start();
                    break;

                case MSG_SETDECODER2:
                    // Sent from onRenderPrepared. The second decoder's resolution goes to
                    // PanoRender; a null decoder or size leaves the renderer untouched.
                    VideoTrackDecoder videoTrackDecoder2 = mVideoTrackDecoder.setupDecoder2((Surface) msg.obj);
                    if (videoTrackDecoder2 != null) {
                        Size size = videoTrackDecoder2.getResolution();
                        LogU.d(" SETUP_DECODER2 setVideo2Resolution " + size);
                        if (size != null && (mRenderer instanceof PanoRender)) {
                            ((PanoRender) mRenderer).setVideo2Resolution(size.getWidth(), size.getHeight());
                        }
                    }
                    break;
            }

        }

        /**
         * 开始解码
         */
        private void setup(){
            // Always the first message handled, because the thread queues MSG_SETUP before it
            // starts looping; MSG_START arrives later from the renderer.
            mVideoTrackDecoder = new CombineVideoDecoder();
            mVideoTrackDecoder.setMediaList(mInputMediaList);

            // hasAudio was set by start from its withAudio argument.
            if (mEncodeFormat.hasAudio) {
                mVideoTrackDecoder.setAudioExportFlag(true);
            }

            mVideoTrackDecoder.setRender(mRenderer);

            mVideoTrackDecoder.setDecodeCallBack(new VideoTrackDecoder.IDecoderCallBack() {
                @Override
                public void onError(MediaCodec codec, Exception e){
                    LogU.d("onError " + e);
                    // Posting makes stop run on the decode thread's looper, whichever thread
                    // reports the error.
                    DecodeHandler.this.post(new Runnable() {
                        @Override
                        public void run() {
                            DecodeHandler.this.stop(false);
                        }
                    });
                }

                @Override
                public void onEOF(boolean isEOF, boolean updateSurface) {
                    LogU.d("onEoF " + isEOF + " needUpdateSurface " + updateSurface);
                    if (isEOF) {
                        // Calls stop directly with true, so the output file is kept and the
                        // listener gets success.
                        DecodeHandler.this.stop(true);
                    } else if (updateSurface) {
                        // Read in onFrameProcessed, which then queues the surface update ahead of
                        // the next decode.
                        mNeedUpdateSurfaceTexture = true;

                        //updateTexImage
                        mRenderer.updateSurfaceTexture();
                        mVideoEncoder.frameAvailable(0, 0, false);
                    }
                }

                @Override
                public void onVideoResolutionChange(int width, int height) {
                    if (mRenderer instanceof PanoRender) {
                        ((PanoRender) (mRenderer)).setVideoResolution(width, height);
                    }
                }

                @Override
                public void onStartPlayAudio(String inputAudioPath) {
                }

                @Override
                public void onAudioStartOrEnd(boolean isStart) {
                }

                @Override
                public void onDecodeProgress(int decodeTrackIndex, float totalTimeSpan, float curTime) {
                    // Passes the decoder's curTime through unchanged, not a fraction of
                    // totalTimeSpan.
                    if(mListener != null){
                        mListener.onProgressUpdate(curTime);
                    }
                }

                @Override
                public void onAnimationPrepare(InputMedia inputMedia) {
                    LogU.d(" onAnimationPrepare " + inputMedia.getAnimationOut());
                    // The second render path is added only for an outgoing DISSOLVE, and
                    // onAnimationFinished releases it again for the same type.
                    if(inputMedia.getAnimationOut() == Animation.ANIMATION_TYPE.DISSOLVE){
                        if (mRenderer instanceof PanoRender) {
                            ((PanoRender) (mRenderer)).addRender2();
                        }
                    }
                }

                @Override
                public void onAnimationInProgress(float progress, Animation animation) {
                    if(mAnimationInEnable) {
                        animation.onAnimationIn(progress);
                    }
                }

                @Override
                public void onAnimationOutProgress(float progress, Animation animation) {
                    animation.onAnimationOut(progress);
                    mAnimationInEnable = true;
                }

                @Override
                public void onAnimationFinished(final Animation animation, int animationOutTrackIndex) {
                    animation.onAnimationFinish();

                    //释放解码器
                    if(animation.getType() == Animation.ANIMATION_TYPE.DISSOLVE){
                        // Releasing the second render path and updating decoders run on a new
                        // thread, not in the decode thread's message queue.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(mRenderer instanceof PanoRender) {
                                    ((PanoRender) (mRenderer)).releaseRender2();
                                    mVideoEncoder.frameAvailable(0, 0, false);
                                }
                                mVideoTrackDecoder.updateDecoders();
                            }
                        }).start();
                    }
                }

                @Override
                public void addAudioTrack(MediaFormat formats) {
                    if(formats != null) {
                        mAnimation = false;
                        // Two or more channels means PCM passes through unchanged, one channel
                        // means it is expanded, and a null format is treated like multi-channel.
                        int audioChannelCount = formats.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        if (audioChannelCount >= 2) {
                            mSingleTrackAudio = false;
                        } else {
                            mSingleTrackAudio = true;
                        }
                    }
                    else{
                        mSingleTrackAudio = false;
                    }
                }

                @Override
                public void addAudioPcmData(byte[] data, int size, long presentationTimeUs) {
                    // Buffers at 0, 21333 and 21333 µs: the third is dropped because it is not
                    // greater than mCurExportTime, so timestamps reaching the encoder strictly
                    // increase.
                    if(presentationTimeUs > mCurExportTime){
                        mCurExportTime = presentationTimeUs;
                        if(data != null) {
                            byte[] audioData = null;
                            if(mSingleTrackAudio) {
                                // For a 4096-byte mono buffer, byteMerger fills an 8192-byte array
                                // from data, and 8192 becomes the size passed to encodeAudio.
                                audioData = new byte[size * 2];
                                AudioJNIUtils.byteMerger(data, audioData);
                                size = size * 2;
                            }
                            else {
                                audioData = data;
                            }
                            LogU.i("tag120", "encodeAudio--22--");
                            mVideoEncoder.encodeAudio(audioData, size,
                                    DEFAULT_AUDIO_SAMPLERATE, presentationTimeUs);
                        }
                    }
                }

            });

            mVideoTrackDecoder.setImageFrameAvalibleListender(new CombineVideoDecoder.IImageFrameAvailableListener() {
                @Override
                public void onFrameAvailable(long presentationTimeUs) {
                    // The decoder reports microseconds, the unit the encoder takes, as for the
                    // video frames in onNewFrame.
                    mVideoEncoder.frameAvailable(presentationTimeUs, presentationTimeUs, true);
                }
            });

            // Recording starts here, before the decoder has a surface.
            mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);
        }

        private void startDecoder(Surface surface) {
            LogU.d("startDecoder");
            // MSG_NEXT is queued right after MSG_START, so decoding of the first frame follows
            // this setup and start.
            mVideoTrackDecoder.setup(surface);
            mVideoTrackDecoder.start();
        }

        private void decodeVideoFrame(){
            LogU.d("decodeVideoFrame ");
            // Cancellation is checked only here, so an export ends at its next frame request, with
            // the output deleted.
            if(mCancelled){
                stop(false);
                return;
            }
            mVideoTrackDecoder.decodeFrame();
        }

        private void appendAudioFrame(byte[] data, int size, long presentationTimeUs){
            LogU.d("appendAudioFrame " + presentationTimeUs);
            mVideoEncoder.encodeAudio(data, size, DEFAULT_AUDIO_SAMPLERATE, presentationTimeUs);
        }

        private void stop(final boolean isFinished){
            // The listener call, file deletion and release of renderer and decoder happen in this
            // callback after the encoder finishes, not when stop returns.
            mVideoEncoder.stopRecord(new VideoEncoder.RecordCompleteListener() {
                @Override
                public void onComplete(String s) {
                    LogU.d("onComplete RecordCompleteListener " + s);
                    if(!isFinished) {
                        File file = new File(mOutputFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (mListener != null) {
                            mListener.onComplete(false);
                        }
                    }
                    else{
                        if(mListener != null) {
                            mListener.onComplete(true);
                        }
                    }
                    mRenderer.release();
                    mVideoTrackDecoder.release();
                }
            });
            // Quits the looper of the thread that calls stop; for calls made while handling
            // DecodeHandler messages this ends the decode thread.
            Looper.myLooper().quit();

        }
    }

    public MediaTranscoder(Context context, ITransformRender renderer,
                           String outputFile) {
        mContext = context;
        // start throws if this renderer is null.
        mRenderer = renderer;
        mOutputFile = outputFile;
    }

    public void setInputMediaList(List<InputMedia> inputMediaList){
        LogU.d(" media size " + inputMediaList.size());
        for (InputMedia medium : inputMediaList) {
            LogU.d(" media uri " + medium.uri);
            // Each item is copied with InputMedia.copy, so the caller's later changes don't reach
            // the export; items are appended, so repeated calls add to the list.
            InputMedia clonedInputMedia = InputMedia.copy(medium);
            this.mInputMediaList.add(clonedInputMedia);
        }
    }

    /**
     * 合成
     * @param withAudio
     */
    public void start(EncodeFormat encodeFormat, boolean withAudio){
        LogU.d("start ");

        // Checked before any state changes, so a failed start leaves the object untouched.
        if (mRenderer == null) {
            throw new RuntimeException("Renderer not set.");
        }
        mCancelled = false;
        mEncodeFormat = encodeFormat;
        // Writes the audio settings into the caller's own EncodeFormat object (the same object as
        // mEncodeFormat): passthrough off, 2 channels, 128000 bps, 48000 Hz.
        if(withAudio) {
            encodeFormat.hasAudio = true;
            mEncodeFormat.audioPassthrough = false;
            mEncodeFormat.channels = mAudioChannels;
            mEncodeFormat.audioBitrate = mAudioBitrate;
            mEncodeFormat.sampleRate = DEFAULT_AUDIO_SAMPLERATE;
        }
        else{
            encodeFormat.hasAudio = false;
        }

        mVideoEncoder = new VideoEncoder();
        mVideoEncoder.setRender(mRenderer);
        // Links renderer events to the decode thread and the encoder.
        mRenderer.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                LogU.d("onInputSurfaceCreated");
                // mPlaneLogoEnable is read here, when the input surface is created, so
                // setPlaneLogoVisible only has effect if called before that.
                if(mPlaneLogoEnable && mContext != null) {
                    int planeLogoTextureId = GLUtil.loadTexture(mContext,
                            mRenderer.getRenderConfig().waterMarkLogo);
                    mVideoEncoder.setLogoTextureId(planeLogoTextureId);
                }
                // Both messages go to the same handler in this order, so the decoder is set up and
                // started before the first frame decode.
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_START, surface));
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
            }

            @Override
            public void onNewFrame(long ptsNano) {
                LogU.d("onNewFrame " + ptsNano + " mLastPtsNano " + mLastPtsNano);
                // Last frame at 33,000,000 ns and new one at 35,000,000 ns: the gap of 2,000,000
                // exceeds 1,000,000, so ptsUs becomes 33000 instead of 35000.
                long ptsUs = ptsNano / 1000;
                // gap above 1 ms: reuse the previous frame's timestamp
                if(ptsNano - mLastPtsNano > 1000 * 1000 && mLastPtsNano >= 0){
                    ptsUs = mLastPtsNano / 1000;
                }
                mVideoEncoder.frameAvailable(ptsUs, ptsUs, true);
                // Stores the raw ptsNano even when the earlier timestamp was reused, so the next
                // gap is measured from this frame.
                mLastPtsNano = ptsNano;
            }

            @Override
            public void onRenderPrepared() {
                // A new Surface over the renderer's SurfaceTexture becomes the output for the
                // second decoder.
                Surface surface = new Surface(mRenderer.getSurfaceTexture());
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_SETDECODER2, surface));
            }
        });

        mVideoEncoder.setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener(){

            public void onFrameProcessed() {
                LogU.d("onFrameProcessed " + mNeedUpdateSurfaceTexture);
                // This closes the decode loop: each processed frame posts MSG_NEXT. When a surface
                // update is pending, MSG_UPDATE_DECODER_SURFACE is queued first, so the decoder
                // restarts before the next decode.
                if(mNeedUpdateSurfaceTexture){
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_UPDATE_DECODER_SURFACE);
                    mNeedUpdateSurfaceTexture = false;
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                }else if(mDecodeHandler != null){
                    //send next msg
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                }
            }
        });

        //启动解码线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before the handler is created so it binds to this
                // thread; MSG_SETUP is queued before loop starts handling messages.
                Looper.prepare();
                mDecodeHandler = new DecodeHandler();
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);
                Looper.loop();
            }
        }).start();

    }

    public boolean isWorking() {
        // Reads the field once into a local. The result is true only while the decode thread runs,
        // that is, until stop quits its looper.
        DecodeHandler handler = mDecodeHandler;
        return handler != null && handler.getLooper().getThread().isAlive();
    }

    public void cancel() {
        // Only sets the flag; the export ends when the decode thread next handles MSG_NEXT.
        mCancelled = true;
    }

    public void setPlaneLogoVisible(boolean visible){
        mPlaneLogoEnable = visible;
    }

    public void setVideoConverterListener(VideoConverterListener listener){
        mListener = listener;
    }

    public void release(){
    }

    /**
     * 合成文件进度的回调接口
     */
    public static interface VideoConverterListener{
        /**
         * Receives the decoder's current time value, not a percentage.
         */
        void onProgressUpdate(float progress);
        /**
         * True after end of stream; false after an error or cancel, by which time the output file
         * has been deleted.
         */
        void onComplete(boolean result);
    }
}

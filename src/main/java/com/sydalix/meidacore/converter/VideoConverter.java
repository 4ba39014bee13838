/*
 * Transcodes a video file. It decodes the video track onto the renderer's input surface, lets the
 * renderer and VideoEncoder re-encode each frame, and copies the first audio track's compressed
 * samples straight into the encoder. start wires the callbacks and spawns a Looper thread whose
 * DecodeHandler handles its messages one at a time. Setup reads the track formats and starts
 * recording, start configures the decoder with the surface the renderer reports, and each next
 * message renders at most one decoded frame. The next message is re-posted from the encoder's
 * frame-processed callback, so decoding advances one frame per processed frame, and mCancelled,
 * shared across threads, is checked at each next step.
 */
package com.sydalix.meidacore.converter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.VideoEncoder;
import com.sydalix.meidacore.transform.ITransformRender;

import java.nio.ByteBuffer;

/**
 * 功能描述：用于解码视频，经renderer渲染后送入Encoder
 */
public class VideoConverter {
    private static final String TAG = "VideoConverter";

    /**
     * MIME type of the audio format handed to the encoder through addAudioTrack.
     */
    public static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";

    private ITransformRender mRenderer;
    /**
     * 转换事件Listener
     */
    private VideoConverterListener mListener;

    private VideoEncoder mVideoEncoder;
    private Handler mDecodeHandler;

    /**
     * Written by cancel on the caller's thread and read on the decode thread, hence volatile; it
     * is only acted on when the next MSG_NEXT arrives.
     */
    private volatile boolean mCancelled = false;

    //输入输出
    private String mInputFile;
    private String mOutputFile;

    private EncodeFormat mEncodeFormat = null;//编码格式
    private final int mVideoBitrate = 4000000;
    private final int mAudioBitrate = 1000000;
    private final int mAudioChannels = 2;
    private final int DEFAULT_AUDIO_SAMPLERATE = 48000;

    /**
     * 传入视频文件路径以及输出路径，以及器材使用的renderer
     *
     * @param input  input file
     * @param output output file
     */
    public VideoConverter(String input, String output, ITransformRender renderer) {
        mInputFile = input;
        mOutputFile = output;
        mRenderer = renderer;
        // This metadata is only logged; the formats used for conversion come from MediaExtractor
        // in DecodeHandler.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(mInputFile);
        String w = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String h = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        Log.d(TAG, "video w= " + w + " h= " + h + " framerate " + rate);
    }

    public VideoConverter(String input, String output) {
        this(input, output, null);
    }

    public void setRenderer(ITransformRender renderer) {
        mRenderer = renderer;
    }

    public ITransformRender getRenderer() {
        return mRenderer;
    }

    public void setVideoConverterListener(VideoConverterListener listener) {
        mListener = listener;
    }

    /**
     * 接口回调，用于编码事件通知
     */
    public interface VideoConverterListener {
        void onProgressUpdate(long currentSampleTime);

        void onVideoDuration(long durationUs);

        void onComplete();
    }

    /**
     * 开始读取和转换操作
     *
     */
    public void start(EncodeFormat format) {
        // Without a renderer there is no surface to decode into, so start does nothing and no
        // listener callback fires.
        if (mRenderer == null) {
            return;
        }
        mCancelled = false;
        mEncodeFormat = format;
        // Passthrough is forced on regardless of the caller's format, matching the undecoded audio
        // samples appended in nextFrame.
        mEncodeFormat.audioPassthrough = true;
        //开始设置音视频以及解码器。
        mVideoEncoder = new VideoEncoder();
        mVideoEncoder.setRender(mRenderer);
        // The renderer's input surface is the decoder's output target: once it exists, MSG_START
        // configures the decoder with it and MSG_NEXT pulls the first frame.
        mRenderer.setInputListener(new ITransformRender.InputListener() {

            @Override
            public void onRenderPrepared() {

            }

            @Override
            public void onInputSurfaceCreated(Surface surface) {
                Log.d(TAG, "onInputSurfaceCreated");
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_START, surface));
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
            }

            @Override
            public void onNewFrame(long timestampUs) {
                Log.d(TAG, "onNewFrame " + timestampUs);
                mVideoEncoder.frameAvailable(timestampUs);
            }
        });

        // Each processed frame requests the next one, pacing the decoder to the encoder; the null
        // check covers a callback arriving before the decode thread has created the handler.
        mVideoEncoder.setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener() {
            @Override
            public void onFrameProcessed() {
                if (mDecodeHandler != null) {
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                }
            }
        });

        Thread decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Created after Looper.prepare on this thread, so every message it gets runs here,
                // one at a time, in send order.
                mDecodeHandler = new DecodeHandler(mInputFile);
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);

                // Blocks until nextFrame quits the looper on completion or cancel.
                Looper.loop();

            }
        });
        decodeThread.start();
    }

    /**
     * 取消处理
     */
    public void cancel() {
        mCancelled = true;
    }

    /**
     * Owns the extractors and decoder and runs only on the decode thread.
     */
    private class DecodeHandler extends Handler {
        public static final int MSG_SETUP = 0;
        public static final int MSG_START = 1;
        public static final int MSG_NEXT = 2;

        private String mInputFile;

        private MediaExtractor audioExtractor;
        private MediaExtractor videoExtractor;
        private MediaCodec decoder;

        private ByteBuffer[] inputBuffers;

        /**
         * Set once end-of-stream has been queued to the decoder; afterwards no more video input is
         * fed and audio draining is no longer bounded by video time.
         */
        private boolean videoEOS= false;

        /**
         * Time in microseconds of the last video sample read, used as the upper bound for
         * interleaving audio; -1 before the first read.
         */
        private long videoSampleTime = -1;

        private MediaFormat mAudioFormat = null;
        private MediaFormat mVideoFormat = null;
        /**
         * Cleared when setup or decoder start fails; MSG_START and MSG_NEXT then only log and
         * return.
         */
        private boolean bSetupResult = true;

        public DecodeHandler(String inputFile) {
            mInputFile = inputFile;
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
                    nextFrame();
                    break;
            }
        }

        private void setup() {
            if (extractMediaFormatInfo()) {
                //configure encoder
                mEncodeFormat.frameRate = mVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);
            } else {
                bSetupResult = false;
            }
        }

        private boolean extractMediaFormatInfo() {

            // Two extractors on the same file let video and audio be read at independent
            // positions.
            videoExtractor = new MediaExtractor();
            audioExtractor = new MediaExtractor();

            int audioTrackId = -1;
            int videoTrackId = -1;
            try {
                videoExtractor.setDataSource(mInputFile);
                audioExtractor.setDataSource(mInputFile);

                int numTracks = videoExtractor.getTrackCount();
                Log.d(TAG, "trackCount " + numTracks);
                for (int i = 0; i < numTracks; ++i) {
                    MediaFormat format = videoExtractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    Log.d(TAG, " mime " + mime);
                    // Only the first video and first audio track are taken; later ones are
                    // ignored.
                    if (mime.startsWith("video/") && videoTrackId < 0) {
                        mVideoFormat = format;
                        videoTrackId = i;
                    } else if (mime.startsWith("audio/") && audioTrackId < 0) {
                        audioTrackId = i;
                    }
                }

                int frameRate = mVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                Log.d(TAG, "frame rate " + frameRate);
                mEncodeFormat.frameRate = frameRate;

                if (mListener != null) mListener.onVideoDuration(mVideoFormat.getLong(MediaFormat.KEY_DURATION));

                //audio
                mAudioFormat = MediaFormat.createAudioFormat(MIMETYPE_AUDIO_AAC, DEFAULT_AUDIO_SAMPLERATE, mAudioChannels);
                mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);

                videoExtractor.selectTrack(videoTrackId);
                // The audio track is selected only when the file has one; any exception in this
                // block makes setup fail.
                if (audioTrackId >= 0) audioExtractor.selectTrack(audioTrackId);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // A file without a video track fails setup.
            if (videoTrackId < 0) {
                Log.e(TAG, "missing track, audio trackId= " + audioTrackId + " video trackId= " + videoTrackId);
                return false;
            }
            return true;
        }

        private void startDecoder(Surface surface) {
            if (!bSetupResult) {
                Log.e(TAG, "Have no set up");
                return;
            }
            mVideoEncoder.addAudioTrack(mAudioFormat);
            //video decoder
            try {
                decoder = MediaCodec.createDecoderByType(mVideoFormat.getString(MediaFormat.KEY_MIME));
                // Decoding straight to the surface means releaseOutputBuffer with render set to
                // true draws each frame onto the renderer's input surface.
                decoder.configure(mVideoFormat, surface, null, 0);
                decoder.start();
                inputBuffers = decoder.getInputBuffers();
            } catch (Exception e) {
                e.printStackTrace();
                bSetupResult = false;
            }
        }

        private void nextFrame(){
            if (!bSetupResult) {
                Log.e(TAG, "Have no set up");
                return;
            }

            // Cancellation stops the encoder and frees the decoder and extractors, but never calls
            // onComplete.
            if (mCancelled) {
                mVideoEncoder.stopRecording();
                releaseDecoder();
                Looper.myLooper().quit();
                return;
            }

            boolean doneDecodingVideo = false;

            //video
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Feeds input and polls output with 10 ms timeouts until one frame is rendered or the
            // end-of-stream output arrives, so each MSG_NEXT advances the video by at most one
            // frame.
            while (true) {
                int inIndex = decoder.dequeueInputBuffer(10000);
                if (inIndex >= 0 && !videoEOS) {
                    ByteBuffer buffer = inputBuffers[inIndex];
                    int sampleSize = videoExtractor.readSampleData(buffer, 0);
                    videoSampleTime = videoExtractor.getSampleTime();
                    if (sampleSize >= 0) {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize, videoSampleTime, 0);
                        videoExtractor.advance();
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        videoEOS = true;
                        Log.d(TAG, "Reach input video end");
                    }

                    if(null!=mListener) {
                        // Progress is the last read sample time, reported for every input buffer
                        // fed rather than per rendered frame.
                        mListener.onProgressUpdate(videoSampleTime);
                    }
                }

                int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d(TAG, "New format " + decoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        Log.d(TAG, "dequeueOutputBuffer timed out!");
                        break;
                    default: {
                        decoder.releaseOutputBuffer(outIndex, true);
                        break;
                    }
                }

                // All decoded frames have been rendered, we can stop playing now
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    doneDecodingVideo = true;
                    break;
                }

                // Status codes are negative, so only a real output buffer ends this message's
                // work.
                if (outIndex >= 0) break;
            }

            //audio
            MediaCodec.BufferInfo bufferInfo = null;
            // Appends audio samples no later than the current video sample, e.g. with video at
            // 33,366 us all audio up to 33,366 us goes in; once video input has ended, the
            // remaining audio is drained until the extractor has no more data.
            while (audioExtractor.getSampleTime() <= videoSampleTime || videoEOS) {
                if (bufferInfo == null) {
                    // Each sample is read into a fresh 4096-byte buffer and passed on still
                    // compressed.
                    ByteBuffer inputBuffer = ByteBuffer.allocate(4096);
                    int sampleSize = audioExtractor.readSampleData(inputBuffer, 0);
                    long pts = audioExtractor.getSampleTime();
                    int flags = audioExtractor.getSampleFlags();
                    if (sampleSize < 0) break;
                    bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.set(0, sampleSize, pts, flags);
                    mVideoEncoder.appendAudioSample(inputBuffer, bufferInfo);
                    bufferInfo = null;
                    audioExtractor.advance();
                }
            }

            // All decoded frames have been rendered, we can stop playing now
            if (doneDecodingVideo) {
                // Completion stops the encoder, frees the decoder and extractors, notifies the
                // listener and quits the looper, which ends the decode thread.
                mVideoEncoder.stopRecording();
                releaseDecoder();
                if (mListener != null) {
                    mListener.onComplete();
                }
                Looper.myLooper().quit();
            }
        }

        private void releaseDecoder() {
            // The decoder is null if startDecoder never created it.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
            videoExtractor.release();
            audioExtractor.release();
        }
    }

}

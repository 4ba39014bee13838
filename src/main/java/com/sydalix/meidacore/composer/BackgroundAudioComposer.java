/*
 * Renders a background audio file into the output's audio track, restarting the file for as long
 * as a source composer keeps writing. setup opens its own extractor on the file's last audio
 * track, starts an AAC-LC encoder and a decoder for that track, and joins them through an
 * AudioChannel. Each stepPipeline call runs drainMedia rounds. A round writes encoder output to
 * the muxer, passes volume-adjusted decoder output to the channel, feeds the encoder, and queues
 * extractor samples into the decoder. The source composer's progress and finish state decide how
 * far each step runs and when the stream ends.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.sydalix.meidacore.util.AudioJNIUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

class BackgroundAudioComposer extends BaseComposer {

    private MediaExtractor mMediaExtractor;
    private int mTrackIndex;
    private final String mBackgroundAudioUrl;
    private final float mBackgroundAudioVolume;
    private MediaFormat actualOutputFormat;
    private MediaCodec decoder;
    private MediaCodec encoder;
    /**
     * Shared by drainDecoder and drainEncoder, so its presentationTimeUs belongs to whichever
     * codec last returned a buffer; stepPipeline compares against this value.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Presentation time of the last encoder buffer released, which also becomes the offset for the
     * next pass through the file.
     */
    private long writtenPresentationTimeUs;
    private boolean isExtractorEOS;
    private boolean isDecoderEOS;
    private boolean isEncoderEOS;
    private boolean decoderStarted;
    private boolean encoderStarted;
    /**
     * Offset added to every sample time read from the extractor; it is raised each time the file
     * restarts, so the repeated audio keeps rising timestamps.
     */
    private long mLastPresentationTimeUs = 0;
    private int defaultBitRate = 64 * 1000;

    /**
     * Drain results: NONE stops the calling loop, SHOULD_RETRY_IMMEDIATELY asks for another call
     * at once, CONSUMED means one buffer was handled.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private AudioChannel audioChannel;

    public BackgroundAudioComposer(MuxRender muxRender, String backgroundAudioUrl, float volume) {
        // The base gets no extractor and track -1, so its setup only checks the trim window; this
        // class opens its own extractor in setup and returns it through the overrides below.
        super(null, -1, muxRender);
        this.mBackgroundAudioUrl = backgroundAudioUrl;
        this.mBackgroundAudioVolume = volume;
    }

    @Override
    protected MediaExtractor getMediaExtractor() {
        return mMediaExtractor;
    }

    @Override
    protected int getTrackIndex() {
        return mTrackIndex;
    }

    @Override
    public boolean setup(long durationUs) {
        if (!super.setup(durationUs)) {
            return false;
        }
        // An unreadable URL makes setup return false, while codec creation or configuration
        // failures below throw IllegalStateException instead.
        mMediaExtractor = new MediaExtractor();
        try {
            mMediaExtractor.setDataSource(mBackgroundAudioUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Select the last audio track found.
        int selectIndex = -1;
        for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = mMediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                selectIndex = i;
            }
        }

        if (selectIndex < 0) {
            return false;
        }

        mTrackIndex = selectIndex;
        mMediaExtractor.selectTrack(selectIndex);
        MediaFormat inputFormat = mMediaExtractor.getTrackFormat(this.getTrackIndex());
        int sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // The background is encoded to AAC-LC, as the mixing composer does, whatever its own
        // format: an MP3 or other compressed file has neither an encoder of its type nor an AAC
        // profile to copy.
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The file's own bit rate is reused when the track reports one; otherwise defaultBitRate,
        // 64 kbps, is used.
        if (inputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, inputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
        } else {
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, defaultBitRate);
        }
        Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " outputFormat: " + outputFormat);
        try {
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        encoder.start();
        encoderStarted = true;

        MediaFormat trackFormat = mMediaExtractor.getTrackFormat(getTrackIndex());
        try {
            decoder = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        decoder.configure(trackFormat, null, null, 0);
        decoder.start();
        decoderStarted = true;

        // The channel is given both codecs and the same outputFormat the encoder was configured
        // with.
        audioChannel = new AudioChannel(decoder, encoder, outputFormat);
        return true;
    }

    @Override
    public boolean stepPipeline(IComposer sourceComposer) {
        boolean stepped = false;
        if (sourceComposer == null) {
            return false;
        }
        // First loop: run rounds only while this composer's last dequeued timestamp is behind what
        // the source has written. For example, with the source at 2,000,000 µs and bufferInfo at
        // 1,500,000 µs, rounds continue.
        long loopEndUs = sourceComposer.getWrittenPresentationTimeUs();
        while (loopEndUs > bufferInfo.presentationTimeUs && !sourceComposer.isFinished() && !isFinished()) {
            stepped = drainMedia(sourceComposer);
        }

        // Once the source has finished, rounds continue until this composer ends; drainEncoder and
        // drainExtractor both treat the source's finish as the end of the background.
        while (sourceComposer.isFinished() && !isFinished()) {
            stepped = drainMedia(sourceComposer);
        }

        return stepped;
    }


    /**
     * One round in downstream-first order: empty the encoder, take at most one decoder output
     * (retrying only on format or buffer changes), push pending PCM into the encoder, then refill
     * the decoder from the extractor. Returns true if any stage moved data.
     */
    private boolean drainMedia(IComposer sourceComposer) {
        boolean stepped = false;

        while (drainEncoder(sourceComposer) != DRAIN_STATE_NONE) {
            stepped = true;
        }

        while (true) {
            int status = drainDecoder();
            if (status == DRAIN_STATE_NONE) {
                break;
            }
            stepped = true;
            if (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY) {
                continue;
            }
            break;
        }

        // feed the encoder
        while (true) {
            // no use pts
            if (!audioChannel.feedEncoder(0)) {
                break;
            }
            stepped = true;
        }

        while (drainExtractor(sourceComposer) != DRAIN_STATE_NONE) {
            stepped = true;
        }

        return stepped;
    }


    @Override
    public long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        // Finished as soon as drainEncoder has marked the encoder's end.
        return isEncoderEOS;
    }

    @Override
    public boolean isSourceAudio() {
        // Reported as not the source's own audio, unlike the base default.
        return false;
    }

    @Override
    public void release() {
        // Each flush and stop is caught on its own so release is still reached for both codecs and
        // the extractor; a codec that never started skips flush and stop.
        if (decoder != null) {
            if (decoderStarted) {
                try {
                    decoder.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            decoder.release();
            decoder = null;
        }
        if (encoder != null) {
            if (encoderStarted) {
                try {
                    encoder.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    encoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            encoder.release();
            encoder = null;
        }
        if (mMediaExtractor != null) {
            mMediaExtractor.release();
        }
    }

    private int drainExtractor(IComposer sourceComposer) {
        // Nothing more is queued once end-of-stream was sent to the decoder or the encoder has
        // ended.
        if (isExtractorEOS || isEncoderEOS) {
            return DRAIN_STATE_NONE;
        }
        int trackIndex = this.getMediaExtractor().getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != this.getTrackIndex()) {
            return DRAIN_STATE_NONE;
        }

        // A zero timeout only polls: with no free decoder input buffer the round moves on.
        int result = decoder.dequeueInputBuffer(0);

        if (result < 0) {
            return DRAIN_STATE_NONE;
        }

        // EOS
        if (sourceComposer.isFinished()) {
            // The background has no end of its own: when the source composer finishes, an empty
            // end-of-stream buffer is queued into the decoder.
            isExtractorEOS = true;
            Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainExtractor isExtractorEOS: " + isExtractorEOS);
            decoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }

        // A negative track index means the extractor is past its last sample, so the file restarts
        // from the beginning. Its timestamps are shifted by what has been written so far: after
        // 10,000,000 µs written, a sample at 2,000,000 µs is queued at 12,000,000 µs.
        if (trackIndex < 0 && !sourceComposer.isFinished()) {
            this.getMediaExtractor().seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mLastPresentationTimeUs = writtenPresentationTimeUs;
        }

        final ByteBuffer buffer = decoder.getInputBuffer(result);
        final int sampleSize = this.getMediaExtractor().readSampleData(buffer, 0);
        Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainExtractor: " + sampleSize);
        // The extractor's key-frame flag is carried over to the decoder input.
        final boolean isKeyFrame = (this.getMediaExtractor().getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        long presentationTimeUs = getMediaExtractor().getSampleTime();
        presentationTimeUs += mLastPresentationTimeUs;
        decoder.queueInputBuffer(result, 0, sampleSize, presentationTimeUs, flags);

        // Advancing past the last sample makes getSampleTrackIndex negative, which triggers the
        // restart above on the next call.
        this.getMediaExtractor().advance();

        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder() {
        if (isDecoderEOS) {
            return DRAIN_STATE_NONE;
        }

        // Polls without waiting; bufferInfo is overwritten here and again in drainEncoder.
        int result = decoder.dequeueOutputBuffer(bufferInfo, 0);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The decoded PCM format goes to the channel, then the case falls through to ask
                // for an immediate retry, as a buffer change does.
                audioChannel.setActualDecodedFormat(decoder.getOutputFormat());
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // this should not normally be handled here
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            isDecoderEOS = true;
            Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainDecoder isDecoderEOS: " + isDecoderEOS);
            // A null buffer with index -1 tells the channel that the decoded stream has ended.
            audioChannel.addFilledBuffer(null, -1, 0);
        } else if (bufferInfo.size > 0) {
            // The volume-adjusted copy goes to the channel with the decoder's buffer index; this
            // method releases the decoder buffer only when no copy could be made.
            ByteBuffer buffer = setupAudioVolume(result, bufferInfo);
            if (buffer != null) {
                audioChannel.addFilledBuffer(buffer, result, bufferInfo.presentationTimeUs);
            } else {
                decoder.releaseOutputBuffer(result, false);
            }
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Copies bufferInfo.size bytes from the start of the decoder's output buffer and passes them
     * with the volume to AudioJNIUtils.amplifyPCMData, which writes into an array of the same
     * length. The result is returned in a new heap buffer, so a 4096-byte decoded frame yields
     * 4096 bytes. Returns null when the codec gives no buffer for the index.
     */
    private ByteBuffer setupAudioVolume(int result, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer buffer = decoder.getOutputBuffer(result);
        if (buffer == null) {
            return null;
        }
        byte[] inputBuffer = new byte[bufferInfo.size];
        buffer.position(0);
        buffer.get(inputBuffer);
        ByteBuffer tmpByteBuffer = ByteBuffer.allocate(bufferInfo.size);
        tmpByteBuffer.put(inputBuffer, 0, bufferInfo.size);
        byte[] outPutBuffer = new byte[tmpByteBuffer.array().length];
        AudioJNIUtils.amplifyPCMData(tmpByteBuffer.array(), outPutBuffer, mBackgroundAudioVolume);
        ByteBuffer amplifiedBuffer = ByteBuffer.allocate(outPutBuffer.length);
        amplifiedBuffer.put(outPutBuffer, 0, outPutBuffer.length);
        return amplifiedBuffer;
    }

    private int drainEncoder(IComposer sourceComposer) {
        if (isEncoderEOS) {
            return DRAIN_STATE_NONE;
        }
        // Polls without waiting, so an encoder with no output ends the drain loop in drainMedia.
        int result = encoder.dequeueOutputBuffer(bufferInfo, 0);
        Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainEncoder: " + result);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The muxer's audio format is set from the first format change only; a second one
                // throws.
                if (actualOutputFormat != null) {
                    throw new RuntimeException("Audio output format changed twice.");
                }
                Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainEncoder actualOutputFormat: " + actualOutputFormat);
                actualOutputFormat = encoder.getOutputFormat();
                muxRender.setOutputFormat(MuxRender.SampleType.AUDIO, actualOutputFormat);
                Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " actualOutputFormat: " + actualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        // A real output buffer before any format change throws, because the muxer would have no
        // audio format yet.
        if (actualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        // The stream ends on the encoder's end-of-stream flag, on reaching the trim end, or when
        // the source has finished. The trim check adds mStartTimeUs back: start 1,000,000 µs and a
        // buffer at 4,000,000 µs give 5,000,000 µs, which ends a 5,000,000 µs trim. The sample is
        // then cleared to size, offset and time 0 with its flags kept.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || isEnd(bufferInfo.presentationTimeUs + mStartTimeUs) || sourceComposer.isFinished()) {
            isEncoderEOS = true;
            Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainEncoder isEncoderEOS: " + isEncoderEOS);
            bufferInfo.set(0, 0, 0, bufferInfo.flags);
        }
        // Codec-config buffers are released without being written, and the caller retries at once.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            encoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        if (result >= 0) {
            ByteBuffer outputBuffer = encoder.getOutputBuffer(result);
            if (outputBuffer != null) {
                muxRender.writeSampleData(MuxRender.SampleType.AUDIO, outputBuffer, bufferInfo);
            }
        }

        // Recorded even for the end sample, whose time has just been cleared to 0.
        writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
        encoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }
}

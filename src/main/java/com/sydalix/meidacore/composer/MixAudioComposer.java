/*
 * Transcodes one audio track from an extractor into stereo AAC and mixes in a looping background
 * track decoded separately, passing encoded samples to a MuxRender. setup must run first, because
 * it creates the encoder, the decoder, the optional background decoder and the AudioChannel that
 * joins decoder output to encoder input. Each stepPipeline call works backwards through the
 * stages: it drains encoder output to the muxer, moves decoded PCM through mixBackgroundAudio into
 * the channel, lets the channel feed the encoder, then feeds extractor samples to the decoder. End
 * of stream passes from extractor to decoder to channel to encoder, and isFinished reports only
 * the encoder's end.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.decoder.mini.MediaSyncTrackDecoder;
import com.sydalix.meidacore.parser.extractor.MediaExtractorWrapper;
import com.sydalix.meidacore.util.AudioJNIUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Relies on BaseComposer for the extractor, track index, muxRender, mStartTimeUs, isEnd and
 * getOutPresentationTimeUs.
 */
class MixAudioComposer extends BaseComposer {
  private static final int AUDIO_BITRATE = 128000;
  private static final int AUDIO_CHANNELS = 2;

  /**
   * NONE means the stage did nothing and its loop should stop, SHOULD_RETRY_IMMEDIATELY means a
   * codec status change was handled and the stage should be called again, and CONSUMED means a
   * buffer was handled.
   */
  private static final int DRAIN_STATE_NONE = 0;
  private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
  private static final int DRAIN_STATE_CONSUMED = 2;

  /**
   * Shared by drainDecoder and drainEncoder, so its contents hold only until the next
   * dequeueOutputBuffer call.
   */
  private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  private final String mBackgroundAudioUrl;
  private final float mBackgroundAudioVolume;
  /**
   * Read from the source track; a value of 1 makes getSourceAudio double each decoded buffer so
   * that it matches the stereo output.
   */
  private int mSourceChannelCount = 1;
  /**
   * AAC LC at the source sample rate, fixed at two channels and 128000 bits per second.
   */
  private final MediaFormat outputFormat;

  private boolean isExtractorEOS;
  private boolean isDecoderEOS;
  private boolean isEncoderEOS;
  private MediaCodec decoder;
  private MediaCodec encoder;
  private MediaFormat actualOutputFormat;
  private boolean decoderStarted;
  private boolean encoderStarted;
  private long writtenPresentationTimeUs;
  private AudioChannel mAudioChannel;
  private ITrackDecoder mBackAudioTrackDecoder;

  public MixAudioComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender,
      String backgroundAudioUrl, float backgroundAudioVolume) {
    super(mediaExtractor, trackIndex, muxRender);
    mBackgroundAudioUrl = backgroundAudioUrl;
    mBackgroundAudioVolume = backgroundAudioVolume;

    final MediaFormat inputFormat = mediaExtractor.getTrackFormat(trackIndex);
    // Both the sample rate and the channel count must be present in the track format, because
    // getInteger throws when a key is missing.
    final int iSampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    Log.e(GPUMp4Composer.TAG, "MixAudioComposer iSampleRate: " + iSampleRate);
    mSourceChannelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    // The source sample rate is kept as it is, since the PCM is never resampled; only the channel
    // count is forced to stereo.
    outputFormat =
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
            iSampleRate,
            AUDIO_CHANNELS);
    outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);
    Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " MixAudioComposer: " + outputFormat);
  }

  @Override
  public boolean setup(long startTimeUs) {
    // If the base setup fails, no codec is created and release has nothing to stop.
    if (!super.setup(startTimeUs)) {
      return false;
    }

    try {
      // IOException from codec creation is rethrown as an unchecked IllegalStateException.
      encoder = MediaCodec.createEncoderByType(outputFormat.getString(MediaFormat.KEY_MIME));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    encoder.start();
    encoderStarted = true;

    MediaFormat inputFormat = getMediaExtractor().getTrackFormat(getTrackIndex());
    try {
      decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    // Configured with no surface and flag 0, so output comes as raw PCM buffers for
    // mixBackgroundAudio to read.
    decoder.configure(inputFormat, null, null, 0);
    decoder.start();
    decoderStarted = true;

    //后台音频
    mBackAudioTrackDecoder = createBackgroundAudioDecoder(mBackgroundAudioUrl);
    // A null decoder (source failed to open or had no audio track) is allowed; mixing then passes
    // the source audio through alone.
    if (mBackAudioTrackDecoder != null) {
      mBackAudioTrackDecoder.setup(null);
      mBackAudioTrackDecoder.start();
    }

    mAudioChannel = new AudioChannel(decoder, encoder, outputFormat);

    // The channel is told the decoded format is the stereo output format, matching the buffers
    // that drainDecoder hands it after mono data has been widened.
    mAudioChannel.setActualDecodedFormat(outputFormat);
    return true;
  }

  /**
   * Returns null when the source cannot be opened or holds no audio track. The loop keeps
   * overwriting the index, so the last audio track wins: tracks video, audio, audio give index 2.
   * The decoder loops, so a short background keeps supplying frames.
   */
  private ITrackDecoder createBackgroundAudioDecoder(String backgroundAudio) {
    int trackIndex = -1;
    MediaExtractorWrapper mediaExtractorWrapper = new MediaExtractorWrapper();
    try {
      mediaExtractorWrapper.setDataSource(backgroundAudio);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    for (int i = 0; i < mediaExtractorWrapper.getTrackCount(); i++) {
      MediaFormat format = mediaExtractorWrapper.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime != null && mime.startsWith("audio/")) {
        trackIndex = i;
      }
    }
    if (trackIndex < 0) {
      return null;
    }
    MediaSyncTrackDecoder videoDecoder = new MediaSyncTrackDecoder(mediaExtractorWrapper, trackIndex);
    videoDecoder.setLooping(true);
    return videoDecoder;
  }

  /**
   * Returns true if any stage did work. Clearing the stages nearer the muxer first frees codec
   * buffers before new input is pushed in.
   */
  @Override
  public boolean stepPipeline(IComposer upstreamComposer) {
    boolean busy = false;

    int status;
    while (drainEncoder() != DRAIN_STATE_NONE) {
      busy = true;
    }
    // Repeats only after a format or buffer change; a CONSUMED result ends the loop, so at most
    // one decoded buffer is mixed per call.
    do {
      status = drainDecoder();
      if (status != DRAIN_STATE_NONE) {
        busy = true;
      }
    } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
    while (mAudioChannel.feedEncoder(0)) {
      busy = true;
    }
    while (drainExtractor(upstreamComposer) != DRAIN_STATE_NONE) {
      busy = true;
    }

    return busy;
  }

  @Override
  public long getWrittenPresentationTimeUs() {
    return writtenPresentationTimeUs;
  }

  @Override
  public boolean isFinished() {
    // Only encoder end of stream counts, so earlier stages finishing is not enough.
    return isEncoderEOS;
  }

  /**
   * Codecs are flushed and stopped only if they were started, and each failure is logged so the
   * remaining teardown still runs; release is always called and the field is then cleared.
   */
  @Override
  public void release() {
    if (mBackAudioTrackDecoder != null) {
      mBackAudioTrackDecoder.release();
    }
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
  }

  /**
   * If the extractor's current sample belongs to another track, it is skipped only once the
   * upstream composer has finished; otherwise this stage waits and does nothing.
   */
  private int drainExtractor(IComposer upstreamComposer) {
    if (isExtractorEOS || isEncoderEOS) return DRAIN_STATE_NONE;

    int trackIndex = getMediaExtractor().getSampleTrackIndex();
    if (trackIndex >= 0 && trackIndex != getTrackIndex()) {
      if (upstreamComposer != null && upstreamComposer.isFinished()) {
        getMediaExtractor().advance();
      }
      return DRAIN_STATE_NONE;
    }

    // Non-blocking; with no free input buffer, nothing is read and the sample stays at the head of
    // the extractor.
    final int result = decoder.dequeueInputBuffer(0);
    if (result < 0) return DRAIN_STATE_NONE;
    // A negative track index means the extractor has no samples left. An input buffer is dequeued
    // first because the end-of-stream flag must travel in a queued buffer.
    if (trackIndex < 0) {
      isExtractorEOS = true;
      decoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      return DRAIN_STATE_NONE;
    }

    // Samples past the end time set in BaseComposer end the stream early in the same way.
    if (isEnd(getMediaExtractor().getSampleTime())) {
      isExtractorEOS = true;
      decoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      return DRAIN_STATE_NONE;
    }

    final int sampleSize =
        getMediaExtractor().readSampleData(decoder.getInputBuffer(result), 0);
    // The extractor's sync flag is passed on as the codec key-frame flag.
    final boolean isKeyFrame = (getMediaExtractor().getSampleFlags()
        & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
    decoder.queueInputBuffer(result, 0, sampleSize, getMediaExtractor().getSampleTime(),
        isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    getMediaExtractor().advance();
    return DRAIN_STATE_CONSUMED;
  }

  /**
   * Each real output buffer goes to the channel together with its decoder index. The bytes handed
   * over come from a fresh heap buffer built by mixBackgroundAudio, not from the codec buffer.
   * When mixing yields nothing, the index is released here instead.
   */
  private int drainDecoder() {
    if (isDecoderEOS) return DRAIN_STATE_NONE;

    int result = decoder.dequeueOutputBuffer(bufferInfo, 0);
    switch (result) {
      case MediaCodec.INFO_TRY_AGAIN_LATER:
        return DRAIN_STATE_NONE;
      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
    }

    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      isDecoderEOS = true;
      // A null buffer with index -1 is how end of stream reaches the channel.
      mAudioChannel.addFilledBuffer(null, -1, 0);
    } else if (bufferInfo.size > 0) {
      ByteBuffer outputBuffer = mixBackgroundAudio(result, bufferInfo);
      if (outputBuffer != null) {
        mAudioChannel.addFilledBuffer(outputBuffer, result, bufferInfo.presentationTimeUs);
      } else {
        decoder.releaseOutputBuffer(result, false);
      }
    }
    return DRAIN_STATE_CONSUMED;
  }

  /**
   * The first format change gives the muxer its audio format, and a second one throws. Any data
   * buffer that arrives before that format also throws.
   */
  private int drainEncoder() {
    if (isEncoderEOS) return DRAIN_STATE_NONE;

    int result = encoder.dequeueOutputBuffer(bufferInfo, 0);
    Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " drainEncoder: " + result);
    switch (result) {
      case MediaCodec.INFO_TRY_AGAIN_LATER:
        return DRAIN_STATE_NONE;
      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
        if (actualOutputFormat != null) {
          throw new RuntimeException("Audio output format changed twice.");
        }
        actualOutputFormat = encoder.getOutputFormat();
        muxRender.setOutputFormat(MuxRender.SampleType.AUDIO, actualOutputFormat);
        Log.e(GPUMp4Composer.TAG,
            getClass().getSimpleName() + " actualOutputFormat: " + actualOutputFormat);
        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
    }

    if (actualOutputFormat == null) {
      throw new RuntimeException("Could not determine actual output format.");
    }

    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
      isEncoderEOS = true;
      // The end-of-stream buffer is zeroed but keeps its flags, so the muxer receives an empty
      // sample that carries the flag.
      bufferInfo.set(0, 0, 0, bufferInfo.flags);
    } else {
      // Encoder timestamps are mapped into output time by BaseComposer before they are written and
      // recorded.
      bufferInfo.presentationTimeUs = getOutPresentationTimeUs(bufferInfo.presentationTimeUs);
    }
    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
      // Codec config data, which is passed by MediaFormat.
      encoder.releaseOutputBuffer(result, false);
      return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
    }
    Log.d("devlog", "drainEncoder presentationTimeUs: " + bufferInfo.presentationTimeUs
        + ",mStartTimeUs: " + mStartTimeUs);
    if (result >= 0) {
      ByteBuffer outBuffer = encoder.getOutputBuffer(result);

      if (outBuffer != null) {
        muxRender.writeSampleData(MuxRender.SampleType.AUDIO, outBuffer, bufferInfo);
      }
    }
    writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
    encoder.releaseOutputBuffer(result, false);
    return DRAIN_STATE_CONSUMED;
  }

  /**
   * Copies the decoded PCM and widens it to stereo if the source is mono. It pulls one background
   * frame for each source buffer and widens that as well when its format reports one channel, or
   * when no format is known. The two are then mixed through audioMix using the background volume.
   * The result is the mix, or whichever side is present, or null when neither is.
   */
  public ByteBuffer mixBackgroundAudio(int result, MediaCodec.BufferInfo bufferInfo) {
    ByteBuffer buffer = decoder.getOutputBuffer(result);
    ByteBuffer sourceByte = null;
    byte[] sourceData = null;
    byte[] backgroundData = null;
    if (buffer != null) {
      // Copies the first bufferInfo.size bytes of the codec buffer, starting at position 0.
      byte[] decData = new byte[bufferInfo.size];
      buffer.position(0);
      buffer.get(decData);
      sourceByte = ByteBuffer.allocate(bufferInfo.size);
      sourceByte.put(decData, 0, bufferInfo.size);
      sourceData = getSourceAudio(sourceByte.array().length, sourceByte.array());
    }
    if (mBackAudioTrackDecoder != null) {
      Frame decodeFrame = mBackAudioTrackDecoder.decodeFrame();
      // A missing background frame is only logged, so that buffer carries source audio alone.
      if (decodeFrame == null || decodeFrame.getDst() == null) {
        Log.d(GPUMp4Composer.TAG, getClass().getSimpleName() + " frame is null ");
      } else {
        ByteBuffer outputBuffer = (ByteBuffer) decodeFrame.getDst();
        byte[] audioData = new byte[outputBuffer.array().length];
        AudioJNIUtils.amplifyPCMData(outputBuffer.array(), audioData, mBackgroundAudioVolume);
        int channelCount = 1;
        MediaFormat format = mBackAudioTrackDecoder.getFormat();
        if (format != null) {
          channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        if (channelCount == 1) {
          byte[] input = new byte[audioData.length * 2];
          AudioJNIUtils.byteMerger(outputBuffer.array(), input);
          backgroundData = input;
        } else {
          backgroundData = outputBuffer.array();
        }
      }
    } else {
      Log.i(GPUMp4Composer.TAG, getClass().getSimpleName() + " background audio is null");
    }

    // The mix buffer is sized by the source, so a mono source buffer of 2048 bytes becomes 4096
    // bytes of mixed output.
    if (sourceData != null && backgroundData != null) {
      int length = sourceData.length;
      byte[] mixData = new byte[length];
      AudioJNIUtils.audioMix(sourceData, backgroundData, mixData, 1, mBackgroundAudioVolume);
      sourceByte = ByteBuffer.allocate(length);
      sourceByte.put(mixData, 0, mixData.length);
      return sourceByte;
    } else if (backgroundData != null) {
      ByteBuffer outputBuffer = ByteBuffer.allocate(backgroundData.length);
      outputBuffer.put(backgroundData, 0, backgroundData.length);
      return outputBuffer;
    } else if (sourceData != null) {
      ByteBuffer inputBuffer = ByteBuffer.allocate(sourceData.length);
      inputBuffer.put(sourceData, 0, sourceData.length);
      return inputBuffer;
    }
    return null;
  }

  /**
   * Returns a copy of the first size bytes. For a mono source, byteMerger instead fills an array
   * twice that size: 1024 bytes in give 2048 out.
   */
  private byte[] getSourceAudio(int size, byte[] decData) {
    byte[] input = new byte[size];
    System.arraycopy(decData, 0, input, 0, size);
    if (mSourceChannelCount == 1) {
      byte[] output = new byte[size * 2];
      AudioJNIUtils.byteMerger(input, output);
      return output;
    } else {
      return input;
    }
  }
}

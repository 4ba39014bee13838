/*
 * Decodes the video track of one media file onto a Surface with MediaCodec, either synchronously
 * (each decodeFrame call feeds samples until one frame comes out) or asynchronously (codec
 * callbacks fill two bounded queues that decodeFrame and the callbacks drain). setup releases any
 * earlier codec, selects the first video track and its resolution, optionally starts a thread that
 * pushes PCM audio to the callback, and must succeed before start and decodeFrame. Every output
 * frame passes through handleFrameInfo, which derives in/out animation progress from the frame
 * timestamp, reports decode progress and renders the buffer at a time shifted by the presentation
 * start. The end-of-stream buffer reports onEOF and releases the codec and extractor.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Size;
import android.view.Surface;

import com.blankj.utilcode.util.RomUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.decoder.config.DecoderConfig;
import com.sydalix.meidacore.decoder.util.CodecUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoTrackDecoder {

  private static final int ANIMATION_NON = 0;
  private static final int ANIMATION_IN = 1;
  private static final int ANIMATION_OUT = 2;
  /**
   * Remembers which animation window the previous frame fell in, so that leaving the window can
   * fire onAnimationFinished once.
   */
  private int mCurAnimationState = ANIMATION_NON;
  protected InputMedia mInputMedia = null;
  private MediaCodec mMediaCodec = null;
  private MediaExtractor mExtractor = null;
  private MediaFormat mFormat = null;
  /**
   * Offset added to every frame timestamp before rendering and to every PCM timestamp the audio
   * thread sends.
   */
  protected long mPresentationStartTimeUs = 0;
  /**
   * When above zero, setup seeks the extractor here before configuring the codec.
   */
  protected long mSeekStartTimeUs = 0;
  /**
   * Async mode only: set when decodeFrame found no ready output, so the next codec callbacks feed
   * input and render the next output at once instead of leaving it queued.
   */
  private boolean mPendingDecodeFrame = true;
  /**
   * sync decode
   */
  private boolean mDecodeSync;
  protected IDecoderCallBack mCallBack = null;
  /**
   * Stays -1 until setAnimationOut copies the out animation's duration; it sizes the out window at
   * the end of the video.
   */
  private long mAnimationDurationUs = -1;
  /**
   * Read from the track format's KEY_DURATION; bounds the out window, the progress ratio and the
   * silent audio padding.
   */
  private long mVideoDurationUs = -1;
  private long mPresentationTimeUs = 0L;
  private Animation mAnimationIn = null;
  private Animation mAnimationOut = null;
  private Size mResolutionSize = null;
  private int mMediaIndex = 0;
  /**
   * Volatile because it is written on the decoding or codec callback thread and read by other
   * threads through getCurMeidaPresentationTimeUs.
   */
  private volatile long mCurVideoPresentationTimeUs = 0;
  private DecodeAudioThread mExportPcmThread = null;
  /**
   * Both queues hold at most 100 entries; put in the codec callbacks blocks once a queue is full
   * until decodeFrame takes an entry.
   */
  private BlockingQueue<Frame>  mFrameQueue = new ArrayBlockingQueue<Frame>(100);
  private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<Integer>(100);
  private boolean mAudioExportFlag = false;
  private boolean mStopFlag = false;
  /**
   * Last out-animation progress; only larger values are reported, and a value near zero marks the
   * first out frame.
   */
  private float mLastProgress = 0f;

  public VideoTrackDecoder() {
    this(false);
  }

  public VideoTrackDecoder(boolean decodeSync) {
    mDecodeSync = decodeSync;
    mSeekStartTimeUs = 0;
  }

  public void setMedia(InputMedia inputMedia) {
    mInputMedia = inputMedia;
  }

  public void setMediaIndex(int index) {
    mMediaIndex = index;
  }

  public void setAudioExportFlag(boolean exportAudio) {
    mAudioExportFlag = exportAudio;
  }

  public String getCurUri() {
    return mInputMedia.uri;
  }

  /**
   * mInputMedia must be set first. The callback should be set first too, or the resolution change
   * and audio track are not reported. Returns false when no track mime was read or the codec could
   * not be created or configured.
   */
  public boolean setup(Surface surface) {
    release();
    String mime = setExtractor(mInputMedia.uri);

    if (mCallBack != null) {
      mCallBack.onStartPlayAudio(mInputMedia.uri);
    }
    if (mAudioExportFlag) {
      mExportPcmThread = new DecodeAudioThread();
      mExportPcmThread.initAudioDecoder(mInputMedia.uri);
    }
    mInputMedia.setResolution(mResolutionSize);
    LogU.d(" setup mSeekStartTime " + mSeekStartTimeUs);
    // Seeking uses SEEK_TO_PREVIOUS_SYNC, so decoding resumes at the key frame at or before this
    // time and earlier frames are still output.
    if (mSeekStartTimeUs > 0) {
      seekto(mSeekStartTimeUs);
    }
    if (mime != null) {
      if (mDecodeSync) {
        return setupSyncDecoder(surface, mime);
      } else {
        return setupAsyncDecoder(surface, mime);
      }
    }
    return false;
  }

  /**
   * Uses the default decoder for the mime when DecoderConfig reports 4K hardware decoding,
   * otherwise the software decoder named by CodecUtil. If creation throws, mMediaCodec stays null,
   * the configure call then throws and is caught, and the result is false.
   */
  private boolean setupSyncDecoder(Surface surface, String mine) {
    LogU.d("setupSyncDecoder mime " + mine + " surface " + surface);
    boolean ret = true;
    try {
      if (DecoderConfig.support4KHardDecode()) {
        mMediaCodec = MediaCodec.createDecoderByType(mine);
      } else {
        String decoderName = CodecUtil.getSoftWareDecoderName(mine);
        LogU.d(" decoderName " + decoderName);
        mMediaCodec = MediaCodec.createByCodecName(decoderName);
      }
    } catch (Exception e) {
      ret = false;
      e.printStackTrace();
    }
    LogU.d(" setupSyncDecoder " + mFormat);
    // On Samsung devices the shared mFormat gets 800x600 before configure; getFormat returns that
    // changed object, while mResolutionSize was computed earlier and keeps the track's real size.
    if (RomUtils.isSamsung()) {
      mFormat.setInteger(MediaFormat.KEY_WIDTH, 800);
      mFormat.setInteger(MediaFormat.KEY_HEIGHT, 600);
    }
    try {
      mMediaCodec.configure(mFormat, surface, null, 0);
    } catch (Exception e) {
      ret = false;
      e.printStackTrace();
    }

    return ret;
  }


  /**
   * Call only after setup returned true; it starts the codec, then the audio export thread, then
   * signals that audio has started.
   */
  public void start() {
    if (mMediaCodec != null) {
      mMediaCodec.start();
    }
    if (mExportPcmThread != null) {
      mExportPcmThread.start();
    }
    if (mCallBack != null) {
      mCallBack.onAudioStartOrEnd(true);
    }
  }

  /**
   * Sync mode returns whether a frame was rendered. Async mode always returns true: it renders one
   * queued output if any; otherwise it marks a pending decode and feeds one queued input, so the
   * next output callback renders directly.
   */
  public synchronized boolean decodeFrame() {
    if (mDecodeSync) {
      return decodeFrameInternal();
    }
    boolean ret = false;
    ret = drainOutputBuffer();
    if (!ret) {
      mPendingDecodeFrame = true;
      feedInputBuffer();
    }
    return true;
  }

  /**
   * Each pass feeds one sample and waits up to 10 ms for output, so several samples may be queued
   * before the first frame appears. Returns false at end of extractor data without queuing end of
   * stream, or when the codec is in an illegal state.
   */
  private boolean decodeFrameInternal() {
    if (mMediaCodec == null) {
      LogU.e("decoder is null ");
      return false;
    }
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    while (true) {
      int inIndex;
      try {
        inIndex = mMediaCodec.dequeueInputBuffer(10000);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      // No free input buffer yet: sleep 10 ms and retry until the codec frees one.
      if (inIndex < 0) {
        try {
          Thread.sleep(10);
        } catch (Exception e) {
          e.printStackTrace();
        }
        continue;
      }
      final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inIndex);
      int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
      LogU.d("sampleSize " + sampleSize + " decoder " + this);
      if (sampleSize < 0) {
        return false;
      }
      int outIndex;
      try {
        long sampleTimeUs = mExtractor.getSampleTime();
        mMediaCodec.queueInputBuffer(inIndex, 0,
            sampleSize, sampleTimeUs, 0);
        mExtractor.advance();
        outIndex =  mMediaCodec.dequeueOutputBuffer(info, 10000);
      } catch (IllegalStateException e) {
        e.printStackTrace();
        return false;
      } catch (Exception e) {
        e.printStackTrace();
        // Other exceptions count as no output yet, so the loop keeps feeding samples.
        outIndex = MediaCodec.INFO_TRY_AGAIN_LATER;
      }
      // Format changes, timeouts and other negative info codes all go around the loop; only a real
      // buffer index is rendered and ends the call.
      switch (outIndex) {
        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
          LogU.d("INFO_OUTPUT_FORMAT_CHANGED format : " + mMediaCodec.getOutputFormat());
          break;
        case MediaCodec.INFO_TRY_AGAIN_LATER:
          break;
        default:
          Frame frame = new Frame(outIndex, info);
          if (outIndex >= 0) {
            handleFrameInfo(frame);
            return true;
          }
          break;
      }
    }
  }

  public long getCurMeidaPresentationTimeUs() {
    return mCurVideoPresentationTimeUs;
  }

  /**
   * Synchronized with decodeFrame, so release cannot run in the middle of a frame. A second call
   * does nothing because both fields are already null. onAudioStartOrEnd(false) is sent only when
   * an extractor existed.
   */
  public synchronized  void release() {
    LogU.d(" release ===mStopFlag===="+"mStopFlag===="+mStopFlag);
    if (mMediaCodec != null) {
      mStopFlag = true;
      try {
        mMediaCodec.stop();
        mMediaCodec.release();
      }catch (IllegalStateException e) {
        e.printStackTrace();
      }
      mMediaCodec = null;
    }
    if (mExtractor != null) {
      mExtractor.release();
      mExtractor = null;
      if (mCallBack != null) {
        mCallBack.onAudioStartOrEnd(false);
      }
    }

  }

  public void setDecodeCallBack(IDecoderCallBack callBack) {
    mCallBack = callBack;
  }

  public MediaFormat getFormat() {
    return mFormat;
  }

  public void setSeekStartTimeUs(long seekStartTimeUs) {
    mSeekStartTimeUs = seekStartTimeUs;
  }

  public void setPresentationStartTimeUs(long presentationStartTimeUs) {
    mPresentationStartTimeUs = presentationStartTimeUs;
  }

  /**
   * Includes mPresentationStartTimeUs, unlike getCurMeidaPresentationTimeUs, which holds the raw
   * track timestamp of the last rendered frame.
   */
  public long getPresentationTimeUs() {
    return mPresentationTimeUs;
  }

  public void setAnimationIn(Animation animation) {
    mAnimationIn = animation;
  }

  /**
   * The argument must not be null, since its duration is read at once into mAnimationDurationUs.
   */
  public void setAnimationOut(Animation animation) {
    mAnimationOut = animation;
    mAnimationDurationUs = mAnimationOut.getDuration();
  }

  public Size getResolution() {
    return mResolutionSize;
  }

  /**
   * Pairs an output buffer index with its BufferInfo so sync and async output go through the same
   * handleFrameInfo path.
   */
  class Frame {

    int index;
    MediaCodec.BufferInfo info;

    public Frame(int i, MediaCodec.BufferInfo info) {
      this.index = i;
      this.info = info;
    }
  }


  /**
   * Selects the first track whose mime starts with "video/" and records its format, duration and
   * display size. It returns the mime of the last track examined, and any extractor error is
   * caught and logged.
   */
  private String setExtractor(String uri) {
    LogU.d(" setExtractor " + uri);
    mExtractor = new MediaExtractor();
    String mime = null;
    try {
      mExtractor.setDataSource(uri);
      for (int i = 0; i < mExtractor.getTrackCount(); i++) {
        MediaFormat format = mExtractor.getTrackFormat(i);
        LogU.d("setVideoResolution format = " + format);
        mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
          mExtractor.selectTrack(i);
          mFormat = format;
          mVideoDurationUs = format.getLong(MediaFormat.KEY_DURATION);
          LogU.d("setExtractor mVideoDurationUs " + mVideoDurationUs);
          // Used as width and height when the format lacks KEY_WIDTH or KEY_HEIGHT.
          int width = 1080;
          int height = 1920;
          try {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
          } catch (Exception e) {
            e.printStackTrace();
          }

          try {
            // True for 90 and 270 degrees: a 1920x1080 track with rotation 90 becomes 1080x1920.
            // Without KEY_ROTATION, getInteger throws and the size stays as read.
            if (format.getInteger(MediaFormat.KEY_ROTATION) / 90 % 2 == 1) {
              // rotated by 90 or 270 degrees: swap width and height
              width = height;
              // Reread from the format because width was already overwritten on the line above.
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
   * Always uses the default decoder for the mime. The callback is registered before configure,
   * which MediaCodec needs for asynchronous mode.
   */
  private boolean setupAsyncDecoder(Surface surface, String mine) {
    LogU.d(" setupAsyncDecoder surface " + surface + " mine " + mine);
    try {
      mMediaCodec = MediaCodec.createDecoderByType(mine);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    mMediaCodec.setCallback(new MediaCodec.Callback() {
      @Override
      public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
          // Free input indices wait here until feedInputBuffer takes one.
          mInputBufferIndexQueue.put(index);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // decodeFrame is waiting for a frame, so feed this input at once.
        if (mPendingDecodeFrame) {
          feedInputBuffer();
        }
      }

      @Override
      public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        Frame frame = new Frame(index, info);
        try {
          mFrameQueue.put(frame);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Only the first output after a pending decode is rendered here; clearing the flag leaves
        // later outputs in the queue for decodeFrame.
        if (mPendingDecodeFrame) {
          mPendingDecodeFrame = false;
          drainOutputBuffer();
        }
      }

      @Override
      public void onError(MediaCodec codec, MediaCodec.CodecException exception) {
        exception.printStackTrace();
        if (mCallBack != null) {
          mCallBack.onError(codec, exception);
        }
      }

      @Override
      public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        LogU.i("onOutputFormatChanged " + format);
      }
    });
    LogU.d(" mFormat " + mFormat + " surface " + surface);
    if (RomUtils.isSamsung()) {
      mFormat.setInteger(MediaFormat.KEY_WIDTH, 800);
      mFormat.setInteger(MediaFormat.KEY_HEIGHT, 600);
    }
    try {
      mMediaCodec.configure(mFormat, surface, null, 0);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    LogU.d("setupAsyncDecoder finish ");
    return true;
  }

  /**
   * Fills one free input buffer with the next sample. At end of data it queues an empty buffer
   * flagged end of stream, which later comes out as the buffer that triggers onEOF and release.
   */
  private synchronized void feedInputBuffer() {
    Integer index = mInputBufferIndexQueue.poll();
    if (index == null) {
      return;
    }
    int inputBufferIndex = index;
    if (inputBufferIndex < 0) {
      LogU.d("feed input buffer error ");
      return;
    }
    try {
      ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
      inputBuffer.clear();
      int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
      LogU.i("inputBuffer Index：" + inputBufferIndex + " sampleSize " + sampleSize + " video "
          + "uri " + mInputMedia.uri + " mCallBack " + mCallBack);
      if (sampleSize < 0) {
        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0,
            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      } else {
        long presentationTimeUs = mExtractor.getSampleTime();
        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize,
            presentationTimeUs, 0);
        mExtractor.advance();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when a queued output frame was rendered.
   */
  private synchronized boolean drainOutputBuffer() {
    Frame frame = mFrameQueue.poll();
    if (frame == null) {
      return false;
    }
    handleFrameInfo(frame);
    return true;
  }

  private void handleFrameInfo(Frame frame) {
    MediaCodec.BufferInfo info = frame.info;
    int index = frame.index;
    long timeUs = info.presentationTimeUs;
    // Flags are compared for equality, so only a buffer whose flags are exactly end of stream
    // takes the EOF branch.
    if (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
      LogU.d("drainOutputBuffer mVideoDurationUs " + mVideoDurationUs +
          " timestamp " + timeUs + " mAnimationDurationUs " + mAnimationDurationUs
          + " mPresentationStartTimeUs " + mPresentationStartTimeUs
          + " animationIn " + mAnimationIn + " animation out " + mAnimationOut);
      boolean hasAnimate = false;
      double progress = 0;
      // The in window runs from 0 to the in duration: with a 1,000,000 us duration, a frame at
      // 250,000 us gives progress 0.25.
      if (mAnimationIn != null && timeUs < mAnimationIn.getDuration()) {
        progress = (double) timeUs / mAnimationIn.getDuration();
        LogU.d("in animation  progress= "+progress);
        mAnimationIn.setState(Animation.STATE.ANIMATING);
        mCurAnimationState = ANIMATION_IN;
        if (mCallBack != null) {
          mCallBack.onAnimationInProgress((float) progress, mAnimationIn);
        }
        hasAnimate = true;
      } else if (mAnimationOut != null && (mVideoDurationUs - timeUs < mAnimationDurationUs)
          && mVideoDurationUs > timeUs) {
        // The out window is the last mAnimationDurationUs before the end: video 10,000,000 us,
        // animation 2,000,000 us, frame at 9,000,000 us gives 1 - 1,000,000/2,000,000 = 0.5.
        progress = 1 - (double) (mVideoDurationUs - timeUs) / mAnimationDurationUs;
        LogU.d("out animation  progress= "+progress + " mLastProgress "+ mLastProgress);
        mAnimationOut.setState(Animation.STATE.ANIMATING);
        mCurAnimationState = ANIMATION_OUT;
        if (mCallBack != null) {
          if(mLastProgress < progress)
          mCallBack.onAnimationOutProgress((float) progress, mAnimationOut);
        }
        // A previous progress near zero means this is the first out frame, so listeners prepare
        // the out animation once.
        if(mLastProgress <= 0.0001f && mCallBack != null) {
          LogU.d(" onAnimationPrepare "+mInputMedia.getAnimationOut());
          mCallBack.onAnimationPrepare(mInputMedia);
        }

        mLastProgress = (float) progress;

        hasAnimate = true;
      }

      // Outside both windows: if the previous frame was animating, mark that animation FINSH and
      // report it; the state check keeps this to one report.
      if (!hasAnimate) {
        Animation finishAnimation = null;
        if (mCurAnimationState == ANIMATION_IN) {
          finishAnimation = mAnimationIn;
        } else if (mCurAnimationState == ANIMATION_OUT) {
          finishAnimation = mAnimationOut;
        }
        mCurAnimationState = ANIMATION_NON;

        if (mCallBack != null && finishAnimation != null && Animation.STATE.ANIMATING.equals(finishAnimation.getState())) {
          finishAnimation.setState(Animation.STATE.FINSH);
          mCallBack.onAnimationFinished(finishAnimation, mMediaIndex);
        }
      }

      if (mCallBack != null) {
        // Ratio of the raw timestamp to the track duration: 5,000,000 / 10,000,000 gives 0.5.
        float mediaProgress = (float) ((double) info.presentationTimeUs / mVideoDurationUs);
        mCallBack.onDecodeProgress(mMediaIndex, mediaProgress, 0);
      }

      // releaseOutputBuffer with a long expects nanoseconds: a frame at 2,000,000 us with a
      // 5,000,000 us start renders at 7,000,000,000 ns.
      mPresentationTimeUs = info.presentationTimeUs +
          mPresentationStartTimeUs;
      mCurVideoPresentationTimeUs = info.presentationTimeUs;
      try {
        mMediaCodec.releaseOutputBuffer(index, mPresentationTimeUs * 1000);
      } catch (Exception e) {
        e.printStackTrace();
      }


    } else {
      // End of stream: report EOF, finish a dissolve out animation, and push an unfinished out
      // animation to progress 1 before releasing.
      if (mCallBack != null) {
        LogU.d(" OnAnimationFinished mAnimationOut "+mAnimationOut);
        mCallBack.onEOF(false, false);
        if(mAnimationOut != null
            && mAnimationOut.getType().equals(Animation.ANIMATION_TYPE.DISSOLVE)) {
          mCallBack.onAnimationFinished(mAnimationOut, mMediaIndex);
        }
        if (mLastProgress > 0 && mLastProgress < 1){
          mCallBack.onAnimationOutProgress(1, mAnimationOut);
          mLastProgress = 1;
        }
      }
      // The caller holds this object's lock from decodeFrame or drainOutputBuffer, and release is
      // reentrant on that lock.
      release();

    }
  }

  /**
   * Does nothing before setExtractor has created the extractor.
   */
  public void seekto(long seekToTimeUs) {
    if (mExtractor != null) {
      mExtractor.seekTo(seekToTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }
  }

  /**
   * Picks the out animation when time is within 15% of its duration before the video end (out
   * 1,000,000 us, video 10,000,000 us: from 9,850,000 us), otherwise the in animation while time
   * is below 115% of its duration.
   */
  private Animation getAnimationFromTime(long time) {
    Animation finishAnimation = null;
    if (mAnimationOut != null) {
      LogU.d("getAnimationFromTime " + time + " mVideoDurationUs " + mVideoDurationUs
          + " animation out= " + mAnimationOut);
      if (time >= mVideoDurationUs - mAnimationOut.getDuration() * 0.15f) {
        finishAnimation = mAnimationOut;
      }
    }
    if (finishAnimation == null && mAnimationIn != null) {
      LogU.d("getAnimationFromTime " + time + " mVideoDurationUs " + mVideoDurationUs
          + " animation in = " + mAnimationIn);
      if (time < mAnimationIn.getDuration() * 1.15) {
        finishAnimation = mAnimationIn;
      }
    }
    return finishAnimation;
  }

  /**
   * Called from the decoding thread, the codec callback thread in async mode, and the audio export
   * thread.
   */
  public interface IDecoderCallBack {

    void onEOF(boolean decoderEOF, boolean encoderEOF);

    void addAudioTrack(MediaFormat format);

    void addAudioPcmData(byte[] data, int length, long timestamp);

    void onError(MediaCodec mediaCodec, Exception e);

    void onAudioStartOrEnd(boolean start);

    void onAnimationInProgress(float progress, Animation animation);

    void onAnimationOutProgress(float progress, Animation animation);

    void onAnimationFinished(Animation out, int mediaIndex);

    void onVideoResolutionChange(int width, int height);

    void onAnimationPrepare(InputMedia media);

    void onStartPlayAudio(String uri);

    void onDecodeProgress(int mediaIndex, float total, float encoded);
  }

  /**
   * Decodes the file's audio with AudioTrackDecoder and passes PCM blocks to the callback, with
   * timestamps shifted by the presentation start, then pads with silence up to the video duration.
   */
  private class DecodeAudioThread extends
      Thread {

    private MediaFormat mediaFormat = null;
    private AudioTrackDecoder mAudioTrackDecoder = null;
    /**
     * Defaults kept when the file yields no audio format.
     */
    int mChannels = 2;
    int mSampleRate = 48000;

    public void initAudioDecoder(String uri) {
      mAudioTrackDecoder =
          new AudioTrackDecoder();
      mAudioTrackDecoder.setup(uri);
      mediaFormat = mAudioTrackDecoder.getFormat();
      if (mediaFormat != null) {
        mChannels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
      }
      LogU.d(" mChannels "+mChannels+" mSampleRate "+mSampleRate);
      // addAudioTrack is called even when mediaFormat is null.
      if (mCallBack != null) {
        mCallBack.addAudioTrack(mediaFormat);
      }
    }

    @Override
    public void run() {
      super.run();
      if (mAudioTrackDecoder != null) {
        mAudioTrackDecoder.start();
      }
      long pts = 0;
      if (mediaFormat != null) {
        // Polls every 10 ms; only the end-of-stream frame leaves this loop.
        while (true) {
          AudioTrackDecoder.Frame frame = mAudioTrackDecoder.drainOutputBuffer();
          if (frame != null) {
            if (frame.info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
              // fill the audio buffer with zero until the video ends.
              long timeAudio = pts + 21333L;
              while (timeAudio < mVideoDurationUs) {
                byte emptyData[] = new byte[4096];
                if (mCallBack != null) {
                  mCallBack.addAudioPcmData(emptyData, 4096,
                      mPresentationStartTimeUs + timeAudio);
                }
                timeAudio += 21333L;
                try {
                  Thread.sleep(10);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              break;
            }
            pts = frame.info.presentationTimeUs;
            if (mCallBack != null) {
              mCallBack.addAudioPcmData(frame.readData, frame.info.size,
                  mPresentationStartTimeUs + pts);
            }
          }
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }else {
        // No audio format: silence from 0 up to the video duration, so a 10,000,000 us video gets
        // 469 blocks.
        long time = 0;
        while (time < mVideoDurationUs) {
          byte emptyData[] = new byte[4096];
          if (mCallBack != null) {
            mCallBack.addAudioPcmData(emptyData, 4096,
                mPresentationStartTimeUs + time);
          }
          time += 21333;
          try {
            Thread.sleep(10);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }


      // Runs after either loop ends, freeing the audio decoder on this thread.
      if (mAudioTrackDecoder != null) {
        mAudioTrackDecoder.release();
      }
    }
  }

  @Override
  public String toString() {
    return "VideoTrackDecoder@" + Integer.toHexString(hashCode());
  }
}

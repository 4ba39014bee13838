/*
 * Plays a camera recording streamed over USB through IMediaPlayer by queueing playback commands on
 * a shared command manager. setDataSource sends the path and reads the duration from the JSON
 * reply before firing prepared. start either begins streaming with responseProcessor as the data
 * sink or, once a start has succeeded, sends resume. responseProcessor sorts each incoming buffer
 * into audio, written to a 48 kHz stereo 16-bit AudioTrack, or video, handed to the decoder built
 * in setSurface. stop releases both sinks.
 */
package com.sydalix.unicorn.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.ICommandManager;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.osc.decoder.VideoDecoder;
import com.sydalix.unicorn.osc.playback.Playback;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class USbMediaPlayerImpl implements IMediaPlayer {

  // audio track
  private final int AUDIO_SAMPLE_RATE = 48000;

  public ICommandManager mCommandManager = null;
  private Playback mPlayback = null;
  private Surface mSurface = null;
  private VideoDecoder mDecoder;

  private int mDuration = 0;
  private int mCurPlayTime = 0;
  private IOnProgressChangeListener mProgressChangeListener = null;
  private IOnPreparedListener mPreparedListener = null;
  private IOnCompletionListener mCompletionListener = null;
  /**
   * Set true only by the start command's success callback and cleared by stop; start() uses it to
   * choose between resume and start.
   */
  private boolean mPlayerStarted = false;

  private AudioTrack mAudioTrack;

  public USbMediaPlayerImpl(ICommandManager commandManager) {
    mCommandManager = commandManager;
    mPlayback = new Playback();
    mAudioTrack = createAudioTrack();
  }

  private AudioTrack createAudioTrack() {
    // The smallest buffer the platform allows for this format.
    int miniBufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE,
        AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_16BIT);
    LogU.d("miniBufferSize " + miniBufferSize);
    return new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE,
        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, miniBufferSize,
        AudioTrack.MODE_STREAM);
  }

  @Override
  public void setSurface(Surface surface) {
    if (surface != null) {
      mSurface = surface;
      // Each non-null surface gets a new decoder; a null surface is ignored and the previous
      // decoder stays.
      mDecoder = new VideoDecoder(surface);
      // The decoder is set up with these fixed format values rather than anything read from the
      // stream.
      mDecoder.setFormat(960, 1920, 25);
    }
  }

  @Override
  public void setDataSource(Context context, Uri uri) throws IOException,
      IllegalArgumentException, SecurityException, IllegalStateException {

  }

  @Override
  public void setDataSource(String path) throws IOException,
      IllegalArgumentException, SecurityException, IllegalStateException {
    // This only builds the command; it takes effect when the manager runs it.
    Command command = mPlayback.setDataSource(path, false);
    command.setCommandCallBack(new ICommandCallBack() {
      @Override
      public void onResult(int errorcode, float progress, Object extra) {
        // Prepared fires only for a non-negative code with a JSONObject reply; if "duration" is
        // missing, optInt gives 0. Errors produce no callback.
        if (errorcode >= 0 && extra instanceof JSONObject) {
          mDuration = ((JSONObject) extra).optInt("duration");
          if (mPreparedListener != null) {
            mPreparedListener.onPrepared(USbMediaPlayerImpl.this);
          }
        }
      }
    });
    // Queued for later execution, so prepared arrives later on whatever thread the manager
    // delivers results on.
    mCommandManager.queueCommand(command);
  }

  @Override
  public String getDataSource() {
    return null;
  }

  @Override
  public void prepareAsync() throws IllegalStateException {
  }

  @Override
  public void start() throws IllegalStateException {
    // After a successful first start, start sends resume instead, e.g. after pause.
    if (mPlayerStarted) {
      Command command = mPlayback.resume();
      command.setCommandCallBack(new ICommandCallBack() {
        @Override
        public void onResult(int errorcode, float progress, Object extra) {
        }
      });
      mCommandManager.queueCommand(command);
    } else {
      // stop nulls the AudioTrack, so a restart rebuilds it here.
      if (mAudioTrack == null) {
        mAudioTrack = createAudioTrack();
      }
      // The track is put into play state before the start command is queued, so audio packets can
      // be written as soon as they arrive.
      mAudioTrack.play();
      // responseProcessor receives every data packet of this stream.
      Command command = mPlayback.start(responseProcessor, false);
      command.setCommandCallBack(new ICommandCallBack() {
        @Override
        public void onResult(int errorcode, float progress, Object extra) {
          if (errorcode >= 0) {
            mPlayerStarted = true;
          }
        }
      });
      mCommandManager.queueCommand(command);
    }
  }

  private IResponseProcessor responseProcessor = new IResponseProcessor() {
    @Override
    public boolean handleResponse(Object buf, Command cmd) {
      if (buf instanceof ByteBuffer) {
        ByteBuffer buffer = (ByteBuffer) buf;
        boolean isVideo = true;
        // The bytes from the buffer's position to its limit count as one packet.
        int capacity = buffer.remaining();
        if (buffer != null) {
          int payloadSize = capacity;

          // Example: a 1004-byte video-with-PTS packet yields 1000 frame bytes, and the trailing 4
          // stay unread in the buffer.
          if (cmd.getSession().getType() == Session.TYPE_VIDEO_WITH_PTS) {
            // the last 4 bytes of this stream type are not frame data
            payloadSize -= 4;
          }else if(cmd.getSession().getType() == Session.TYPE_AUDIO){
            // audio packet
            isVideo = false;
          }
          // Any session type other than audio is treated as video.
          byte[] frame = new byte[payloadSize];
          buffer.get(frame, 0, payloadSize);
          if (!isVideo) {
            AudioTrack audioTrack = mAudioTrack;
            if(audioTrack!=null){
              
              // In streaming mode the write blocks until the data is queued, which holds the
              // calling thread meanwhile.
              audioTrack.write(frame, 0, payloadSize);
            }
          } else {
            if(mDecoder!=null){
              // The whole packet goes to the decoder as one frame.
              mDecoder.decodeFrame(frame, payloadSize, 0);
            }
          }
          
          // session state 1: end of stream
          if ((cmd.getSession().getState() == 1)) {
            // Fires for every packet received while the session state is 1.
            if (mCompletionListener != null) {
              mCompletionListener.onCompletion(USbMediaPlayerImpl.this);
            }
          }
          // Progress is reported once per received packet, not on a timer.
          onFrameAvailable();
        }
      }
      // Returns true for every input, including non-ByteBuffer objects.
      return true;
    }

  };

  @Override
  public void stop() throws IllegalStateException {
    // Cleared at once, so the next start sends a fresh start command instead of resume.
    mPlayerStarted = false;
    Command command = mPlayback.stop();
    command.setCommandCallBack(new ICommandCallBack() {
      @Override
      public void onResult(int errorcode, float progress, Object extra) {
      }
    });

    // The local sinks are released right after queueing, without waiting for the stop reply.
    mCommandManager.queueCommand(command);
    // The decoder and AudioTrack are released here; the decoder is only rebuilt by setSurface,
    // and the AudioTrack is rebuilt by the next start.
    if(mDecoder!=null){
      mDecoder.release();
    }
    if (mAudioTrack != null) {
      mAudioTrack.release();
      mAudioTrack = null;
    }
  }

  @Override
  public void pause() throws IllegalStateException {
    Command command = mPlayback.pause();
    command.setCommandCallBack(new ICommandCallBack() {
      @Override
      public void onResult(int errorcode, float progress, Object extra) {

      }
    });
    mCommandManager.queueCommand(command);

  }

  @Override
  public Size getVideoRes() {
    return null;
  }

  @Override
  public boolean isPlaying() {
    // Returns false whatever the streaming state.
    return false;
  }

  @Override
  public void seekTo(long msec) throws IllegalStateException {
    Command command = mPlayback.seekTo(msec);
    command.setCommandCallBack(new ICommandCallBack() {
      @Override
      public void onResult(int errorcode, float progress, Object extra) {

      }
    });
    mCommandManager.queueCommand(command);

  }

  @Override
  public void nextFrame() {

  }

  @Override
  public long getCurrentPosition() {
    return 0;
  }

  @Override
  public long getDuration() {
    return 0;
  }

  @Override
  public void release() {

  }

  @Override
  public void reset() {

  }

  @Override
  public void setOnPreparedListener(IOnPreparedListener listener) {
    mPreparedListener = listener;
  }

  @Override
  public void setOnCompletionListener(IOnCompletionListener listener) {
    mCompletionListener = listener;
  }

  @Override
  public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {

  }

  @Override
  public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {

  }

  @Override
  public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
    mProgressChangeListener = listener;
  }

  @Override
  public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {

  }

  private void onFrameAvailable() {
    // Without a progress listener nothing is computed.
    if (mProgressChangeListener == null)
      return;
    float progress = 0.0f;
    // Progress stays 0 unless the duration is positive; e.g. 15 of 60 gives 0.25.
    if (mDuration > 0 && mCurPlayTime >= 0) {
      progress = ((float) mCurPlayTime) / ((float) mDuration);
    }
    mProgressChangeListener.onProgressChanged(this, progress);
  }

}

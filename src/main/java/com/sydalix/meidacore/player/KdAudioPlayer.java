/*
 * Plays the first audio track of a file by decoding frames on a dedicated handler thread and
 * writing 16-bit PCM into a streaming AudioTrack. setDataSource picks the track and builds decoder
 * and AudioTrack, prepareAsync starts the thread, decoder and track, and start begins a
 * self-rescheduling frame loop. Seek, next-frame and quit requests all run as messages on that one
 * thread, so decoder calls stay in order. mCurrentState gates the loop: leaving PLAYING stops
 * rescheduling, and end of stream sets COMPLETED, which makes the next start seek back to zero.
 */
package com.sydalix.meidacore.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.decoder.mini.MediaSyncTrackDecoder;
import com.sydalix.meidacore.decoder.mini.RawDataDecoder;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.parser.extractor.MediaExtractorWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class KdAudioPlayer implements IMediaPlayer {
    private String mPath;
    private AudioTrack mAudioTrack = null;
    private STATE mCurrentState = STATE.IDLE;
    private ITrackDecoder mAudioDecoder;
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;

    /**
     * Defaults used in the frame-duration math until initAudio reads the real values from the
     * track format.
     */
    private int mChannelCount = 1;
    private int mSampleRate = 48000;
    private boolean mHasAudio = false;

    /**
     * Message codes handled by the callback built in setupHandler.
     */
    private final int MSG_SEEK = 1;
    private final int MSG_QUIT = 2;
    private final int MSG_NEXT_FRAME = 3;

    public KdAudioPlayer() {
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        // Track selection, decoder and AudioTrack are all built synchronously here; without an
        // audio track they stay null and later calls skip them.
        this.mPath = path;
        initAudio(mPath);

    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {

    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {

    }

    /**
     * Must follow setDataSource, because that is where decoder and AudioTrack are built. Playback
     * still waits for start, which posts the first frame message.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        setupHandler();

        if (mAudioDecoder != null) {
            mAudioDecoder.setup(null);
            mAudioDecoder.start();
        }

        if (mAudioTrack != null) {
            mAudioTrack.play();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        LogU.d("play 111 state " + mCurrentState);
        // After completion, reStart posts a seek to 0 ahead of the frame message below; both are
        // undelayed on the same looper, so the seek runs first.
        if (mCurrentState == STATE.COMPLETED) {
            reStart();
        }
        if (mCurrentState != STATE.PLAYING) {
            setCurrentState(STATE.PLAYING);
            if (mHandler != null) {
                // Clearing first leaves at most one pending frame message.
                mHandler.removeMessages(MSG_NEXT_FRAME);
                mHandler.sendEmptyMessage(MSG_NEXT_FRAME);
            }
        }
        LogU.d("play 222 state " + mCurrentState);
    }

    @Override
    public void nextFrame() {
        if (mAudioDecoder != null && mCurrentState == STATE.PLAYING) {
            long startTime = System.currentTimeMillis();
            Frame audioFrame = mAudioDecoder.decodeFrame();
            if (mAudioTrack != null && audioFrame != null && audioFrame.getDst() != null) {
                ByteBuffer byteBuffer = (ByteBuffer) audioFrame.getDst();
                // Flip turns the decoder's write position into the limit, so limit() is the number
                // of PCM bytes in the frame.
                byteBuffer.flip();
                mAudioTrack.write(byteBuffer.array(), 0, byteBuffer.limit(), AudioTrack.WRITE_NON_BLOCKING);

                long cost = System.currentTimeMillis() - startTime;
                // duration of the written 16-bit PCM frame in ms
                long frameMill = byteBuffer.limit() * 1000 / mChannelCount / 2 / mSampleRate;
                long sleepTime = (frameMill - cost);
                // A decode slower than the frame length would give a negative delay, so it is
                // raised to 1 ms.
                sleepTime = sleepTime < 0 ? 1 : sleepTime;
                // Checked again because pause may have changed the state while this frame was
                // decoded; only PLAYING keeps the loop going.
                if (mCurrentState == STATE.PLAYING) {
                    if (mHandler.hasMessages(MSG_NEXT_FRAME)) {
                        mHandler.removeMessages(MSG_NEXT_FRAME);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_NEXT_FRAME, sleepTime);
                }
            }
        }
    }

    @Override
    public void stop() throws IllegalStateException {

    }

    @Override
    public void pause() throws IllegalStateException {
        // Only changes state; nextFrame then stops rescheduling, while the AudioTrack itself is
        // not paused here.
        if (mCurrentState == STATE.PLAYING) {
            setCurrentState(STATE.PAUSE);
        }
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener onProgressChangedListener) {

    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {

    }

    @Override
    public boolean isPlaying() {
        return mCurrentState == STATE.PLAYING;
    }

    @Override
    public void seekTo(long l) throws IllegalStateException {
        // Before prepareAsync there is no handler and the seek is dropped. A pending seek is
        // replaced and the new one waits 3 ms, so a burst of calls ends in one seek to the latest
        // time.
        if (mHandler != null) {
            if (mHandler.hasMessages(MSG_SEEK)) {
                mHandler.removeMessages(MSG_SEEK);
            }
            LogU.d("seek is alive= " + mHandler.getLooper().getThread().isAlive() + " >>>");
            // The long is boxed to a Long here, which the MSG_SEEK handler casts back.
            Message msg = mHandler.obtainMessage(MSG_SEEK, l);
            mHandler.sendMessageDelayed(msg, 3);
        }
    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public Size getVideoRes() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        // Position and duration come from the decoder in its own units, and are 0 when no decoder
        // exists.
        if (mAudioDecoder != null) {
            return mAudioDecoder.getCurrentPts();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (mAudioDecoder != null) {
            return mAudioDecoder.getDuration();
        }
        return 0;
    }

    @Override
    public void release() {
        // Release happens on the handler thread through MSG_QUIT, after messages already queued
        // ahead of it.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    private void reStart() {
        // Recreates the handler thread if it has ended, so a completed player can play again.
        setupHandler();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SEEK);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SEEK, 0L));
        }
    }


    private void initAudio(String path) throws IOException {
        // Tracks are listed through FFmpegExtractor, and only the first one whose MIME starts with
        // "audio/" is used.
        IExtractor extractor = new FFmpegExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                LogU.d(" mime " + mime);
                if (mime.startsWith("audio/")) {
                    mHasAudio = true;
                    extractor.selectTrack(i);
                    // Raw PCM is read straight from the FFmpeg extractor, which stays open as the
                    // decoder's source.
                    if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) { //raw data
                        mAudioDecoder = new RawDataDecoder(extractor, i, -1);
                    } else {
                        // Compressed audio is decoded from a second extractor opened on the same
                        // path with the same track index, so both extractors must number tracks
                        // alike; the FFmpeg one is then released.
                        IExtractor mediaExtractor = new MediaExtractorWrapper();
                        mediaExtractor.setDataSource(path);
                        mAudioDecoder = new MediaSyncTrackDecoder(mediaExtractor, i);
                        extractor.release();
                    }

                    if (mAudioDecoder != null) {
                        mAudioDecoder.setOption("hard_decode_type", false);
                    }

                    setAudioTrackDecoderListener();
                    //config audiotrack
                    mSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // Only a count of exactly 2 maps to stereo; every other count is played as
                    // mono, while mChannelCount keeps the real value for frame timing.
                    int audioChannel = mChannelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
                    int miniBufferSize = AudioTrack.getMinBufferSize(mSampleRate, audioChannel, AudioFormat.ENCODING_PCM_16BIT);
                    LogU.d("miniBufferSize " + miniBufferSize);
                    // The AudioTrack uses only the minimum buffer size for this rate and channel
                    // layout.
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, audioChannel, AudioFormat.ENCODING_PCM_16BIT
                            , miniBufferSize, AudioTrack.MODE_STREAM);
                    // Stops at the first audio track; later tracks are ignored.
                    break;
                }

            }
        }
    }

    public boolean hasAudio() {
        return mHasAudio;
    }

    private void setAudioTrackDecoderListener() {
        if (mAudioDecoder == null) {
            LogU.e(" audio decode is null");
            return;
        }
        // End of stream sets COMPLETED, which stops the frame loop at its state check and makes
        // the next start seek back to zero.
        mAudioDecoder.setOnStateChangeListener(new ITrackDecoder.IOnStateChangeListener() {
            @Override
            public void onStateChange(ITrackDecoder.STATE state, Object msg) {
                if (state == ITrackDecoder.STATE.EOF) {
                    setCurrentState(IMediaPlayer.STATE.COMPLETED);
                }
            }
        });
    }


    private void setCurrentState(STATE state) {
        mCurrentState = state;
    }

    /**
     * A new thread and handler are made only when none exists or the previous one has ended;
     * otherwise the current handler is kept.
     */
    private void setupHandler() {
        if (mHandlerThread == null || !mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("audio_handler");
            mHandlerThread.start();
            LogU.d(" setupHandler  new mHandler");
            mHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SEEK:
                            // The object is always a Long, from seekTo or reStart's 0L.
                            long time = (long) msg.obj;
                            if (mAudioDecoder != null) {
                                mAudioDecoder.seekTo(time);
                            }
                            break;
                        case MSG_QUIT:
                            if (mAudioDecoder != null) {
                                mAudioDecoder.release();
                            }
                            if (mAudioTrack != null) {
                                mAudioTrack.release();
                            }
                            // quitSafely lets messages already due run before the looper stops;
                            // clearing mHandler makes later seekTo, start and release skip posting
                            // until setupHandler runs again.
                            if (mHandler != null) {
                                mHandler.getLooper().quitSafely();
                            }
                            mHandler = null;
                            break;
                        case MSG_NEXT_FRAME:
                            nextFrame();
                            break;
                    }
                    // Returning false also lets the Handler's own handleMessage run, which does
                    // nothing by default.
                    return false;
                }
            });
        }
    }

}

/*
 * Plays back one camera file over an SDK session. startStream opens the playback stream and polls
 * until the camera reports a nonzero video size, then sizes a frame buffer. setupDecoder picks a
 * decoder from the reported codec, and getNextFrame then pulls one frame per call into that buffer
 * and hands it to the decoder. Pause, resume, seek, stop and duration requests go to the playback
 * client through the wrapper. The session is held weakly, so entry points check that it still
 * exists and return early or report an error code when it is gone. Expected order: startStream,
 * setupDecoder, repeated getNextFrame, then stopStream and releaseVideo.
 */
package com.sydalix.xeme.sbc.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.Surface;

import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.common.util.LogU;
import com.sydalix.xeme.sbc.decoder.AbsDecoder;
import com.sydalix.xeme.sbc.decoder.BitmapDecoder;
import com.sydalix.xeme.sbc.decoder.JpegDecoder;
import com.sydalix.xeme.sbc.decoder.VideoDecoder;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;

class VideoPlaybackImpl {

    /**
     * Created by setupDecoder and cleared only by releaseVideo; while it is non-null, setupDecoder
     * refuses to build another.
     */
    private AbsDecoder mDecoder;

    /**
     * Allocated only by a successful startStream and filled in place by each getNextFrame call, so
     * startStream must succeed before frames are read.
     */
    private ICatchFrameBuffer mFrameBuffer;
    private ICatchFrameBuffer mAudioFrameBuffer;

    private final boolean mDisableAudio = true;

    private AudioTrack mAudioTrack;

    /**
     * Holds the format from the last poll in startStream; its codec chooses the decoder and its
     * width and height size the frame buffer.
     */
    private ICatchVideoFormat mVideoFormat;

    private ICatchFile mFile;

    private ICatchVideoPlaybackWrapper mPlayBack = new ICatchVideoPlaybackWrapper();

    private boolean mGetFrameContinue = true;

    /**
     * getNextFrame and getNextAudioFrame return these negative status codes instead of a
     * timestamp.
     */
    static final int STREAM_UNKNOWN_ERROR = -1;

    static final int STREAM_TRY_AGAIN = -2;

    static final int STREAM_COMPLETE = -3;

    /**
     * Weak, so this object does not keep the session reachable; each method re-reads it and stops
     * early once it has been collected.
     */
    private WeakReference<ISDKSession> mSDKSessionRef;

    public VideoPlaybackImpl(ISDKSession session, ICatchFile file) {
        mSDKSessionRef = new WeakReference<ISDKSession>(session);
        mFile = file;
    }

    /**
     * Returns true only when the start call succeeded and a nonzero width and height arrived
     * within the polling limit. A timeout forces false even after a successful start.
     */
    public boolean startStream(String cachePath) {
        ISDKSession sdkSession = mSDKSessionRef.get();
        if (sdkSession == null) {
            LogU.d("sdk session is null");
            return false;
        }

        boolean ret = false;
        try {
            ret = mPlayBack.startPlaybackStream(sdkSession.getSDKSession().getVideoPlaybackClient(), mFile, true);
            LogU.d(" startPlaybackStream " + ret);
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
        // times runs from 0 to 60 across 61 format queries, each followed by a 33 ms sleep. The
        // wait is therefore capped at roughly two seconds before times reaches 61 and the loop
        // gives up.
        int times = 0;
        int videoWidth = 0;
        int videoHeight = 0;
        // poll until the stream reports a valid video size, or give up
        while (true) {
            if (videoWidth != 0 && videoHeight != 0) {
                break;
            }
            LogU.d(" times " + times);
            if (times > 60) {
                ret = false;
                break;
            }
            try {
                mVideoFormat = mPlayBack.getVideoFormat(sdkSession.getSDKSession().getVideoPlaybackClient());
            } catch (IchInvalidSessionException e2) {
                e2.printStackTrace();
            }
            LogU.d(" mVideoFormat " + mVideoFormat);
            if (mVideoFormat != null) {
                videoWidth = mVideoFormat.getVideoW();
                videoHeight = mVideoFormat.getVideoH();
            }
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            times++;
        }

        if (ret) {
            // Uses four bytes per pixel, so a 1920x1080 stream gets an 8,294,400-byte buffer.
            int frameSize = mVideoFormat.getVideoW() * mVideoFormat.getVideoH() * 4;
            byte[] frame = new byte[frameSize];
            mFrameBuffer = new ICatchFrameBuffer(frameSize);
            mFrameBuffer.setBuffer(frame);
        }
        return ret;
    }

    /**
     * Builds a 50 KiB audio frame buffer and a streaming AudioTrack from the camera's audio
     * format. Two channels map to stereo and any other count to mono; 16 sample bits map to 16-bit
     * PCM and anything else to 8-bit. Nothing is created when no audio format comes back.
     */
    private void setupAudioFormat(ISDKSession session) {
        ICatchAudioFormat audioFormat = null;
        try {
            audioFormat = mPlayBack.getAudioFormat(session.getSDKSession().getVideoPlaybackClient());
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
        LogU.d(" audioFormat " + audioFormat);
        if (audioFormat != null) {
            byte[] audioFrame = new byte[50 * 1024];
            mAudioFrameBuffer = new ICatchFrameBuffer(50 * 1024);
            mAudioFrameBuffer.setBuffer(audioFrame);

            // The minimum size is queried with the same rate, channel and encoding passed to the
            // AudioTrack below, so the track gets a buffer size the platform reports for that
            // exact configuration.
            int bufferSize = AudioTrack.getMinBufferSize(
                    audioFormat.getFrequency(),
                    audioFormat.getNChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                            : AudioFormat.CHANNEL_OUT_MONO,
                    audioFormat.getSampleBits() == 16 ? AudioFormat.ENCODING_PCM_16BIT
                            : AudioFormat.ENCODING_PCM_8BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioFormat
                    .getFrequency(), audioFormat.getNChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                    : AudioFormat.CHANNEL_OUT_MONO, audioFormat.getSampleBits() == 16 ? AudioFormat.ENCODING_PCM_16BIT
                    : AudioFormat.ENCODING_PCM_8BIT, bufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
    }

    /**
     * Requires a successful startStream, because mVideoFormat is read without a null check.
     * Returns false if a decoder already exists. Codec 41 gives VideoDecoder, 64 gives
     * JpegDecoder, 134 gives BitmapDecoder, and any other value throws RuntimeException.
     */
    public boolean setupDecoder(Surface surface) {
        LogU.d(" surface " + surface);
        if (mDecoder != null) return false;

        if (41 == mVideoFormat
                .getCodec()) {
            mDecoder = new VideoDecoder(surface);
            mDecoder.setFormat(mVideoFormat);
        } else if (64 == mVideoFormat
                .getCodec()) {
            mDecoder = new JpegDecoder(surface);
            mDecoder.setFormat(mVideoFormat);
        } else if (134 == mVideoFormat
                .getCodec()) {
            mDecoder = new BitmapDecoder(surface);
            mDecoder.setFormat(mVideoFormat);
        } else {
            throw new RuntimeException("codec format has not support!");
        }
        LogU.d(" mDecoder " + mDecoder);
        return true;
    }

    /**
     * Fetches the next video frame and feeds it to the decoder.
     *
     * @return presentation timestamp in microseconds, or one of the STREAM_* codes
     */
    public long getNextFrame() {
        ISDKSession sdkSession = mSDKSessionRef.get();

        if (sdkSession == null) {
            LogU.e("sdk session is null");
            return STREAM_UNKNOWN_ERROR;
        }
        // Starts as STREAM_UNKNOWN_ERROR, so a false return from getNextVideoFrame or an exception
        // other than try-again and stream-closed reports that code. getNextFrame also needs
        // startStream and setupDecoder to have run, since it uses mFrameBuffer and mDecoder.
        long ts = STREAM_UNKNOWN_ERROR;
        boolean ret = false;
        try {
            ret = sdkSession.getSDKSession().getVideoPlaybackClient().getNextVideoFrame(
                    mFrameBuffer);
        } catch (IchBufferTooSmallException e) {
            e.printStackTrace();
        } catch (IchTryAgainException e) {
            ts = STREAM_TRY_AGAIN;
        } catch (IchVideoStreamClosedException e) {
            e.printStackTrace();
            return STREAM_COMPLETE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ret) {
            // Converts the presentation time from seconds to microseconds: 0.5 s becomes 500000,
            // which is both passed to the decoder and returned.
            ts = (long) (mFrameBuffer.getPresentationTime() * 1000.0 * 1000.0);
            mDecoder.decodeFrame(mFrameBuffer.getBuffer(), mFrameBuffer.getFrameSize(), ts);
        }
        return ts;
    }


    public long getNextAudioFrame() {
        ISDKSession sdkSession = mSDKSessionRef.get();
        if (sdkSession == null) {
            LogU.e("sdk session is null");
            return STREAM_UNKNOWN_ERROR;
        }
        return STREAM_COMPLETE;
    }

    public void pauseStream() {
        ICatchWificamVideoPlayback client = getPlayback(mSDKSessionRef);
        if (client != null) {
            mPlayBack.pausePlayback(client);
        }
    }

    public void resumeStream() {
        ICatchWificamVideoPlayback client = getPlayback(mSDKSessionRef);
        if (client != null) {
            mPlayBack.resumePlayback(client);
        }
    }

    public void seekStreamTo(long timeMs) {
        ICatchWificamVideoPlayback client = getPlayback(mSDKSessionRef);
        if (client != null) {
            // Converts milliseconds to seconds as a double; 2500 ms becomes 2.5.
            mPlayBack.videoSeek(client, (double) timeMs / 1000);
        }
    }

    public void stopStream() {
        LogU.d("stop stream");
        ICatchWificamVideoPlayback client = getPlayback(mSDKSessionRef);
        if (client != null) {
            mPlayBack.stopPlaybackStream(client);
        }
    }

    /**
     * Releases and drops the decoder, so a later setupDecoder can create a fresh one.
     */
    public void releaseVideo() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
    }

    public void releaseAudio() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    /**
     * Resolves the playback client for the control methods. Returns null when the session has been
     * collected or throws IchInvalidSessionException, and callers then skip their action.
     */
    private ICatchWificamVideoPlayback getPlayback(
            WeakReference<ISDKSession> reference
    ) {
        ISDKSession sdkSession = reference.get();
        if (sdkSession == null) {
            LogU.d("sdk session is null");
            return null;
        }

        try {
            return sdkSession.getSDKSession().getVideoPlaybackClient();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ICatchVideoFormat getVideoFormat() {
        return mVideoFormat;
    }

    /**
     * Returns 0 when no playback client can be obtained.
     */
    public long getDuration() {
        ICatchWificamVideoPlayback client = getPlayback(mSDKSessionRef);
        if (client != null) {
            return mPlayBack.getVideoDuration(client);
        } else {
            return 0;
        }
    }
}

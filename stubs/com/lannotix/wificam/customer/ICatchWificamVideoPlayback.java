// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// plays a video file of the camera as a stream of frames, like the preview.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamVideoPlayback {
    private final ICatchWificamSession mSession;
    private boolean mRunning = false;

    ICatchWificamVideoPlayback(ICatchWificamSession session) {
        mSession = session;
    }

    /**
     * @param disableAudio true to stream the video only
     */
    public boolean play(ICatchFile file, boolean disableAudio) {
        mRunning = "OK".equals(command("play," + file.getFileHandle() + "," + (disableAudio ? 1 : 0)));
        return mRunning;
    }

    public boolean pause() {
        checkRunning();
        return "OK".equals(command("pause"));
    }

    public boolean resume() {
        checkRunning();
        return "OK".equals(command("resume"));
    }

    public boolean stop() {
        mRunning = false;
        return "OK".equals(command("stop"));
    }

    /** @param position seconds */
    public boolean seek(double position) {
        checkRunning();
        return "OK".equals(command("seek," + position));
    }

    /** @return the length in seconds */
    public double getLength() {
        checkRunning();
        return Double.parseDouble(command("length"));
    }

    public boolean containsAudioStream() {
        checkRunning();
        return "1".equals(command("hasAudio"));
    }

    public ICatchAudioFormat getAudioFormat() {
        checkRunning();
        return ICatchAudioFormat.parse(command("audioFormat"));
    }

    public ICatchVideoFormat getVideoFormat() {
        checkRunning();
        return ICatchVideoFormat.parse(command("videoFormat"));
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) {
        checkRunning();
        return ICatchWificamPreview.nextFrame(mSession, "playbackVideo", buffer);
    }

    public boolean getNextAudioFrame(ICatchFrameBuffer buffer) {
        checkRunning();
        return ICatchWificamPreview.nextFrame(mSession, "playbackAudio", buffer);
    }

    private String command(String body) {
        return mSession.request(ICatchWificamSession.CMD_STREAM, body);
    }

    private void checkRunning() {
        if (!mRunning) {
            throw new IchStreamNotRunningException("playback");
        }
    }
}

// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the camera's live preview stream; frames are fetched one by one ("pts,base64 data").
package com.lannotix.wificam.customer;

import android.util.Base64;

import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamPreview {
    private final ICatchWificamSession mSession;
    private boolean mRunning = false;

    ICatchWificamPreview(ICatchWificamSession session) {
        mSession = session;
    }

    public boolean start(ICatchStreamParam param, ICatchPreviewMode mode, boolean enableAudio) {
        mRunning = "OK".equals(mSession.request(ICatchWificamSession.CMD_STREAM,
                "previewStart," + mode.name() + "," + (enableAudio ? 1 : 0) + ","
                        + ICatchWificamConfig.getInstance().getPreviewCacheTime() + ","
                        + (param != null ? param.toRequest() : "")));
        return mRunning;
    }

    public boolean changePreviewMode(ICatchPreviewMode mode) {
        return "OK".equals(mSession.request(ICatchWificamSession.CMD_STREAM, "previewMode," + mode.name()));
    }

    public boolean stop() {
        mRunning = false;
        return "OK".equals(mSession.request(ICatchWificamSession.CMD_STREAM, "previewStop"));
    }

    public ICatchVideoFormat getVideoFormat() {
        checkRunning();
        return ICatchVideoFormat.parse(mSession.request(ICatchWificamSession.CMD_STREAM, "previewFormat"));
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) {
        checkRunning();
        return nextFrame(mSession, "previewVideo", buffer);
    }

    private void checkRunning() {
        if (!mRunning) {
            throw new IchStreamNotRunningException("preview");
        }
    }

    /** Fetches one frame; an empty reply means none is ready yet. */
    static boolean nextFrame(ICatchWificamSession session, String stream, ICatchFrameBuffer buffer) {
        String reply = session.request(ICatchWificamSession.CMD_FRAME, stream);
        int comma = reply.indexOf(',');
        if (comma < 0) {
            throw new IchTryAgainException(stream);
        }
        buffer.fill(Base64.decode(reply.substring(comma + 1), Base64.NO_WRAP),
                Double.parseDouble(reply.substring(0, comma)));
        return true;
    }
}

// Stand-in for com.github.faucamp.simplertmp.RtmpHandler (SimpleRtmp, not served by Maven
// Central): passes the publisher's connection events on to an RtmpListener.
package com.github.faucamp.simplertmp;

import java.io.IOException;
import java.net.SocketException;

/**
 * The library's handler extends Android's Handler, holds the listener weakly and delivers each
 * event as a message on its looper; this stub holds the listener strongly and calls it at once on
 * the caller's thread.
 */
public class RtmpHandler {
    private final RtmpListener mListener;

    public RtmpHandler(RtmpListener listener) {
        mListener = listener;
    }

    public void notifyRtmpConnecting(String msg) {
        if (mListener != null) {
            mListener.onRtmpConnecting(msg);
        }
    }

    public void notifyRtmpConnected(String msg) {
        if (mListener != null) {
            mListener.onRtmpConnected(msg);
        }
    }

    public void notifyRtmpStopped() {
        if (mListener != null) {
            mListener.onRtmpStopped();
        }
    }

    public void notifyRtmpDisconnected() {
        if (mListener != null) {
            mListener.onRtmpDisconnected();
        }
    }

    public void notifyRtmpIOException(IOException e) {
        if (mListener != null) {
            mListener.onRtmpIOException(e);
        }
    }

    public void notifyRtmpHostException(IOException e) {
        if (mListener != null) {
            mListener.onRtmpHostException(e);
        }
    }

    public void notifyRtmpIllegalArgumentException(IllegalArgumentException e) {
        if (mListener != null) {
            mListener.onRtmpIllegalArgumentException(e);
        }
    }

    public void notifyRtmpCreateStreamFail() {
        if (mListener != null) {
            mListener.onRtmpCreateStreamFail();
        }
    }

    public interface RtmpListener {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onRtmpCreateStreamFail();

        void onRtmpHostException(IOException e);
    }
}

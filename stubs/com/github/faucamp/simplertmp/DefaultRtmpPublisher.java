// Stand-in for com.github.faucamp.simplertmp.DefaultRtmpPublisher (SimpleRtmp, not served by
// Maven Central). No RTMP server is reachable here: connect reports "connecting" and fails, so
// publish fails too and no media is sent.
package com.github.faucamp.simplertmp;

public class DefaultRtmpPublisher {
    private final RtmpHandler mHandler;
    private boolean mConnected = false;

    public DefaultRtmpPublisher(RtmpHandler handler) {
        mHandler = handler;
    }

    /**
     * @return false: the server at url is not reachable
     */
    public boolean connect(String url) {
        mHandler.notifyRtmpConnecting("connecting " + url);
        mConnected = false;
        return false;
    }

    public boolean publish(String type) {
        return mConnected;
    }

    public void close() {
        if (mConnected) {
            mConnected = false;
            mHandler.notifyRtmpStopped();
        }
    }

    /**
     * One FLV video tag body; dropped while not connected.
     */
    public void publishVideoData(byte[] data, int size, int dts) {
    }

    /**
     * One FLV audio tag body; dropped while not connected.
     */
    public void publishAudioData(byte[] data, int size, int dts) {
    }
}

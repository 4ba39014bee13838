package com.sydalix.webrtc.bean;

import android.media.Image;

/**
 * Pairs a camera frame with its timestamp in nanoseconds; despite the field name it holds an
 * android.media.Image, not a ByteBuffer.
 */
public class VideoDataBean {

    private Image byteBuffer;
    private long timeStampNs;

    public VideoDataBean(Image byteBuffer, long timeStampNs) {
        this.byteBuffer = byteBuffer;
        this.timeStampNs = timeStampNs;
    }

    public Image getByteBuffer() {
        return byteBuffer;
    }

    public long getTimeStampNs() {
        return timeStampNs;
    }
}

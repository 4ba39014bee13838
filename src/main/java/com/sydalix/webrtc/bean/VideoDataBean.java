package com.sydalix.webrtc.bean;

import android.media.Image;

/**
 * Pairs a camera frame with its timestamp in nanoseconds.
 */
public class VideoDataBean {

    private Image image;
    private long timeStampNs;

    public VideoDataBean(Image image, long timeStampNs) {
        this.image = image;
        this.timeStampNs = timeStampNs;
    }

    public Image getImage() {
        return image;
    }

    public long getTimeStampNs() {
        return timeStampNs;
    }
}

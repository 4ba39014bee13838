/*
 * Audio track description that adds sample rate and channel count to the common track fields, each
 * set after construction without checks.
 */
package com.sydalix.meidacore.parser.track;

public class AudioTrackInfo extends TrackInfo {

    int mSampleRate;

    int mChannel;

    public AudioTrackInfo(String codec) {
        super(codec);
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }
}

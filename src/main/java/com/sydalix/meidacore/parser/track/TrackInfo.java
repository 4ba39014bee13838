/*
 * Common description of a media track: the codec is fixed at construction, while track id and bit
 * rate are set afterwards; audio and video subclasses add their own fields.
 */
package com.sydalix.meidacore.parser.track;

public class TrackInfo {

    int mTrackId;

    int mBitRate;

    String mCodec;

    public TrackInfo(String codec) {
        mCodec = codec;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public String getCodec() {
        return mCodec;
    }
}

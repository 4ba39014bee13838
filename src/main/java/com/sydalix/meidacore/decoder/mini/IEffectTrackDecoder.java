/*
 * Extends ITrackDecoder with five more methods, among them a decodeFrame overload that takes a
 * timestamp and returns a long.
 */
package com.sydalix.meidacore.decoder.mini;

public interface IEffectTrackDecoder extends ITrackDecoder {
    void setSourceStartTimeUs(long startTimeUs);

    long decodeFrame(long desiredPTS);

    void setupAndStart();

    boolean isEnd();

    long getLastPts();
}

/*
 * Carries one decoded frame from a track decoder to its caller: an index, a source object, an
 * optional output copy, timestamps and a duration. MediaSyncTrackDecoder puts the codec output
 * buffer index in index and the BufferInfo in src, while FFTrackDecoder puts the decoded size in
 * index. The finish flag has no setter, so only code in this package can change it from false.
 */
package com.sydalix.meidacore.decoder.mini;

public class Frame {
    int index;
    Object src;
    /**
     * Set by MediaSyncTrackDecoder only when it has no surface: a heap copy of the decoded bytes,
     * which stays valid after the codec buffer is released.
     */
    Object dst;
    /**
     * Microseconds; in MediaSyncTrackDecoder this value already has the trim and loop offsets
     * applied.
     */
    long pts;
    long dts;
    boolean finish = false;
    long durationUs;

    public Frame(int index, Object src) {
        this.index = index;
        this.src = src;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Object getSrc() {
        return src;
    }

    public void setSrc(Object src) {
        this.src = src;
    }

    public long getPts() {
        return pts;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }

    public long getDts() {
        return dts;
    }

    public void setDts(long dts) {
        this.dts = dts;
    }

    public Object getDst() {
        return dst;
    }

    public void setDst(Object dst) {
        this.dst = dst;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public String toString() {
        return " index= " + index + " pts= " + pts + " src_buf " + getSrc() + " dst_buf " + getDst() + " durationUs " + getDurationUs();
    }
}

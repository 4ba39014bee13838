/*
 * Holds one time-point marker for a timeline: its start and end positions, height, key point
 * position, a smart-track flag and label text.
 */
package com.sydalix.qoocam.ui.view.viewutil;

public class TimePointUIBean implements Comparable<TimePointUIBean> {

    public int mStartPosition = 0;
    public int mEndPosition = 0;
    public int mUIHeight = 0;
    public long mKeyPointPosition = 0;
    public boolean bSmartTrackStart = true;
    public String mUIText = null;

    public TimePointUIBean() {

    }


    /**
     * Orders by mStartPosition, ascending only. Two beans with equal starts compare as 0 even when
     * their other fields differ.
     */
    @Override
    public int compareTo(TimePointUIBean o) {
        if(mStartPosition < o.mStartPosition) {
            return -1;
        } else if(mStartPosition > o.mStartPosition) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "TimePointUIBean{" +
                "mStartPosition=" + mStartPosition +
                ", mEndPosition=" + mEndPosition +
                ", mUIHeight=" + mUIHeight +
                ", mKeyPointPosition=" + mKeyPointPosition +
                ", bSmartTrackStart=" + bSmartTrackStart +
                ", mUIText='" + mUIText + '\'' +
                '}';
    }
}

/*
 * Holds the positions, height, text and key-point data of one time marker, and sorts markers by
 * start position.
 */
package com.sydalix.qoocam.view.viewutil;

import android.support.annotation.NonNull;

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
	 * Sorts by mStartPosition alone, in ascending order; two markers with the same start compare
	 * as 0 whatever their other fields hold.
	 */
	@Override
	public int compareTo(@NonNull TimePointUIBean another) {
		if (this.mStartPosition < another.mStartPosition)
			return -1;
		else if (this.mStartPosition > another.mStartPosition)
			return 1;
		else
			return 0;
	}
}

/*
 * Tracks a trim selection as pixel positions (start, end) and as microsecond times within the
 * current clip. moveAble moves one edge by a pixel step and clamps it to the clip bounds, keeping
 * the span at least MIN_TRIM_TIME (1,000,000 µs).
 */
package com.sydalix.qoocam.view.viewutil;

import com.sydalix.qoocam.module.util.LogU;

/**
 * Select the area
 */
public class TrimRange {
	private final long MIN_TRIM_TIME = 1000000;

	public int start;
	public int end;
	public long curMediaStartUs;
	public long curMediaDurationUs;
	public long curMediaEndUs;

	public long totalStartUs;// from totalstart

	public int timeUsToProgress(long timeUs, int mDrawLength) {
		// The division runs first and truncates to whole seconds: 2,500,000 µs with mDrawLength 50
		// gives 2 × 50 = 100.
		return (int) (timeUs / 1000000L * mDrawLength);
	}

	public boolean moveAble(boolean isStart, int direStep,
							int pixesWithTenSeconds) {
		boolean ret = false;
		long newTime = 0;
		long deltaTime = 0;

		LogU.d(" moveAble curMediaStartUs " + this.curMediaStartUs
				+ " curMediaDurationUs " + this.curMediaDurationUs
				+ " curMediaEndUs " + this.curMediaEndUs + " deltaX "
				+ direStep);

		// Turns the pixel step into microseconds at one second per pixesWithTenSeconds pixels; a
		// step of 20 with 100 gives 200,000. pixesWithTenSeconds must not be zero.
		deltaTime = 1000000 * direStep / pixesWithTenSeconds;

		if (isStart) {
			newTime = this.curMediaStartUs + deltaTime;
			if (newTime >= 0 && newTime + MIN_TRIM_TIME < this.curMediaEndUs) {
				this.curMediaStartUs = newTime;
				this.start = this.start + direStep;
				ret = true;
			} else if (newTime < 0) {
				this.curMediaStartUs = 0;
				// A clamped edge gets its pixel position recomputed from totalStartUs plus its
				// clip time, truncated to whole seconds.
				this.start = (int) ((this.totalStartUs + this.curMediaStartUs)
						/ 1000000 * pixesWithTenSeconds);
				ret = true;
			} else {
				// keep the start at least MIN_TRIM_TIME before the current end
				this.curMediaStartUs = this.curMediaEndUs - MIN_TRIM_TIME;
				this.start = (int) ((this.totalStartUs + this.curMediaStartUs)
						/ 1000000 * pixesWithTenSeconds);
				ret = true;
			}
		} else {
			newTime = this.curMediaEndUs + deltaTime;
			// If the new end would fall within MIN_TRIM_TIME of the start, no branch matches,
			// nothing changes and false is returned; a start move always returns true.
			if (newTime <= this.curMediaDurationUs
					&& newTime > this.curMediaStartUs + MIN_TRIM_TIME) {
				this.curMediaEndUs = newTime;
				this.end = this.end + direStep;
				ret = true;
			} else if (newTime > this.curMediaDurationUs) {
				this.curMediaEndUs = this.curMediaDurationUs;
				this.end = (int) ((this.totalStartUs + this.curMediaEndUs)
						/ 1000000 * pixesWithTenSeconds);
				ret = true;
			}
		}

		LogU.d(" moveAble isStart " + isStart + " target time " + newTime + " deltaTime "
				+ deltaTime + " ret " + ret);

		return ret;
	}
}

/*
 * A Surface built on a SurfaceTexture that carries per-frame decode and presentation timestamps,
 * an actual start time in microseconds, and a flag asking for timestamps to be reset. Other code
 * sets these values and reads them back through the accessors.
 */
package com.sydalix.apollo.sdk.view;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class KdSurface extends Surface {

	private long frameDTS;
	private double framePTS;
	private boolean mResetPts;
	private long mActualStartTimeUs = 0;

	public KdSurface(SurfaceTexture surfaceTexture) {
		super(surfaceTexture);
		mResetPts = false;
	}

	public long getFrameDTS() {
		return frameDTS;
	}


	public double getFramePTS() {
		return framePTS;
	}

	public long getActualStartTimeUs() {
		return mActualStartTimeUs;
	}

	public void setActualStartTimeUs(long startTime) {
		Log.d("KdSurface", " setActualStartTimeUs " + startTime);
		mActualStartTimeUs = startTime;
	}

	public void resetPts(boolean reset) {
		mResetPts = reset;
	}

	public boolean getIsResetPts() {
		return mResetPts;
	}
}

/*
 * A Surface over a SurfaceTexture that also carries per-frame timing state: decode and
 * presentation timestamps, an actual start time and a reset-PTS flag. The class only stores these
 * through getters and setters. They stay 0 and false until set.
 */
package com.sydalix.meidacore.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class KdSurface extends Surface {
    private long frameDTS;
    private long framePTS;
    private long mActualStartTimeUs = 0;
    private boolean mResetPts = false;

    public KdSurface(SurfaceTexture surfaceTexture) {
        super(surfaceTexture);
    }

    public long getFrameDTS() {
        return frameDTS;
    }

    public void setFrameDTS(long frameDTS) {
        this.frameDTS = frameDTS;
    }

    public long getFramePTS() {
        return framePTS;
    }

    public void setFramePTS(long framePTS) {
        this.framePTS = framePTS;
    }

    public long getActualStartTimeUs() {
        return mActualStartTimeUs;
    }

    public void setActualStartTimeUs(long mActualStartTimeUs) {
        this.mActualStartTimeUs = mActualStartTimeUs;
    }

    public void resetPts(boolean resetPts) {
        this.mResetPts = resetPts;
    }

    public boolean getIsResetPts() {
        return this.mResetPts;
    }
}

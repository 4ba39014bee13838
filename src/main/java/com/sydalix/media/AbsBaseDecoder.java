package com.sydalix.media;

import android.view.Surface;

/**
 * A preview decoder: it receives the stream's frames one by one and draws them to its surface.
 */
public abstract class AbsBaseDecoder {

    protected Surface mSurface;

    public AbsBaseDecoder(Surface surface) {
        mSurface = surface;
    }

    /**
     * The stream's format; the three values are read by each decoder in its own order
     * (size and frame rate, or type and size).
     */
    public abstract void setFormat(int arg0, int arg1, int arg2);

    public abstract void decodeFrame(byte[] data, int length, long pts);

    public abstract void release();
}

/*
 * One process-wide instance hands out a shared direct buffer for captures. getCaptureBuffer
 * returns the cached buffer, or allocates 7680 x 3840 x 4 = 117,964,800 bytes again after the soft
 * reference is cleared.
 */
package com.sydalix.meidacore.util;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Keeps one large direct buffer for frame captures, so each capture does not allocate the
 * 8K x 4K RGBA frame anew. The buffer is held softly and made again when it was collected.
 */
public class LargeHeapManager {
    /** 7680 x 3840 RGBA, the largest frame the stitcher captures */
    private static final int CAPTURE_BUFFER_SIZE = 7680 * 3840 * 4;
    private static final LargeHeapManager INSTANCE = new LargeHeapManager();

    private SoftReference<ByteBuffer> mCaptureBuffer = new SoftReference<>(null);

    public static LargeHeapManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two callers at once do not both allocate; every caller gets the same
     * buffer.
     */
    public synchronized SoftReference<ByteBuffer> getCaptureBuffer() {
        ByteBuffer buffer = mCaptureBuffer.get();
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(CAPTURE_BUFFER_SIZE).order(ByteOrder.nativeOrder());
            mCaptureBuffer = new SoftReference<>(buffer);
        }
        // clear resets position and limit to the full capacity without zeroing the bytes, so
        // earlier capture data is still there.
        buffer.clear();
        return mCaptureBuffer;
    }
}

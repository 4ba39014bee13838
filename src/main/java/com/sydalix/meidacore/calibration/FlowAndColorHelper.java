/*
 * Keeps a native renderer handle and passes it to native calls that prepare flow, update flow and
 * color, and release.
 */
package com.sydalix.meidacore.calibration;

public class FlowAndColorHelper {
    @SuppressWarnings("unused")
    private long mStitchRendererPtr = 0;


    public FlowAndColorHelper(long rendererPtr) {
        mStitchRendererPtr = rendererPtr;
    }

    /**
     * FlowAndColorThread treats a true result as the context being ready for auto dragging.
     */
    public boolean prepFlow() {
        return nativePrepOptFlowAutoDrag(mStitchRendererPtr);
    }

    public void calcFlowAndColor() {
        nativeUpdateFlowAndColor(mStitchRendererPtr);
    }

    public void release() {
        nativeRelease(mStitchRendererPtr);
    }

    private native boolean nativePrepOptFlowAutoDrag(long rendererPtr);

    private native void nativeUpdateFlowAndColor(long rendererPtr);

    private native void nativeRelease(long rendererPtr);
}

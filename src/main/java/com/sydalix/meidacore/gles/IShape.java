/*
 * Contract of a GL shape. init runs on the GL thread, the surface and content sizes feed the
 * matrix that getFinalMatrix returns, and release frees what init made.
 */
package com.sydalix.meidacore.gles;

/**
 * A drawable GL shape sized by its surface and its content (the source frame).
 */
public interface IShape {
    /**
     * Builds the GL program; runs on the GL thread.
     */
    void init();

    void surfaceChanged(int width, int height);

    void contentSizeChanged(int contentWidth, int contentHeight);

    /**
     * The 4x4 model-view-projection matrix used to place the content.
     */
    float[] getFinalMatrix();

    int getSurfaceWidth();

    int getSurfaceHeight();

    int getContentWidth();

    int getContentHeight();

    void release();
}

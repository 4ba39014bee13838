/*
 * Carries one frame from a producer to the encoder pipeline. Video frames use the three-argument
 * constructor; audio frames keep those fields at their defaults and fill data. The public fields
 * are set directly after construction.
 */
package com.sydalix.meidacore.encoder;

/**
 * One frame handed to an encoder pipeline: its presentation time, the texture transform and the
 * handle of the SurfaceTexture it came from (video), or its PCM bytes (audio). A flag of -1 marks
 * the end of the stream; clear asks for the output to be cleared before this frame is drawn.
 */
public class KdEncodeFrameInfo {
    public boolean clear = false;
    public byte[] data;
    public int flag = 0;

    private long presentationTime;
    private float[] transform;
    private long surfaceTexture;

    public KdEncodeFrameInfo() {
    }

    /**
     * The transform array is kept as given, not copied, so a caller that changes it later also
     * changes this frame's transform.
     */
    public KdEncodeFrameInfo(long presentationTime, float[] transform, long surfaceTexture) {
        this.presentationTime = presentationTime;
        this.transform = transform;
        this.surfaceTexture = surfaceTexture;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    public float[] getTransform() {
        return transform;
    }
}

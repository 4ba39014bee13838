/*
 * The lifecycle shared by the track pipelines that Encoder drives: set the listener and muxer,
 * start, pass frames to handleFrameAvailable, then stop or cancel.
 */
package com.sydalix.meidacore.encoder.pipeline;

import com.sydalix.meidacore.converter.AsyncTaskListener;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.meidacore.encoder.KdEncodeFrameInfo;

public interface TrackEncoderPipeLine {
    void setListener(AsyncTaskListener listener);

    void setMediaMuxer(IMediaMuxer muxer);

    void handleFrameAvailable(KdEncodeFrameInfo frame);

    void start();

    void cancel();

    void stop();
}

/*
 * Records one session by routing frames to a video track pipeline and an optional audio track
 * pipeline that share one muxer. startRecording builds both pipelines, links the video pipeline's
 * state and progress callbacks to the caller's listeners, and starts them. After that,
 * frameAvailable and encodeAudio pass frames to whichever pipeline exists, and stopRecord or
 * cancel is forwarded to both. setRender and setMuxer only take effect if called before
 * startRecording, because the render and muxer are handed to the pipelines when they are built.
 */
package com.sydalix.meidacore.encoder.pipeline;

import android.opengl.EGLContext;
import android.opengl.Matrix;

import com.sydalix.meidacore.converter.AsyncTaskListener;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.meidacore.encoder.KdEncodeFrameInfo;
import com.sydalix.meidacore.encoder.VideoEncoder;
import com.sydalix.meidacore.transform.ITransformRender;

public class Encoder {
    IMediaMuxer mMuxer;
    ITransformRender mRender = null;
    VideoEncoder.IonFrameProcessedListener mFrameProcessedListener = null;
    VideoEncoder.RecordCompleteListener mRecordCompleteListener = null;
    String mUri = null;
    /**
     * The same identity matrix array is attached to every audio and video frame this class
     * creates.
     */
    private float[] transform = new float[16];

    {
        Matrix.setIdentityM(transform, 0);
    }

    TrackEncoderPipeLine mVideoEncoder;
    TrackEncoderPipeLine mAudioEncoder;


    public void setRender(ITransformRender render) {
        mRender = render;
    }

    public void setMuxer(IMediaMuxer muxer) {
        mMuxer = muxer;
    }


    public void startRecording(String uri, EncodeFormat format, EGLContext context) {
        mUri = uri;
        // An audio pipeline exists only when the format asks for audio or background audio;
        // otherwise encodeAudio drops its data.
        if (format.hasAudio || format.hasBackgoundAudio) {
            mAudioEncoder = new PCMToAACEncoder(format);
            mAudioEncoder.setMediaMuxer(mMuxer);
        }
        mVideoEncoder = new VideoEncoderPipeline( format, mRender);
        mVideoEncoder.setMediaMuxer(mMuxer);
        ((VideoEncoderPipeline) mVideoEncoder).setShareContext(context);
        mVideoEncoder.setListener(new AsyncTaskListener() {
            @Override
            public void onStateChange(Object obj, STATE state) {
                // Completion is reported only through the video pipeline reaching FINISH, using
                // the uri saved by startRecording; if no listener is set by then, nothing is
                // reported.
                if (state.equals(STATE.FINISH)) {
                    if (mRecordCompleteListener != null) {
                        mRecordCompleteListener.onComplete(mUri);
                    }
                }
            }

            @Override
            public void onProgressChange(Object obj, float progress) {
                // Each progress change becomes one frame-processed callback, and the progress
                // value itself is not passed on.
                if (mFrameProcessedListener != null) {
                    mFrameProcessedListener.onFrameProcessed();
                }
            }
        });

        startWork();
    }


    public void frameAvailable(long surfaceTexture, long timestamp, boolean change) {
        // The change flag becomes the frame's clear flag. Frames that arrive before startRecording
        // are dropped because no video pipeline exists yet.
        KdEncodeFrameInfo frame = new KdEncodeFrameInfo(timestamp, transform, surfaceTexture);
        frame.clear = change;
        if (mVideoEncoder != null) {
            mVideoEncoder.handleFrameAvailable(frame);
        }
    }


    public void encodeAudio(byte[] data, int size, int len, long pts) {
        // pts fills both the timestamp and the third constructor argument; only data is added, so
        // size and len do not reach the frame.
        KdEncodeFrameInfo frame = new KdEncodeFrameInfo(pts, transform, pts);
        frame.data = data;
        if (mAudioEncoder != null) {
            mAudioEncoder.handleFrameAvailable(frame);
        }
    }

    public void setOnFrameProcessedListener(VideoEncoder.IonFrameProcessedListener listener) {
        this.mFrameProcessedListener = listener;
    }

    public void stopRecord(VideoEncoder.RecordCompleteListener listener) {
        // The listener is stored before stopping so that a FINISH raised by the stop finds it.
        this.mRecordCompleteListener = listener;
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
        }
    }

    public void cancel(){
        if (mVideoEncoder != null) {
            mVideoEncoder.cancel();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.cancel();
        }
    }


    /**
     * The video pipeline is started before the audio pipeline.
     */
    private void startWork() {
        if (mVideoEncoder != null) {
            mVideoEncoder.start();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
        }
    }


}

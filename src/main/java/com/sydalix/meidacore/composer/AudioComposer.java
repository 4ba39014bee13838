/*
 * Copies an audio track sample by sample from a MediaExtractor into MuxRender without decoding,
 * retiming each sample with getOutPresentationTimeUs. Each stepPipeline call moves at most one
 * sample. When the input runs out or isEnd is reached, one end-of-stream buffer is written; after
 * that, calls return false and isFinished is true.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AudioComposer extends BaseComposer {

    private boolean isEOS;
    final private MuxRender.SampleType sampleType = MuxRender.SampleType.AUDIO;
    final private MediaCodec.BufferInfo bufferInfo;
    final private int bufferSize;
    final private ByteBuffer buffer;
    private long writtenPresentationTimeUs;

    AudioComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender) {
        super(mediaExtractor,trackIndex,muxRender);
        final MediaFormat inputMediaFormat = getMediaExtractor().getTrackFormat(getTrackIndex());
        // The output track uses the input format unchanged, since samples pass through undecoded.
        muxRender.setOutputFormat(sampleType, inputMediaFormat);
        bufferInfo = new MediaCodec.BufferInfo();
        // KEY_MAX_INPUT_SIZE sizes the buffer for the largest sample; getInteger throws if the
        // format lacks the key.
        bufferSize = inputMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        buffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
    }

    public void setup() {
    }

    @Override
    public boolean stepPipeline(IComposer videoComposer) {
        if (isEOS) {
            return false;
        }
        int trackIndex = getMediaExtractor().getSampleTrackIndex();
        // isEnd checks the source time of the previous sample, stored further down, not the
        // current one.
        if (trackIndex >= 0 && !isEnd(bufferInfo.presentationTimeUs)) {
            // A sample from another track is skipped only after the video composer has finished.
            // Otherwise it is left for that composer, and false signals no progress.
            if (trackIndex != getTrackIndex()) {
                if (videoComposer != null && videoComposer.isFinished()) {
                    getMediaExtractor().advance();
                }
                return false;
            }
            buffer.clear();
            int sampleSize = getMediaExtractor().readSampleData(buffer, 0);
            int flags = 0;
            if ((getMediaExtractor().getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            bufferInfo.set(0, sampleSize, getOutPresentationTimeUs(getMediaExtractor().getSampleTime()), flags);
            Log.e(GPUMp4Composer.TAG,getClass().getSimpleName()+ " stepPipeline: "+writtenPresentationTimeUs+",mDurationUs: "+mDurationUs);
            // Samples mapped to a negative output time are read and consumed but not written.
            if (bufferInfo.presentationTimeUs>=0){
                muxRender.writeSampleData(sampleType, buffer, bufferInfo);
                writtenPresentationTimeUs = bufferInfo.presentationTimeUs;
            }
            // Keeps the source time so the next call's isEnd check knows how far the input has
            // gone.
            bufferInfo.presentationTimeUs = getMediaExtractor().getSampleTime();
            getMediaExtractor().advance();
            return true;
        } else {
            buffer.clear();
            // The end-of-stream buffer has size 0 and time 0.
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            muxRender.writeSampleData(sampleType, buffer, bufferInfo);
            isEOS = true;
            return true;
        }
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return writtenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return isEOS;
    }

    @Override
    public void release() {
    }
}

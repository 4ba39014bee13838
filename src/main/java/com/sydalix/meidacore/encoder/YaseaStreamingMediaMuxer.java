/*
 * Receives encoded buffers from both encoders through writeSampleData. Codec-config buffers are
 * dropped, and before the first sample after addTrack or updateMuxerLink, sequence headers built
 * from the stored formats are published. Video samples are rewritten from Annex B to
 * length-prefixed NAL units behind a five-byte tag header, and audio samples get a two-byte
 * header. Timestamps are the presentation times in milliseconds. start and stop only toggle
 * whether samples are sent.
 */
package com.sydalix.meidacore.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.github.faucamp.simplertmp.DefaultRtmpPublisher;
import com.sydalix.meidacore.muxer.AnnexBToDCR;
import com.sydalix.meidacore.muxer.AvcAnnexBToDCR;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Muxes the encoded H.264 and AAC streams into FLV tag bodies and publishes them over RTMP, as
 * the Yasea streaming muxer does: a sequence header for each track, then one tag per frame with
 * length-prefixed NAL units. updateMuxerLink sends the sequence headers again after a reconnect.
 */
public class YaseaStreamingMediaMuxer implements IMediaMuxer {
    /**
     * Fixed indices returned by addTrack: video mimes get 0, and every other format gets 1.
     */
    private static final int VIDEO_TRACK = 0;
    private static final int AUDIO_TRACK = 1;

    private final String mVideoMime;
    private final int mChannels;
    private final DefaultRtmpPublisher mPublisher;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private volatile boolean mStarted = false;
    /**
     * Volatile so that updateMuxerLink, which takes no lock, is seen by the next writeSampleData.
     */
    private volatile boolean mNeedHeaders = true;

    public YaseaStreamingMediaMuxer(String videoMime, int channels, DefaultRtmpPublisher publisher) {
        mVideoMime = videoMime;
        mChannels = channels;
        mPublisher = publisher;
    }

    public void updateMuxerLink() {
        mNeedHeaders = true;
    }

    @Override
    public boolean isStarted() {
        return mStarted;
    }

    @Override
    public boolean start() {
        mStarted = true;
        return true;
    }

    @Override
    public void stop() {
        mStarted = false;
    }

    @Override
    public synchronized int addTrack(MediaFormat mediaFormat) {
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        // A null or non-video mime counts as audio and replaces any earlier audio format.
        if (mime != null && mime.startsWith("video")) {
            mVideoFormat = mediaFormat;
            mNeedHeaders = true;
            return VIDEO_TRACK;
        }
        mAudioFormat = mediaFormat;
        mNeedHeaders = true;
        return AUDIO_TRACK;
    }

    @Override
    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Config buffers are skipped because the same data is sent from the formats' csd by
        // sendSequenceHeaders.
        if (!mStarted || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // For example, 1,234,567 µs becomes 1234 ms. An int holds about 24.8 days of milliseconds
        // before it wraps.
        int dts = (int) (bufferInfo.presentationTimeUs / 1000);
        if (mNeedHeaders) {
            // The headers go out before the sample of whichever track arrives first, stamped with
            // that sample's time.
            sendSequenceHeaders(dts);
        }
        byte[] sample = new byte[bufferInfo.size];
        // Duplicated so the codec buffer's own position and limit stay untouched.
        ByteBuffer src = byteBuf.duplicate();
        src.position(bufferInfo.offset);
        src.get(sample, 0, bufferInfo.size);
        if (trackIndex == VIDEO_TRACK) {
            boolean key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            ByteArrayOutputStream tag = new ByteArrayOutputStream();
            // The first byte differs between key frames and other frames. The three zero bytes
            // after the packet type fill the composition-time field.
            tag.write(key ? 0x17 : 0x27);
            tag.write(0x01); // AVC NALU
            tag.write(0);
            tag.write(0);
            tag.write(0);
            writeNalUnits(tag, sample);
            byte[] body = tag.toByteArray();
            mPublisher.publishVideoData(body, body.length, dts);
        } else {
            byte[] body = new byte[sample.length + 2];
            body[0] = audioTagHeader();
            body[1] = 0x01; // AAC raw
            System.arraycopy(sample, 0, body, 2, sample.length);
            mPublisher.publishAudioData(body, body.length, dts);
        }
    }

    private void sendSequenceHeaders(int dts) {
        // Only AVC gets a video sequence header; other mimes, or a record that cannot be built,
        // send none.
        if (mVideoFormat != null && MediaFormat.MIMETYPE_VIDEO_AVC.equals(mVideoMime)) {
            ByteBuffer dcr = new AvcAnnexBToDCR().getDecodeConfigRecord(mVideoFormat);
            if (dcr != null) {
                byte[] record = new byte[dcr.remaining()];
                dcr.duplicate().get(record);
                // Bytes 2 to 4 keep the zeros of the new array as the composition time.
                byte[] body = new byte[record.length + 5];
                body[0] = 0x17;
                body[1] = 0x00; // sequence header
                System.arraycopy(record, 0, body, 5, record.length);
                mPublisher.publishVideoData(body, body.length, dts);
            }
        }
        // The audio header comes only from csd-0; without it no audio sequence header is sent.
        if (mAudioFormat != null && mAudioFormat.containsKey("csd-0")) {
            ByteBuffer asc = mAudioFormat.getByteBuffer("csd-0").duplicate();
            byte[] body = new byte[asc.remaining() + 2];
            body[0] = audioTagHeader();
            body[1] = 0x00; // AAC sequence header
            asc.get(body, 2, body.length - 2);
            mPublisher.publishAudioData(body, body.length, dts);
        }
        // Cleared even when no header could be built, so none is tried again until addTrack or
        // updateMuxerLink.
        mNeedHeaders = false;
    }

    /**
     * AAC, 44 kHz flag (always set for AAC), 16 bit, mono or stereo.
     */
    private byte audioTagHeader() {
        return (byte) (mChannels == 1 ? 0xAE : 0xAF);
    }

    /**
     * Annex B start codes become four-byte big-endian lengths.
     */
    private static void writeNalUnits(ByteArrayOutputStream out, byte[] annexB) {
        // With no start code found, the whole sample is written as one NAL unit.
        int start = AnnexBToDCR.findNalStart(annexB, 0);
        if (start < 0) {
            writeNal(out, annexB, 0, annexB.length);
            return;
        }
        while (start >= 0) {
            // start is taken as the first byte of a four-byte start code. The unit begins 4 bytes
            // later and runs to the next start or to the end of the array.
            int begin = start + 4;
            int next = AnnexBToDCR.findNalStart(annexB, begin);
            int end = next < 0 ? annexB.length : next;
            writeNal(out, annexB, begin, end - begin);
            start = next;
        }
    }

    private static void writeNal(ByteArrayOutputStream out, byte[] data, int offset, int length) {
        // For a length of 300, the bytes are 00 00 01 2C. ByteArrayOutputStream.write keeps only
        // the low 8 bits of each shifted value.
        out.write(length >>> 24);
        out.write(length >>> 16);
        out.write(length >>> 8);
        out.write(length);
        out.write(data, offset, length);
    }
}

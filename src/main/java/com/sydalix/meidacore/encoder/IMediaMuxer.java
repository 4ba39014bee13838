/*
 * The muxer contract: add tracks to get their ids, start, write samples by id, then stop.
 * isStarted reports whether start succeeded.
 */
package com.sydalix.meidacore.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * MediaMuxer abstract
 */

public interface IMediaMuxer {

    boolean isStarted();

    boolean start();

    void stop();

    int addTrack(MediaFormat mediaFormat);

    void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

}

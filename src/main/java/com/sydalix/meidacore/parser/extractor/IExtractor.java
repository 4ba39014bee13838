/*
 * Common demuxer contract that lets callers swap between the platform MediaExtractor wrapper and
 * the native FFmpeg extractor. Its methods mirror MediaExtractor's data-source, track, sample,
 * seek and release calls.
 */
package com.sydalix.meidacore.parser.extractor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IExtractor {
    void setDataSource(String path) throws IOException;

    void setDataSource(AssetFileDescriptor afd);

    int getTrackCount();

    void selectTrack(int trackIndex);

    MediaFormat getTrackFormat(int track);

    int readSampleData(ByteBuffer byteBuffer, int offset);

    long getSampleTime();

    boolean advance();

    void seekTo(long seekTime, int mode);

    void release();
}

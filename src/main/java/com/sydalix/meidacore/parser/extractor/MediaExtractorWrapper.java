/*
 * Implements IExtractor by forwarding every call directly to a single
 * android.media.MediaExtractor, so callers can use the platform demuxer and the FFmpeg one
 * interchangeably.
 */
package com.sydalix.meidacore.parser.extractor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaExtractorWrapper implements IExtractor{
    /**
     * Created along with the wrapper; each instance owns one platform extractor, which release()
     * frees.
     */
    MediaExtractor mMediaExtractor = new MediaExtractor();

    @Override
    public void setDataSource(String path) throws IOException {
        mMediaExtractor.setDataSource(path);
    }

    @Override
    public void setDataSource(AssetFileDescriptor afd) {
       // Failures are printed rather than thrown, so a caller learns of them only when later calls
       // find no source. NoSuchMethodError covers platform versions that lack this overload.
       try{
           mMediaExtractor.setDataSource(afd);
       }catch (NoSuchMethodError noSuchMethodError){
           noSuchMethodError.printStackTrace();
       }catch (IOException ioe){
           ioe.printStackTrace();
       }
    }

    @Override
    public int getTrackCount() {
        return mMediaExtractor.getTrackCount();
    }

    @Override
    public void selectTrack(int trackIndex) {
        mMediaExtractor.selectTrack(trackIndex);
    }

    @Override
    public MediaFormat getTrackFormat(int track) {
        return mMediaExtractor.getTrackFormat(track);
    }

    @Override
    public int readSampleData(ByteBuffer byteBuffer, int offset) {
        return mMediaExtractor.readSampleData(byteBuffer,offset);
    }

    @Override
    public long getSampleTime() {
        return mMediaExtractor.getSampleTime();
    }

    @Override
    public boolean advance() {
        return mMediaExtractor.advance();
    }

    @Override
    public void seekTo(long seekTime, int mode) {
        mMediaExtractor.seekTo(seekTime, mode);
    }

    @Override
    public void release() {
        mMediaExtractor.release();
    }
}

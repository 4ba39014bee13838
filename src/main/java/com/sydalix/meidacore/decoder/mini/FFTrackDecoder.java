/*
 * Forwards the ITrackDecoder calls to a native decoder object reached through the handle
 * mNativePtr. The constructor loads the native libraries, creates the object, gives it the source
 * path and selects the track, so every later call has a ready handle. setup passes the output
 * surface, start begins decoding, and decodeFrame, seekTo, release, getDuration and getCurrentPts
 * each call one native method with that handle.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.ffmpeg.FFmpegLibraries;

import java.nio.ByteBuffer;

public class FFTrackDecoder implements ITrackDecoder {
    /**
     * Handle returned by initNative; every native method takes it as its first argument.
     */
    private long mNativePtr = 0;
    private int mTrackId = 0;
    public static final String CURRENT_POSITION = "current_position";

    public FFTrackDecoder(String path, int trackId) {
        // The native libraries have to be loaded before initNative, the first native call.
        FFmpegLibraries.loadLibrariesOnce();
        mNativePtr = initNative();
        mTrackId = trackId;
        nativeSetDatasource(mNativePtr, path);
        nativeSelectTrack(mNativePtr, trackId);
    }

    @Override
    public MediaFormat getFormat() {
        return null;
    }

    @Override
    public boolean setup(Surface surface) {
        nativeSetSurface(mNativePtr, surface);
        return true;
    }

    @Override
    public void start() {
        nativeStart(mNativePtr);
    }

    @Override
    public Frame decodeFrame() {
        // No buffer is passed, so the native side decodes to the surface set in setup.
        int sampleSize = nativeDecodeFrame(mNativePtr, null);
        LogU.d(" sampleSize " + sampleSize + " decoder " + this);
        // A positive size gives a Frame whose index field holds that size and whose src is null;
        // zero or a negative size gives null, which callers take as no more frames.
        if (sampleSize > 0) {
            return new Frame(sampleSize, null);
        }
        LogU.d(" decodeFrame end ");
        return null;
    }

    @Override
    public void seekTo(long timeUs) {
        nativeSeekTo(mNativePtr, timeUs);
    }

    @Override
    public void release() {
        nativeRelease(mNativePtr);
    }

    @Override
    public long getDuration() {
        return nativeGetLongValue(mNativePtr, "durationUs");
    }

    @Override
    public long getCurrentPts() {
        // Both values come from the native key lookup, with CURRENT_POSITION as the key for the
        // position.
        return nativeGetLongValue(mNativePtr, CURRENT_POSITION);
    }

    @Override
    public void setOption(String key, Object value) {

    }

    @Override
    public Object getOption(String key) {
        return null;
    }

    @Override
    public void setOnStateChangeListener(IOnStateChangeListener listener) {

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " id= " + mTrackId;
    }

    private native long initNative();

    private native boolean nativeSetDatasource(long ptr, String path);

    private native boolean nativeSetSurface(long ptr, Surface surface);

    private native boolean nativeSelectTrack(long ptr, int trackId);

    private native boolean nativeStart(long ptr);

    private native boolean nativeSeekTo(long ptr, long timeUs);

    private native boolean nativeRelease(long ptr);

    private native int nativeDecodeFrame(long ptr, ByteBuffer byteBuffer);

    private native long nativeGetLongValue(long ptr, String key);

    private native int nativeGetIntValue(long ptr, String key);

}

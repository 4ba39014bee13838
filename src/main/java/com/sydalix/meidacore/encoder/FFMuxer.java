/*
 * Writes encoded streams into a file through a native FFmpeg muxer reached by a native pointer.
 * The required call order is: construct with the output path and the expected track count, call
 * addTrack once per track, start after all tracks are added, write samples by track id, then stop.
 * Track ids are fixed by type rather than by add order. stop zeroes the pointer, after which
 * checkNative reports a released muxer and writes are skipped.
 */
package com.sydalix.meidacore.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.ffmpeg.FFmpegLibraries;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FFmpeg muxer
 */

public class FFMuxer implements IMediaMuxer {

    /**
     * Handle to the native muxer. 0 means it was never created or has been stopped.
     */
    long mNativePtr = 0;
    int mVideoFirstTrackId = 0;
    int mVideoSecondTrackId = 1;
    int mAudioTrackId = 1;
    int mActualTrackCount = 0;
    /**
     * start refuses to run until mActualTrackCount equals this value.
     */
    int mTrackCount;//输出文件的所有track 类型数目
    boolean mIsStart = false;
    boolean mIsFirstVideoTrack = true;

    /**
     * @param filePath 输出路径
     * @param trackCount 输出文件的所有track类型数目
     */
    public FFMuxer(String filePath,int trackCount) {
        // Loads the native libraries before any native method is called.
        FFmpegLibraries.loadLibrariesOnce();
        mNativePtr = initNative(filePath);
        mTrackCount = trackCount;
        // Audio always takes the last id. With trackCount 2 the ids are video 0 and audio 1; with
        // trackCount 3 they are video 0, video 1 and audio 2.
        mAudioTrackId = mTrackCount -1;
        mIsFirstVideoTrack = true;
    }

    @Override
    public boolean isStarted() {
        return mIsStart;
    }

    @Override
    public boolean start() {
        checkNative();
        // For example, with trackCount 2 and one track added, this logs "need another 1 tracks"
        // and returns false without starting.
        if(mActualTrackCount != mTrackCount ) {
            LogU.i("need another "+(mTrackCount - mActualTrackCount)+" tracks ");
            return false;
        }
        if (!mIsStart) {
            nativeStart(mNativePtr);
            mIsStart = true;
            return true;
        }
        // A second start on a running muxer returns false.
        return false;
    }

    @Override
    public void stop() {
        // Acts only after a successful start, so a muxer that was never started keeps its pointer.
        if (mIsStart) {
            nativeStop(mNativePtr);
            mIsStart = false;
            mNativePtr = 0;
        }
    }

    @Override
    public int addTrack(MediaFormat mediaFormat) {
        checkNative();
        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

        if(mime == null) {
            throw new RuntimeException(" invalid mediaformat "+mediaFormat);
        }
        int trackId;
        if(mime.startsWith("video")) {
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Video formats must carry csd-0. All of its remaining bytes are passed with their
            // length, and stream index 0 is passed for every stream.
            ByteBuffer sps = mediaFormat.getByteBuffer("csd-0");
            int length = sps.remaining();
            addVideoStream(mNativePtr,0,width,height,mime,sps,length);
            if(mIsFirstVideoTrack ) {
                mIsFirstVideoTrack = false;
                trackId = mVideoFirstTrackId;
            }else {
                trackId = mVideoSecondTrackId;
            }
        }else if(mime.startsWith("audio")) {
            int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            addAudioStream(mNativePtr,0,channelCount,sampleRate);
            trackId = mAudioTrackId;
        }else {
            throw new RuntimeException("this format has not support "+mediaFormat);
        }
        // Counted only after a stream is added, so formats that throw above never count toward
        // start.
        mActualTrackCount++;
        return trackId;
    }

    @Override
    public void writeSampleData(int trackId, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (checkNative()) {
            // A direct buffer goes straight to native code with bufferInfo.size as the read size.
            if(byteBuf.isDirect()) {
                nativeWriteStreamData(mNativePtr, trackId, byteBuf, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            }else {
                //非direct的buffer先复制到direct buffer中再交给native
                ByteBuffer itemByte = ByteBuffer.allocateDirect(bufferInfo.size);
                // For heap buffers, size bytes are copied from the backing array at arrayOffset +
                // bufferInfo.offset into a new direct buffer. The buffer is rewound to 0 before
                // and after the copy so native code reads from its start.
                itemByte.order(ByteOrder.nativeOrder());
                ((Buffer) itemByte).position(0);
                byte[] bytes = byteBuf.array();
                itemByte.put(bytes, byteBuf.arrayOffset() + bufferInfo.offset, bufferInfo.size);
                ((Buffer) itemByte).position(0);

                nativeWriteStreamData(mNativePtr, trackId, itemByte, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            }
        }
    }

    /**
     * Prints the stack trace of an exception it builds but does not throw it. The return value
     * tells callers whether the native handle is still live.
     */
    private boolean checkNative() {
        if (mNativePtr == 0) {
            try {
                throw new RuntimeException("your FFMuxer has been released");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (mNativePtr != 0);
    }

    private native long initNative(String path);
    private native boolean nativeStart(long nativePtr);
    private native void nativeStop(long nativePtr);
    private native int addVideoStream(long nativePtr, int streamIndex, int frameWidth, int frameHeight, String codecName,ByteBuffer csds,int length);
    private native int addAudioStream(long nativePtr, int streamIndex, int channelCount, int sampleRate);
    private native int nativeWriteStreamData(long nativePtr, int trackId, ByteBuffer byteBuf, int readSize, long presentationTimeUs, int bufferFlag);
    private static int findNalStart(byte[] streamBuf, int offset) {
        for (int i = offset; i < streamBuf.length - 4; ++i) {
            if (streamBuf[i] == 0 && streamBuf[i + 1] == 0 && streamBuf[i + 2] == 0 && streamBuf[i + 3] == 1) {
                return i;
            }
        }
        return -1;
    }

}

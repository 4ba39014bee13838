/*
 * Adapts a native FFmpeg-backed demuxer to IExtractor by holding an opaque native handle and
 * reading track and stream properties through string-keyed native getters. The constructor loads
 * the libraries and creates the handle, setDataSource(String) opens the input, and getTrackFormat
 * selects a track and builds a MediaFormat from the keyed values. readSampleData, getSampleTime
 * and seekTo act on that same native state, and release must come last. For HEVC and AVC video,
 * the container's decoder configuration record is rewritten as start-code-prefixed parameter sets
 * in csd-0 and csd-1.
 */
package com.sydalix.meidacore.parser.extractor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.ffmpeg.FFmpegLibraries;
import com.mp4parser.iso14496.part15.AvcDecoderConfigurationRecord;
import com.mp4parser.iso14496.part15.HevcDecoderConfigurationRecord;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class FFmpegExtractor implements IExtractor {
    /**
     * Native handle returned by nativeInit and passed as the first argument of every native call.
     */
    private long mNativePtr = 0;
    public static final String CURRENT_POSITION = "current_position";
    public static final String TRACK_COUNT = "track_count";
    public static final String EXTRADATA_SIZE = "extradata_size";
    /**
     * Four-byte Annex B start code written before each parameter set copied into the csd buffers.
     */
    private final byte[] CODEC_PREFIX = new byte[]{0, 0, 0, 1};

    public FFmpegExtractor() {
        // The libraries must be loaded before the first native call below.
        FFmpegLibraries.loadLibrariesOnce();
        mNativePtr = nativeInit();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Any negative native result becomes an IOException; zero or more counts as success.
        if (nativeSetDataSource(mNativePtr, path) < 0) {
            throw new IOException("open failed: " + path);
        }
    }

    @Override
    public void setDataSource(AssetFileDescriptor afd) {
    }

    @Override
    public int getTrackCount() {
        return nativeGetInt(mNativePtr, TRACK_COUNT);
    }

    @Override
    public void selectTrack(int trackIndex) {
        int retVale = nativeSelectTrack(mNativePtr, trackIndex);
        LogU.d("trackId " + trackIndex + " retVale " + retVale);
    }

    @Override
    public MediaFormat getTrackFormat(int track) {
        MediaFormat mediaFormat = new MediaFormat();
        // The keyed reads that follow take no track index, so they depend on this selection being
        // made first.
        selectTrack(track);
        int trackId = nativeGetInt(mNativePtr, "track-id");
        long durationUs = nativeGetLong(mNativePtr, "durationUs");
        int bitrate = nativeGetInt(mNativePtr, "bitrate");
        mediaFormat.setInteger("track-id", trackId);
        mediaFormat.setLong("durationUs", durationUs);
        mediaFormat.setInteger("bitrate", bitrate);
        String mime = nativeGetString(mNativePtr, "mime");
        // With a null mime, or one that is neither video nor audio, the format carries only
        // track-id, durationUs and bitrate, with no mime key.
        if (mime != null && mime.startsWith("video")) {
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
            int width = nativeGetInt(mNativePtr, "width");
            int height = nativeGetInt(mNativePtr, "height");
            int frameRate = nativeGetInt(mNativePtr, "frame-rate");
            mediaFormat.setInteger("width", width);
            mediaFormat.setInteger("height", height);
            mediaFormat.setInteger("frame-rate", frameRate);

            int extraDataSize = nativeGetInt(mNativePtr, EXTRADATA_SIZE);
            ByteBuffer buf = ByteBuffer.allocateDirect(extraDataSize);
            buf.position(0);
            // The native call fills the direct buffer and returns the number of bytes written,
            // which sizes the HEVC buffer below.
            int actualExtraDataSize = nativeGetBuf(mNativePtr, "extra_data", buf);
            // Raw extradata stays as csd-0 for video mimes other than HEVC and AVC; the branches
            // below replace it.
            mediaFormat.setByteBuffer("csd-0", buf);
            // The 12 spare bytes cover three 4-byte start codes, one for each kept HEVC array.
            ByteBuffer byteBuffer = ByteBuffer.allocate(actualExtraDataSize + 12);
            if (mime.equals("video/hevc")) {
                HevcDecoderConfigurationRecord hevcDecoderConfigurationRecord = new HevcDecoderConfigurationRecord();
                hevcDecoderConfigurationRecord.parse(buf);
                List<HevcDecoderConfigurationRecord.Array> arrayList = hevcDecoderConfigurationRecord.getArrays();
                byteBuffer.position(0);
                for (int i = 0; i < arrayList.size(); i++) {
                    HevcDecoderConfigurationRecord.Array array = arrayList.get(i);
                    // Keeps NAL unit types 32 to 34 (VPS, SPS and PPS) and only the first unit of
                    // each array. For example, arrays of types 32, 33, 34 and 39 give three
                    // prefixed units, and type 39 is dropped.
                    if (array.nal_unit_type < 35 && array.nal_unit_type > 31) {
                        byteBuffer.put(CODEC_PREFIX);
                        byteBuffer.put(array.nalUnits.get(0), 0, array.nalUnits.get(0).length);
                    }
                }
                // trim byte buffer
                ByteBuffer preBuffer = ByteBuffer.allocate(byteBuffer.position());
                // Copying exactly position() bytes and then flipping gives a buffer whose limit
                // equals the data length, readable from index 0.
                preBuffer.put(byteBuffer.array(), 0, byteBuffer.position());
                preBuffer.flip();
                mediaFormat.setByteBuffer("csd-0", preBuffer);
            } else if (mime.equals("video/avc")) {
                AvcDecoderConfigurationRecord avcDecoderConfigurationRecord = new AvcDecoderConfigurationRecord(buf);
                byte[] sps = null;
                if (avcDecoderConfigurationRecord.sequenceParameterSets != null) {
                    sps = avcDecoderConfigurationRecord.sequenceParameterSets.get(0);
                }
                // Only the first SPS and PPS are used; each gets its own prefixed buffer, with the
                // SPS going to csd-0 and the PPS to csd-1.
                byte[] pps = avcDecoderConfigurationRecord.pictureParameterSets.get(0);
                ByteBuffer spsByteBuffer = ByteBuffer.allocate(sps.length + 4);
                ByteBuffer ppsByteBuffer = ByteBuffer.allocate(pps.length + 4);
                spsByteBuffer.put(CODEC_PREFIX);
                spsByteBuffer.put(sps, 0, sps.length);
                // flip sets position 0 and the limit to the written length, so a 25-byte SPS gives
                // a 29-byte csd-0.
                spsByteBuffer.flip();

                ppsByteBuffer.put(CODEC_PREFIX);
                ppsByteBuffer.put(pps, 0, pps.length);
                ppsByteBuffer.flip();

                mediaFormat.setByteBuffer("csd-0", spsByteBuffer);
                mediaFormat.setByteBuffer("csd-1", ppsByteBuffer);
            }
        } else if (mime != null && mime.startsWith("audio")) {
            // pcm is tested before aac; any other audio mime is passed through unchanged.
            if (mime.contains("pcm")) {
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_RAW);
            } else if (mime.contains("aac")) {
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            } else {
                mediaFormat.setString(MediaFormat.KEY_MIME, mime);
            }
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, nativeGetInt(mNativePtr, "sample-rate"));
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, nativeGetInt(mNativePtr, "channel-count"));
        }
        LogU.d(" mediaFormat " + mediaFormat);
        return mediaFormat;
    }

    @Override
    public int readSampleData(ByteBuffer byteBuffer, int offset) {
        ByteBuffer buf;
        // The native read goes into a direct buffer. A heap buffer gets a temporary direct buffer
        // of equal capacity, whose contents are then copied into it.
        if (byteBuffer.isDirect()) {
            buf = byteBuffer;
        } else {
            buf = ByteBuffer.allocateDirect(byteBuffer.capacity());
        }
        int sampledDataSize = nativeReadSample(mNativePtr, buf);
        if (!byteBuffer.isDirect()) {
            byteBuffer.put(buf);
        }
        return sampledDataSize;
    }

    @Override
    public long getSampleTime() {
        return nativeGetLong(mNativePtr, CURRENT_POSITION);
    }

    @Override
    public boolean advance() {
        return true;
    }

    @Override
    public void seekTo(long seekTime, int mode) {
        // The seek result is only logged; the caller receives nothing back.
        boolean seekResult = nativeSeek(mNativePtr, seekTime);
        LogU.i(" seek timeUs " + seekTime + " result: " + seekResult);
    }

    @Override
    public void release() {
        // Frees the native state; no other method should be called after this.
        nativeRelease(mNativePtr);
    }

    private native long nativeInit();

    private native int nativeSetDataSource(long nativePtr, String path);

    private native int nativeGetInt(long nativePtr, String key);

    private native long nativeGetLong(long nativePtr, String key);

    private native String nativeGetString(long nativePtr, String key);

    private native int nativeGetBuf(long nativePtr, String key, ByteBuffer byteBuffer);

    private native int nativeSelectTrack(long nativePtr, int trackIndex);

    private native int nativeReadSample(long nativePtr, ByteBuffer byteByffer);

    private native boolean nativeSeek(long nativePtr, long seekTime);

    private native void nativeRelease(long nativePtr);
}

/*
 * Mixes a source audio track with a looping background track into one stream of PCM frames. setup
 * opens both inputs. The background goes through a looping MediaSyncTrackDecoder. The source goes
 * through a codec decoder for AAC, or is read as raw samples straight from an FFmpegExtractor.
 * Each decodeFrame call pulls one chunk from each side, widens mono data to two channels, mixes
 * the chunks when both exist, and stamps the result with a source time that can be shifted by a
 * trim start. setup must run before start and decodeFrame, because the input fields stay null
 * until then.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.ITrackDecoder;
import com.sydalix.meidacore.decoder.mini.MediaSyncTrackDecoder;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.parser.extractor.MediaExtractorWrapper;
import com.sydalix.meidacore.util.AudioJNIUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class DoubleAudioTrackDecoder implements ITrackDecoder {

    /**
     * Looping background decoder; null when the background path cannot be opened or has no audio
     * track.
     */
    private ITrackDecoder mAudioTrackDecoder = null;
    /**
     * Set only for an AAC source; when set it owns mSourceAudioExtractor, so release frees just
     * the decoder.
     */
    private ITrackDecoder mSourceAudioDecoder;
    /**
     * Kept only when setup found an audio track; the raw path reads and advances it directly, and
     * both paths take sample times and the duration from it.
     */
    private IExtractor mSourceAudioExtractor = null;
    private MediaFormat mSourceAudioFormat;

    private String mSourceAudioPath = null;
    private String mBackgroundAudioPath = null;

    private int mSourceChannelCount = 1;
    /**
     * Read buffer for the raw source path, null on the AAC path; together with mSourceAudioDecoder
     * it selects the path decodeFrame takes.
     */
    private ByteBuffer mSourceAudioData;

    private float mBackgroundVolume = 1;
    private int mSourceAudioTrackId = -1;
    /**
     * Filled by setOption; getTrimCurrentPts reads "trim_enable" here and writes "trim_start_time"
     * back.
     */
    private final Map<String, Object> mOptionMap = new HashMap<>();
    /**
     * Source pts of the first frame seen after trimming was enabled, or -1 until captured.
     */
    long mTrimStart = -1;

    public DoubleAudioTrackDecoder(String sourceAudioPath, String bgAudioPath, float mixRate) {
        mBackgroundAudioPath = bgAudioPath;
        mSourceAudioPath = sourceAudioPath;
        mBackgroundVolume = mixRate;
    }


    @Override
    public boolean setup(Surface surface) {
        // The background opens independently, so a failure there leaves it null and the source
        // setup still runs.
        mAudioTrackDecoder = createBackgroundAudioDecoder(mBackgroundAudioPath);
        if (mAudioTrackDecoder != null) {
            mAudioTrackDecoder.setup(null);
        }
        if (mSourceAudioPath!=null) {
            // Only the first audio track of the source is used, because of the break below.
            IExtractor tmpExtractor = new FFmpegExtractor();
            try {
                tmpExtractor.setDataSource(mSourceAudioPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogU.d(" track count " + tmpExtractor.getTrackCount());
            for (int i = 0; i < tmpExtractor.getTrackCount(); i++) {
                MediaFormat mediaFormat = tmpExtractor.getTrackFormat(i);
                LogU.d("setVideoResolution format = " + mediaFormat);
                String mediaFormatStr = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mediaFormatStr.startsWith("audio/")) {
                    String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                    // AAC goes through a codec decoder, other audio is read as raw samples
                    if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
                        // For AAC the probe extractor is swapped for a MediaExtractorWrapper on
                        // the same path, and index i is assumed to name the same track in both;
                        // the format is re-read so channel count and duration come from the new
                        // extractor.
                        tmpExtractor.release();
                        tmpExtractor = new MediaExtractorWrapper();
                        try {
                            tmpExtractor.setDataSource(mSourceAudioPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mediaFormat = tmpExtractor.getTrackFormat(i);
                        mSourceAudioDecoder = new MediaSyncTrackDecoder(tmpExtractor, i);
                        mSourceAudioDecoder.setup(null);
                    } else {
                        mSourceAudioData = ByteBuffer.allocateDirect(4 * 1024);
                        mSourceAudioData.order(ByteOrder.nativeOrder());
                        mSourceAudioData.position(0);
                    }
                    mSourceAudioTrackId = i;
                    // Selecting after the branch covers both paths, whichever extractor class is
                    // kept.
                    tmpExtractor.selectTrack(i);
                    mSourceChannelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mSourceAudioFormat = mediaFormat;
                    break;
                }
            }
            // An extractor with no audio track is released here; setup still returns true even
            // when neither input opened.
            if (mSourceAudioTrackId >= 0) {
                mSourceAudioExtractor = tmpExtractor;
            } else {
                tmpExtractor.release();
            }
        }
        return true;
    }

    /**
     * Returns a looping decoder that is not yet set up, or null when setDataSource throws or no
     * track has an audio/ MIME type. The loop does not break, so with several audio tracks the
     * last one wins.
     */
    private ITrackDecoder createBackgroundAudioDecoder(String backgroundMusicPath) {
        IExtractor backgroundExtractor = new MediaExtractorWrapper();
        try {
            backgroundExtractor.setDataSource(backgroundMusicPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int audioIndex = -1;
        for (int i = 0; i < backgroundExtractor.getTrackCount(); ++i) {
            MediaFormat mediaFormat = backgroundExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                audioIndex = i;
            }
        }

        if (audioIndex < 0) {
            return null;
        }

        MediaSyncTrackDecoder backgroundDecoder = new MediaSyncTrackDecoder(backgroundExtractor, audioIndex);
        backgroundDecoder.setLooping(true);
        return backgroundDecoder;
    }

    @Override
    public void start() {
        if (mAudioTrackDecoder != null) {
            mAudioTrackDecoder.start();
        }
        if (mSourceAudioDecoder != null) {
            mSourceAudioDecoder.start();
        }
    }


    @Override
    public Frame decodeFrame() {
        // sampleSize is the byte count read on the raw path; 0 or less means no raw source data
        // this call.
        Frame sourceFrame = null;

        int sampleSize = 0;
        if (mSourceAudioDecoder != null) {
            sourceFrame = mSourceAudioDecoder.decodeFrame();
        } else if (mSourceAudioExtractor != null && mSourceAudioData != null) {
            sampleSize = mSourceAudioExtractor.readSampleData(mSourceAudioData, 0);
        }
        byte[] sourceAudioData = null;
        if (sampleSize > 0) {
            sourceAudioData = getSourceAudio(sampleSize, mSourceAudioData.array());

        } else if (sourceFrame != null) {
            ByteBuffer byteBuffer = (ByteBuffer) sourceFrame.getDst();
            sourceAudioData = getSourceAudio(byteBuffer.array().length, byteBuffer.array());
        } else {
            LogU.e(" sample size " + sampleSize);
        }
        long bgCurrentPts = 0;
        byte[] bgAudioData = null;
        if (mAudioTrackDecoder != null) {
            Frame audioFrame = mAudioTrackDecoder.decodeFrame();
            if (audioFrame != null && audioFrame.getDst() != null) {
                // channelCount stays 1 when the decoder has no format, which sends the frame
                // through the mono branch that writes its bytes into a buffer twice as long.
                int channelCount = 1;
                ByteBuffer byteBuffer = (ByteBuffer) audioFrame.getDst();
                bgCurrentPts = audioFrame.getPts();
                bgAudioData = new byte[byteBuffer.array().length];
                AudioJNIUtils.amplifyPCMData(byteBuffer.array(), bgAudioData, mBackgroundVolume);
                MediaFormat mediaFormat = mAudioTrackDecoder.getFormat();
                if (mediaFormat != null) {
                    channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (channelCount == 1) {
                    byte[] outData = new byte[bgAudioData.length * 2];
                    AudioJNIUtils.byteMerger(byteBuffer.array(), outData);
                    bgAudioData = outData;
                } else {
                    bgAudioData = byteBuffer.array();
                }
            } else {
                LogU.e("frame is null ");
            }
        } else {
            LogU.i(" background audio is null");
        }

        // With both chunks the mix takes the source length and the source pts. With only
        // background, the frame uses the background pts, which trim never touches. With neither,
        // null is returned.
        Frame result = null;
        if (sourceAudioData != null && bgAudioData != null) {
            byte[] newBuffer = new byte[sourceAudioData.length];
            AudioJNIUtils.audioMix(sourceAudioData, bgAudioData, newBuffer, 1, mBackgroundVolume);
            // The constructor receives the extractor sample time cast to int, while setPts stores
            // the full trimmed long.
            result = new Frame((int) mSourceAudioExtractor.getSampleTime(), null);
            result.setPts(getTrimCurrentPts(sourceFrame));
            ByteBuffer byteBuffer = ByteBuffer.allocate(newBuffer.length);
            byteBuffer.put(newBuffer, 0, newBuffer.length);
            result.setDst(byteBuffer);
        } else if (bgAudioData != null) {
            result = new Frame((int) bgCurrentPts, null);
            result.setPts(bgCurrentPts);
            ByteBuffer byteBuffer = ByteBuffer.allocate(bgAudioData.length);
            byteBuffer.put(bgAudioData, 0, bgAudioData.length);
            result.setDst(byteBuffer);
        } else if (sourceAudioData != null) {
            result = new Frame((int) mSourceAudioExtractor.getSampleTime(), null);
            result.setPts(getTrimCurrentPts(sourceFrame));
            ByteBuffer byteBuffer = ByteBuffer.allocate(sourceAudioData.length);
            byteBuffer.put(sourceAudioData, 0, sourceAudioData.length);
            result.setDst(byteBuffer);
        }

        // The raw extractor advances only after the frame is built, so getSampleTime above still
        // refers to the sample just read.
        if (mSourceAudioDecoder == null && sampleSize > 0) {
            mSourceAudioExtractor.advance();
        }
        LogU.d("result frame= " + result);
        return result;
    }

    /**
     * The pts comes from the decoder frame's BufferInfo, or else the extractor sample time.
     * Example: a first pts of 2,000,000 µs is stored and published as "trim_start_time", and a
     * later 2,500,000 returns 500,000. A negative first pts leaves mTrimStart below 0, so capture
     * retries next call; results below 0 clamp to 0.
     */
    private long getTrimCurrentPts(Frame sourceFrame) {
        long currentPts = 0;
        if (sourceFrame == null && mSourceAudioExtractor==null) {
            return currentPts;
        }
        if (sourceFrame != null) {
            MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) sourceFrame.getSrc();
            currentPts = bufferInfo.presentationTimeUs;
        } else if (mSourceAudioExtractor!=null){
            currentPts = mSourceAudioExtractor.getSampleTime();
        }
        if (mOptionMap.containsKey("trim_enable") && mTrimStart < 0) {
            mTrimStart = currentPts;
            if (mTrimStart >= 0) {
                mOptionMap.put("trim_start_time", mTrimStart);
            }
        }
        long result = currentPts;
        if (mTrimStart> 0) {
            result = currentPts - mTrimStart;
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    @Override
    public void seekTo(long pts) {
        if (mSourceAudioDecoder != null) {
            mSourceAudioDecoder.seekTo(pts);
        } else if (mSourceAudioExtractor != null) {
            mSourceAudioExtractor.seekTo(pts, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    @Override
    public void release() {
        try {
            if (mAudioTrackDecoder != null) {
                mAudioTrackDecoder.release();
            }
            if (mSourceAudioDecoder != null) {
                mSourceAudioDecoder.release();
            } else if (mSourceAudioExtractor != null) {
                mSourceAudioExtractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MediaFormat getFormat() {
        return mSourceAudioFormat;
    }

    @Override
    public long getDuration() {
        if (mSourceAudioFormat != null) {
            MediaFormat format = mSourceAudioExtractor.getTrackFormat(mSourceAudioTrackId);
            return format.getLong(MediaFormat.KEY_DURATION);
        } else {
            return 0;
        }
    }

    @Override
    public long getCurrentPts() {
        // Untrimmed extractor sample time, or 0 without a source.
        if (mSourceAudioExtractor != null) {
            return mSourceAudioExtractor.getSampleTime();
        }
        return 0;
    }

    @Override
    public void setOnStateChangeListener(IOnStateChangeListener listener) {

    }

    @Override
    public void setOption(String key, Object value) {
        mOptionMap.put(key, value);
    }

    @Override
    public Object getOption(String key) {
        return mOptionMap.get(key);
    }

    /**
     * Copies the first sampleSize bytes of the input; a mono 1000-byte sample becomes 2000 bytes.
     */
    private byte[] getSourceAudio(int sampleSize, byte[] sourceAudioData) {
        byte[] out = new byte[sampleSize];
        System.arraycopy(sourceAudioData, 0, out, 0, sampleSize);
        // mono input is widened to two channels
        if (mSourceChannelCount == 1) {
            int sourceAudioCount = sampleSize * 2;
            byte[] temResult = new byte[sourceAudioCount];
            AudioJNIUtils.byteMerger(out, temResult);
            return temResult;
        } else {
            return out;
        }
    }

}

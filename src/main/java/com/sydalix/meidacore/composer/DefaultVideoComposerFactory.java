/*
 * Builds the H.264 encoder format and a VideoComposer that re-encodes one video track at a fixed
 * output size. Builder supplies all settings once; createComposer reads the track's frame rate,
 * duration, profile and level, settles the bitrate, and hands trim times, effect decoders and SAR
 * size to the composer. The bitrate is stored in a field, so a value worked out on the first call
 * is reused by later calls on the same factory.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.sydalix.meidacore.decoder.mini.IEffectTrackDecoder;
import com.sydalix.meidacore.renderer.Renderer;

import java.io.File;
import java.util.List;

public class DefaultVideoComposerFactory implements ComposerFactory {
    private String mInputPath;
    private Size mOutputSize;
    private long mStartTimeUs;
    private long mEndTimeUs;
    private Renderer mRenderer;

    private int mVideoBitrate;

    private Size mSarSize;
    private List<IEffectTrackDecoder> mEffectDecoders;

    /**
     * Prohibit external new
     */
    private DefaultVideoComposerFactory() {
    }

    @Override
    public IComposer createComposer(MediaExtractor extractor, int trackIndex, MuxRender muxRender) {
        if (trackIndex < 0) {
            return null;
        }
        // Falls back to 30 fps when the track has no frame rate; the value feeds both the bitrate
        // estimate and the encoder format.
        int frameRate = 30;
        MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
        if (inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        // A bitrate of zero or less from Builder means "work it out": first 0.25 bits per pixel
        // per frame, e.g. 30 fps at 1280x720 gives 30*0.25*1280*720 = 6,912,000; with a known
        // duration, calcBitRate may replace this with the input file's average rate, and otherwise
        // returns the estimate unchanged.
        if (mVideoBitrate <= 0) {
            mVideoBitrate = (int) (frameRate * 0.25 * mOutputSize.getWidth() * mOutputSize.getHeight());
            if(inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_DURATION)) {
                mVideoBitrate = calcBitRate(inputFormat.getLong(MediaFormat.KEY_DURATION), mInputPath);
            }
        }

        // use same bitrate with the input file, value max 60M.
        if (mVideoBitrate > 60000000) {
            mVideoBitrate = 60000000;
        }

        MediaFormat outputFormat = MediaFormat.createVideoFormat("video/avc", mOutputSize.getWidth(), mOutputSize.getHeight());

        //设置profile和level
        if (inputFormat != null && inputFormat.containsKey(MediaFormat.KEY_PROFILE) &&
                inputFormat.containsKey(MediaFormat.KEY_LEVEL)) {
            // Profile and level are copied only when both keys exist and both are positive;
            // otherwise neither is set.
            int profile = inputFormat.getInteger(MediaFormat.KEY_PROFILE);
            int level = inputFormat.getInteger(MediaFormat.KEY_LEVEL);
            if(profile > 0 && level > 0) {
                outputFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
                outputFormat.setInteger(MediaFormat.KEY_LEVEL, level);
            }
        }

        // Constant bitrate, one-second keyframe spacing, surface input and full-range BT.709
        // colour are set the same way for every composer.
        outputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709);
        VideoComposer composer = new VideoComposer(extractor, trackIndex, outputFormat,
                muxRender, mOutputSize, mRenderer);

        // Effects and SAR size may be null when Builder was not given them.
        composer.setTrimTime(mStartTimeUs, mEndTimeUs);
        composer.setEffects(mEffectDecoders);
        composer.setSarSize(mSarSize);
        return composer;
    }

    //计算比特率
    private int calcBitRate(long durationUs, String filePath) {
        // An empty path, a non-positive duration or a missing file leaves the field as it was.
        if(!TextUtils.isEmpty(filePath) && durationUs > 0) {
            File file = new File(filePath);
            if (file.exists()) {
                // Seconds are truncated: 10,000,000 us gives 10, and under one second gives 0,
                // which skips the division. Size is in bits, so a 5,000,000-byte, 10-second file
                // yields 40,000,000 / 10 = 4,000,000 bps, counting every stream in the file.
                long second = (long) (durationUs / 1000.0f / 1000.0f);
                long fileSize = file.length() * 8l;
                Log.e(GPUMp4Composer.TAG, "calcBitRate second: " + second + ",fileSize: " + fileSize);
                if (second > 0) {
                    mVideoBitrate = (int) (fileSize/second);
                }
            }
        }

        Log.i(GPUMp4Composer.TAG, "bitrate=" + mVideoBitrate);
        return mVideoBitrate;
    }

    /**
     * Unset fields stay 0 or null; a videoBitrate of 0 lets createComposer estimate one.
     */
    public static class Builder {
        private Renderer renderer;
        private Size outputSize;
        private long startTimeUs;
        private long endTimeUs;

        private int videoBitrate;
        private Size sarSize;
        private List<IEffectTrackDecoder> effectDecoders;
        private String inputPath;

        public Builder renderer(Renderer render) {
            renderer = render;
            return this;
        }

        public Builder outputSize(Size size) {
            outputSize = size;
            return this;
        }

        public Builder inputPath(String path) {
            inputPath = path;
            return this;
        }

        public Builder trimTime(long start, long end) {
            startTimeUs = start;
            endTimeUs = end;
            return this;
        }

        public Builder videoBitrate(int bitrate) {
            videoBitrate = bitrate;
            return this;
        }

        public Builder effects(List<IEffectTrackDecoder> decoders) {
            effectDecoders = decoders;
            return this;
        }

        public Builder sarSize(Size size) {
            sarSize = size;
            return this;
        }

        /**
         * Renderer and output size are the only required settings; the rest are copied as given,
         * nulls included.
         */
        public DefaultVideoComposerFactory build() {
            if (renderer == null) {
                throw new RuntimeException("Renderer must not be empty");
            }
            if (outputSize == null) {
                throw new RuntimeException("OutputSize must not be empty");
            }
            DefaultVideoComposerFactory composerFactory = new DefaultVideoComposerFactory();
            composerFactory.mRenderer = renderer;
            composerFactory.mOutputSize = outputSize;
            composerFactory.mStartTimeUs = startTimeUs;
            composerFactory.mEndTimeUs = endTimeUs;

            composerFactory.mVideoBitrate = videoBitrate;
            composerFactory.mEffectDecoders = effectDecoders;
            composerFactory.mSarSize = sarSize;

            composerFactory.mInputPath = inputPath;
            return composerFactory;
        }
    }
}

/*
 * Chooses which audio composer handles the output from three inputs: whether the source has an
 * audio track, whether a background URL is set, and the mute flag. Settings come only from the
 * Builder, since the constructor is private. Each composer created gets the same trim window.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;
import android.text.TextUtils;
import android.util.Log;

public class DefaultAudioComposerFactory implements AudioComposerFactory {
    private String mBackgroundAudioUrl;
    private float mBackgroundAudioVolume;
    private boolean mIsMute;
    private long mStartTimeUs;
    private long mEndTimeUs;

    private DefaultAudioComposerFactory() {}

    /**
     * Unset values keep Java defaults: no URL, volume 0, not muted, and a trim window of 0 to 0.
     */
    public static class Builder {
        private String backgroundAudioUrl;
        private float backgroundAudioVolume;
        private boolean isMute;
        private long startTimeUs;
        private long endTimeUs;

        public Builder backgroundAudioUrl(String backgroundAudioUrl) {
            this.backgroundAudioUrl = backgroundAudioUrl;
            return this;
        }

        public Builder backgroundAudioVolume(float backgroundAudioVolume) {
            this.backgroundAudioVolume = backgroundAudioVolume;
            return this;
        }

        public Builder isMute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }

        public Builder trimTime(long startTimeUs, long endTimeUs) {
            this.startTimeUs = startTimeUs;
            this.endTimeUs = endTimeUs;
            return this;
        }

        public DefaultAudioComposerFactory build() {
            DefaultAudioComposerFactory factory = new DefaultAudioComposerFactory();
            factory.mBackgroundAudioUrl = this.backgroundAudioUrl;
            factory.mBackgroundAudioVolume = this.backgroundAudioVolume;
            factory.mIsMute = this.isMute;
            factory.mStartTimeUs = this.startTimeUs;
            factory.mEndTimeUs = this.endTimeUs;
            return factory;
        }
    }

    @Override
    public IAudioComposer createComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender) {
        Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " createComposer: " + trackIndex + ",isMute: " + mIsMute + ",mBackgroundAudioUrl: " + mBackgroundAudioUrl);
        // With no URL, a missing track or muting gives null and otherwise the plain AudioComposer.
        // With a URL, muting or a missing track plays the background alone, and an unmuted track
        // is mixed with it. For example, track 1, a URL and mute false give MixAudioComposer.
        if (trackIndex < 0 && TextUtils.isEmpty(mBackgroundAudioUrl)) {
            return null;
        }
        if (TextUtils.isEmpty(mBackgroundAudioUrl) && mIsMute) {
            return null;
        }
        BaseComposer composer = null;
        Log.e(GPUMp4Composer.TAG, "mIsMute: " + mIsMute);
        if (TextUtils.isEmpty(mBackgroundAudioUrl) && !mIsMute) {
            if (trackIndex < 0) {
                return null;
            }
            composer = new AudioComposer(mediaExtractor, trackIndex, muxRender);
        } else if (!TextUtils.isEmpty(mBackgroundAudioUrl) && (mIsMute || trackIndex < 0)) {
            composer = new BackgroundAudioComposer(muxRender, mBackgroundAudioUrl, mBackgroundAudioVolume);
        } else if (!TextUtils.isEmpty(mBackgroundAudioUrl) && !mIsMute) {
            composer = new MixAudioComposer(mediaExtractor, trackIndex, muxRender, mBackgroundAudioUrl, mBackgroundAudioVolume);
        }
        if (composer != null){
            // The trim is set here, before the caller runs setup, because BaseComposer.setup reads
            // it.
            composer.setTrimTime(mStartTimeUs, mEndTimeUs);
        }
        return composer;
    }

}

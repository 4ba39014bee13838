/*
 * Factory that builds an audio composer for one extractor track, writing to a MuxRender.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;

public interface AudioComposerFactory extends ComposerFactory {
    public abstract IAudioComposer createComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender);
}

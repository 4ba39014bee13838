/*
 * Creates a composer for one extractor track, writing into a MuxRender.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;

public interface ComposerFactory {

    IComposer createComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender);

}

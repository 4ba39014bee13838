/*
 * Static helper whose single method calls createComposer on the given factory with the same
 * arguments.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;

public final class AudioComposerFactory$_CC {
    public static IComposer $default$createComposer(AudioComposerFactory _this, MediaExtractor extractor, int i,
            MuxRender render) {
        return _this.createComposer(extractor, i, render);
    }
}

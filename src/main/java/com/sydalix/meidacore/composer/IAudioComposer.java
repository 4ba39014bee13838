package com.sydalix.meidacore.composer;

/**
 * The audio track of a compose job.
 */
public interface IAudioComposer extends IComposer {
    /**
     * Whether the audio comes from the source video (rather than only from a background track).
     */
    boolean isSourceAudio();
}

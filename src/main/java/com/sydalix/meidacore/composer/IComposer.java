/*
 * Contract for one track of a compose job: setup gets the source duration and may refuse the
 * track, stepPipeline is then called repeatedly, each call telling whether work was done, until
 * isFinished, and release frees the track's resources.
 */
package com.sydalix.meidacore.composer;

/**
 * One track of a compose job, stepped by the engine until it is finished.
 */
public interface IComposer {
    /**
     * @param durationUs duration of the source video
     * @return false when the track can not be composed
     */
    boolean setup(long durationUs);

    /**
     * Does one step of work; other is the composer of the other track (or null).
     *
     * @return whether anything was done
     */
    boolean stepPipeline(IComposer other);

    /**
     * Output time of the last sample written, microseconds.
     */
    long getWrittenPresentationTimeUs();

    /**
     * Length of the track's output after trimming, in microseconds.
     */
    long getOutDurationUs();

    boolean isFinished();

    void release();
}

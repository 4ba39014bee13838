/*
 * Each instance owns its own ten-slot sampler and forwards each call to it, so separate streams
 * need separate instances.
 */
package com.sydalix.common.util;

/**
 * Events per second over the last few events (e.g. the preview's frame rate), through the
 * sampler of the util package.
 */
public class SpeedSampler {

    private static final int CAPACITY = 10;
    private final util.SpeedSampler mSampler = new util.SpeedSampler(CAPACITY);

    /**
     * Counts one event and returns the rate, 0 until there are two events.
     */
    public float speedSamplerAdd() {
        return mSampler.SDL_SpeedSamplerAdd();
    }
}

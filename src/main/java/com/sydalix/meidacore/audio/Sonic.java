package com.sydalix.meidacore.audio;

/**
 * Speeds 16-bit PCM up or down without changing its pitch, in the manner of the Sonic library:
 * the pitch period of the input is found by the average magnitude difference, and whole periods
 * are dropped (faster) or repeated (slower) with an overlap-add across the joint. Pitch and rate
 * then resample the result (a rate of 2 plays twice as fast and an octave higher).
 */
public class Sonic {
    private static final int MIN_PITCH = 65;
    private static final int MAX_PITCH = 400;

    private final int mSampleRate;
    private final int mChannels;
    private final int mMinPeriod;
    private final int mMaxPeriod;
    private float mSpeed = 1.0f;
    private float mPitch = 1.0f;
    private float mRate = 1.0f;

    /** input samples not yet processed, interleaved */
    private short[] mInput = new short[0];
    private int mInputCount = 0;
    /** output samples ready to be read, interleaved */
    private short[] mOutput = new short[0];
    private int mOutputCount = 0;
    private double mResamplePosition = 0;
    /** input frames still to copy unchanged before the next period is dropped or repeated */
    private int mCopyLeft = 0;

    public Sonic(int sampleRate, int channels) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mMinPeriod = sampleRate / MAX_PITCH;
        mMaxPeriod = sampleRate / MIN_PITCH;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    /**
     * Takes numBytes of 16-bit little-endian PCM.
     */
    public void putBytes(byte[] buffer, int numBytes) {
        int samples = numBytes / 2;
        mInput = ensure(mInput, mInputCount + samples);
        for (int i = 0; i < samples; i++) {
            mInput[mInputCount + i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
        }
        mInputCount += samples;
        process();
    }

    public int availableBytes() {
        return mOutputCount * 2;
    }

    /**
     * Reads up to maxBytes of processed PCM.
     *
     * @return bytes read
     */
    public int receiveBytes(byte[] buffer, int maxBytes) {
        int samples = Math.min(mOutputCount, maxBytes / 2);
        for (int i = 0; i < samples; i++) {
            buffer[2 * i] = (byte) mOutput[i];
            buffer[2 * i + 1] = (byte) (mOutput[i] >> 8);
        }
        System.arraycopy(mOutput, samples, mOutput, 0, mOutputCount - samples);
        mOutputCount -= samples;
        return samples * 2;
    }

    /**
     * Passes the input still held back for the pitch search on to the output, unstretched.
     */
    public void flush() {
        short[] rest = mInput;
        int frames = mInputCount / mChannels;
        mInput = new short[0];
        mInputCount = 0;
        resample(rest, frames, mRate * mPitch);
    }

    public void close() {
        mInput = new short[0];
        mOutput = new short[0];
        mInputCount = 0;
        mOutputCount = 0;
    }

    private static short[] ensure(short[] array, int size) {
        if (array.length >= size) {
            return array;
        }
        short[] grown = new short[Math.max(size, array.length * 2)];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    private void process() {
        float tempo = mSpeed / mPitch;
        short[] stretched;
        int stretchedFrames;
        if (Math.abs(tempo - 1.0f) < 0.0001f) {
            stretched = mInput;
            stretchedFrames = mInputCount / mChannels;
            mInputCount = 0;
            mInput = new short[0];
        } else {
            short[] out = new short[0];
            int outFrames = 0;
            int position = 0;
            int frames = mInputCount / mChannels;
            while (frames - position >= 2 * mMaxPeriod) {
                if (mCopyLeft > 0) {
                    // The frames that the last drop or repeat left to copy, which may span buffers.
                    int keep = Math.min(mCopyLeft, frames - position);
                    out = ensure(out, (outFrames + keep) * mChannels);
                    System.arraycopy(mInput, position * mChannels, out, outFrames * mChannels, keep * mChannels);
                    outFrames += keep;
                    position += keep;
                    mCopyLeft -= keep;
                    continue;
                }
                int period = findPitchPeriod(position);
                if (tempo > 1.0f) {
                    // Drop one period every 1 / (tempo - 1) periods; from 2x on, the overlap
                    // shortens to period / (tempo - 1), so more than a period goes per step.
                    int keep = (int) (period / (tempo - 1.0f)) - period;
                    int length = Math.min(period, keep + period);
                    out = ensure(out, (outFrames + length) * mChannels);
                    overlapAdd(out, outFrames, position, position + period, length);
                    outFrames += length;
                    position += period + length;
                    mCopyLeft = keep;
                } else {
                    // Repeat one period every tempo / (1 - tempo) periods.
                    int keep = (int) (period * tempo / (1.0f - tempo));
                    out = ensure(out, (outFrames + 2 * period) * mChannels);
                    System.arraycopy(mInput, position * mChannels, out, outFrames * mChannels, period * mChannels);
                    outFrames += period;
                    overlapAdd(out, outFrames, position + period, position, period);
                    outFrames += period;
                    position += period;
                    mCopyLeft = keep - period;
                }
            }
            int left = (frames - position) * mChannels;
            System.arraycopy(mInput, position * mChannels, mInput, 0, left);
            mInputCount = left;
            stretched = out;
            stretchedFrames = outFrames;
        }
        resample(stretched, stretchedFrames, mRate * mPitch);
    }

    /**
     * out[at .. at+period) = fade-out of the frames at "from" plus fade-in of the frames at "to".
     */
    private void overlapAdd(short[] out, int at, int from, int to, int period) {
        for (int c = 0; c < mChannels; c++) {
            for (int i = 0; i < period; i++) {
                int a = mInput[(from + i) * mChannels + c];
                int b = mInput[(to + i) * mChannels + c];
                out[(at + i) * mChannels + c] = (short) ((a * (period - i) + b * i) / period);
            }
        }
    }

    /**
     * The lag between minPeriod and maxPeriod with the smallest average magnitude difference,
     * on the first channel.
     */
    int findPitchPeriod(int position) {
        int best = mMinPeriod;
        long bestDiff = Long.MAX_VALUE;
        for (int period = mMinPeriod; period <= mMaxPeriod; period++) {
            long diff = 0;
            for (int i = 0; i < period; i++) {
                diff += Math.abs(mInput[(position + i) * mChannels] - mInput[(position + period + i) * mChannels]);
            }
            // Compare diff/period without division: diff * best < bestDiff * period.
            if (bestDiff == Long.MAX_VALUE || diff * best < bestDiff * period) {
                bestDiff = diff;
                best = period;
            }
        }
        return best;
    }

    /**
     * Linear resampling by factor (above 1 shortens); 1 copies.
     */
    private void resample(short[] in, int frames, float factor) {
        if (Math.abs(factor - 1.0f) < 0.0001f) {
            mOutput = ensure(mOutput, mOutputCount + frames * mChannels);
            System.arraycopy(in, 0, mOutput, mOutputCount, frames * mChannels);
            mOutputCount += frames * mChannels;
            return;
        }
        while (mResamplePosition < frames - 1) {
            int index = (int) mResamplePosition;
            double frac = mResamplePosition - index;
            mOutput = ensure(mOutput, mOutputCount + mChannels);
            for (int c = 0; c < mChannels; c++) {
                double a = in[index * mChannels + c];
                double b = in[(index + 1) * mChannels + c];
                mOutput[mOutputCount++] = (short) Math.round(a + (b - a) * frac);
            }
            mResamplePosition += factor;
        }
        mResamplePosition -= Math.max(0, frames - 1);
    }
}

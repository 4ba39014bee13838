/*
 * Estimates an event rate per second: each add call writes the current time into a ring of
 * mCapacity timestamps, then divides the intervals since the oldest kept stamp by the elapsed
 * milliseconds.
 */
package util;

public class SpeedSampler {

    /**
     * 采样
     */
    long[] samples;
    int count = 0;
    /**
     * 第一个位置
     */
    int first_index = 0;
    /**
     * 下一个位置
     */
    int next_index = 0;
    /**
     * 采样容量
     */
    int mCapacity;

    public SpeedSampler(int capacity) {
        mCapacity = capacity;
        samples = new long[mCapacity];
    }

    public float SDL_SpeedSamplerAdd() {
        long now = System.currentTimeMillis();
        long freq = 1000;

        samples[next_index] = now;
        next_index = (next_index + 1) % mCapacity;

        // Once full, first_index moves past the overwritten stamp, and count stays at mCapacity -
        // 1.
        if (count + 1 >= mCapacity) {
            first_index = (first_index + 1) % mCapacity;
        } else {
            count++;
        }
        if (count < 2) {
            return 0.0f;
        } else {
            // Example: five stamps spanning 2000 ms give 4 * 1000 / 2000 = 2.0 per second.
            return ((count - 1) * freq) / ((float) (now - samples[first_index]));
        }
    }
}

// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the PCM format of a stream's audio.
package com.lannotix.wificam.customer.type;

public class ICatchAudioFormat {
    private int frequency;
    private int nChannels;
    private int sampleBits;

    /** Parses the camera's reply: frequency,channels,sampleBits. */
    public static ICatchAudioFormat parse(String text) {
        String[] f = text.split(",");
        ICatchAudioFormat format = new ICatchAudioFormat();
        format.frequency = Integer.parseInt(f[0]);
        format.nChannels = Integer.parseInt(f[1]);
        format.sampleBits = Integer.parseInt(f[2]);
        return format;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getNChannels() {
        return nChannels;
    }

    public int getSampleBits() {
        return sampleBits;
    }
}

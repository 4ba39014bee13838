/*
 * Holds a static switch, on by default, that MediaSyncTrackDecoder reads to decide whether to try
 * a hardware codec.
 */
package com.sydalix.meidacore.decoder.config;

public class DecoderConfig {

    static boolean m4KDecodeEnable = true;

    public static boolean support4KHardDecode() {
        return m4KDecodeEnable;
    }

    public static void set4KHardDecode(boolean support) {
        m4KDecodeEnable = support;
    }
}

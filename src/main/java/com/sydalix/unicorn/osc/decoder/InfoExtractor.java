package com.sydalix.unicorn.osc.decoder;

/**
 * Reads the H.265 NAL unit type of a frame that starts with a start code (00 00 01 or 00 00 00 01).
 * NAL type = (first header byte >> 1) & 0x3F: 0-31 are picture slices (16-23 random access points),
 * 32 VPS, 33 SPS, 34 PPS.
 */
public class InfoExtractor {
    private static final int NAL_BLA_W_LP = 16;
    private static final int NAL_RSV_IRAP_23 = 23;
    private static final int NAL_VPS = 32;
    private static final int NAL_SPS = 33;
    private static final int NAL_PPS = 34;

    /**
     * @return the NAL type of the first unit, or -1 when the data does not start with a start code
     */
    static int getNalType(byte[] data) {
        if (data == null || data.length < 4) {
            return -1;
        }
        int header;
        if (data[0] == 0 && data[1] == 0 && data[2] == 1) {
            header = 3;
        } else if (data.length > 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
            header = 4;
        } else {
            return -1;
        }
        return (data[header] >> 1) & 0x3F;
    }

    /** A picture slice (not a parameter set or SEI). */
    public static boolean isVideoFrame(byte[] data) {
        int type = getNalType(data);
        return type >= 0 && type < NAL_VPS;
    }

    /** A random access (key) picture. */
    public static boolean isIFrame(byte[] data) {
        int type = getNalType(data);
        return type >= NAL_BLA_W_LP && type <= NAL_RSV_IRAP_23;
    }

    public static boolean isVPSNalu(byte[] data) {
        return getNalType(data) == NAL_VPS;
    }

    public static boolean isSPSNalU(byte[] data) {
        return getNalType(data) == NAL_SPS;
    }

    public static boolean isPPSNalU(byte[] data) {
        return getNalType(data) == NAL_PPS;
    }
}

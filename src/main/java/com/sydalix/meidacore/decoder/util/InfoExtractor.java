package com.sydalix.meidacore.decoder.util;

import android.util.Pair;

/**
 * 提取SPS与PPS
 **/
public class InfoExtractor {
    /**
     * 判断是否为i帧 ，
     * I帧取值 h264 37  h265 39
     * 0 00 00 01 II
     */
    public static boolean isIFrame(byte[] data) {
        // 0x27 is compared with the byte after a four-byte start code, so data needs at least 5
        // bytes.
        int I_FRAME = 0x27;
        return data[4] == I_FRAME;
    }

    /**
     * 提取h264 sps 与 pps
     *
     *
     * SPS (Sequence Parameter Set ) 帧和描述一系列连续编码图像的参数, 称为图像序列
     * PPS (Picture Parameter Set) 帧在编码时描述一个完整图像的参数.
     * SPS PPS中保存了一组编码参数，如 profile、picture resolution 及 frame rate
     *
     * SPS NALU 帧的结构为:    67 42 00 29 da 80 78 04 48 3f                       SPS
     * PPS NALU 帧的结构为:    68 cb 8c b2                                         PPS
     * 普通 NALU 帧的结构为:   65 00 00 54 c2 7f 93 64 7f 0c eb f1 5a fe aa 4d   KEY FRAME
     *
     */
    public static Pair<byte[], byte[]> extractSpsAndPps(byte[] streamBuf) {
        // The SPS runs from offset 0 to the next 00 00 00 01; the PPS starts right after it.
        byte[] sps = extractSection(streamBuf, 0);
        byte[] pps = extractSection(streamBuf, sps.length);
        return new Pair<>(sps, pps);
    }

    /**
     * 提取 SPS PPS的nal片段
     */
    private static byte[] extractSection(byte[] buf, int offset) {
        // The search stops 3 bytes before the end so that buf[i + 3] stays in bounds.
        int nextOffset = buf.length - 3;
        // Starting at offset + 1 skips the start code at offset itself.
        for (int i = offset + 1; i < nextOffset; ++i) {
            if (buf[i + 0] == 0x00 && buf[i + 1] == 0x00 && buf[i + 2] == 0x00 && buf[i + 3] == 0x01) {
                // The section holds its own leading start code but stops before the next one, e.g.
                // offset 0 with the next code at 14 gives 14 bytes.
                byte[] sps = new byte[i - offset];
                System.arraycopy(buf, offset, sps, 0, sps.length);
                return sps;
            }
        }
        // With no further start code the tail from offset is returned.
        byte[] tail = new byte[buf.length - offset];
        System.arraycopy(buf, offset, tail, 0, tail.length);
        return tail;
    }
}

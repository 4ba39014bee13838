/*
 * Reads four bytes starting at offset as a little-endian int; masking each with 0xFF stops sign
 * extension, so bytes {0x02,0x01,0,0} give 2 + 256 = 258.
 */
package util;

/**
 * Needs offset + 3 within the array, or indexing throws.
 */
public class BytesUtil {
    /**
     * 从byte数组中取int数值
     */
    public static int bytesToInt(byte[] bytes, int offset) {
        //00000000 00000000 00000000 00000001 1
        //00000000 00000000 00000000 00000010 2 需要转成它
        //00000000 00000000 00000001 00000000 256
        //00000000 00000000 00000010 00000000
        /**
         * & 0xff 为了将前3个字节也为1的情况变为 2
         * 00000000 00000000 00000000 00000010
         */
        return bytes[offset] & 0xFF | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }
}

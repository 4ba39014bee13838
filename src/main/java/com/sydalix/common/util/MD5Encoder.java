/*
 * Computes MD5 digests as lowercase 32-character hex strings, either of a string's UTF-8 bytes or
 * of a file's whole content.
 */
package com.sydalix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Encoder {
    /**
     * Each byte is masked to 0..255 and written as two hex digits, e.g. 0x0a becomes "0a" rather
     * than "a"; the 16 digest bytes give 32 characters.
     */
    public static String encode(String value) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] array = md.digest(value.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte item : array) {
            // 不足两位时补0
            if ((item & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(item & 0xff));
        }
        return sb.toString();
    }

    /**
     * Maps the whole file read-only and digests it in one update; any failure, such as a missing
     * file, is printed and null is returned.
     */
    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the digest positive, so a first byte with its high bit set does not
            // produce a minus sign.
            BigInteger bi = new BigInteger(1, md5.digest());
            // BigInteger drops leading zeros, so the hex string is padded to 32 characters
            // to match encode() for the same bytes.
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }


}

/*
 * Computes MD5 digests as lowercase hex: encode hashes a string's UTF-8 bytes, and getMd5ByFile
 * maps a whole file into memory and hashes it.
 */
package com.sydalix.rhino.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Encoder {
    public static String encode(String src) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] bs = md5.digest(src.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(40);
        for (byte x : bs) {
            // Bytes whose high nibble is zero get a leading "0", so 0x0a becomes "0a" and every
            // byte gives two characters.
            if ((x & 0xff) >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(x & 0xff));
            } else {
                sb.append(Integer.toHexString(x & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * Returns null if opening, mapping or hashing throws. The stream is closed in finally either
     * way.
     */
    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The mapping covers the whole file, from offset 0 to its current length.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // BigInteger drops leading zero digits; all of them are restored below, so the hex
            // string is always 32 characters long.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);

            while (value.length()<32) {
                value = "0"+value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != in) {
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

package com.sydalix.rhino.protocol.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversion of camera strings.
 */
public class Utf8 {

    public static String convert(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}

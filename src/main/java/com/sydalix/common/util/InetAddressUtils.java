/*
 * A blocking check: it resolves the host and waits up to three seconds for an answer. A lookup or
 * network error gives false.
 */
package com.sydalix.common.util;

import java.net.InetAddress;

/**
 * Checks that a host answers before a socket is opened to it.
 */
public class InetAddressUtils {

    private static final int TIMEOUT_MS = 3000;

    public static boolean isReachable(String host) {
        try {
            return InetAddress.getByName(host).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Checks a password against the account length and character rules; a stateless helper that is
 * never instantiated.
 */
package com.sydalix.qoocam.model.api.account;

/**
 * Rules for account input.
 */
public final class KDAccountUtil {

    private KDAccountUtil() {
    }

    /**
     * A password has 8 to 20 characters and contains both letters and digits (logins already
     * refuse anything shorter than 8).
     */
    public static boolean isPwdValid(String pwd) {
        // Length is counted in UTF-16 chars, and null fails here instead of throwing.
        if (pwd == null || pwd.length() < 8 || pwd.length() > 20) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            // Other characters such as "!" are allowed but set neither flag, so "!!!!!!!!1a"
            // passes while "12345678" and "abcdefgh" fail.
            if (Character.isLetter(c)) {
                hasLetter = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }
}

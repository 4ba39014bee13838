/*
 * A plain data holder. Both fields keep their defaults, null and 0, until the setters run, and
 * nothing ties the token to its expiry time.
 */
package com.sydalix.qoocam.model.account.thirdparty;

/**
 * An access token of a third-party platform (Kwai) with the time it expires, in ms since the
 * epoch. Stored as JSON by ThirdPartyUtil, so the field names are the stored keys.
 */
public class Token {
    private String token;
    private long expTimeMs;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpTimeMs() {
        return expTimeMs;
    }

    public void setExpTimeMs(long expTimeMs) {
        this.expTimeMs = expTimeMs;
    }
}

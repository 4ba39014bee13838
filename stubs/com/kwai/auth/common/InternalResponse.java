// Stand-in for the Kwai open SDK (com.kwai.auth, not served): the answer of an authorisation.
package com.kwai.auth.common;

public class InternalResponse {
    private final String code;

    public InternalResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Holds two values that are fixed once the constructor sets them. getApi returns a relative path
 * with no leading slash.
 */
package com.sydalix.common.easyhttp.api;

import com.hjq.http.config.IRequestApi;

/**
 * Ends a fragmented video upload: tells the upload server how many fragments were sent under the
 * upload token. The fields are the request's parameters.
 */
public class UploadFileApi implements IRequestApi {

    /**
     * The request carries these field names, not the constructor's parameter names.
     */
    private final int fragment_count;
    private final String upload_token;

    public UploadFileApi(int fragmentCount, String uploadToken) {
        this.fragment_count = fragmentCount;
        this.upload_token = uploadToken;
    }

    @Override
    public String getApi() {
        return "api/upload/complete";
    }
}

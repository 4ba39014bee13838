/*
 * Holds HTTP request header values that are built through RequestHeadersBuilder and turned into a
 * name-to-value map by toHeaderMap. Each setter on the builder returns the builder, so calls
 * chain. build copies the builder's current fields into a new RequestHeaders, so later builder
 * changes do not alter headers already built.
 */
package com.bytedance.android.openlive.broadcast;

import android.text.TextUtils;

import java.util.HashMap;

class RequestHeaders {
    String authorization;
    String userAgent;
    String openId;
    String clientKey;
    String deviceId;
    String odinTt;

    private RequestHeaders(RequestHeadersBuilder builder) {
        this.authorization = builder.authorization;
        userAgent = builder.userAgent;
        openId = builder.openId;
        clientKey = builder.clientKey;
        deviceId = builder.deviceId;
        odinTt = builder.odinTt;
    }

    public static RequestHeadersBuilder builder() {
        return new RequestHeadersBuilder();
    }


    /**
     * Creates a new map on each call and leaves out null or empty fields. For example, with only
     * authorization and clientKey set, the map holds exactly "Authorization" and "clientKey".
     */
    public HashMap<String, String> toHeaderMap() {
        HashMap<String, String> headerMap = new HashMap<>();
        if (!TextUtils.isEmpty(authorization)) {
            headerMap.put("Authorization", authorization);
        }
        if (!TextUtils.isEmpty(userAgent)) {
            headerMap.put("user-agent", userAgent);
        }
        if (!TextUtils.isEmpty(openId)) {
            headerMap.put("openid", openId);
        }
        if (!TextUtils.isEmpty(clientKey)) {
            headerMap.put("clientKey", clientKey);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            headerMap.put("x-device-id", deviceId);
        }

        if (!TextUtils.isEmpty(odinTt)) {
            headerMap.put("odin-tt", odinTt);
        }

        return headerMap;

    }

    /**
     * Every field starts as null, so any setter that is never called leaves its header out of
     * toHeaderMap.
     */
    public static class RequestHeadersBuilder {
        String authorization;
        String userAgent;
        String openId;
        String clientKey;
        String deviceId;
        String odinTt;

        /**
         * Private, so new builders come only from RequestHeaders.builder().
         */
        private RequestHeadersBuilder() {
        }

        public RequestHeadersBuilder setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        /**
         * Each call returns a separate RequestHeaders holding the values set so far.
         */
        public RequestHeaders build() {
            return new RequestHeaders(this);
        }

        public RequestHeadersBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public RequestHeadersBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public RequestHeadersBuilder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public RequestHeadersBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public RequestHeadersBuilder setOdinTt(String odinTt) {
            this.odinTt = odinTt;
            return this;
        }
    }

}

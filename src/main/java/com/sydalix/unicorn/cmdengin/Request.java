package com.sydalix.unicorn.cmdengin;

import java.util.Map;

/**
 * One OSC request: the api path (e.g. "/osc/commands/execute"), its JSON body, the HTTP method and
 * headers. Over TCP/USB only the path and body are framed; HttpClient also uses method and headers.
 */
public class Request {

    private final String mUrl;
    private final String mBody;
    private String mMethod = "POST";
    private Map<String, String> mHeader;

    public Request(String url, String body) {
        this.mUrl = url;
        this.mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getBody() {
        return mBody;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }

    public void setHeader(Map<String, String> header) {
        this.mHeader = header;
    }

    @Override
    public String toString() {
        return "Request{" + mMethod + " " + mUrl + " body=" + mBody + '}';
    }
}

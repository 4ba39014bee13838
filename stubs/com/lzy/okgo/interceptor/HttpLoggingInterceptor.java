// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): logs each request and its answer.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) return chain.proceed(request);
        boolean headers = printLevel == Level.HEADERS || printLevel == Level.BODY;
        logger.log(colorLevel, "--> " + request.method() + ' ' + request.url()
                + (headers ? "\n" + request.headers() : ""));
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000;
        StringBuilder line = new StringBuilder("<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + ms + "ms)");
        if (headers) line.append('\n').append(response.headers());
        // Logs only the response body, up to 64 KiB, text or not; OkGo's interceptor also logs the
        // request body and omits bodies that are not text.
        if (printLevel == Level.BODY && response.body() != null) {
            line.append('\n').append(response.peekBody(64 * 1024).string());
        }
        logger.log(colorLevel, line.toString());
        return response;
    }
}

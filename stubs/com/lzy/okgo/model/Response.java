// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): a converted response or an error.
package com.lzy.okgo.model;

/**
 * Lacks OkGo's code(), headers() and isSuccessful(); a success here carries no HTTP status.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final boolean fromCache;

    private Response(T body, Throwable exception, boolean fromCache) {
        this.body = body;
        this.exception = exception;
        this.fromCache = fromCache;
    }

    public static <T> Response<T> success(T body, boolean fromCache) {
        return new Response<>(body, null, fromCache);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(null, exception, false);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}

// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): turns an OkHttp response into T.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    /** Runs on a worker thread. */
    T convertResponse(Response response) throws Throwable;
}

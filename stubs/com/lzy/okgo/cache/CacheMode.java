// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): cache modes of a request.
package com.lzy.okgo.cache;

/**
 * Lacks OkGo's DEFAULT and FIRST_CACHE_THEN_REQUEST modes.
 */
public enum CacheMode {
    /** Network only; nothing is read from or written to the cache. */
    NO_CACHE,
    /** Network first; a failed request answers from the cache when there is one. */
    REQUEST_FAILED_READ_CACHE,
    /** A cached answer is used when there is one, the network otherwise. */
    IF_NONE_CACHE_REQUEST
}

/*
 * Collects string request parameters through chained put calls and hands back the resulting map.
 */
package com.sydalix.qoocam.model.api;

import java.util.Map;
import java.util.TreeMap;

/**
 * File Description : MapParams 构建类
 */

public class MapParamsBuilder {
    /**
     * A TreeMap keeps keys sorted, so build yields the parameters in key order, and putting the
     * same key twice keeps only the last value.
     */
    private Map<String, String> mParams = new TreeMap<>();

    public MapParamsBuilder put(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * Returns the builder's own map rather than a copy, so later put calls also change a map that
     * was already returned.
     */
    public Map<String, String> build() {
        return mParams;
    }
}

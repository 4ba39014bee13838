// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): query/form parameters and files.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    /**
     * One file per key, so a second file under a key replaces the first; OkGo keeps a list of
     * files per key.
     */
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    /** isReplace (default true) replaces earlier values of the key; false adds one more value. */
    public void put(String key, String value, boolean... isReplace) {
        if (key == null || value == null) return;
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        List<String> values = urlParamsMap.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            urlParamsMap.put(key, values);
        }
        values.add(value);
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, File file) {
        if (key != null && file != null) fileParamsMap.put(key, file);
    }

    public void put(HttpParams params) {
        if (params == null) return;
        for (java.util.Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            urlParamsMap.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        fileParamsMap.putAll(params.fileParamsMap);
    }
}

/*
 * Turns device responses made of key=value pairs, separated by ';' and ',', into one flat HashMap,
 * so the two levels of nesting are lost. For example, "status=0;fw_version=123,nw_version=4444"
 * gives status, fw_version and nw_version as three entries. A null response gives an empty map,
 * and a malformed piece is logged and skipped.
 */
package com.sydalix.rhino.protocol.util;

import com.sydalix.common.util.LogU;

import java.util.HashMap;
import java.util.Map;

public class ResponseStringParser {
    /**
     * Split string in format "status=0;fw_version=123,nw_version=4444;scene=1,mode=2" (;表示第一层，,表示第二层
     */
    public static Map<String, String> convertStringToMap(String response) {
        Map<String, String> map = new HashMap<>();

        /**
         * 如果response 为空，则不处理
         */
        if(response != null) {
            // 需要先判断是否有第一层，如果有需要先处理第一层，否则直接处理第二层
            if (response.contains(";")) {
                // 先解析第一层,key-value可能包涵
                String[] array  = response.split(";");

                for (String str : array) {
                    if (str != null && str.contains(",")) { // key-value对中包括第二层
                        // Later keys overwrite earlier ones, so a key that repeats keeps the value
                        // it had last.
                        map.putAll(splitOneLayer(str, ","));
                    } else {
                        if (str.contains("=")) {
                            String[] key_map = getKeyValue(str);
                            if (key_map != null) {
                                map.put(key_map[0], key_map[1]);
                            }
                        } else {
                            LogU.e(" invalid string " + str);
                        }

                    }
                }


            } else if (response.contains(",")){ // 第一层没有，直接处理第二层
                // With no ';', a string like "scene=1,mode=2" is split only on commas.
                map.putAll(splitOneLayer(response, ","));
            } else { // // 可能只有一个key-value
                String[] key_map = getKeyValue(response);
                if (key_map != null) {
                    map.put(key_map[0], key_map[1]);
                } else {
                    LogU.e(" invalid 22 string " + response);
                }
            }
        }
        LogU.d(" result " + map);

        return map;
    }

    private static Map<String, String> splitOneLayer(String response, String split) {
        Map<String, String> map = new HashMap<>();
        String[] twoLayer = null;
        // Callers pass only strings that contain the separator, so the null check below does not
        // come into play for them.
        if (response.contains(split)) {
            twoLayer = response.split(split);

        }

        if(twoLayer != null) {
            for (String s : twoLayer) {
                // Parts without '=' are skipped with no log.
                if (s.contains("=")) {
                    String[] s_map = s.split("=");
                    // Only exact pairs are kept: "a=b=c" gives three parts, and "a=" gives one
                    // because split drops trailing empty strings. Both are rejected.
                    if (s_map.length == 2) {
                        map.put(s_map[0], s_map[1]);
                    } else {
                        LogU.e(" invalid string " + s);
                    }
                }

            }
        }

        return map;
    }
    private static String[] getKeyValue(String response) {
        if (response != null && response.contains("=")) {
            // The same two-part rule applies here, so "mode=" and "x=y=z" return null.
            String[] res = response.split("=");
            if (res.length == 2) {
                return res;
            }
        }
        LogU.e(" invalid string " + response);
        return null;
    }
}

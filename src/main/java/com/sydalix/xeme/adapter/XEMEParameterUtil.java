/*
 * Two-way lookup between integer capture modes and the string values the engine uses. Both lookups
 * build the shared static map on first use. Modes 1 and 2 are swapped ("2" and "1"), while 0 and 3
 * to 5 map to their own digits.
 */
package com.sydalix.xeme.adapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XEMEParameterUtil {
    private static Map<Integer, String> mCaptureModeMap;

    /**
     * A mode not in the map gives null.
     */
    public static String getValueByCaptureMode(int captureMode) {
        initCaptureModeMap();
        String value = null;
        if (mCaptureModeMap.containsKey(captureMode)) {
            value = mCaptureModeMap.get(captureMode);
        }
        return value;
    }

    /**
     * Scans for the first entry with a matching value; for example, "2" gives 1. An unknown value
     * also gives 0, which cannot be told apart from the value "0".
     */
    public static int getCaptureModeByValue(String value) {
        initCaptureModeMap();
        int mode = 0;
        if (mCaptureModeMap.containsValue(value)) {
            Iterator<Map.Entry<Integer, String>> it = mCaptureModeMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, String> entry = it.next();
                if (entry.getValue() != null && entry.getValue().equals(value)) {
                    mode = entry.getKey();
                    break;
                }
            }
        }
        return mode;
    }

    private static void initCaptureModeMap() {
        // Filled only once; later calls reuse the same map.
        if (mCaptureModeMap == null) {
            mCaptureModeMap = new HashMap<>();
            mCaptureModeMap.put(0, "0");
            mCaptureModeMap.put(1, "2");
            mCaptureModeMap.put(2, "1");
            mCaptureModeMap.put(3, "3");
            mCaptureModeMap.put(4, "4");
            mCaptureModeMap.put(5, "5");
        }
    }
}

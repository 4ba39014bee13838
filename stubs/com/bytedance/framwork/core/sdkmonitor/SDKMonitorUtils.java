// Stand-in for ByteDance SDKMonitor (monitoring service, not served): keeps one monitor per app id; the
// report urls are recorded but never called.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> monitors = new HashMap<>();
    private static final Map<String, List<String>> configUrls = new HashMap<>();
    private static final Map<String, List<String>> reportUrls = new HashMap<>();

    public static synchronized void setConfigUrl(String aid, List<String> urls) {
        configUrls.put(aid, urls);
    }

    public static synchronized void setDefaultReportUrl(String aid, List<String> urls) {
        reportUrls.put(aid, urls);
    }

    public static synchronized void initMonitor(Context context, String aid, JSONObject header, SDKMonitor.IGetExtendParams params) {
        if (!monitors.containsKey(aid)) monitors.put(aid, new SDKMonitor());
    }

    /** Null before initMonitor for aid. */
    public static synchronized SDKMonitor getInstance(String aid) {
        return monitors.get(aid);
    }
}

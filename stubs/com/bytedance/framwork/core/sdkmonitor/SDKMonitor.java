// Stand-in for ByteDance SDKMonitor (monitoring service, not served): the report service is not reachable
// here, so reports are dropped.
package com.bytedance.framwork.core.sdkmonitor;

import org.json.JSONObject;

import java.util.Map;

public class SDKMonitor {

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    public void monitorApiError(long duration, long sendTime, String url, String traceCode, String type, int status, JSONObject extra) {
    }

    public void monitorSLA(long duration, long sendTime, String url, String traceCode, String type, int status, JSONObject extra) {
    }

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
    }
}

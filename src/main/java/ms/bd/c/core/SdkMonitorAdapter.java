/*
 * Implements ApiMonitor on top of SDKMonitor. initMonitor parses a JSON config, reads an id, a
 * token and two URL lists, and registers those lists. It then strips two keys and passes the rest
 * of the config as extras, together with a callback that supplies common params. Each report
 * method is a no-op until initMonitor has stored the monitor instance.
 */
package ms.bd.c.core;

import android.content.Context;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitor;
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkMonitorAdapter extends ApiMonitor {

    /**
     * Stays null until initMonitor reaches its end; each report method checks it first.
     */
    private SDKMonitor sdkMonitor;

    @Override
    public boolean initMonitor(String monitorConfig) {
        // ContextHolder must already hold a context when init runs.
        Context context = ContextHolder.getInstance().getContext();
        JSONObject config = null;
        try {
            config = new JSONObject(monitorConfig);
        } catch (JSONException e) {
            Forwarder.call(16777217, 0, 0L, "", new byte[]{});
        }
        // Malformed JSON returns false before anything is registered.
        if(config == null){
            return false;
        }
        String aid = null;
        String token = null;
        try {
            aid = config.getString((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            token = config.getString((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            List<String> list = new ArrayList<>();
            List<String> defaultlist = new ArrayList<>();
            JSONArray array = config.getJSONArray((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            JSONArray defaultArray = config.getJSONArray((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            for(int i = 0; i < array.length(); i++){
                list.add(array.getString(i));
            }
            for(int i = 0; i < defaultArray.length(); i++){
                defaultlist.add(defaultArray.getString(i));
            }
            // If either list is empty, init returns false and neither URL list is registered.
            if(list.size() <= 0 || defaultlist.size() <= 0){
                return false;
            }
            SDKMonitorUtils.setConfigUrl(aid, list);
            SDKMonitorUtils.setDefaultReportUrl(aid, defaultlist);
        } catch (JSONException e) {
            Forwarder.call(16777217, 0, 0L, "", new byte[]{});
        }
        // These removals mutate config itself, and the callback below keeps that same object as
        // extras.
        config.remove((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
        config.remove((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
        JSONObject extras = config;
        // The local copies give the anonymous class effectively final values to capture.
        String tagCopy = token;
        SDKMonitor.IGetExtendParams params = new SDKMonitor.IGetExtendParams() {
            @Override
            public Map<String, String> getCommonParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // A boolean in extras selects one of two strings for this entry. If the key is
                    // missing, only this entry is skipped and the token entry is still added.
                    params.put((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), extras.getBoolean((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{})) ? (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}) : (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
                } catch (JSONException e) {
                    Forwarder.call(16777217, 0, 0L, "", new byte[]{});
                }
                params.put((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), tagCopy);
                return params;
            }
            @Override
            public String getSessionId() {
                return null;
            }
        };
        SDKMonitorUtils.initMonitor(context, aid, extras, params);
        // The monitor is fetched by the same aid that was used to initialize it.
        sdkMonitor = SDKMonitorUtils.getInstance(aid);
        return true;
    }

    @Override
    public void reportApiError(long duration, long timestamp, String url, String method, String errType, int errCode, JSONObject msg) {
        if(sdkMonitor == null){
            return;
        }
        // msg is ignored and null is sent. The timestamp is the request start time recorded by
        // Timer.begin.
        sdkMonitor.monitorApiError(duration, timestamp,
                url,
                method,
                errType,
                errCode,
                null);
    }

    @Override
    public void reportSla(long duration, long timestamp, String url, String method, String slaStatus, int errCode, JSONObject msg) {
        if(sdkMonitor == null){
            return;
        }
        sdkMonitor.monitorSLA(duration, timestamp,
                url,
                method,
                slaStatus,
                errCode,
                null);
    }

    @Override
    public void reportEvent(String eventId, JSONObject category, JSONObject metric, JSONObject extra) {
        if(sdkMonitor == null){
            return;
        }
        // An event is dropped when both category and metric are empty; a non-empty extra alone
        // does not get it sent.
        if(category.length() <= 0 && metric.length() <= 0){
            return;
        }
        sdkMonitor.monitorEvent(eventId, category, metric, extra);
    }
}

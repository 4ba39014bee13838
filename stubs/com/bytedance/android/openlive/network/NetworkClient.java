// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// sends a request with OkHttp and answers the response text, or null when it fails.
package com.bytedance.android.openlive.network;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient();
    private final OkHttpClient client = new OkHttpClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    /** Blocking; a POST sends params as a form. */
    public String request(boolean isPost, String url, HashMap<String, String> params, HashMap<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getValue() != null) builder.header(e.getKey(), e.getValue());
            }
        }
        if (isPost) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) form.add(e.getKey(), e.getValue());
                }
            }
            builder.post(form.build());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            Log.w("NetworkClient", "request failed: " + url, e);
            return null;
        }
    }
}

/* Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not on Maven Central): a POST whose
 * form parameters are the api object's fields, sent through OkHttp; the result comes on the main
 * thread. The program configures no EasyHttp server, so an api that is not a full http(s)
 * address fails as not reachable. */
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ActivityLifecycle mLifecycle;
    private IRequestApi mApi;

    public PostRequest(ActivityLifecycle lifecycle) {
        mLifecycle = lifecycle;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> l = (OnHttpListener<Object>) listener;
        String url = mApi.getApi();
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            post(() -> l.onFail(new IOException("no server for " + url)));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Field f : mApi.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(mApi);
                if (v != null) {
                    form.add(f.getName(), String.valueOf(v));
                }
            } catch (IllegalAccessException e) {
                // not a parameter
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> l.onFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                if (response.isSuccessful()) {
                    // The raw body string goes to onSucceed whatever type the listener expects;
                    // EasyHttp instead converts the body through its configured handler into that
                    // type.
                    post(() -> l.onSucceed(body));
                } else {
                    post(() -> l.onFail(new IOException("HTTP " + response.code())));
                }
            }
        });
    }

    private void post(Runnable r) {
        MAIN.post(() -> {
            // The call itself runs on after the activity ends and only its result is dropped,
            // whereas EasyHttp cancels requests bound to a lifecycle once it is destroyed.
            if (mLifecycle == null || mLifecycle.isAlive()) {
                r.run();
            }
        });
    }
}

// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): a request built in the
// OkGo style and handed on to OkHttp 3.14.9, with OkGo's cache modes and retries.
package com.lzy.okgo.request;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected OkHttpClient client;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        // Unlike OkGo, adds no default Accept-Language or User-Agent header to the request.
        this.url = url;
        OkGo okGo = OkGo.getInstance();
        cacheMode = okGo.getCacheMode();
        cacheTime = okGo.getCacheTime();
        headers.put(okGo.getCommonHeaders());
        params.put(okGo.getCommonParams());
    }

    public String getUrl() {
        return url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder generateRequest();

    /** The OkHttp call of this request, as sent. */
    public Call getRawCall() {
        okhttp3.Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) builder.header(e.getKey(), e.getValue());
        return (client != null ? client : OkGo.getInstance().getOkHttpClient()).newCall(builder.build());
    }

    /** Sends the request; the callback hears of the answer on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        final Call call = getRawCall();
        if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST && readCache() != null) {
            OkGo.getInstance().getOkHttpClient().dispatcher().executorService().execute(() -> deliverCache(call, callback, null));
            return;
        }
        enqueue(call, callback, OkGo.getInstance().getRetryCount());
    }

    private void enqueue(final Call call, final AbsCallback<T> callback, final int retriesLeft) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retriesLeft > 0 && !failed.isCanceled()) {
                    // Retries after any IOException except a cancel, while OkGo retries only after
                    // a SocketTimeoutException.
                    enqueue(failed.clone(), callback, retriesLeft - 1);
                } else {
                    // A cancelled call still ends in onError and onFinish here, while OkGo calls
                    // neither for a cancelled call.
                    failed(failed, callback, e);
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    failed(c, callback, new IOException("HTTP " + code));
                    return;
                }
                try {
                    if (cacheMode != CacheMode.NO_CACHE && !(callback instanceof FileCallback) && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        // Caches the raw body bytes and converts them again on each read, while
                        // OkGo stores the converted object.
                        writeCache(bytes);
                        response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), bytes)).build();
                    }
                    T body = callback.convertResponse(response);
                    post(() -> {
                        callback.onSuccess(Response.success(body, false));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    post(() -> {
                        callback.onError(Response.error(t));
                        callback.onFinish();
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void failed(Call call, AbsCallback<T> callback, IOException e) {
        if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && readCache() != null) {
            deliverCache(call, callback, e);
            return;
        }
        post(() -> {
            callback.onError(Response.error(e));
            callback.onFinish();
        });
    }

    private void deliverCache(Call call, AbsCallback<T> callback, IOException networkError) {
        okhttp3.Response cached = new okhttp3.Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(null, readCache())).build();
        try {
            T body = callback.convertResponse(cached);
            post(() -> {
                callback.onCacheSuccess(Response.success(body, true));
                callback.onFinish();
            });
        } catch (Throwable t) {
            post(() -> {
                callback.onError(Response.error(networkError != null ? networkError : t));
                callback.onFinish();
            });
        }
    }

    private static void post(Runnable r) {
        OkGo.getInstance().getDelivery().post(r);
    }

    // ~ cache: one file per url and parameters under the app's cache dir -----------------------

    private File cacheFile() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) return null;
        // Answers are cached as files named by an MD5 of the url and parameters, while OkGo keeps
        // its cache in a SQLite database.
        StringBuilder key = new StringBuilder(url);
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) key.append('&').append(e.getKey()).append('=').append(e.getValue());
        try {
            String name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.toString().getBytes("UTF-8"))).toString(16);
            return new File(new File(context.getCacheDir(), "okgo"), name);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] readCache() {
        File file = cacheFile();
        if (file == null || !file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long savedAt = in.readLong();
            if (cacheTime >= 0 && System.currentTimeMillis() - savedAt > cacheTime) return null;
            byte[] bytes = new byte[(int) (file.length() - 8)];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    private void writeCache(byte[] bytes) {
        File file = cacheFile();
        if (file == null) return;
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeLong(System.currentTimeMillis());
            out.write(bytes);
        } catch (IOException ignored) {
            file.delete();
        }
    }
}

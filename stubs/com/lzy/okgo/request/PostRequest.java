// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): POST of a given body, of JSON,
// of a multipart form when files are given, or else of a url-encoded form.
package com.lzy.okgo.request;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Lacks OkGo's isMultipart, upString and upBytes, so a form without files is always url-encoded
 * here.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private RequestBody requestBody;
    private boolean spliceUrl;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        params.put(key, file);
        return this;
    }

    /** true: the parameters also go into the url's query. */
    public PostRequest<T> isSpliceUrl(boolean spliceUrl) {
        this.spliceUrl = spliceUrl;
        return this;
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        requestBody = body;
        return this;
    }

    public PostRequest<T> upJson(JSONObject json) {
        requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
        return this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest() {
        RequestBody body = requestBody;
        if (body == null && !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) multipart.addFormDataPart(e.getKey(), value);
            }
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                // Every file part is sent as application/octet-stream, while OkGo guesses each
                // part's type from the file name.
                multipart.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            body = multipart.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) form.add(e.getKey(), value);
            }
            body = form.build();
        }
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        if (spliceUrl) {
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) target.addQueryParameter(e.getKey(), value);
            }
        }
        return new okhttp3.Request.Builder().url(target.build()).post(body);
    }
}

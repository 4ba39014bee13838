// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): callback of a request.
// Every method except convertResponse is called on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

/**
 * Lacks OkGo's onStart and uploadProgress, so neither is ever called.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        if (response != null && response.getException() != null) {
            Log.w("OkGo", "request failed", response.getException());
        }
    }

    public void onFinish() {
    }

    public void downloadProgress(Progress progress) {
    }
}

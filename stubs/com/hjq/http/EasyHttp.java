/* Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not on Maven Central): only the calls
 * the program makes, handed on to OkHttp. */
package com.hjq.http;

import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.request.PostRequest;

public final class EasyHttp {

    private EasyHttp() {
    }

    public static PostRequest post(ActivityLifecycle lifecycle) {
        return new PostRequest(lifecycle);
    }
}

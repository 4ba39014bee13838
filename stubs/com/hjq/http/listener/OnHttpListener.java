/* Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not on Maven Central): the result of a
 * request. */
package com.hjq.http.listener;

public interface OnHttpListener<T> {

    void onSucceed(T result);

    void onFail(Exception e);
}

/* Stand-in for EasyHttp (com.github.getActivity:EasyHttp, not on Maven Central): a request
 * description; its own fields are the request's parameters. */
package com.hjq.http.config;

public interface IRequestApi {

    /** The request's address. */
    String getApi();
}

/*
 * Sends GET requests through OkGo to the template server and turns the replies into result sets
 * for the caller. Each public fetch builds paging parameters and hands its URL and a parser to
 * getRemoteData. That method wraps them in an OkGo callback: the body is parsed when the reply
 * arrives and the result goes to the caller's ResultCallBack. Every request also carries the app
 * language. cancelAll stops all OkGo requests, not only this class's.
 */
package com.sydalix.qoocam.module.http;

import com.sydalix.qoocam.module.bean.AdvertisingSet;
import com.sydalix.qoocam.module.bean.CameraTutorialSet;
import com.sydalix.qoocam.module.bean.TemplateSet;
import com.sydalix.qoocam.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;

import okhttp3.Response;

public class HttpManager {
    /**
     * Base for every endpoint; URLs are built from it at request time, so setServerUrl affects
     * only later requests.
     */
    private String mServerUrl = "https://api.vendor.example";
    private static HttpManager mInstance;

    private HttpManager() {
    }

    /**
     * Created on the first call and reused after.
     */
    public static HttpManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpManager();
        }
        return mInstance;
    }

    public void setServerUrl(String ServerUrl) {
        mServerUrl = ServerUrl;
    }

    public void cancelAll() {
        OkGo.getInstance().cancelAll();
    }

    /**
     * Adds the language code to the caller's params object before sending; the request is tagged
     * with this instance.
     */
    private void getUrlResource(String url, HttpParams params, AbsCallback callback) {

        //设置语言
        params.put("language", Util.parseNetworkLanguageCode());

        GetRequest request = OkGo.get(url)//
                .tag(this)//
                .params(params);

        request.execute(callback);
    }

    private String getPullTemplateUrl() {
        return mServerUrl + "/qoocamtemplate/v1/templates";
    }

    private String getCameraTutorialUrl() {
        return mServerUrl + "/qoocamtemplate/v1/tutorial_video";
    }

    private String getAdvertisingUrl() {
        return mServerUrl + "/qoocamtemplate/v1/activity_ads";
    }

    /**
     * general data parse
     */
    private <E> void getRemoteData(String url, HttpParams params, final EncryptJsonParser<E> parser, final ResultCallBack<E> resultCallBack) {
        // The parser may return null, e.g. when the reply's code is not 200; that null is passed
        // to onSuccess, not onError.
        getUrlResource(url, params, new AbsCallback<E>() {

            @Override
            public E convertResponse(Response response) throws Throwable {
                // The body can be read only once, so the whole text is taken here and handed to
                // the parser.
                String responseString = response.body().string();
                return parser.parseData(responseString);
            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<E> response) {
                super.onCacheSuccess(response);
                if (resultCallBack != null) {
                    resultCallBack.onSuccess(response.body());
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<E> response) {
                if (resultCallBack != null) {
                    resultCallBack.onSuccess(response.body());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<E> response) {
                // Network and parse failures alike end here; the caller's onError gets no detail.
                super.onError(response);
                if (resultCallBack != null) {
                    resultCallBack.onError();
                }
            }
        });
    }

    public void getTempalteData(int pageIndex, final ResultCallBack<TemplateSet> resultCallBack) {
        HttpParams params = new HttpParams();
        // Pages of 10 items with pageIndex sent unchanged; only templates also send the app
        // version.
        params.put("limit", 10);
        params.put("page", pageIndex);
        // get app version
        String appVersionString = Util.getAppVersionNumber();
        params.put("app_version", appVersionString);
        getRemoteData(getPullTemplateUrl(), params, new ParserSet.TemplateParser(), resultCallBack);
    }

    public void getCameraTutorialData(int pageIndex, final ResultCallBack<CameraTutorialSet> resultCallBack) {
        HttpParams params = new HttpParams();
        params.put("limit", 10);
        params.put("page", pageIndex);
        getRemoteData(getCameraTutorialUrl(), params, new ParserSet.CameraTutorialParser(), resultCallBack);
    }

    public void getAdvertisingData(int pageIndex, final ResultCallBack<AdvertisingSet> resultCallBack) {
        HttpParams params = new HttpParams();
        params.put("limit", 10);
        params.put("page", pageIndex);
        getRemoteData(getAdvertisingUrl(), params, new ParserSet.AdvertisingParser(), resultCallBack);
    }
}

/*
 * Fetches remote content lists (music, templates, shooting tutorials and advertising) over HTTP
 * through the OkGo library and hands each parsed result to a caller's ResultCallBack. Each public
 * getter builds its query parameters and URL. It then calls getRemoteData, which wraps the
 * matching ParserSet parser in an OkGo callback. getUrlResource adds the language, picks a cache
 * mode and starts the GET request. All requests share the one instance and its server base URL, so
 * a setServerUrl call changes the host of every URL built afterwards.
 */
package com.sydalix.qoocam.model.backend;

import com.sydalix.common.io.EncryptJsonParser;
import com.sydalix.common.io.ResultCallBack;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.advertisement.AdvertisingSet;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.template.MusicSet;
import com.sydalix.qoocam.model.template.TemplateSet;
import com.sydalix.qoocam.model.tutorial.CameraTutorialSet;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Response;

public class HttpManager {

  /**
   * Created lazily by getInstance on first use and then reused by every caller.
   */
  private static HttpManager mInstance = null;

  /**
   * Base of every request URL; the URL getters read it each time a request is made, not once at
   * construction.
   */
  private String mServerUrl = "https://api.vendor.example";

  private HttpManager() {
  }

  public static HttpManager getInstance() {
    if (null == mInstance) {
      mInstance = new HttpManager();
    }
    return mInstance;
  }

  public void setServerUrl(String serverUrl) {
    mServerUrl = serverUrl;
  }

  /**
   * Cancels every request held by the shared OkGo instance, not only those started by this class.
   */
  public void cancelAll() {
    OkGo.getInstance().cancelAll();
  }

  /**
   * Adds the language key to the caller's params object itself, so a params object reused for a
   * second call already carries it.
   */
  private void getUrlResource(String url, HttpParams params, AbsCallback callback) {
    params.put("language", Util.parseNetworkLanguageCode(), new boolean[0]);
    // On the camera's own Wi-Fi there is no internet, so prefer the cache
    String currentSSID = NetworkUtil.getCurrentSSID(Util.getContext());
    // The prefix check ignores case, so an SSID such as "QooCam_1234" takes the cache-first
    // branch. A null SSID or any other network requests first and reads the cache only when the
    // request fails.
    if (currentSSID != null && currentSSID.toUpperCase().startsWith("QOOCAM")) {
      // The cache mode is set on the shared OkGo instance, so it also applies to any other OkGo
      // request made after this point.
      OkGo.getInstance().setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
    } else {
      OkGo.getInstance().setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
    }
    // An exception thrown while starting the request is only printed here; the callback is not
    // notified from this path.
    try {
      OkGo.get(url).tag(this).params(params).execute(callback);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getPullTemplateUrl() {
    return mServerUrl + "/qoocamtemplate/v1/templates";
  }

  private String getCameraTutorialUrl() {
    return mServerUrl + "/qoocamtemplate/v1/tutorial_video";
  }

  private String getAdvertisingUrl() {
    // The current project key fills the %d slot, so with mCurPK 3 the URL ends in
    // "/advertisement/v1/project/3/list/".
    return String.format(mServerUrl + "/advertisement/v1/project/%d/list/", Constants.mCurPK);
  }

  private String getMusicUrl() {
    return mServerUrl + "/qoocamtemplate/v1/music";
  }

  // ~ Private methods =====================================================
  private <E> void getRemoteData(String url, HttpParams params, final EncryptJsonParser<E> jsonParser,
      final ResultCallBack<E> resultCallBack) {
    // Bridges OkGo to ResultCallBack. The parser runs on the raw body in convertResponse, and its
    // return value reaches the caller as the success value. That value is null whenever the parser
    // rejects the response code. A null resultCallBack is allowed; results are then dropped.
    getUrlResource(url, params, new AbsCallback<E>() {

      @Override
      public E convertResponse(Response response) throws Throwable {
        // Reads the whole body into one string before parsing; a JSONException from the parser
        // propagates out of convertResponse to OkGo.
        return jsonParser.parseData(response.body().string());
      }

      @Override
      public void onCacheSuccess(com.lzy.okgo.model.Response<E> response) {
        super.onCacheSuccess(response);
        // A cached response is delivered through the same onSuccess call as a fresh one, so the
        // caller cannot tell them apart.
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
        // The caller's onError takes no arguments, so neither the response nor its cause is passed
        // on.
        super.onError(response);
        if (resultCallBack != null) {
          resultCallBack.onError();
        }
      }
    });
  }

  // ~ Public methods =====================================================
  public void getMusicData(final ResultCallBack<MusicSet> callBack) {
    HttpParams params = new HttpParams();
    getRemoteData(getMusicUrl(), params, new ParserSet.MusicParser(), callBack);
  }

  public void getTempalteData(int currentPage, final ResultCallBack<TemplateSet> callBack,
      String modelName) {
    HttpParams params = new HttpParams();
    // Templates are requested in pages of 100; currentPage picks the page and modelName is sent as
    // the camera filter.
    params.put("limit", 100, new boolean[0]);
    params.put("page", currentPage, new boolean[0]);
    params.put("app_version", Util.getAppVersionNumber(), new boolean[0]);
    params.put("platform", "Android", new boolean[0]);
    params.put("camera", modelName, new boolean[0]);
    getRemoteData(getPullTemplateUrl(), params, new ParserSet.TemplateParser(), callBack);
  }

  public void getCameraTutorialData(int currentPage, final ResultCallBack<CameraTutorialSet> callBack,
      String modelName) {
    HttpParams params = new HttpParams();
    // Same paging as templates, but without the app_version parameter.
    params.put("limit", 100, new boolean[0]);
    params.put("page", currentPage, new boolean[0]);
    params.put("platform", "Android", new boolean[0]);
    params.put("camera", modelName, new boolean[0]);
    getRemoteData(getCameraTutorialUrl(), params, new ParserSet.CameraTutorialParser(), callBack);
  }

  public void getAdvertisingData(int currentPage, final ResultCallBack<AdvertisingSet> callBack) {
    HttpParams params = new HttpParams();
    params.put("limit", 100, new boolean[0]);
    params.put("page", currentPage, new boolean[0]);
    getRemoteData(getAdvertisingUrl(), params, new ParserSet.AdvertisingParser(), callBack);
  }

}

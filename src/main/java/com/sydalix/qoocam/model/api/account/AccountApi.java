/*
 * Every public call goes through post or get, which wrap one blocking OkHttp exchange in a lazy
 * Observable, and through execute, which parses the whole reply as DefaultResp with the caller's
 * result type. post sends its parameters as a JSON body and, when asked, the stored access token
 * as Authorization. get puts its parameters in the query string and takes its Authorization value
 * from the caller, possibly null. Nothing is sent until an Observable is subscribed, and each
 * subscription sends the request again. updateToken(command, callback) handles expired tokens: it
 * trades the refresh token for a new access token, stores it and reruns the failed command.
 */
package com.sydalix.qoocam.model.api.account;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.bean.GeoInfo;
import com.sydalix.qoocam.model.api.bean.LoginBean;
import com.sydalix.qoocam.model.api.bean.LoginResult;
import com.sydalix.qoocam.model.api.bean.UserInfoBean;
import com.sydalix.qoocam.model.api.bean.UserInfoResult;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the vendor account and cloud-album service. Every call returns an Observable that runs
 * the request on the io scheduler and delivers on the main thread. Replies are
 * {"code":..,"msg":..,"result":..} (DefaultResp); calls whose callers only need the code emit the
 * code. Code 90005 means the access token has expired (see updateToken); a request that fails on
 * the network surfaces as an error of the Observable.
 * <p>
 * The service lives on the vendor server of the selected API environment (Constants.API_URL,
 * API_PRE_TEST, API_TEST, chosen by GlobalSetting's API id). The request paths and the app id and
 * secret are not part of this source; the ones below are placeholders in the vendor's URL style.
 */
public class AccountApi {

    /**
     * Upload policies for loadUptoken.
     */
    public interface ApiConstants {
        String CLOUD_ALBUM_QINIU = "CLOUD_ALBUM_QINIU";
        String THUMBNAIL_QINIU = "THUMBNAIL_QINIU";
    }

    /**
     * Told how a token refresh started by updateToken(command, callback) ended when it did not
     * succeed.
     */
    public interface UpdateTokenCallback {
        /**
         * Receives the server's reply code, or NETWORK_ERROR when the refresh request itself
         * failed.
         */
        void onError(int errorCode);

        /**
         * Called when the refresh token was refused or the reply carried no token, so the stored
         * login can no longer be renewed.
         */
        void onLoginAgain();
    }

    /**
     * The app's identity towards the account service; logins carry appID and a sign made with the
     * secret (getSign).
     */
    public static class Api {
        private static final String APP_ID = "YOUR_ACCOUNT_APP_ID";
        private static final String APP_SECRET = "YOUR_ACCOUNT_APP_SECRET";

        public String appID() {
            return APP_ID;
        }

        /**
         * Package-private, so outside this package the secret reaches requests only through
         * getSign.
         */
        String appSecret() {
            return APP_SECRET;
        }
    }

    /**
     * The code every network-level failure is reported with.
     */
    public static final int NETWORK_ERROR = 90010;
    public static final int TOKEN_EXPIRED = 90005;
    /**
     * updateToken(command, callback) treats this code like a 200 reply with no result and asks for
     * a new login.
     */
    public static final int REFRESH_TOKEN_INVALID = 90023;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all instances, so connections are pooled across calls. A connect over 15 s
     * or a read stall over 30 s fails the call with an IOException, which arrives as an Observable
     * error.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public final Api api = new Api();
    private final Gson mGson = new Gson();

    // ~ Account ===============================================================

    public Observable<Integer> sendPhoneVerificationCode(Map<String, String> params) {
        // The boolean passed to post decides whether the stored access token goes in
        // Authorization. These codes are requested without it, while the replace-phone and
        // replace-email codes below send it.
        return code(post("/account/v1/sms/send", params, false, Object.class));
    }

    public Observable<Integer> sendEmailRegisterVerificationCode(Map<String, String> params) {
        return code(post("/account/v1/email/register/send", params, false, Object.class));
    }

    public Observable<Integer> sendForgetPwdVerificationCode(Map<String, String> params) {
        return code(post("/account/v1/password/forget/send", params, false, Object.class));
    }

    public Observable<Integer> sendReplacePhoneVerificationCode(Map<String, String> params) {
        return code(post("/account/v1/cellphone/replace/send", params, true, Object.class));
    }

    public Observable<Integer> sendReplaceEmailVerificationCode(Map<String, String> params) {
        return code(post("/account/v1/email/replace/send", params, true, Object.class));
    }

    /**
     * The result holds "key", the proof of the checked code for the next step.
     */
    public Observable<DefaultResp<Map<String, String>>> checkCode(Map<String, String> params) {
        // The result type is built at run time, so the result is parsed as Map<String, String>.
        return post("/account/v1/capt/check", params, false,
                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
    }

    public Observable<DefaultResp<LoginResult>> loginByPhone(Map<String, String> params) {
        return post("/account/v1/login/sms", params, false, LoginResult.class);
    }

    public Observable<DefaultResp<LoginResult>> loginByAccount(Map<String, String> params) {
        return post("/account/v1/login", params, false, LoginResult.class);
    }

    public Observable<DefaultResp<LoginResult>> registerAndLogin(Map<String, String> params) {
        return post("/account/v1/register", params, false, LoginResult.class);
    }

    public Observable<DefaultResp<LoginResult>> registerEmail(Map<String, String> params) {
        return post("/account/v1/register/email", params, false, LoginResult.class);
    }

    public Observable<DefaultResp<UserInfoResult>> loadUserInfo() {
        // The token is read when loadUserInfo is called, not at subscription, and is sent as the
        // header value unchanged. getUserInfo below adds "Bearer " to the token it is given.
        return get("/account/v1/user", null, KDAccountSingleton.getInstance().getAccessToken(),
                UserInfoResult.class);
    }

    /**
     * The user behind a token just handed out by a WeChat login or binding.
     */
    public Observable<DefaultResp<UserInfoBean>> getUserInfo(String token) {
        return get("/account/v1/user", null, "Bearer " + token, UserInfoBean.class);
    }

    public Observable<Integer> verifyPhone(Map<String, String> params) {
        return code(post("/account/v1/cellphone/replace", params, true, Object.class));
    }

    public Observable<Integer> replaceUserEmail(Map<String, String> params) {
        return code(post("/account/v1/email/replace", params, true, Object.class));
    }

    public Observable<Integer> resetPwd(Map<String, String> params) {
        return code(post("/account/v1/password/reset", params, false, Object.class));
    }

    public Observable<Integer> changePhone(Map<String, String> params) {
        return code(post("/account/v1/cellphone/change", params, true, Object.class));
    }

    public Observable<Integer> bindPwd(Map<String, String> params) {
        return code(post("/account/v1/password/bind", params, true, Object.class));
    }

    public Observable<Integer> changePwd(Map<String, String> params) {
        return code(post("/account/v1/password/change", params, true, Object.class));
    }

    public Observable<Integer> changeUserInfo(Map<String, String> params) {
        return code(post("/account/v1/user/update", params, true, Object.class));
    }

    public Observable<Integer> deleteUser(Map<String, String> params) {
        return code(post("/account/v1/user/delete", params, true, Object.class));
    }

    // ~ WeChat ================================================================

    public Observable<DefaultResp<LoginBean>> loginByWechat(Map<String, String> params) {
        return post("/social/v1/wechat/login", params, false, LoginBean.class);
    }

    public Observable<DefaultResp<LoginBean>> bindPhone(Map<String, String> params) {
        return post("/social/v1/wechat/bind/phone", params, false, LoginBean.class);
    }

    public Observable<DefaultResp<LoginBean>> combinePhoneWechat(Map<String, String> params) {
        return post("/social/v1/wechat/combine", params, false, LoginBean.class);
    }

    public Observable<DefaultResp<UserInfoBean.Wechat>> bindWechat(Map<String, String> params) {
        return post("/account/v1/wechat/bind", params, true, UserInfoBean.Wechat.class);
    }

    public Observable<Integer> unbindWechat() {
        // An empty TreeMap serializes to {}, so the unbind request still carries a JSON object
        // body.
        return code(post("/account/v1/wechat/unbind", new TreeMap<String, String>(), true, Object.class));
    }

    // ~ Token =================================================================

    /**
     * Exchanges the refresh token for a new access token: the result holds "access_token".
     */
    public Observable<DefaultResp<LinkedTreeMap<String, String>>> updateToken() {
        Map<String, String> params = new TreeMap<>();
        // The refresh token is read when this method runs, before subscription, so a token changed
        // in between is not used.
        params.put("refresh_token", KDAccountSingleton.getInstance().getRefreshToken());
        return post("/account/v1/token/refresh", params, false,
                TypeToken.getParameterized(LinkedTreeMap.class, String.class, String.class).getType());
    }

    /**
     * Refreshes the access token, stores it and runs the command again. A refused refresh token
     * (or a reply without a token) asks for a new login; other failures report their code, a
     * network failure NETWORK_ERROR. The callback may be null.
     */
    public Disposable updateToken(AccountCommand command, UpdateTokenCallback callback) {
        return updateToken().subscribe(resp -> {
            // A 200 code with a result is the only success. The new access token is stored before
            // command.execute, so a rerun that builds a new request picks it up. This callback
            // runs on the main thread because updateToken() delivers there.
            if (resp.getCode() == 200 && resp.getResult() != null) {
                KDAccountSingleton.getInstance().updateToken(resp.getResult().get("access_token"));
                command.execute();
            } else if (resp.getCode() == 200 || resp.getCode() == REFRESH_TOKEN_INVALID) {
                if (callback != null) {
                    callback.onLoginAgain();
                }
            } else if (callback != null) {
                callback.onError(resp.getCode());
            }
        }, throwable -> {
            // Every Observable error lands here and is reported as NETWORK_ERROR. That includes a
            // reply that execute turned into an IOException because it was empty or could not be
            // parsed.
            if (callback != null) {
                callback.onError(NETWORK_ERROR);
            }
        });
    }

    // ~ Cloud album ===========================================================

    /**
     * The result holds "uptoken", "domain" and "path" for an upload with the given policy.
     */
    public Observable<DefaultResp<Object>> loadUptoken(Map<String, String> params) {
        return post("/cloud/v1/uptoken", params, true, Object.class);
    }

    public Observable<DefaultResp<Object>> checkFileAlreadyUploaded(Map<String, String> params) {
        return post("/cloud/v1/resource/check", params, true, Object.class);
    }

    public Observable<DefaultResp<Object>> saveResourceInfo(Map<String, Object> params) {
        return post("/cloud/v1/resource", params, true, Object.class);
    }

    /**
     * The result is the list of the user's files of one type, each with url, id, mode, thumbnail,
     * size, fduration, anti_shaken and corrected.
     */
    public Observable<DefaultResp<Object>> loadCloudAlbum(Map<String, String> params) {
        return get("/cloud/v1/resource", params, KDAccountSingleton.getInstance().getAccessToken(),
                Object.class);
    }

    public Observable<DefaultResp<Object>> deleteCloudAlbum(Map<String, String[]> params) {
        // Gson writes each String[] value as a JSON array.
        return post("/cloud/v1/resource/delete", params, true, Object.class);
    }

    /**
     * The free space of the user's cloud album, in bytes.
     */
    public Observable<DefaultResp<Long>> loadCloudUsableCapa() {
        return get("/cloud/v1/capacity", null, KDAccountSingleton.getInstance().getAccessToken(),
                Long.class);
    }

    /**
     * The result holds "pin" and, when asked for, "psw" and "exp" of a share of a cloud file.
     */
    public Observable<DefaultResp<Object>> generateResourcePin(Map<String, Object> params) {
        return post("/cloud/v1/resource/pin", params, true, Object.class);
    }

    /**
     * The special-effect clips: a list of {"link": url}.
     */
    public Observable<DefaultResp<List<?>>> loadMp4Effect() {
        return get("/cloud/v1/effect/mp4", null, null, List.class);
    }

    /**
     * Where the phone is, by its address: {"iso_code": "CN"}. Runs on the calling thread.
     */
    public Observable<DefaultResp<GeoInfo>> getGeoInfoSingleThread() {
        // Because the request is built inside fromCallable, a malformed base URL also arrives as
        // an Observable error.
        return Observable.fromCallable(() -> this.<GeoInfo>execute(
                buildGet("/geo/v1/info", null, null), GeoInfo.class));
    }

    // ~ Helpers ===============================================================

    public String getErrorStringByCode(int code) {
        return AccountErrorCodeManager.getInstance().getErrorByCode(code);
    }

    /**
     * MD5 (lower-case hex) of the parameters sorted by name as "k1=v1&k2=v2..." followed by
     * "&key=" and the app secret.
     */
    public String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap sorts the keys whatever map is passed, and null values sign as
        // empty text. For example, {b=2, a=1} signs "a=1&b=2&key=" followed by the secret.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append("&key=").append(api.appSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to the full 32
            // hex digits of a 16-byte MD5.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this only wraps a checked exception.
            throw new IllegalStateException(e);
        }
    }

    static String getBaseUrl() {
        // Read on every request, so changing the API id in GlobalSetting redirects the next
        // subscription. Any id other than the two test ids goes to Constants.API_URL.
        switch (GlobalSetting.getInstance().getApiId()) {
            case Constants.API_PRE_TEST_ID:
                return Constants.API_PRE_TEST;
            case Constants.API_TEST_ID:
                return Constants.API_TEST;
            default:
                return Constants.API_URL;
        }
    }

    private static Observable<Integer> code(Observable<? extends DefaultResp<?>> resp) {
        // Only the reply code passes through; the result and message are dropped.
        return resp.map(DefaultResp::getCode);
    }

    private <T> Observable<DefaultResp<T>> post(String path, Object body, boolean withToken, Type resultType) {
        // fromCallable defers all of this to subscription, so the base URL and access token are
        // read then.
        return Observable.fromCallable(() -> {
            Request.Builder builder = new Request.Builder()
                    .url(getBaseUrl() + path)
                    .post(RequestBody.create(JSON, mGson.toJson(body)));
            if (withToken) {
                builder.header("Authorization", KDAccountSingleton.getInstance().getAccessToken());
            }
            return this.<T>execute(builder.build(), resultType);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private <T> Observable<DefaultResp<T>> get(String path, Map<String, String> query, String authorization,
                                               Type resultType) {
        // The Authorization value is whatever the caller passes, null for none. Unlike in post, it
        // is fixed when the calling method runs.
        return Observable.fromCallable(() -> this.<T>execute(buildGet(path, query, authorization), resultType))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Request buildGet(String path, Map<String, String> query, String authorization) {
        HttpUrl.Builder url = HttpUrl.get(getBaseUrl() + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // HttpUrl percent-encodes each name and value.
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build()).get();
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder.build();
    }

    private <T> DefaultResp<T> execute(Request request, Type resultType) throws IOException {
        // try-with-resources closes the response and its connection even when parsing fails.
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The HTTP status is not checked: any body that parses as DefaultResp is returned, so
            // an error status with a JSON body arrives as its reply code. The type token combines
            // DefaultResp with resultType, so Gson fills result with that type.
            DefaultResp<T> resp = body == null ? null : mGson.fromJson(body.string(),
                    TypeToken.getParameterized(DefaultResp.class, resultType).getType());
            // A missing body, or an empty one that Gson parses to null, becomes an IOException
            // naming the HTTP status and URL.
            if (resp == null) {
                throw new IOException("empty reply " + response.code() + " from " + request.url());
            }
            return resp;
        } catch (RuntimeException e) {
            // A body that is not the expected JSON counts as a failed request.
            throw new IOException(e);
        }
    }
}

/*
 * Drives a user-info screen. It loads the account profile, binds and unbinds WeChat, uploads a new
 * avatar through Qiniu, deletes the account and logs out, storing results in KDAccountSingleton
 * and reporting to the attached UserInfoCallback view. Each AccountApi request adds its Disposable
 * to one CompositeDisposable that detachView clears. When a response carries code 90005, the
 * method wraps itself in an AccountCommand and hands it to updateToken, which fetches a new access
 * token and then runs the command to repeat the request. The avatar path runs uploadAvatarImg,
 * loadUptoken, qiniuUploadImg and saveAvatarImgUrl in that order, sharing the file path through a
 * field.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.bean.UserInfoBean;
import com.sydalix.qoocam.model.api.bean.UserInfoResult;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.DeleteUser;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.LoadUpToken;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.SaveAvatarImgUrl;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.UserLoadUserInfo;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoCallback;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class UserInfoPresenter extends BasePresenter<UserInfoCallback> implements AccountApi.ApiConstants {
    private static final String TAG = "UserInfo";
    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Collects the subscription of every AccountApi request made here so detachView can dispose
     * them together.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Qiniu client that qiniuUploadImg uses to send the avatar file; one instance serves every
     * upload from this presenter.
     */
    private final UploadManager uploadManager = new UploadManager();

    /**
     * 绑定view
     */
    @Override
    public void attachView(UserInfoCallback v) {
        // Registering with EventBus lets onEvent receive MessageEvents; detachView unregisters,
        // and EventBus throws if the same object is registered twice without that.
        super.attachView(v);
        EventBus.getDefault().register(this);
    }

    //<editor-fold desc="网络请求">
    public void loadUserInfo() {
        // On code 200 the result is cached in KDAccountSingleton before the view is told, so the
        // view can read fresh data from the singleton; code 90005 refreshes the token and repeats
        // this call through UserLoadUserInfo.
        Disposable subscribe = mAccountApi.loadUserInfo().subscribe(resp -> {
            getView().setLoading(false);
            switch (resp.getCode()) {
                case 200:
                    UserInfoResult result = resp.getResult();
                    KDAccountSingleton.getInstance().saveUserInfoResult(result);
                    getView().onLoadUserInfoSuccessful();
                    break;
                case 90005:
                    updateToken(new UserLoadUserInfo(this));
                    break;
            }
        }, throwable -> {
        });
        mCompositeDisposable.add(subscribe);
    }

    public void unBindWechat() {
        getView().setLoading(true);
        // A full Observer is used so onSubscribe can add the Disposable to the composite; onNext
        // receives a bare status code rather than a response object.
        mAccountApi.unbindWechat().subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Integer code) {
                getView().setLoading(false);
                // Only 200 clears the bind flag and username locally; any other code leaves the
                // singleton unchanged and shows a generic error.
                if (code == 200) {
                    KDAccountSingleton.getInstance().setIsBindWechat(false);
                    KDAccountSingleton.getInstance().setUsername(null);
                    getView().showToast(getContext().getString(R.string.str_unbind_success));
                    getView().notifyUserInfo();
                } else {
                    getView().showToast(getContext().getString(R.string.error));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogU.e(e);
                getView().setLoading(false);
                getView().showToast(getContext().getString(R.string.net_work_error));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * authCode arrives as the message of an onEvent code 201 and is sent as the code parameter.
     */
    public void bindWechat(String authCode) {
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("code", authCode);
        getView().setLoading(true);
        mAccountApi.bindWechat(builder.build()).subscribe(new Observer<DefaultResp<UserInfoBean.Wechat>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(DefaultResp<UserInfoBean.Wechat> resp) {
                getView().setLoading(false);
                // 200 stores the returned nickname as username and sets the bind flag, 10901 shows
                // its own message, and other codes show a generic error; this path has no
                // token-refresh branch.
                switch (resp.getCode()) {
                    case 200:
                        getView().showToast(getContext().getString(R.string.bind_successfully));
                        KDAccountSingleton.getInstance().setUsername(resp.getResult().getNickName());
                        KDAccountSingleton.getInstance().setIsBindWechat(true);
                        getView().notifyUserInfo();
                        break;
                    case 10901:
                        getView().showToast(getContext().getString(R.string.wechat_bound_other));
                        break;
                    default:
                        getView().showToast(getContext().getString(R.string.error));
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                LogU.e(e);
                getView().setLoading(false);
                getView().showToast(getContext().getString(R.string.net_work_error));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears the stored account before telling the view, so the view sees a logged-out singleton;
     * onEvent code 1001 also reaches this.
     */
    public void logout() {
        KDAccountSingleton.getInstance().logout();
        getView().logoutSuccess();
    }
    //</editor-fold>

    private String mAvatarFilepath;

    /**
     * Stores the path for the later upload step and requests an upload token with policy
     * THUMBNAIL_QINIU; qiniuUploadImg reads the path back only after the token arrives, so the
     * field must already be set, also when LoadUpToken repeats the request.
     */
    public void uploadAvatarImg(String filepath) {
        mAvatarFilepath = filepath;
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("policy", "THUMBNAIL_QINIU");
        loadUptoken(builder.build());
    }

    /**
     * Turns loading on for the whole avatar chain; it stays on through the upload until
     * saveAvatarImgUrl, an error path here, or updateToken and loginAgain clear it.
     */
    public void loadUptoken(Map<String, String> map) {
        getView().setLoading(true);
        Disposable subscribe = mAccountApi.loadUptoken(map).subscribe(resp -> {
            switch (resp.getCode()) {
                case 200:
                    Object obj = resp.getResult();
                    // Gson turns a JSON object held in an Object-typed result into a
                    // LinkedTreeMap, so this check picks out the map with uptoken and domain
                    // entries; any other result type does nothing here.
                    if (obj instanceof LinkedTreeMap) {
                        Map<String, String> m = (Map<String, String>) obj;
                        String uptoken = m.get("uptoken");
                        String domain = m.get("domain");
                        qiniuUploadImg(uptoken, domain);
                    }
                    break;
                case 90005:
                    // The original params map is kept in the command so the retry sends the same
                    // policy.
                    LoadUpToken loadUpToken = new LoadUpToken(this);
                    loadUpToken.setParams(map);
                    updateToken(loadUpToken);
                    break;
                default:
                    getView().setLoading(false);
                    getView().showToast(mAccountApi.getErrorStringByCode(resp.getCode()));
                    break;
            }
        }, this::showNetworkError);
        mCompositeDisposable.add(subscribe);
    }

    private void qiniuUploadImg(String uptoken, String domain) {
        File mAvatarFile = new File(mAvatarFilepath);
        // Sends the file with an empty key string and the fetched token, with mime type image/jpg;
        // the completion callback gets the key, a ResponseInfo and the JSON response.
        uploadManager.put(mAvatarFile, "", uptoken,
                (key, info, response) -> {
                    // A null info returns at once, with no view update.
                    if (info == null) {
                        return;
                    }
                    Log.d(TAG, "qiniuUploadImg key: " + key + ",info: " + info + ",response: " + response);
                    if (info.statusCode == 200) {
                        try {
                            // The saved URL is domain followed directly by the response key, e.g.
                            // domain "D/" and key "K" give "D/K", so any separator has to come
                            // from domain.
                            String url = domain + response.get("key");
                            saveAvatarImgUrl(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 upload status reuses the network-error path with a null
                        // throwable.
                        showNetworkError(null);
                    }
                }, new UploadOptions(null, "image/jpg", true, null, null));
    }

    /**
     * Sends the URL as the avatar field; only after code 200 is it copied to KDAccountSingleton
     * and loading cleared, while 90005 keeps loading on and repeats this call with the same URL
     * through SaveAvatarImgUrl.
     */
    public void saveAvatarImgUrl(String avatarUrl) {
        MapParamsBuilder avatarImgUrlMap = new MapParamsBuilder();
        avatarImgUrlMap.put("avatar", avatarUrl);
        mCompositeDisposable.add(mAccountApi.changeUserInfo(avatarImgUrlMap.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            getView().setLoading(false);
                            KDAccountSingleton.getInstance().setAvatar(avatarUrl);
                            getView().unloadImageSuccess();
                            break;
                        case 90005:
                            SaveAvatarImgUrl saveAvatarImgUrl = new SaveAvatarImgUrl(this);
                            saveAvatarImgUrl.setUrl(avatarUrl);
                            updateToken(saveAvatarImgUrl);
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, this::showNetworkError));
    }

    /**
     * Sends the uid from KDAccountSingleton as a string; on 200 the local account data is removed
     * and the view finishes, and 90005 repeats the request through DeleteUser after a token
     * refresh.
     */
    public void deleteUser() {
        getView().setLoading(true);
        Map<String, String> editMap = new HashMap<>();
        editMap.put("uid", String.valueOf(KDAccountSingleton.getInstance().getUID()));
        Disposable subscribe = mAccountApi.deleteUser(editMap).subscribe(code -> {
            switch (code) {
                case 200:
                    getView().setLoading(false);
                    KDAccountSingleton.getInstance().deleteUser();
                    getView().finish();
                    break;
                case 90005:
                    updateToken(new DeleteUser(this));
                    break;
                default:
                    getView().setLoading(false);
                    getView().showToast(mAccountApi.getErrorStringByCode(code));
                    break;
            }
        }, this::showNetworkError);
        mCompositeDisposable.add(subscribe);
    }

    /**
     * Shared retry step: asks for a new token, stores access_token from the result map, then runs
     * command, which calls back into the presenter method that got 90005. A null map or code 90023
     * ends in loginAgain; other codes and errors clear loading and show a message without running
     * the command.
     */
    private void updateToken(AccountCommand command) {
        Disposable subscribe = mAccountApi.updateToken()
                .subscribe(resp -> {
                    switch (resp.getCode()) {
                        case 200:
                            LinkedTreeMap<String, String> tokenMap = resp.getResult();
                            if (tokenMap != null) {
                                String access_token = tokenMap.get("access_token");
                                // Saving comes before execute so the repeated request starts only
                                // after the new token is in the singleton.
                                KDAccountSingleton.getInstance().updateToken(access_token);
                                command.execute();
                            } else {
                                loginAgain();
                            }
                            break;
                        case 90023:
                            loginAgain();
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(resp.getCode()));
                            break;
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(subscribe);
    }

    /**
     * Ends the screen instead of retrying when the token cannot be renewed.
     */
    private void loginAgain() {
        getView().setLoading(false);
        getView().showToast(getContext().getString(R.string.plz_login_expired_login_again));
        getView().finish();
    }

    /**
     * Serves as the error consumer of several subscriptions and is also called with null from the
     * Qiniu callback.
     */
    private void showNetworkError(Throwable throwable) {
        LogU.e(throwable);
        getView().setLoading(false);
        getView().showToast(getContext().getString(R.string.net_work_error));
    }


    /**
     * 释放资源
     */
    @Override
    public void detachView() {
        // Unregisters first so no MessageEvent can start a new request, then clear disposes
        // pending AccountApi subscriptions so their callbacks stop reaching getView before
        // super.detachView runs.
        EventBus.getDefault().unregister(this);
        mCompositeDisposable.clear();
        super.detachView();
    }

    /**
     * 收集MessageEvent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusUtil.MessageEvent event) {
        // Code 201 carries an auth code in its message and starts bindWechat, 1001 logs out, and
        // other codes are ignored; ThreadMode.MAIN delivers on the main thread, where the view
        // calls run.
        if (event.getMessageCode() == 201) {
            bindWechat(event.getMessage());
        } else if (event.getMessageCode() == 1001) {
            logout();
        }
    }
}

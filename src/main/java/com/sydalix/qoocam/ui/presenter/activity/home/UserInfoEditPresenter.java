/*
 * Sends profile edits for username, gender and address to the account API and, on success, stores
 * the new value in KDAccountSingleton and closes the view. Each public change method builds a
 * one-key parameter map and passes it to changeUserInfo with a ChangeCallback. A 90005 response
 * triggers a token refresh, after which the AccountCommand from that callback is executed with the
 * stored token. Every subscription is kept in one CompositeDisposable that detachView clears,
 * disposing pending requests before the view is detached.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ChangeAddress;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ChangeGender;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ChangeUserName;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoEditPresenter extends BasePresenter<UserInfoEditCallback> {
    private final AccountApi mAccountApi;
    /**
     * Holds every request subscription; clear() disposes them but leaves the container usable for
     * later requests.
     */
    private final CompositeDisposable mCompositeDisposable;


    public UserInfoEditPresenter() {
        mAccountApi = new AccountApi();
        mCompositeDisposable = new CompositeDisposable();
    }


    @Override
    public void detachView() {
        // Disposes pending requests before the view is detached, so no callback reaches a detached
        // view.
        mCompositeDisposable.clear();
        super.detachView();
    }

    public void changeUserName(final String username) {
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("username", username);

        // The local account copy is updated only after the server answers 200, never before the
        // request.
        changeUserInfo(
                builder.build(),
                new ChangeCallback() {
                    @Override
                    public void onSuccessful() {
                        KDAccountSingleton.getInstance().setUsername(username);
                    }

                    @Override
                    public AccountCommand getCommand() {
                        // Builds a command bound to this presenter with the same value, executed
                        // after a successful token refresh.
                        ChangeUserName cmd = new ChangeUserName(UserInfoEditPresenter.this);
                        cmd.setUserName(username);
                        return cmd;
                    }
                }
        );
    }

    public void changeGender(final String gender) {
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("gender", gender);

        changeUserInfo(
                builder.build(),
                new ChangeCallback() {
                    @Override
                    public void onSuccessful() {
                        KDAccountSingleton.getInstance().setGender(gender);
                    }

                    @Override
                    public AccountCommand getCommand() {
                        ChangeGender changeGender = new ChangeGender(UserInfoEditPresenter.this);
                        changeGender.setGender(gender);
                        return changeGender;
                    }
                }
        );
    }

    public void changeAddress(final String address) {
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("address", address);

        changeUserInfo(
                builder.build(),
                new ChangeCallback() {
                    @Override
                    public void onSuccessful() {
                        KDAccountSingleton.getInstance().setAddress(address);

                    }

                    @Override
                    public AccountCommand getCommand() {
                        ChangeAddress changeAddress = new ChangeAddress(UserInfoEditPresenter.this);
                        changeAddress.setAddress(address);
                        return changeAddress;
                    }
                }
        );
    }

    /**
     * Loading is shown before the request: 200 hides it, runs onSuccessful and finishes the view;
     * 90005 leaves it shown and refreshes the token with the callback's command; any other code
     * hides it and shows the API's message for that code; a stream error hides it, shows the
     * network error and logs.
     */
    private void changeUserInfo(Map<String, String> map, final ChangeCallback callback) {
        getView().setLoading(true);
        Disposable d = mAccountApi.changeUserInfo(map)
                .subscribe(
                        code -> {
                            switch (code) {
                                case 200:
                                    getView().setLoading(false);
                                    callback.onSuccessful();
                                    getView().finish();
                                    break;

                                case 90005:
                                    updateToken(callback.getCommand());
                                    break;

                                default:
                                    getView().setLoading(false);
                                    getView().showToast(mAccountApi.getErrorStringByCode(code));
                            }

                        }
                        ,
                        e -> {
                            getView().setLoading(false);
                            getView().showToast(getContext().getString(R.string.net_work_error));
                            LogU.e(e);
                        }
                );

        mCompositeDisposable.add(d);

    }



    /**
     * On 200 with a result, stores "access_token" and executes the pending command; a 200 without
     * a result or a 90023 code sends the user to log in again; other codes and errors hide loading
     * and show a message.
     */
    private void updateToken(final AccountCommand command) {
        Disposable d = mAccountApi.updateToken()
                .subscribe(
                        kandaoModel -> {
                            switch (kandaoModel.getCode()) {
                                case 200:
                                    if (kandaoModel.getResult() != null) {
                                        String token = kandaoModel.getResult().get("access_token");
                                        KDAccountSingleton.getInstance().updateToken(token);
                                        command.execute();

                                    } else {
                                        getView().showToast(getContext().getString(R.string.plz_login_expired_login_again));
                                        loginAgain();
                                    }
                                    break;

                                case 90023:
                                    getView().showToast(getContext().getString(R.string.plz_login_expired_login_again));
                                    loginAgain();
                                    break;

                                default:
                                    getView().setLoading(false);
                                    getView().showToast(mAccountApi.getErrorStringByCode(kandaoModel.getCode()));
                            }
                        },
                        throwable -> {
                            getView().setLoading(false);
                            getView().showToast(getContext().getString(R.string.net_work_error));
                            LogU.e(throwable);
                        }
                );

        mCompositeDisposable.add(d);
    }

    /**
     * Posts a MessageEvent with code 1001 on the default EventBus and then closes this view.
     */
    private void loginAgain() {
        getView().setLoading(false);
        EventBus.getDefault().post(new EventBusUtil.MessageEvent(1001, ""));
        getView().finish();
    }

    /**
     * onSuccessful updates the locally held account value, and getCommand supplies the command run
     * after a token refresh.
     */
    private interface ChangeCallback {
        void onSuccessful();
        AccountCommand getCommand();
    }
}

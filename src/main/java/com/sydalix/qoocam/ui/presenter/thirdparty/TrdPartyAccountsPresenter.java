/*
 * Binds and unbinds third-party accounts for the accounts view. bindThirdParty shows a loading
 * dialog, starts the account's own bind flow and sets a 60-second timeout message. A success or
 * failure callback removes that message; if the timeout fires first, the view is told binding
 * failed. Facebook login results arrive through a CallbackManager registered in the constructor,
 * whose success path fetches the user's name before reporting success. The hosting activity must
 * forward onActivityResult here, and detachView unregisters the Facebook callback.
 */
package com.sydalix.qoocam.ui.presenter.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.ThirdPartyUtil;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.common.WrHandler;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.TrdPartyAccountsViewCallback;

public class TrdPartyAccountsPresenter extends BasePresenter<TrdPartyAccountsViewCallback> {
    private static final String TAG = "TrdPartyAccountsPresenter";
    /**
     * 60000 ms, the time a bind may run before the timeout message reports an error.
     */
    private static final int MAX_TIMEOUT = 60 * 1000;
    /**
     * A message code, not a duration, identifying the pending timeout.
     */
    private static final int BINDING_TIMEOUT = 100;
    private CallbackManager mFaceBookCallbackManager;
    /**
     * When the timeout fires, the view drops the dialog and refreshes the list before showing the
     * error notice.
     */
    private final WrHandler<TrdPartyAccountsPresenter> mHandler = new WrHandler<>(this, msg -> {
        if (msg.what == BINDING_TIMEOUT) {
            if (getView() != null) {
                getView().dismissLoadingDialog();
                getView().notifyAccountsDataChanged();
                // notice type 2: error
                getView().showNotice(Util.getStringById(R.string.bind_error), 2);
            }
        }
    });

    /**
     * Each presenter instance registers its own callback on the shared LoginManager, and it stays
     * registered until detachView.
     */
    public TrdPartyAccountsPresenter() {
        initFacebookCallback();
    }

    private void initFacebookCallback() {
        mFaceBookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFaceBookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success is reported only after the /me Graph request returns, so the
                        // stored user name is set before the view refreshes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken(),
                                (object, response) -> {
                                    // Removes any pending bind timeout before reporting success.
                                    if (mHandler.hasMessages(BINDING_TIMEOUT)) {
                                        mHandler.removeMessages(BINDING_TIMEOUT);
                                    }
                                    // optString gives an empty string when the name field is
                                    // absent.
                                    String name = object.optString("name");
                                    FacebookSingleton.getInstance().setUserName(name);
                                    getView().dismissLoadingDialog();
                                    getView().notifyAccountsDataChanged();
                                    // notice type 3: success
                                    getView().showNotice(Util.getStringById(R.string.bind_successfully), 3);
                                });
                        Bundle parameters = new Bundle();
                        // Only name is read back from this response.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel clears the dialog and refreshes without a notice; an error only
                        // clears the dialog.
                        getView().dismissLoadingDialog();
                        getView().notifyAccountsDataChanged();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void detachView() {
        super.detachView();
        LoginManager.getInstance().unregisterCallback(mFaceBookCallbackManager);
    }

    /**
     * Delegates entirely to the account's own unbind; no dialog or refresh is triggered here.
     */
    public void unbindThirdParty(ThirdPartyUtil.ThirdParty thirdParty) {
        thirdParty.absThirdParty.unbind();
    }

    /**
     * The view is cast to Activity, so only an Activity can implement the view when binding.
     */
    public void bindThirdParty(ThirdPartyUtil.ThirdParty thirdParty) {
        getView().showLoadingDialog(Util.getStringById(R.string.binding));
        thirdParty.absThirdParty.bind((Activity) getView(), new IntegerCallback() {
            @Override
            public void onSuccess() {
                if (mHandler.hasMessages(BINDING_TIMEOUT)) {
                    mHandler.removeMessages(BINDING_TIMEOUT);
                }
                getView().dismissLoadingDialog();
                getView().showNotice(Util.getStringById(R.string.bind_successfully), 3);
                getView().notifyAccountsDataChanged();
            }

            @Override
            public void onFailed(Integer integer) {
                super.onFailed(integer);
                if (mHandler.hasMessages(BINDING_TIMEOUT)) {
                    mHandler.removeMessages(BINDING_TIMEOUT);
                }
                if (getView() != null) {
                    getView().dismissLoadingDialog();
                    getView().notifyAccountsDataChanged();
                    // A code of -301 shows nothing beyond the refresh; any other unlisted code,
                    // for example -1, shows the bind error notice.
                    switch (integer) {
                        case -1005:
                            // required app is not installed
                            getView().showWarningDialog(Util.getStringById(R.string.no_app));
                            break;
                        case -301:
                            break;
                        default:
                            getView().showNotice(Util.getStringById(R.string.bind_error), 2);
                            break;
                    }
                }
            }
        });
        // Set once the bind call returns; a success or failure callback that arrives later removes
        // it.
        mHandler.sendEmptyMessageDelayed(BINDING_TIMEOUT, MAX_TIMEOUT);
    }

    /**
     * Every result goes to both the YouTube and Facebook handlers before the local check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YoutubeSingleton.getInstance().onActivityResult(requestCode, resultCode, data);
        mFaceBookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_CANCELED, which is also 0, closes the loading dialog.
        if (requestCode == 0 && resultCode == 0) {
            mView.dismissLoadingDialog();
        }
    }
}

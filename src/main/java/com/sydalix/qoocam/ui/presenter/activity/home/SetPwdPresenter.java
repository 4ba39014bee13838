/*
 * Sets an account password. bindPwd shows a loading state and sends the new password to AccountApi
 * under "new_pwd". A 200 result marks the account as having a password, shows a success toast and
 * notifies the view. Other codes show the API's message for that code, and a failure shows a
 * network error toast. Subscriptions are collected so that detachView can dispose of them.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.SetPwdCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class SetPwdPresenter extends BasePresenter<SetPwdCallback> {

    private final AccountApi mAccountApi = new AccountApi();
    private final Context mContext;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public SetPwdPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void detachView() {
        // Disposing before super.detachView() stops pending results from reaching the view, since
        // both callbacks call getView() without a null check.
        mCompositeDisposable.dispose();
        super.detachView();
    }

    public void bindPwd(String pwd) {
        getView().setLoading(true);
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("new_pwd", pwd);
        Disposable disposable = mAccountApi.bindPwd(builder.build()).subscribe(integer -> {
            // Loading is cleared before the branch, so both success and error codes end the
            // spinner.
            getView().setLoading(false);
            // Only code 200 counts as success; every other code is turned into a message by
            // getErrorStringByCode.
            if (integer == 200) {
                KDAccountSingleton.getInstance().setPassword(true);
                getView().showToast(mContext.getString(R.string.set_successfully));
                getView().setPwdSuccess();
            } else {
                getView().showToast(mAccountApi.getErrorStringByCode(integer));
            }
        }, throwable -> {
            LogU.e(throwable);
            getView().showToast(mContext.getString(R.string.net_work_error));
            getView().setLoading(false);
        });
        mCompositeDisposable.add(disposable);
    }

}

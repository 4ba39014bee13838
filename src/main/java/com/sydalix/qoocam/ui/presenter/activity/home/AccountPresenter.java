/*
 * Drives the account screens (SMS and email verification, phone and password login, email
 * registration, WeChat login and binding, and changes to phone, email and password) by building
 * parameter maps, calling AccountApi, saving results in KDAccountSingleton and telling the
 * AccountCallback view what to show next. Multi-step flows share two fields. mAccount is recorded
 * by a successful send-code call and read back by the later check, login, register, replace and
 * bind steps. mOpenId is recorded by a new-user WeChat login and read by bindPhone and
 * combinePhoneWechat. Requests answered with 90005 hand an AccountCommand holding their arguments
 * to updateToken, which refreshes the token and runs the command, or else sends the user back to
 * login. Every subscription goes into one CompositeDisposable that detachView clears, and
 * attachView and detachView also register and unregister the presenter on EventBus, where a 201
 * event starts a WeChat login.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.bean.LoginBean;
import com.sydalix.qoocam.model.api.bean.LoginResult;
import com.sydalix.qoocam.model.api.bean.UserInfoBean;
import com.sydalix.qoocam.model.api.bean.UserInfoResult;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.BindPwd;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ChangePwd;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ReplaceEmail;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ReplaceEmailSendSms;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ReplacePhone;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.ReplacePhoneSendSms;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter bound to an AccountCallback view through BasePresenter. It also implements
 * AccountApi.ApiConstants, so that interface's constants are in scope in this class.
 */
public class AccountPresenter extends BasePresenter<AccountCallback> implements AccountApi.ApiConstants{

    /**
     * Holds every request started here, including those added from Observer.onSubscribe, so
     * detachView can cancel them all with one clear() call.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * One API client per presenter. Besides the requests, it supplies appID, request signing and
     * the mapping from result codes to toast text.
     */
    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Phone or email under verification. It is set by a send-code call that returns 200, or by
     * restoreInstanceState, and read by the follow-up step. So the send call must succeed before
     * the check, login, register, replace or bind call that uses it.
     */
    private String mAccount;
    /**
     * Stays null until a WeChat login reports a new user. After that, bindPhone and
     * combinePhoneWechat send it as openid.
     */
    private String mOpenId; // 微信openID

    /**
     * Registers on the default EventBus after the base attach, so onEvent can receive the WeChat
     * authorization code. detachView must undo this, because EventBus rejects a second
     * registration of the same subscriber.
     */
    @Override
    public void attachView(AccountCallback accountCallback) {
        super.attachView(accountCallback);
        EventBus.getDefault().register(this);
    }

    /**
     * Saves the two flow fields under the keys Account and OpenId. restoreInstanceState reads the
     * same keys, so renaming a key means changing it in both methods.
     */
    public void saveInstanceState(Bundle outState) {
        outState.putString("Account", mAccount);
        outState.putString("OpenId", mOpenId);
    }


    /**
     * Puts back the values saved above. A missing key yields null, which is the same state as
     * before any send-code success or WeChat login.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        mAccount = savedInstanceState.getString("Account");
        mOpenId = savedInstanceState.getString("OpenId");
    }

    /**
     * Delegates to the account singleton. loginByPhone makes the same check after login to decide
     * whether to open the set-password screen.
     */
    public boolean hasBeenSetPwd() {
        return KDAccountSingleton.getInstance().hasBeenSetPwd();
    }

    /**
     * Requests an SMS code for phone, passing tag through unchanged; the API emits a bare result
     * code. On 200 the phone becomes mAccount and, unless this is a resend, view event 7 moves on;
     * a resend stays on the current page. Any other code shows its mapped message and leaves
     * mAccount as it was.
     */
    public void sendSms(String phone, String tag, boolean isResend) {
        // 设置等待状态
        getView().setLoading(true);
        // 发送短信验证码
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("cellphone", phone)
                .put("tag", tag);
        // A stream error, as opposed to a non-200 code, shows the generic network message and is
        // logged; the other requests in this class handle errors the same way.
        Disposable disposable = mAccountApi.sendPhoneVerificationCode(builder.build())
                .subscribe(code -> {
                    // 取消等待状态
                    getView().setLoading(false);
                    if (code != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(code));
                    } else {
                        // 记录手机号
                        mAccount = phone;
                        // 进入验证码输入页面
                        if (!isResend) {
                            getView().onEvent(7);
                        }
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        // Tracked so that detachView can cancel the request if the screen goes away before the
        // response arrives.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Email counterpart of sendSms for registration, with the same 200 and resend handling and
     * event 7. Unlike sendSms it does not call setLoading(true) itself, while its handlers still
     * clear loading.
     */
    public void emailRegisterSendSms(String email, boolean isResend) {
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("email", email);
        Disposable disposable = mAccountApi.sendEmailRegisterVerificationCode(builder.build())
                .subscribe(code -> {
                    getView().setLoading(false);
                    if (code != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(code));
                    } else {
                        // 记录邮箱
                        mAccount = email;
                        // 进入验证码输入页面
                        if (!isResend) {
                            getView().onEvent(7);
                        }
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Second step of email registration. It checks code against the address that
     * emailRegisterSendSms stored in mAccount, using tag register. Loading is cleared here but not
     * set.
     */
    public void checkCodeEmail(String code) {
        // 校验邮箱验证码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("tag", "register")
                .put("email", mAccount)
                .put("capt", code);
        Disposable disposable = mAccountApi.checkCode(builder.build())
                .subscribe(resp -> {
                    // 取消等待状态
                    getView().setLoading(false);
                    if (resp.getCode() != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(
                                resp.getCode()));
                    } else {
                        // 跳转到设置密码界面
                        Map<String, String> args = new HashMap<>();
                        // The server's key, not the typed code, is what travels on. It goes to the
                        // view as code in event 15, and emailRegisterAndLogin later sends it back
                        // as key.
                        args.put("code", resp.getResult().get("key"));
                        getView().onEvent(15, args);
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Second step of password reset. It classifies mAccount by the @ sign and always sends both
     * fields, one of them empty.
     */
    public void checkCodeByForgetPwd(String code) {
        String cellphone = "";
        String email = "";
        if(!TextUtils.isEmpty(mAccount) && mAccount.contains("@")){
            email = mAccount;
        }else{
            cellphone = mAccount;
        }
        // 校验验证码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("tag", "pswreset")
                .put("email", email)
                .put("cellphone", cellphone)
                .put("capt", code);
        getView().setLoading(true);
        Disposable disposable = mAccountApi.checkCode(builder.build())
                .subscribe(resp -> {
                    // 取消等待状态
                    getView().setLoading(false);
                    if (resp.getCode() != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(
                                resp.getCode()));
                    } else {
                        // 跳转到设置密码界面
                        Map<String, String> args = new HashMap<>();
                        // As in checkCodeEmail, the result key is forwarded as code, here in event
                        // 6. forgetPwd later sends it as key.
                        args.put("code", resp.getResult().get("key"));
                        getView().onEvent(6, args);
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * First step of password reset. Unlike checkCodeByForgetPwd, it puts only the field that
     * applies: email when account contains @, cellphone otherwise, including for an empty account.
     */
    public void forgetPwdSendSms(String account, boolean isResend) {
        // 设置等待状态
        getView().setLoading(true);
        // 发送验证码
        MapParamsBuilder builder = new MapParamsBuilder();
        if(!TextUtils.isEmpty(account) && account.contains("@")){
            builder.put("email", account);
        }else{
            builder.put("cellphone", account);   
        }
        Disposable disposable = mAccountApi.sendForgetPwdVerificationCode(builder.build())
                .subscribe(code -> {
                    // 取消等待状态
                    getView().setLoading(false);
                    if (code != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(code));
                    } else {
                        // 记录账号
                        mAccount = account;
                        // 进入验证码输入页面
                        if (!isResend) {
                            getView().onEvent(7);
                        }
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Sends a code to the new phone when replacing the bound number. Besides success and other
     * errors, it handles 90005 by refreshing the token and replaying the send.
     */
    public void replacePhoneSendSms(String phone, boolean isResend) {
        // 设置等待状态
        getView().setLoading(true);
        // 发送短信验证码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("cellphone", phone);
        Disposable disposable = mAccountApi.sendReplacePhoneVerificationCode(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            // 记录手机号
                            mAccount = phone;
                            // 取消等待状态
                            getView().setLoading(false);
                            // 进入验证码输入页面
                            if (!isResend) {
                                getView().onEvent(7);
                            }
                            break;
                            // token过期
                        case 90005:
                            // The ReplacePhoneSendSms command is given phone and isResend, so the
                            // retry keeps the resend behaviour. Loading stays on here because the
                            // refresh is still running; updateToken clears it on its failure
                            // paths.
                            ReplacePhoneSendSms command = new ReplacePhoneSendSms(AccountPresenter.this);
                            command.setPhone(phone, isResend);
                            updateToken(command);
                            break;
                            // 其他错误
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Email version of replacePhoneSendSms with the same three outcomes. On 200 the address
     * becomes mAccount for replaceEmail.
     */
    public void replaceEmailSendSms(String email, boolean isResend) {
        // 设置等待状态
        getView().setLoading(true);
        // 发送邮箱验证码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("email", email);
        Disposable disposable = mAccountApi.sendReplaceEmailVerificationCode(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            // 记录邮箱
                            mAccount = email;
                            // 取消等待状态
                            getView().setLoading(false);
                            // 进入验证码输入页面
                            if (!isResend) {
                                getView().onEvent(7);
                            }
                            break;
                        // token过期
                        case 90005:
                            // Given email and isResend so the replayed send behaves like this
                            // call.
                            ReplaceEmailSendSms command = new ReplaceEmailSendSms(AccountPresenter.this);
                            command.setEmail(email, isResend);
                            updateToken(command);
                            break;
                        // 其他错误
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 重新获取token
     */
    private void updateToken(AccountCommand command) {
        // Refreshes the access token and saves it in the account singleton before running command,
        // so the command starts only after the new token is saved. Every path except the command
        // run clears loading, either directly or through loginAgain.
        Disposable disposable = mAccountApi.updateToken().subscribe(resp -> {
            switch (resp.getCode()) {
                case 200:
                    // A 200 without a result cannot provide a token, so it is handled like 90023
                    // and ends the session through loginAgain. Other codes only show their
                    // message.
                    if (resp.getResult() != null) {
                        String token = resp.getResult().get("access_token");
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
                    getView().showToast(mAccountApi.getErrorStringByCode(resp.getCode()));
                    break;
            }
        }, throwable -> {
            getView().setLoading(false);
            getView().showToast(getContext().getString(R.string.net_work_error));
            LogU.e(throwable);
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 重新登录
     */
    private void loginAgain() {
        // Clears loading, posts a MessageEvent with code 1001 on the default EventBus for other
        // subscribers, and asks the view to return to login. This presenter's own onEvent ignores
        // 1001, because it reacts only to 201.
        getView().setLoading(false);
        EventBus.getDefault().post(new EventBusUtil.MessageEvent(1001, ""));
        getView().onLoginAgain();
    }

    /**
     * Logs in with the phone that sendSms recorded in mAccount and the entered smsCode. Loading
     * stays on through both this request and loadUserInfo, which clears it.
     */
    public void loginByPhone(String smsCode) {
        getView().setLoading(true);
        // 手机号验证码登录
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("cellphone", mAccount)
                .put("sms_code", smsCode)
                .put("appID", mAccountApi.api.appID());
        // The signature is computed over cellphone, sms_code and appID before sign is added.
        // build() is then called again so the request carries sign as well; adding sign first
        // would put it into its own input.
        String sign = mAccountApi.getSign(builder.build());
        builder.put("sign",sign);
        Disposable disposable = mAccountApi.loginByPhone(builder.build())
                .subscribe(resp -> {
                    if (resp.getCode() != 200) {
                        getView().setLoading(false);
                        getView().showToast(mAccountApi.getErrorStringByCode(resp.getCode()));
                    } else {
                        // 保存账号信息，更精确的账号信息加载将延后
                        KDAccountSingleton.getInstance().setAccount(mAccount);
                        // 保存手机号码
                        KDAccountSingleton.getInstance().setCellphone(mAccount);
                        // The login result is saved before loadUserInfo starts; the account and
                        // cellphone are both set to the phone for now.
                        KDAccountSingleton.getInstance().saveLoginResult(resp.getResult());
                        LoginResult loginResult = resp.getResult();
                        // 在登录成功时，直接加载用户信息
                        loadUserInfo((t) -> {
                            // Routing waits for the user info. A new account gets the registration
                            // toast and the user-info screen. An existing one gets
                            // onLoginSuccessful and, when no password is set yet, the set-password
                            // screen.
                            if (loginResult.isNew()) {
                                if (getView() != null) {
                                    getView().showToast(getContext().getString(R.string.register_success));
                                    getView().gotoUserInfoActivity();
                                }
                            } else {
                                if (getView() != null) {
                                    getView().onLoginSuccessful();
                                    if (!KDAccountSingleton.getInstance().hasBeenSetPwd()) {
                                        // 当前账户还未设置密码
                                        getView().gotoActiveSetPassword();
                                    }
                                }
                            }
                        });
                    }
                }, throwable -> {
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    LogU.e(throwable);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Password login with a request signed like loginByPhone, sending the account as typed.
     * mAccount is neither read nor changed here.
     */
    public void loginByAccount(String account, String password) {
        getView().setLoading(true);
        // 账号密码登录
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("username", account)
                .put("appID", mAccountApi.api.appID())
                .put("password", password);
        String sign = mAccountApi.getSign(builder.build());
        builder.put("sign",sign);
        Disposable disposable = mAccountApi.loginByAccount(builder.build())
                .subscribe(resp -> {
                    switch (resp.getCode()) {
                        // A successful password login shows that a password exists, so it is
                        // marked before loading user info. The view hears of success only after
                        // that info arrives.
                        case 200:
                            // 保存账号信息，更精确的账号信息加载将延后
                            KDAccountSingleton.getInstance().setAccount(account);
                            // 存在密码
                            KDAccountSingleton.getInstance().setPassword(true);
                            KDAccountSingleton.getInstance().saveLoginResult(resp.getResult());
                            loadUserInfo((info)->{
                                if (getView() != null) {
                                    getView().onLoginSuccessful();
                                }
                            });
                            break;
                        // 90002 goes to userNotExist. 90004 shows the forbidden toast and then
                        // suggests registering by phone.
                        case 90002:
                            getView().setLoading(false);
                            getView().userNotExist();
                            break;
                        case 90004:
                            getView().setLoading(false);
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            getView().suggestRegisterByPhone();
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
        mCompositeDisposable.add(disposable);
    }

    /**
     * Registers and logs in with email and password in one request. It sends empty cellphone and
     * sms_code, which are therefore part of the signed parameters.
     */
    public void emailRegister(String account, String password) {
        getView().setLoading(true);
        // 邮箱注册
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("cellphone", "")
                .put("email", account)
                .put("password", password)
                .put("sms_code", "")
                .put("appID", mAccountApi.api.appID());
        String sign = mAccountApi.getSign(builder.build());
        builder.put("sign",sign);
        Disposable disposable = mAccountApi.registerAndLogin(builder.build())
                .subscribe(resp -> {
                    switch (resp.getCode()) {
                        case 200:
                            // 保存账号信息，更精确的账号信息加载将延后
                            KDAccountSingleton.getInstance().setEmail(account);
                            // 使用账号登录，用户名用邮箱即可
                            KDAccountSingleton.getInstance().setAccount(account);
                            // 存在密码
                            KDAccountSingleton.getInstance().setPassword(true);
                            // 保存账号信息
                            KDAccountSingleton.getInstance().saveLoginResult(resp.getResult());
                            // The follow-up is empty, so after a successful registration the view
                            // sees only loading cleared and no navigation.
                            loadUserInfo((t) -> {});
                            break;
                        case 90004:
                            getView().setLoading(false);
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            getView().suggestRegisterByPhone();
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
        mCompositeDisposable.add(disposable);
    }

    /**
     * Last step of email registration, after emailRegisterSendSms and checkCodeEmail. key is the
     * value checkCodeEmail forwarded in event 15, and the address saved below comes from mAccount
     * rather than a parameter.
     */
    public void emailRegisterAndLogin(String password,String key) {
        getView().setLoading(true);
        // 邮箱注册并登录
        MapParamsBuilder builder = new MapParamsBuilder()
                .put("key", key)
                .put("password", password)
                .put("appID", mAccountApi.api.appID());
        String sign = mAccountApi.getSign(builder.build());
        builder.put("sign",sign);
        Disposable disposable = mAccountApi.registerEmail(builder.build())
                .subscribe(resp -> {
                    switch (resp.getCode()) {
                        case 200:
                            // 保存账号信息，更精确的账号信息加载将延后
                            KDAccountSingleton.getInstance().setEmail(mAccount);
                            // 使用账号登录，用户名用邮箱即可
                            KDAccountSingleton.getInstance().setAccount(mAccount);
                            // 存在密码
                            KDAccountSingleton.getInstance().setPassword(true);
                            // 保存账号信息
                            KDAccountSingleton.getInstance().saveLoginResult(resp.getResult());
                            // The success toast appears at once. The user-info screen opens only
                            // after loadUserInfo returns 200.
                            getView().showToast(getContext().getString(R.string.register_success));
                            loadUserInfo((t) -> {
                                if (getView() != null) {
                                    getView().gotoUserInfoActivity();
                                }
                            });
                            break;
                        case 90004:
                            getView().setLoading(false);
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            getView().suggestRegisterByPhone();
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
        mCompositeDisposable.add(disposable);
    }

    /**
     * Fetches the user info and clears loading on every outcome. A 200 result is saved in the
     * account singleton before consumer runs.
     */
    private void loadUserInfo(Consumer<UserInfoResult> consumer) {
        Disposable disposable = mAccountApi.loadUserInfo().subscribe(resp -> {
            getView().setLoading(false);
            if (resp.getCode() != 200) {
                getView().showToast(mAccountApi.getErrorStringByCode(
                        resp.getCode()));
            } else {
                // 保存用户信息
                UserInfoResult result = resp.getResult();
                KDAccountSingleton.getInstance().saveUserInfoResult(result);
                // consumer may be null and runs only on 200. On a non-200 code or a stream error
                // it is skipped, so the caller's navigation does not happen.
                if (consumer != null) {
                    consumer.accept(result);
                }
            }
        }, throwable -> {
            getView().setLoading(false);
            getView().showToast(getContext().getString(R.string.net_work_error));
            LogU.e(throwable);
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Confirms the new phone that replacePhoneSendSms stored in mAccount, using the code the user
     * entered. 200 saves it as the cellphone and closes the screen.
     */
    public void replacePhone(String smsCode) {
        // 更换手机号
        getView().setLoading(true);
        // 更换手机号
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("cellphone", mAccount)
                .put("capt", smsCode);
        Disposable disposable = mAccountApi.verifyPhone(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            getView().setLoading(false);
                            // 更换手机号成功
                            KDAccountSingleton.getInstance().setCellphone(mAccount);
                            getView().showToast(getContext().getString(R.string.bind_successfully));
                            getView().finish();
                            break;
                        case 90005:
                            // On 90005 the ReplacePhone command is given only smsCode. Loading
                            // stays on while updateToken runs.
                            ReplacePhone command = new ReplacePhone(AccountPresenter.this);
                            command.setVerificationCode(smsCode);
                            updateToken(command);
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    LogU.e(throwable);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    getView().setLoading(false);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Email version of replacePhone. It uses the address that replaceEmailSendSms stored in
     * mAccount, and 200 saves it as the account email.
     */
    public void replaceEmail(String smsCode) {
        // 更换邮箱
        getView().setLoading(true);
        // 更换邮箱
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("email", mAccount)
                .put("capt", smsCode);
        Disposable disposable = mAccountApi.replaceUserEmail(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            getView().setLoading(false);
                            // 更换邮箱成功
                            KDAccountSingleton.getInstance().setEmail(mAccount);
                            getView().showToast(getContext().getString(R.string.bind_successfully));
                            getView().finish();
                            break;
                        case 90005:
                            // On 90005 the ReplaceEmail command is given only smsCode, as in
                            // replacePhone.
                            ReplaceEmail command = new ReplaceEmail(AccountPresenter.this);
                            command.setVerificationCode(smsCode);
                            updateToken(command);
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    LogU.e(throwable);
                    getView().setLoading(false);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Final step of password reset. code is the key from checkCodeByForgetPwd's event 6, not the
     * SMS or email code. 200 marks a password as set and calls onResetPwdByForgetSuccess. This
     * method has no 90005 retry.
     */
    public void forgetPwd(String newPwd, String code) {
        getView().setLoading(true);
        //忘记密码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("password", newPwd)
                .put("key", code);
        Disposable disposable = mAccountApi.resetPwd(builder.build())
                .subscribe(errorCode -> {
                    getView().setLoading(false);
                    if (errorCode != 200) {
                        getView().showToast(mAccountApi.getErrorStringByCode(errorCode));
                    } else {
                        KDAccountSingleton.getInstance().setPassword(true);
                        // 重置密码成功
                        getView().showToast(getContext().getString(R.string.change_pwd_success));
                        getView().onResetPwdByForgetSuccess();
                    }
                }, throwable -> {
                    LogU.e(throwable);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    getView().setLoading(false);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Binds the phone in mAccount to the WeChat mOpenId with code. On 200 the flatMap switches to
     * fetching user info with the returned token.
     */
    public void bindPhone(String code) {
        getView().setLoading(true);
        // 绑定已有手机号
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("phone", mAccount)
                .put("code", code)
                .put("openid", mOpenId);
        // The subscribe result is not kept. The observer's onSubscribe adds the disposable to the
        // composite instead, so detachView still cancels it.
        mAccountApi.bindPhone(builder.build())
                .flatMap(
                ((Function<DefaultResp<LoginBean>, Observable<DefaultResp<UserInfoBean>>>) loginBeanDefaultResp -> {
                    switch (loginBeanDefaultResp.getCode()) {
                        case 200:
                            String token = loginBeanDefaultResp.getResult().getToken();
                            return mAccountApi.getUserInfo(token);
                        // Each non-200 code shows its own toast or dialog. 10903 instead calls
                        // askCombineWechatAndPhone, and combinePhoneWechat sends the same mAccount
                        // and mOpenId.
                        case 10005:
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            break;
                        case 10902:
                            getView().showReminderDialog(getContext().getString(R.string.bind_error), getContext().getString(R.string.wechat_bound_other));
                            break;
                        case 10903:
                            getView().askCombineWechatAndPhone();
                            break;
                        case 10904:
                            getView().showToast(getContext().getString(R.string.wechat_already_bind_phone));
                            break;
                        default:
                            getView().showToast(getContext().getString(R.string.error));
                    }
                    // Non-200 paths emit an empty DefaultResp so the chain still reaches the
                    // shared observer, which ends loading.
                    return Observable.just(new DefaultResp<UserInfoBean>());
                })).subscribe(generateUserInfoObserver());
    }

    /**
     * Exchanges the WeChat authorization code, delivered through onEvent, for a login.
     */
    public void loginByWechat(String code) {
        getView().setLoading(true);
        // 微信授权登录
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("code", code);
        mAccountApi.loginByWechat(builder.build()).flatMap(
                ((Function<DefaultResp<LoginBean>, Observable<DefaultResp<UserInfoBean>>>) loginBeanDefaultResp -> {
                    switch (loginBeanDefaultResp.getCode()) {
                        case 200:
                            // 200 表示登录成功
                            if (!loginBeanDefaultResp.getResult().isNewUser()) {
                                // 设置token
                                String token = loginBeanDefaultResp.getResult().getToken();
                                // An existing user goes straight on to the user-info request with
                                // the token just returned.
                                return mAccountApi.getUserInfo(token);
                            } else {
                                // 新用户，记录openId
                                mOpenId = loginBeanDefaultResp.getResult().getOpenId();
                                // A new user's openId has just been stored in mOpenId for the
                                // later binding calls. The view gets event 11, and the chain ends
                                // with an empty DefaultResp.
                                getView().onEvent(11);
                            }
                            break;
                        case 10005:
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            break;
                        default:
                            getView().showToast(getContext().getString(R.string.error));
                    }
                    return Observable.just(new DefaultResp<UserInfoBean>());
                })).subscribe(generateUserInfoObserver());
    }

    /**
     * Merges the phone in mAccount with the WeChat mOpenId left by the earlier steps, without any
     * code. Success continues to user info as in bindPhone.
     */
    public void combinePhoneWechat() {
        getView().setLoading(true);
        // 微信号已经绑定了手机号，但是手机号未绑定过微信，合并账号
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("phone", mAccount)
                .put("openid", mOpenId);
        mAccountApi.combinePhoneWechat(builder.build())
                .flatMap((Function<DefaultResp<LoginBean>, ObservableSource<DefaultResp<UserInfoBean>>>) loginBeanDefaultResp -> {
                    switch (loginBeanDefaultResp.getCode()) {
                        case 200:
                            // 设置token
                            String token = loginBeanDefaultResp.getResult().getToken();
                            return mAccountApi.getUserInfo(token);
                        // 10005, 10103 and 10904 each show their own toast, and any other code
                        // shows the generic error. All of them then emit an empty DefaultResp.
                        case 10005:
                            getView().showToast(getContext().getString(R.string.account_is_forbidden_to_login));
                            break;
                        case 10103:
                            getView().showToast(getContext().getString(R.string.err_capt_error_re_enter));
                            break;
                        case 10904:
                            getView().showToast(getContext().getString(R.string.wechat_already_bind_phone));
                            break;
                        default:
                            getView().showToast(getContext().getString(R.string.error));
                    }
                    return Observable.just(new DefaultResp<UserInfoBean>());
                })
                .subscribe(generateUserInfoObserver());
    }

    /**
     * Binds the phone in mAccount as the new number, sending it as account together with code. It
     * uses an explicit Observer, so the disposable is added in onSubscribe.
     */
    public void bindNewPhone(String code) {
        getView().setLoading(true);
        // 微信号未绑定手机号，将手机号和微信绑定
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("account", mAccount)
                .put("code", code);
        mAccountApi.changePhone(builder.build()).subscribe(new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(Integer code) {
                // Loading is cleared before the code is examined, so every branch below leaves it
                // off.
                getView().setLoading(false);
                switch (code) {
                    case 200:
                        // 更换手机号成功
                        KDAccountSingleton.getInstance().setCellphone(mAccount);
                        getView().showToast(getContext().getString(R.string.bind_successfully));
                        getView().finish();
                        break;
                    // 10103 and 10901 have their own messages. Any other code is reported as a
                    // wrong verification code, and this method has no 90005 retry.
                    case 10103:
                        getView().showToast(getContext().getString(R.string.change_phone_expired));
                        break;
                    case 10901:// 手机号已被注册
                        getView().showToast(getContext().getString(R.string.phone_is_registered));
                        break;
                    default:
                        getView().showToast(getContext().getString(R.string.err_capt_error_re_enter));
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
            public void onComplete() {}

        });
    }

    /**
     * Sets a first password. 200 marks the password as set and closes the screen.
     */
    public void bindPwd(String newPwd) {
        getView().setLoading(true);
        //设置新密码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("new_pwd", newPwd);
        Disposable disposable = mAccountApi.bindPwd(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            getView().setLoading(false);
                            KDAccountSingleton.getInstance().setPassword(true);
                            // 设置密码成功
                            getView().showToast(getContext().getString(R.string.set_successfully));
                            getView().finish();
                            break;
                        case 90005:
                            // On 90005 the BindPwd command is given newPwd. Loading stays on
                            // through the refresh.
                            BindPwd command = new BindPwd(AccountPresenter.this);
                            command.setNewPwd(newPwd);
                            updateToken(command);
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    LogU.e(throwable);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    getView().setLoading(false);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Changes the password from oldPwd to newPwd. On 90005 it replays through a ChangePwd command
     * given both passwords.
     */
    public void changePwd(String newPwd, String oldPwd) {
        getView().setLoading(true);
        //修改密码
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("new_pwd", newPwd)
                .put("old_pwd", oldPwd);
        Disposable disposable = mAccountApi.changePwd(builder.build())
                .subscribe(code -> {
                    switch (code) {
                        case 200:
                            KDAccountSingleton.getInstance().setPassword(true);
                            // 修改密码成功
                            getView().showToast(getContext().getString(R.string.change_pwd_success));
                            // Success does not close the screen. loginAgain clears loading and
                            // sends the user back to login.
                            loginAgain();
                            break;
                        case 90005:
                            ChangePwd command = new ChangePwd(AccountPresenter.this);
                            command.setPwd(newPwd, oldPwd);
                            updateToken(command);
                            break;
                        default:
                            getView().setLoading(false);
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                            break;
                    }
                }, throwable -> {
                    LogU.e(throwable);
                    getView().showToast(getContext().getString(R.string.net_work_error));
                    getView().setLoading(false);
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Returns the phone or email recorded by the last successful send-code call or by
     * restoreInstanceState. It is null before either.
     */
    public String getAccount() {
        return mAccount;
    }

    @Override
    public void detachView() {
        // clear() cancels every pending request so no response handler runs after detach. Unlike
        // dispose(), it leaves the composite usable for a later attachView.
        mCompositeDisposable.clear();
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    /**
     * Shared end of the WeChat flows. Each call returns a new observer whose onSubscribe registers
     * the subscription for detachView.
     */
    private Observer<DefaultResp<UserInfoBean>> generateUserInfoObserver() {
        return new Observer<DefaultResp<UserInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(DefaultResp<UserInfoBean> resp) {
                getView().setLoading(false);
                switch (resp.getCode()) {
                    case 200:
                        // On 200 it saves the account and, when the info includes a WeChat part,
                        // its nickname and auth flag, then shows the login toast and closes the
                        // screen.
                        KDAccountSingleton.getInstance().setAccount(resp.getResult().getAccount());
                        if(resp.getResult().getWechat()!=null){
                            KDAccountSingleton.getInstance().setUsername(resp.getResult().getWechat().getNickName());
                            KDAccountSingleton.getInstance().setIsBindWechat(resp.getResult().getWechat().isAuth());
                        }
                        getView().showToast(getContext().getString(R.string.login_successful));
                        getView().finish();
                        break;
                    // The empty DefaultResp emitted by the failing flatMap branches comes after
                    // they have shown their own message. It lands here or in the generic error
                    // toast, depending on the code it carries.
                    case -1: // 忽略空结果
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
            public void onComplete() {}

        };
    }

    /**
     * Runs on the main thread. A MessageEvent with code 201 carries the WeChat authorization code
     * as its message and starts loginByWechat. Other codes, including the 1001 posted by
     * loginAgain, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusUtil.MessageEvent event) {
        if (event.getMessageCode() == 201){
            loginByWechat(event.getMessage());
        }
    }

}

/*
 * Defines the numeric event ids and the parameter map keys that a view passes to onEvent, on top
 * of BaseCallback's view actions.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import java.util.Map;

public interface AccountEventCallback extends BaseCallback {
    /**
     * Ids run from 1 to 16 with no repeats. Interface fields are implicitly public static final,
     * so a new id must take an unused value.
     */
    int EVENT_GO_PHONE_LOGIN = 1;
    int EVENT_GO_ACCOUNT_LOGIN = 2;
    int EVENT_GO_FORGET_PWD = 3;
    int EVENT_GET_VERIFICATION_CODE = 4;
    int EVENT_VERIFY_CODE = 5;
    int EVENT_GO_SET_NEW_PWD = 6;
    int EVENT_GO_VERIFY_CODE = 7;
    int EVENT_RESEND_CODE = 8;
    int EVENT_LOGIN_BY_ACCOUNT = 9;
    int EVENT_SET_PWD = 10;
    int EVENT_GO_BIND_PHONE = 11;
    int EVENT_GO_BIND_NEW_PHONE = 12;
    int EVENT_LOGIN_BY_WECHAT = 13;
    int EVEN_GO_EMAIL_REGISTER = 14;
    int EVEN_REGISTER_AND_LOGIN = 15;
    int EVENT_GO_EXPLAIN_DETAIL = 16;

    /**
     * Keys for the params map in the two-argument onEvent.
     */
    String KEY_PHONE = "phone";
    String KEY_CODE = "code";
    String KEY_PWD = "pwd";
    String KEY_OLD_PWD = "old_pwd";
    String KEY_ACCOUNT = "account";

    void onEvent(int id);

    void onEvent(int id, Map<String, String> params);
}

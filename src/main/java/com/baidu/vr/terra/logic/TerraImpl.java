/*
 * A process-wide singleton that gates every public Terra operation on an authorization state
 * fetched from the server. init stores the Application and requests authorization. The reply sets
 * the state to SUCCESS, FAIL or UNKNOWN and, except on FAIL, runs innerInit to configure
 * com.baidu.vr.terra.c.a.i() and check the login. Each public call then branches on that state.
 * SUCCESS delegates, FAIL reports failure with code -1, and UNKNOWN re-requests authorization and
 * blocks the calling thread on a one-count CountDownLatch until the reply arrives, then branches
 * again.
 */
package com.baidu.vr.terra.logic;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.sapi2.utils.enums.Language;
import com.baidu.vr.terra.OnLoginListener;
import com.baidu.vr.terra.ShareListener;
import com.baidu.vr.terra.Terra;
import com.baidu.vr.terra.bean.AccountDetail;
import com.baidu.vr.terra.bean.AuthorizationInfo;
import com.baidu.vr.terra.bean.BaseResponse;
import com.baidu.vr.terra.d.a;
import com.baidu.vr.terra.utils.b;
import com.baidu.vr.terra.utils.d;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * <p>
 * TerraImpl implements functions: init\ startLogin\ shareToBaidu\
 * retryShare\ logout\ isLogin\ cancel;
 */

public class TerraImpl implements Terra {
    private static final String TAG = "TerraImpl";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TerraImpl sOurInstance;
    /**
     * Set by init and read again by reCheckAuthorized, so init must run before any public call
     * that can re-check.
     */
    private Application app;

    /**
     * Starts as UNKNOWN, so a public call made before the first authorization reply takes the
     * blocking re-check path. Only the authorization callbacks write it.
     */
    private int authorization = AuthorizationType.AUTHORIZE_UNKNOWN;// 未知
    /**
     * Each blocking call replaces it with a fresh one-count latch. The callback in
     * reCheckAuthorized counts it down to wake the waiting caller.
     */
    private CountDownLatch countDownLatch;

    public static TerraImpl getInstance() {
        if (sOurInstance == null) {
            synchronized (TerraImpl.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (sOurInstance == null) {
                    sOurInstance = new TerraImpl();
                }
            }
        }
        return sOurInstance;
    }

    /**
     * 鉴权
     * @param app
     * @param isChineseLanguage
     */
    private void checkAuthorized(Application app, final boolean isChineseLanguage) {
        // This is the first authorization request. Unlike reCheckAuthorized, its callback also
        // finishes initialization rather than only updating the state.
        String deviceId = b.e(app);
        String appId = b.a(app);
        String packageName = app.getPackageName();

        a.d().a(app, "https://vr-data.baidu.com/report", 10001, deviceId, appId, packageName);
        com.baidu.vr.terra.b.b.b().a(appId, deviceId, packageName, new com.baidu.vr.terra.b.a<BaseResponse<AuthorizationInfo>>() {
            @Override
            public void onResult(Call call, BaseResponse<AuthorizationInfo> baseResponse, int errorCode) {
                // All four conditions must hold to trust the reply. A nonzero transport errorCode,
                // a null body, a nonzero server code or missing data all count as UNKNOWN.
                // Example: errorCode 0, server code 0 and authorized 1 give SUCCESS, while
                // authorized 0, or any value other than 1, gives FAIL.
                if (errorCode == 0 && baseResponse != null && baseResponse.getErrorCode() == 0 && baseResponse.getData() != null) {
                    if (baseResponse.getData().getAuthorized() == 1) {//已授权
                        authorization = AuthorizationType.AUTHORIZE_SUCCESS;
                        innerInit(app, isChineseLanguage); // 初始化
                    } else {
                        authorization = AuthorizationType.AUTHORIZE_FAIL;
                        // FAIL skips innerInit but still calls a.d().c(), which every outcome
                        // reaches, either here or at the end of innerInit.
                        a.d().c();
                    }
                } else {
                    authorization = AuthorizationType.AUTHORIZE_UNKNOWN;
                    // An unknown result still initializes, because a later re-check that turns
                    // SUCCESS only updates the state and never runs innerInit itself.
                    innerInit(app, isChineseLanguage);
                    d.b(TAG, "checkAuthorized unknown error!!");
                }
            }
        });
    }

    /**
     * Returns before authorization is known; the result arrives later through the callback in
     * checkAuthorized.
     */
    public void init(Application app, boolean isChineseLanguage) {
        d.a(Log.VERBOSE);
        // Stored before checkAuthorized so that reCheckAuthorized, reached from later public
        // calls, has an Application to read the ids from.
        this.app = app;
        com.baidu.vr.terra.b.b.b().a();
        checkAuthorized(app, isChineseLanguage);
    }

    private void innerInit(Application app, boolean isChineseLanguage) {
        d.b(TAG, "innerInit doing");
        // The boolean picks the language: true selects CHINESE and false selects ENGLISH.
        if (isChineseLanguage)
            com.baidu.vr.terra.c.a.i().a(app, Language.CHINESE);
        else
            com.baidu.vr.terra.c.a.i().a(app, Language.ENGLISH);
        com.baidu.vr.terra.c.a.i().f();
        com.baidu.vr.terra.c.a.i().c();
        // Starts a login-status request whose callback may call e() on c.a.i(), the same call that
        // logout makes.
        checkLoginStatus();

        // When d() reports true, the uid of the account returned by a() is passed to a.d().a(uid)
        // before a.d().c() runs.
        if (com.baidu.vr.terra.c.a.i().d()) {// 已经登录
            AccountDetail accountDetail = com.baidu.vr.terra.c.a.i().a();
            String uid = accountDetail.uid;
            a.d().a(uid);
        }
        a.d().c();
    }

    /**
     * Delegates login only when authorized. On FAIL, a non-null listener gets onFailed(-1, ...)
     * and nothing else happens.
     */
    public void startLogin(Context context, OnLoginListener onLoginListener) {
        if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
            com.baidu.vr.terra.c.a.i().a(context, onLoginListener);
            return;
        } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
            if (onLoginListener != null)
                onLoginListener.onFailed(-1, "no authorization!!");

            return;
        } else {// unknown
            // 阻塞等待重新鉴权的结果
            countDownLatch = new CountDownLatch(1);
            reCheckAuthorized();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
                com.baidu.vr.terra.c.a.i().a(context, onLoginListener);
                return;
            } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
                if (onLoginListener != null)
                    onLoginListener.onFailed(-1, "no authorization!!");

            } else {// unknown
                if (onLoginListener != null)
                    onLoginListener.onFailed(-1, "authorization unknown error");
            }

        }

    }

    /**
     * Returns the delegate's string when authorized. In every failing case it returns an empty
     * string and calls onFailed("", -1, ...) on a non-null listener.
     */
    public String shareToBaidu(int shareType, String content, final ShareListener listener) {
        if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
            return com.baidu.vr.terra.a.d.a().a(shareType, content, listener);
        } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
            if (listener != null)
                listener.onFailed("", -1, "no authorization!!");
            return "";
        } else {// unknown
            // 阻塞等待重新鉴权的结果
            countDownLatch = new CountDownLatch(1);
            reCheckAuthorized();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
                return com.baidu.vr.terra.a.d.a().a(shareType, content, listener);
            } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
                if (listener != null)
                    listener.onFailed("", -1, "no authorization!!");
                return "";
            } else {// unknown
                if (listener != null)
                    listener.onFailed("", -1, "authorization unknown error!!");
                return "";
            }
        }
    }

    /**
     * Uses the same gating as shareToBaidu, but hands a previous output string back to the
     * delegate instead of a share type and content.
     */
    public String retryShare(String output, final ShareListener listener) {
        if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
            return com.baidu.vr.terra.a.d.a().a(output, listener);
        } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
            if (listener != null)
                listener.onFailed("", -1, "no authorization!!");

            return "";
        } else {// unknown
            // 阻塞等待重新鉴权的结果
            countDownLatch = new CountDownLatch(1);
            reCheckAuthorized();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
                return com.baidu.vr.terra.a.d.a().a(output, listener);
            } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
                if (listener != null)
                    listener.onFailed("", -1, "no authorization!!");
                return "";
            } else {// unknown
                if (listener != null)
                    listener.onFailed("", -1, "authorization unknown error!!");
                return "";
            }
        }
    }


    public void logout() {
        // Only FAIL blocks logout; an UNKNOWN state goes straight to e() without re-checking.
        if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
            d.b(TAG, "no authorization!!");
            return;
        }
        com.baidu.vr.terra.c.a.i().e();
    }

    public AccountDetail getUserAccount() {
        // Not gated on authorization, unlike the other public methods.
        return com.baidu.vr.terra.c.a.i().b();
    }

    /**
     * Returns false both on FAIL and when the state stays UNKNOWN after a re-check, so a false
     * result does not tell those cases apart from being logged out.
     */
    public boolean isLogin() {
        if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
            return com.baidu.vr.terra.c.a.i().d();
        } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
            return false;
        } else {// unknown
            // 阻塞等待重新鉴权的结果
            countDownLatch = new CountDownLatch(1);
            reCheckAuthorized();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
                return com.baidu.vr.terra.c.a.i().d();
            } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {

                return false;
            } else {// unknown
                return false;
            }
        }
    }

    /**
     * On FAIL the call is ignored without notice. On UNKNOWN it re-checks and cancels only if the
     * result is SUCCESS.
     */
    public void cancel(String s) {
        if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
            com.baidu.vr.terra.a.d.a().a(s);
            return;
        } else if (authorization == AuthorizationType.AUTHORIZE_FAIL) {
        } else {// unknown
            // 阻塞等待重新鉴权的结果
            countDownLatch = new CountDownLatch(1);
            reCheckAuthorized();
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (authorization == AuthorizationType.AUTHORIZE_SUCCESS) {
                com.baidu.vr.terra.a.d.a().a(s);
            }
        }
    }


    private void checkLoginStatus() {
        com.baidu.vr.terra.b.b.b().a(new com.baidu.vr.terra.b.a<BaseResponse<AccountDetail>>() {
            @Override
            public void onResult(Call call, BaseResponse<AccountDetail> t, int errorCode) {
                // A -151 server code on a clean transport result triggers e(); any other reply,
                // including errors, changes nothing.
                if (errorCode == 0 && t != null && t.getErrorCode() == -151) {// 服务端返回 -151 时退出登录
                    com.baidu.vr.terra.c.a.i().e();
                }
            }
        });
    }


    private void reCheckAuthorized() {
        if (authorization != AuthorizationType.AUTHORIZE_UNKNOWN) {
            d.b(TAG, "reCheckAuthorized authorization!= UNKNOWN");
            return;
        }
        // Reads the ids from the Application stored by init; before init that field is null.
        String deviceId = b.e(app);
        String appId = b.a(app);
        String packageName = app.getPackageName();
        com.baidu.vr.terra.b.b.b().a(appId, deviceId, packageName, new com.baidu.vr.terra.b.a<BaseResponse<AuthorizationInfo>>() {
            @Override
            public void onResult(Call call, BaseResponse<AuthorizationInfo> baseResponse, int errorCode) {
                // Uses the same decision rules as checkAuthorized, but no initialization follows,
                // whatever the result.
                if (errorCode == 0 && baseResponse != null && baseResponse.getErrorCode() == 0 && baseResponse.getData() != null) {
                    if (baseResponse.getData().getAuthorized() == 1)//已授权
                        authorization = AuthorizationType.AUTHORIZE_SUCCESS;
                    else {
                        authorization = AuthorizationType.AUTHORIZE_FAIL;

                    }
                } else {
                    authorization = AuthorizationType.AUTHORIZE_UNKNOWN;
                    d.b(TAG, "checkAuthorized unknown error!!");
                }
                // Counted down on every outcome, including UNKNOWN, so a blocked caller wakes as
                // soon as this callback runs.
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }

            }
        });
    }

}

/*
 * Public entry point that wires the broadcast SDK together and exposes login, account lookup and
 * room start and stop calls. init stores the app settings and starts AppLog, whose observer later
 * pushes the install ID into LiveApiClient through onRegisterSuccess. It also initialises the auth
 * manager, sets the event reporter, and fetches security material on a background thread before
 * setting up the security manager on the main thread. The login, logging and room calls rely on
 * state that init sets. The room and account calls go straight to LiveApiClient and return its
 * parsed responses, or null when the reply is empty or not JSON.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.material.fetch.MaterialFetcher;
import com.bytedance.android.openlive.broadcast.event.DefaultEventReporter;
import com.bytedance.android.openlive.broadcast.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.mobsec.metasec.ml.AwoMSConfig;
import com.bytedance.mobsec.metasec.ml.AwoMSManager;
import com.bytedance.mobsec.metasec.ml.AwoMSManagerUtils;

import java.io.File;

public class DouyinLiveApi {
    private static final String TAG = "DouyinLiveApi";
    private static Application application;
    /**
     * Stays an empty string until init runs; it is read again whenever onRegisterSuccess pushes
     * the config into LiveApiClient.
     */
    private static String clientKey = "";
    private static long webcastAppId;
    private static long versionCode;
    private static long appId;
    /**
     * Key under which initMetaSec registers and looks up the security manager; it is handed to
     * LiveApiClient through setConfig so signed requests use the same manager.
     */
    private static String sdkID = "YOUR_SDK_ID";
    private static String licenseStr = "YOUR_LICENSE";
    /**
     * Subfolder of the app's files directory that receives the fetched security material;
     * fetchInitMaterial creates it when it is missing.
     */
    private static final String MSDATA_DOWNLOAD_DIR_PATH = ".msdata_lc/";
    /**
     * Fully qualified name of the activity the auth manager uses to receive the authorization
     * result.
     */
    private static final String AUTH_CALLBACK_ACTIVITY = "com.bytedance.android.dy.saas.auth.handler.DefaultDouyinAuthorizeActivity";

    /**
     * Assigns every static field before initAppLog, because the AppLog observer may call
     * onRegisterSuccess, which reads versionCode, webcastAppId, clientKey and appId.
     */
    public static void init(Application app, long douyinAppId, long webcastSdkId, long appVersionCode, String key) {
        clientKey = key;
        webcastAppId = webcastSdkId;

        versionCode = appVersionCode;
        appId = douyinAppId;
        application = app;
        initAppLog(app);
        DouyinAuthManager.INSTANCE.init(app, key);
        // Must be set before any login result or room call, since loginSuccessLog, loginFailLog
        // and LiveApiClient's report helpers call the reporter directly.
        LiveApiClient.getInstance().setEventReporter(new DefaultEventReporter());
        fetchInitMaterial();
    }

    /**
     * Runs the folder setup and the fetch on a new thread so init returns at once. The fetch
     * callback does not inspect its result and always posts initMetaSec to the main looper.
     */
    private static void fetchInitMaterial() {
        new Thread(() -> {
            File msDataDir = new File(application.getFilesDir(), MSDATA_DOWNLOAD_DIR_PATH);
            // Creates the folder and any missing parents on first run so the fetcher has a target
            // path.
            if (!msDataDir.exists()) {
                msDataDir.mkdirs();
            }
            new MaterialFetcher().fetch(String.valueOf(appId), application, msDataDir.getAbsolutePath(), result -> new Handler(Looper.getMainLooper()).post(() -> {
                Log.d(TAG, "run() called");
                DouyinLiveApi.initMetaSec(DouyinLiveApi.application);
            }));
        }).start();

    }

    /**
     * Configures AppLog with fixed app settings and with Android ID, operator, MAC, GAID, OAID and
     * IMEI collection switched off. It then registers the observer that feeds install IDs to
     * LiveApiClient.
     */
    private static void initAppLog( Application app) {
        InitConfig config = new InitConfig(String.valueOf(220110L), "tiny_broadcast");
        config.setUriConfig(0);
        config.setVersion("1.0.0.0");
        config.setVersionCode(1000);
        config.setLocalTest(false);
        config.setAutoStart(true);
        config.setAbEnable(true);
        config.setMigrateEnabled(false);
        config.setAndroidIdEnabled(false);
        config.setOperatorInfoEnabled(false);
        config.setMacEnable(false);
        config.setGaidEnabled(false);
        config.setOaidEnabled(false);
        config.setImeiEnable(false);
        AppLog.init(app, config);
        AppLog.addDataObserver(new AppLogDataObserver());
    }

    /**
     * Builds the security config from AppLog's current device and install IDs and initialises the
     * manager for sdkID. It then sets the IDs again on the manager it gets back and sends an
     * initial report. If no manager is registered under sdkID it returns without reporting, and
     * LiveApiClient falls back to its init-error event.
     */
    static void initMetaSec(Context context) {
        String bdDid = AppLog.getDid();
        String installId = AppLog.getIid();

        AwoMSConfig msConfig = new AwoMSConfig.Builder(DouyinLiveApi.sdkID, String.valueOf(appId), licenseStr)
                .setBDDeviceID(bdDid)
                .setClientType(1)
                .setInstallID(installId)
                .build();
        AwoMSManagerUtils.init(context, msConfig);
        AwoMSManager manager = AwoMSManagerUtils.get(DouyinLiveApi.sdkID);
        if (manager == null) {
            return;
        }
        manager.setBDDeviceID(bdDid);
        manager.setInstallID(installId);
        manager.report("tiny_live_broadcast");
    }

    /**
     * 检查用户是否已经授权。
     *
     * @return true 表示已授权。
     */
    public static boolean isAuthorized() {
        // A token counts as authorized only if it exists and has both a non-empty access token and
        // a non-empty open ID; a token missing either is treated as unauthorized.
        return DouyinAuthManager.INSTANCE.fetchToken() != null && !TextUtils.isEmpty(DouyinAuthManager.INSTANCE.fetchToken().getAccessToken()) && !TextUtils.isEmpty(DouyinAuthManager.INSTANCE.fetchToken().getOpenId());
    }

    public static void login(Activity act, AccountAuthCallback callback) {
        // A null activity returns silently, so the callback is never invoked in that case.
        if (act == null) {
            return;
        }
        LoginCallbackAdapter adapter = new LoginCallbackAdapter(callback);

        // Requests the user_info and lightweight-room scopes. The adapter forwards success or
        // cancellation to the callback and logs the outcome.
        DouyinAuthManager.INSTANCE.requestAuth(act,adapter,"user_info,webcast.lightweight.room", AUTH_CALLBACK_ACTIVITY);
    }

    public static void quitLogin(){
        DouyinAuthManager.INSTANCE.saveToken(null);
    }

    /**
     * 获取当前登陆用户的信息。
     */
    public static  AccountInfoResp getAccountInfo(){
        return LiveApiClient.getInstance().fetchAccountInfo();
    }

    /**
     * 发起开直播请求
     */
    public static StartLiveResp startBroadcast(){
        // Passes null for both arguments. In createRoom a null angle is not STANDARD, so
        // viewing_angle "vlog" is sent, and the click event records streaming method "app".
        return  LiveApiClient.getInstance().createRoom(null,null);
    }

    /**
     * 发起开直播请求
     * @param angle 开播的直播视角
     */
    public static StartLiveResp startBroadcast(LiveAngle angle,CamType camType){
        return  LiveApiClient.getInstance().createRoom(angle,camType);
    }

    /**
     * 关闭直播
     * @param openRoomId 开直播时返回的直播间ID
     */
    public static EndLiveResp turnOffBroadcast(String openRoomId){
        // Sends the room ID to the close endpoint; the result is null if the reply is empty or not
        // valid JSON.
        return LiveApiClient.getInstance().closeRoom(openRoomId);
    }

    public static String getDid(){
        return AppLog.getDid();
    }

    /**
     * Called by AppLogDataObserver each time an install ID arrives, so LiveApiClient's config is
     * rewritten on every call. Before the first call its installId and other settings keep their
     * defaults.
     */
    static void onRegisterSuccess(String installId) {
        LiveApiClient.getInstance().setConfig(installId, versionCode, webcastAppId, clientKey, appId, DouyinLiveApi.sdkID);
    }

    /**
     * Reports the authorization-result event with interact_authorized_type "1" through the
     * reporter that init set.
     */
    static void loginSuccessLog() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "start_live");
        bundle.putString("interact_authorized_type", "1");
        bundle.putString("user_type", "anchor");
        LiveApiClient.getInstance().getEventReporter().report("tobsdk_livesdk_aweme_authorization_result", bundle);
    }

    /**
     * Reports the same event as loginSuccessLog, but with type "0" and the auth manager's error
     * string as the error code.
     */
    static void loginFailLog(String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "start_live");
        bundle.putString("interact_authorized_type", "0");
        bundle.putString("aweme_authorization_error_code", errorCode);
        bundle.putString("user_type", "anchor");
        LiveApiClient.getInstance().getEventReporter().report("tobsdk_livesdk_aweme_authorization_result", bundle);
    }
}

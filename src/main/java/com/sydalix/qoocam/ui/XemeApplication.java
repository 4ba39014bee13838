/*
 * Sets up process-wide state when the app starts. Static helpers get the Application context, then
 * the app sets up the API address and update check, the file store (only if storage access is
 * already granted), the shared OkGo HTTP client, the default template and a foreground/background
 * hook. The analytics and sharing SDKs wait in lazyInit until the privacy policy is agreed, and
 * lazyInit guards itself so it starts them at most once per process. getProxy builds one video
 * cache proxy per process on first use and hands it to any caller that has a Context.
 */
package com.sydalix.qoocam.ui;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.sydalix.common.util.PermissionUtil;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.template.TemplateManager;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.viewutil.AppFrontBackHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.mob.MobSDK;
import com.mob.tools.log.MobUncaughtExceptionHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class XemeApplication extends Application {

    private final String TAG = "XemeApplication";
    /**
     * Set the first time lazyInit passes its check and never cleared, so the body of lazyInit runs
     * at most once per process.
     */
    private boolean mLazyInitDone;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        // The helpers receive the Application, which lives as long as the process, so holding it
        // does not keep any Activity alive.
        Util.init(this);
        CameraManager.initContext(this);
        GLUtil.initContext(this);

        ShareDialog.initApp();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        GlobalSetting.getInstance().initApiUrl();
        CheckUpdateNew.getInstance().checkAppUpdate();
        // Without storage permission the file store is not set up here at startup.
        if (PermissionUtil.checkStoragePermissions(getApplicationContext())) {
            FileManager.getInstance().init();
        }

        initOkgo();

        TemplateManager.getInstance().installDefaultTemplate();
        // Reconnects the camera when the app comes to the front, disconnects it when the app goes
        // to the back, and turns the screen for the USB camera that is attached.
        new AppFrontBackHelper().register(this);

        // The outside SDKs start only once the user agreed to the privacy policy.
        if (GlobalSetting.getInstance().isAgreePrivacyPolicy()) {
            lazyInit();
        }
    }

    /**
     * Starts what may run only after the user agreed to the privacy policy: the outside SDKs.
     * Runs once; SplashActivity calls it on the first agreement.
     */
    public void lazyInit() {
        if (mLazyInitDone) {
            return;
        }
        // The flag is raised before the SDK calls, so if one of them throws, a later lazyInit call
        // will not retry them.
        mLazyInitDone = true;
        MobUncaughtExceptionHandler.disable();
        MobSDK.init(this);

        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "UMENG_PUSH_SECRET_PLACEHOLDER");

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 40*1000 = 40000 ms, so the analytics session continuation interval is 40 seconds.
        MobclickAgent.setSessionContinueMillis(40*1000);

        UMConfigure.setLogEnabled(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initOkgo() {
        // Every OkGo request carries these headers: a form-encoded content type and an en-US
        // language tag. The params object stays empty, so no common parameters are added.
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Language", "en-US");
        HttpParams params = new HttpParams();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");      //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);            //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);                                 //添加OkGo默认debug日志
        //超时时间设置
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS);   //全局的连接超时时间


        OkGo.getInstance().init(this)                       //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)        //全局统一缓存模式
                .setCacheTime(-1L)   //全局统一缓存时间，永不过期
                .setRetryCount(1)                               //全局统一超时重连次数
                .addCommonHeaders(headers)                      //全局公共头
                .addCommonParams(params);

    }


    private HttpProxyCacheServer proxy;

    /**
     * Casts the context's application to this class, so callers need a Context from this app. The
     * proxy is built on the first call, and the same instance is returned afterwards.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        XemeApplication app = (XemeApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

}

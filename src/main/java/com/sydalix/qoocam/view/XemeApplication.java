package com.sydalix.qoocam.view;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lannotix.sbcapp.Log.AppLog;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.qoocam.module.camera.Camera;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.TemplateManager;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.dialog.ShareDialog;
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
    public static Camera mCamera = new Camera();

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        // Mob's own crash handler is turned off before MobSDK.init, so it does not take over
        // uncaught exceptions.
        MobUncaughtExceptionHandler.disable();
        MobSDK.init(this);

        Util.init(this);
        GLUtil.initContext(this);

        ShareDialog.initApp();

        // On API 24 and up a VM policy is installed here; detectFileUriExposure is called on the
        // builder only after build(), so it does not change the policy that was set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // API URLs are set before the update checks that follow.
        GlobalSetting.getInstance().initApiUrl();
        CheckUpdate.getInstance(this).checkUpdate();

        CheckUpdate.getInstance(this).checkAppUpdate();
        // FileManager is set up only when storage permission is already held; otherwise
        // ConnectionGuideActivity does it once the permission is granted.
        if (Util.checkStoragePermissions(getApplicationContext())) {
            FileManager.getInstance().init();
        }

        //mCamera initialization
        mCamera.setIP("10.0.0.1");
        initOkgo();

        TemplateManager.getInstance().installDefaultTemplate();

        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "UMENG_PUSH_SECRET_PLACEHOLDER");

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setSessionContinueMillis(40*1000);

        UMConfigure.setLogEnabled(false);

        // Runs last, so logging from everything set up above stays on until here.
        closeLog();

    }

    private void closeLog(){
        LogU.closeLog();
        AppLog.closeLog();
    }

    public static void setCamera(Camera mCamera) {
        XemeApplication.mCamera = mCamera;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void initOkgo() {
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


        // Requests time out after 5 s each for connect, read and write, retry once, and fall back
        // to the cache on failure; cache time -1 means cached entries never expire.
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
     * Lazily creates one proxy per application object; the context must belong to this
     * XemeApplication or the cast fails. Not synchronized, so it is meant for one thread.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        XemeApplication app = (XemeApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

}

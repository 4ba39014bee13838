/*
 * Static helpers shared across the app for resources, unit conversion, locale codes, screen
 * geometry, app version data, media scanning and two window effects. Most methods read the Context
 * kept in a static field, so `init` must run before any of them is called; `getContext` hands that
 * same Context to other classes. The status-bar and background-alpha helpers act on the Activity
 * passed in and leave this state untouched. The anti-shake pair reads and toggles one stored
 * preference against a two-entry resource array.
 */
package com.sydalix.qoocam.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class  Util {
    private static final String TAG = Util.class.getSimpleName();
    /**
     * Set only by `init`; every method that takes no Context argument reads resources, packages or
     * system services through this field.
     */
    private static Context mContext;
    public Util() {
    }
    /**
     * `color` is a color resource id, not an ARGB value; it is resolved through `getColorById`.
     */
    public static void changeStatusBar(Activity activity, int color, boolean setDark) {
        Window window = activity.getWindow();

        // 取消状态栏透明度设置
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The status bar has to stop being translucent for `setStatusBarColor` to show;
        // `FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS` lets the window paint that background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置状态栏颜色
        window.setStatusBarColor(getColorById(color));

        // 设置状态栏字体颜色
        if(setDark) {
            // The light-status-bar flag gives dark icons for light colors. Both branches replace
            // the decor view's whole visibility mask, so any other system UI flags set earlier are
            // dropped.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // The first child of the content frame is the activity's root view. Inset fitting is
        // switched off on it and a new insets pass is requested so the change takes effect at
        // once.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Must be called before any helper that uses the stored Context, or those helpers fail on a
     * null field.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     *  apk是否在调试模式下载安装
     */
    public static boolean isApkInDebug() {
        // If `init` has not run, the null Context throws here and the catch reports false.
        try {
            ApplicationInfo info = mContext.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getStringById(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Looks the string up by resource name in this app's package. For an unknown name
     * `getIdentifier` returns 0, and `getString(0)` then throws `Resources.NotFoundException`.
     */
    public static String getStringByName(Context context,String name) {
        String resourceName="string/"+name;
        int resId=context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        return context.getResources().getString(resId);
    }

    public static String[] getStringArray(int id) {
        return mContext.getResources().getStringArray(id);
    }

    public static int[] getIntArray(int id) {
        return mContext.getResources().getIntArray(id);
    }

    public static int getColorById(int id) {
        return mContext.getResources().getColor(id);
    }

    public static Drawable getDrawableById(int id) {
        return mContext.getResources().getDrawable(id);
    }

    public static int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spValue * fontScale + 0.5f);
    }

    /**
     * 根据applicationId判断app是否安装
     */
    public static boolean isAppInstalled(String applicationId) {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            for (int i=0; i<packages.size(); i++) {
                String name = packages.get(i).packageName;
                // Installed package names are lowercased before comparing, but `applicationId` is
                // not, so it only matches when passed in lowercase.
                if (name.toLowerCase(Locale.ENGLISH).equals(applicationId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        String language = locale.toString();
        // `Locale.toString()` joins language and country with an underscore. "zh_CN" or "zh_TW"
        // gives "CN"; "en_US", "ja_JP" or a bare "zh" with no country gives "US".
        if (language.toLowerCase().contains("zh_") || language.toLowerCase().contains("zh-")) {
            return "CN";
        } else {
            return "US";
        }
    }


    public static boolean isChineseEnvironment() {
        String language = Locale.getDefault().getLanguage();
        return language != null ?language.toLowerCase().contains("zh"):false;
    }

    /**
     * Maps the default locale to one of four codes. Chinese becomes "ZH-TW" or "ZH-CN", Japanese
     * becomes "JA-JP", and every other language becomes "EN-US".
     */
    public static String parseNetworkLanguageCode(){
        String language =Locale.getDefault().getLanguage();
        if(language!=null){
            language =language.toLowerCase();
            if(language.contains("zh")){
               String languageCode=  Locale.getDefault().getCountry();
                String languageScript =Locale.getDefault().getScript();
               if(languageCode!=null){
                   languageCode=languageCode.toLowerCase();
                   // The country code decides first: TW or HK give the traditional code and any
                   // other country gives the simplified one.
                   if(languageCode.contains("tw")||languageCode.contains("hk")){
                       language="ZH-TW";
                   }else {
                       language="ZH-CN";
                   }
               } else {
                   language="ZH-CN";
               }
               // A Hant script overrides the country. For example, zh-Hant with country CN still
               // yields "ZH-TW".
               if(languageScript!=null&&languageScript.toLowerCase().contains("hant")){
                   language="ZH-TW";
               }
            } else if (!language.contains("en")&&language.contains("ja")){
                language="JA-JP";
            }else {
                language="EN-US";
            }
        }
        return language;
    }

    public static int getWindowWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getWindowHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 是全面屏设备的判断
     * @param context
     * @return
     */
    public static boolean isAllScreenDevice(Context context) {
        // The display's real size is taken including system bars and sorted into short and long
        // sides, so orientation does not matter.
        if (Build.VERSION.SDK_INT < 21) return false;
        //获取WindowManager
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return false;
        //获取屏幕分辨率
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        float width, height;
        if (point.x < point.y) {
            width = point.x;
            height = point.y;
        } else {
            width = point.y;
            height = point.x;
        }
        // Long side over short side at 1.97 or more counts as a tall screen. 1080x2160 gives 2.0,
        // which is true; 1080x1920 gives about 1.78, which is false.
        if (height / width >= 1.97f) {
            return true;//是
        }
        return false;
    }

    /**
     * Treats `fov` as the angle across the diagonal and returns the vertical angle for a
     * width/height ratio of `aspectRatio`. The tangent of the half-angle is divided by sqrt(a²+1).
     * For example, a = 1 and fov = 90 give 2·atan(1/√2), about 70.5°; a = 0 returns `fov`
     * unchanged.
     */
    public static float caculateFovy(float aspectRatio, float fov) {
        double angle = Math.atan(Math.tan(Math.toRadians(fov / 2)) / Math.sqrt(aspectRatio * aspectRatio + 1)) * 2;
        float result = (float) Math.toDegrees((float) angle);
        LogU.d("caculateFovy " + result);
        return result;
    }

    public static String getAppVersion() {
        String versionName = "";
        try {
            // On `NameNotFoundException` the result stays empty instead of "v"-prefixed.
            versionName = "v" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionNumber() {
        int result = 0;
        try {
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            if (versionName != null) {
                // The dots are removed and the first two digits are kept. "1.2.3" becomes "123",
                // then "12", giving 12; a single digit such as "5" stays 5.
                versionName = versionName.replaceAll("\\.", "");
                if (versionName.length() >= 2) {
                    versionName = versionName.substring(0, 2);
                }
            }
            // A null or non-numeric name makes `parseInt` throw `NumberFormatException`, which is
            // caught, so the result stays 0.
            result = Integer.parseInt(versionName);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  result;
    }

    public static int getAppVersionCode() {
        // 9999 is returned only when the package lookup fails.
        int versionCode = 9999;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void refreshAlbum(String path){
        // Asks for a media scan of the file twice, once through the scan broadcast and once
        // through `MediaScannerConnection`.
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        mContext.sendBroadcast(intent);
        MediaScannerConnection.scanFile(mContext, new String[]{ path }, null, null);
    }

    public static boolean isRotationLocked(Context context) {
        int rotationLocked = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        // The accelerometer-rotation setting is 0 when auto-rotate is off. A missing setting also
        // defaults to 0, which counts as locked.
        return rotationLocked == 0;
    }

    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // `getSize` excludes system decoration areas, unlike `getRealSize` in `isAllScreenDevice`,
        // so the two can report different sizes on the same device.
        display.getSize(outPoint);
        return outPoint;
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        // `lp.alpha` sets the opacity of the whole window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        // Only an exact 1 clears the dim-behind flag; any other value, including values above 1,
        // turns dimming on.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isOpenAntiShake() {
        // The setting counts as "on" when the stored value equals entry 0 of the value array.
        if (SettingSharedPreferences.getStringContent("select_antishake").equals(getStringArray(R.array.ego_anti_shake_value)[0])) {
            return true;
        }
        return false;
    }

    public static void changeAntiShake() {
        // Toggles the setting: if it is on, entry 1 is stored, and otherwise entry 0. The array
        // must therefore have at least two entries.
        SettingSharedPreferences.saveString("select_antishake", getStringArray(R.array.ego_anti_shake_value)[isOpenAntiShake() ? 1 : 0]);
    }
}

/* Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not on Maven Central): only
 * the calls the program makes, handed on to Android's runtime-permission API
 * (checkSelfPermission, Activity.requestPermissions through a headless fragment, and the app's
 * settings page). */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static IPermissionInterceptor sInterceptor = new IPermissionInterceptor() { };

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Answers at once when everything is granted; otherwise asks the user through the activity
     * behind the context. Without an activity the missing permissions are reported denied.
     */
    public void request(OnPermissionCallback callback) {
        // Every permission goes through checkSelfPermission and requestPermissions here;
        // XXPermissions instead sends special permissions such as SYSTEM_ALERT_WINDOW or
        // MANAGE_EXTERNAL_STORAGE to their own settings pages.
        List<String> all = new ArrayList<>(mPermissions);
        Activity activity = findActivity(mContext);
        if (isGranted(mContext, all)) {
            sInterceptor.grantedPermissionRequest(activity, all, all, true, callback);
            return;
        }
        if (activity == null) {
            sInterceptor.deniedPermissionRequest(null, all, denied(mContext, all), false, callback);
            return;
        }
        PermissionFragment.request(activity, all, (granted, denied) -> {
            if (!granted.isEmpty()) {
                sInterceptor.grantedPermissionRequest(activity, all, granted, denied.isEmpty(), callback);
            }
            if (!denied.isEmpty()) {
                sInterceptor.deniedPermissionRequest(activity, all, denied,
                        isPermanentDenied(activity, denied.toArray(new String[0])), callback);
            }
        });
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static IPermissionInterceptor getInterceptor() {
        return sInterceptor;
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String[] permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        return denied(context, permissions).isEmpty();
    }

    /**
     * Denied and the system will no longer ask (the user chose "don't ask again").
     */
    public static boolean isPermanentDenied(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (!isGranted(activity, p) && !activity.shouldShowRequestPermissionRationale(p)) {
                return true;
            }
        }
        return false;
    }

    public static void startPermissionActivity(Context context, String[] permissions) {
        // Always the app details page whatever the permissions, where XXPermissions picks the
        // settings page that matches them and falls back to app details.
        Intent intent = settingsIntent(context);
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPermissionActivity(Activity activity, String[] permissions,
            OnPermissionPageCallback callback) {
        PermissionFragment.openSettings(activity, settingsIntent(activity), () -> {
            if (callback == null) {
                return;
            }
            if (isGranted(activity, permissions)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        });
    }

    public static void startPermissionActivity(Fragment fragment, String[] permissions,
            OnPermissionPageCallback callback) {
        startPermissionActivity(fragment.requireActivity(), permissions, callback);
    }

    private static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

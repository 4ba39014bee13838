/*
 * Has overloads for a single permission, an array and a list, and for Context, Activity or
 * Fragment hosts. The check methods answer at once. Requests and settings-page visits report later
 * through KdOnPermissionCallback or KdOnPermissionPageCallback, except the Context settings-page
 * form, which takes no callback. isPermanentDenied needs an Activity.
 */
package com.sydalix.common.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * The app's runtime-permission service: check, request, and send the user to the settings page.
 */
public interface IKdPermission {

    /** Installs the app's interceptor; call once before any request. */
    void init();

    boolean checkPermission(Context context, List<String> permission);

    boolean checkPermission(Context context, String[] permission);

    boolean checkPermission(Context context, String permission);

    void startPermissionActivity(Context context, String[] permissions);

    void startPermissionActivity(Activity activity, String[] permissions, KdOnPermissionPageCallback callback);

    void startPermissionActivity(Fragment fragment, String[] permissions, KdOnPermissionPageCallback callback);

    void requestPermission(Context context, String permission, KdOnPermissionCallback callback);

    void requestPermission(Context context, String[] permissions, KdOnPermissionCallback callback);

    KdBasePermissionInterceptor getPermissionInterceptor();

    boolean isPermanentDenied(Activity activity, String[] permissions);
}

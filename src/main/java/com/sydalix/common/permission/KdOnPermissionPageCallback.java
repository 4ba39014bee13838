/*
 * Two outcomes with no arguments; the caller learns only granted or denied, not which permissions.
 */
package com.sydalix.common.permission;

/**
 * The outcome of a visit to the app's permission settings page.
 */
public interface KdOnPermissionPageCallback {

    void onGranted();

    void onDenied();
}

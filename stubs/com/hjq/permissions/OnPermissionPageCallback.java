/* Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not on Maven Central): the
 * result of a visit to the app's permission settings page. */
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}

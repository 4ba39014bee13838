/* Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not on Maven Central): the
 * result callback of a runtime-permission request. */
package com.hjq.permissions;

import java.util.List;

/**
 * Abstract here; XXPermissions gives onDenied an empty default.
 */
public interface OnPermissionCallback {

    /** permissions: the granted ones; allGranted: every requested one was granted. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** permissions: the denied ones; doNotAskAgain: at least one of them is denied for good. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}

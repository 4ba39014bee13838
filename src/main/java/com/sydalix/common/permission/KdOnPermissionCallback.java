package com.sydalix.common.permission;

import java.util.List;

/**
 * The outcome of a permission request.
 */
public interface KdOnPermissionCallback {

    /** permissions: the granted ones; all: every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: the denied ones; never: denied for good. */
    void onDenied(List<String> permissions, boolean never);
}

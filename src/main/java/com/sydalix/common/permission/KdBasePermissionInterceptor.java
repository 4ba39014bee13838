package com.sydalix.common.permission;

import com.hjq.permissions.IPermissionInterceptor;

/**
 * Base of the app's permission interceptors.
 */
public abstract class KdBasePermissionInterceptor implements IPermissionInterceptor {
}

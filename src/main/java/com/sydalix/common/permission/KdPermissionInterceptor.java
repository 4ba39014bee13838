package com.sydalix.common.permission;

/**
 * The interceptor the app installs: outcomes pass to the caller's callback as they are.
 */
public class KdPermissionInterceptor extends KdBasePermissionInterceptor {
}

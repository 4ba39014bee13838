package com.bytedance.android.dy.saas.paramsfetcher;

/**
 * Build constants for this module; DEBUG is fixed false in release builds.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bytedance.android.dy.saas.paramsfetcher";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

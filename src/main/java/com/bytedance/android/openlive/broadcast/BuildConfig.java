package com.bytedance.android.openlive.broadcast;

/**
 * Fixed release values; DEBUG is always false.
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.bytedance.android.openlive.broadcast";

    public static final String BUILD_TYPE = "release";
}

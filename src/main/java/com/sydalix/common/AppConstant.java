/*
 * Defines storage locations as string paths, separating shared public folders from app-specific
 * folders built by appending fixed segments to the app's external files directory.
 */
package com.sydalix.common;

import android.os.Environment;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public class AppConstant {
    /**
     * Every field is computed once when the class is first initialized, so the application context
     * from Utils.getApp() must be available before any member is read.
     */
    public static final File ROOT_DIR = Utils.getApp().getExternalFilesDir(null);

    public static final String ROOT_DIR_PUBLIC = Environment.getExternalStorageDirectory().getPath();

    public static final String ROOT_DIR_PATH = Utils.getApp().getExternalFilesDir(null).getAbsolutePath();

    public static final String ROOT_DIR_DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    public static final String ROOT_DIR_DOWNLOADS = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * These segments start with a slash, so they append directly to a path without an added
     * separator.
     */
    public static final String ROOT_DIR_KANDAO = "/Kandao";
    public static final String ROOT_DIR_QOOCAM = "/QooCam";


    public static final String FILE_TEST_MP4 = "/file_test.mp4";

    /**
     * This resolves to the app's external files directory followed by /Kandao/QooCam, and the four
     * folders below nest inside it.
     */
    public static final String ROOT_DIR_QOOCAM_PRIVATE = ROOT_DIR_PATH + ROOT_DIR_KANDAO + ROOT_DIR_QOOCAM;

    public static final String ROOT_DIR_QOOCAM_DOWNLOAD_PRIVATE = ROOT_DIR_QOOCAM_PRIVATE + "/Download";

    public static final String ROOT_DIR_QOOCAM_UPGRADE_PRIVATE = ROOT_DIR_QOOCAM_PRIVATE + "/Upgrade";

    public static final String ROOT_DIR_QOOCAM_TEST_PRIVATE = ROOT_DIR_QOOCAM_PRIVATE + "/Test";

    public static final String ROOT_DIR_QOOCAM_CACHE_PRIVATE = ROOT_DIR_QOOCAM_PRIVATE + "/Cache";

    public static final String ROOT_DIR_DCIM_PRIVATE = ROOT_DIR_PATH + "/DCIM";

    public static final String ROOT_DIR_TEST_PRIVATE = ROOT_DIR_PATH + "/Test";

    public static final String ROOT_DIR_XEME_PRIVATE = ROOT_DIR_PATH + "/xeme";
}

/*
 * Plain data for one device list entry: two resource ids and a camera id, all set by the
 * constructor.
 */
package com.sydalix.qoocam.ui.view.adapter.bean;

/**
 * 设备列表项的bean
 */
public class DeviceBean {
    public int mCameraIconResId;
    public int mCameraPhotoResId;
    public int mCameraId;
    public DeviceBean(int cameraIconResId, int cameraPhotoResId, int cameraId) {
        mCameraIconResId = cameraIconResId;
        mCameraPhotoResId = cameraPhotoResId;
        mCameraId = cameraId;
    }
}

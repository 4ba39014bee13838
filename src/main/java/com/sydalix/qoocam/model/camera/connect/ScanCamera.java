/*
 * Finds cameras on the local network in two ways. scanCamera runs a blocking scan on a new thread
 * and reports through mHandler, which delivers results on the thread that built this object. A 40
 * s timeout message reports failure once, and any result that arrives after it is dropped.
 * scanQooCamEGO returns an Observable that probes every valid IP derived from the SSID in parallel
 * on io threads and emits one list of the devices that answered.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.qoocam.model.Util;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ScanCamera {

    /**
     * 40 000 ms before the timeout message reports failure.
     */
    private static final int MAX_TIMEOUT_TIME = 40 * 1000;
    private static final int SCAN_CAMERA_SUCCESS = 0;
    private static final int SCAN_CAMERA_FAILURE = 1;
    private static final int CHECK_SCAN_TIMEOUT = 2;

    /**
     * Set on each scanCamera call; the handler calls it without a null check, which holds because
     * messages are only sent after it is set.
     */
    private ICameraScanCallBack mCameraScanCallBack = null;
    /**
     * Written by the scan thread, then read on the handler thread once the success message
     * arrives.
     */
    private List<ScanDeviceTool.DeviceInfo> mListDevices = null;
    /**
     * Reset for each scan; once true, later success or failure messages are ignored, so the
     * callback fires only once per scan.
     */
    private boolean mScanTimedOut = false;

    public void scanCamera(ICameraScanCallBack iCameraScanCallBack){
        mCameraScanCallBack = iCameraScanCallBack;
        mScanTimedOut = false;
        // Posted before the worker starts, so even a scan that never returns ends in scanFailure.
        mHandler.sendEmptyMessageDelayed(CHECK_SCAN_TIMEOUT, MAX_TIMEOUT_TIME);
        Thread thread = new Thread(()->{
            ScanDeviceTool scanDeviceTool = new ScanDeviceTool();
            mListDevices = scanDeviceTool.scanCamera(Util.getContext());
            if (mListDevices != null && mListDevices.size() > 0) {
                mHandler.sendEmptyMessage(SCAN_CAMERA_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(SCAN_CAMERA_FAILURE);
            }
        });
        thread.start();
    }

    /**
     * Maps each IP with loadDeviceSn; an error becomes a default DeviceInfo, so one failed probe
     * does not fail the zip. Zip waits for every probe and keeps only entries with a non-empty Ip.
     * With an empty SSID or no valid IPs there are no sources, and the zip completes without
     * emitting a list.
     */
    public Observable<List<ScanDeviceTool.DeviceInfo>> scanQooCamEGO(String curSSID) {
        List<String> ips = null;

        if (!TextUtils.isEmpty(curSSID)) {
            String wifiIP = ScanDeviceTool.getWifiApAddress(curSSID);


            ips = ScanDeviceTool.getAllIp(wifiIP);
        }

        List<Observable<ScanDeviceTool.DeviceInfo>> retObbList = new ArrayList<>();

        if (ips != null && ips.size() > 0) {
            for (String ip : ips) {
                if (NetworkUtil.isIP(ip)) {
                    Observable<ScanDeviceTool.DeviceInfo> obb = Observable.just(ip)
                            .map(ScanDeviceTool::loadDeviceSn)
                            .onErrorReturnItem(new ScanDeviceTool.DeviceInfo())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    retObbList.add(obb);
                }
            }
        }

        // delayError is true, so errors are held until the other sources finish.
        return Observable.zipIterable(retObbList, (obb) -> {
            List<ScanDeviceTool.DeviceInfo> retList = new ArrayList<>();

            if (obb != null && obb.length > 0) {
                for (Object deviceInfo : obb) {
                    ScanDeviceTool.DeviceInfo info = ((ScanDeviceTool.DeviceInfo) deviceInfo);
                    if (!TextUtils.isEmpty(info.Ip)) {
                        retList.add(info);
                    }
                }
            }

            return retList;

        }, true, Flowable.bufferSize());
    }

    public interface ICameraScanCallBack{
        void sanSuccess(List<ScanDeviceTool.DeviceInfo> listDevices);
        void scanFailure();
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that creates the
     * ScanCamera; that thread must have one.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_CAMERA_SUCCESS:
                    // Each real result cancels the pending timeout before the flag is checked.
                    mHandler.removeMessages(CHECK_SCAN_TIMEOUT);
                    if (mScanTimedOut) {
                        break;
                    }
                    mCameraScanCallBack.sanSuccess(mListDevices);
                    break;
                case SCAN_CAMERA_FAILURE:
                    mHandler.removeMessages(CHECK_SCAN_TIMEOUT);
                    if (mScanTimedOut) {
                        break;
                    }
                    mCameraScanCallBack.scanFailure();
                    break;
                case CHECK_SCAN_TIMEOUT:
                    // If the scan result arrives later, it is ignored.
                    mScanTimedOut = true;
                    mCameraScanCallBack.scanFailure();
                    break;
                default:
                    break;
            }
        }
    };


}

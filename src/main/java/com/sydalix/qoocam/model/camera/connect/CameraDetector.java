/*
 * Collects cameras that announce themselves over multicast into a map keyed by the message text
 * from "MAC:" onward. startDetect clears the map and, when no scan is running, starts a ScanCamera
 * AsyncTask. The task registers a Multicast listener, starts receiving, and removes the listener
 * once receiving returns. onPostExecute then sets the state back to IDLE and calls the callback
 * with "end". stopDetect stops receiving and marks the state IDLE, and getCameraList copies the
 * map's values into a new list.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.os.AsyncTask;
import android.util.Log;

import com.sydalix.qoocam.model.camera.Camera;

import java.util.ArrayList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class CameraDetector {

    private static final String TAG = "CameraDetector";
    private static CameraDetector instance = null;
    /**
     * A concurrent map, so reads through getCameraList or getCameraListSize can overlap entries
     * being added by the multicast listener.
     */
    private Map<String, Camera> mCameraMap = new ConcurrentHashMap<>();
    SCAN_STATE mSCAN_STATE = SCAN_STATE.IDLE;
    ExecutorService mExecutor;

    private CameraDetector() {
        mCameraMap.clear();
    }

    public static CameraDetector getInstance() {
        if (instance == null) {
            instance = new CameraDetector();
        }
        return instance;
    }


    public void startDetect(IDetectCallBack callBack) {
        Log.d(TAG, "start detect mSCAN_STATE " + mSCAN_STATE);
        // The map is cleared even when a scan is already WORKING; in that case no task starts and
        // the callback passed here is not called.
        mCameraMap.clear();
        if (mSCAN_STATE == SCAN_STATE.IDLE) {
            ScanCamera task = new ScanCamera();
            task.execute(callBack);
        }
    }

    public void stopDetect() {
        Multicast.stopReceive();
        mSCAN_STATE = SCAN_STATE.IDLE;

    }


    public List<Camera> getCameraList() {
        List<Camera> cameraList = new ArrayList<>();
        if (mCameraMap.size() > 0) {
            for (Camera tmpCamera : mCameraMap.values()) {
                cameraList.add(tmpCamera);
            }
        }
        return cameraList;
    }

    public int getCameraListSize() {
        return mCameraMap.size();
    }

    public class ScanCamera extends AsyncTask<Object, Void, Integer> {
        IDetectCallBack callBack;

        @Override
        protected Integer doInBackground(Object... objects) {
            callBack = (IDetectCallBack) objects[0];
            mSCAN_STATE = SCAN_STATE.WORKING;
            Log.d(TAG, " ScanCamera task");
            Multicast.setOnMultiCastListener(new Multicast.IMultiCastListener() {
                @Override
                public void receiveMsg(String camerMsg, String ip) {
                    Log.d(TAG, "cameraMsg " + camerMsg + " ip " + ip);
                    // Example: "X MAC:aa:bb\n" gives the key "MAC:aa:bb". Dropping the trailing
                    // newline makes repeated announcements from one camera produce the same key,
                    // which replaces the earlier Camera. Messages without "MAC:" are ignored.
                    int subStringEnd = camerMsg.length();
                    if (camerMsg.endsWith("\n")) {
                        subStringEnd -= 1;
                    }
                    if (camerMsg.contains("MAC:")) {
                        String cameraKey = camerMsg.substring(camerMsg.indexOf("MAC:"), subStringEnd);
                        Camera camera = new Camera();
                        camera.setName(cameraKey);
                        mCameraMap.put(cameraKey, camera);
                    }
                }
            });
            Multicast.startReciveMulticast();

            Log.d(TAG, "scan finish");

            Multicast.removeCurrentListener();


            return 0;
        }

        @Override
        protected void onPostExecute(Integer s) {
            mSCAN_STATE = SCAN_STATE.IDLE;

            if (callBack != null) {
                callBack.onResult("end");
            }

        }
    }

    public interface IDetectCallBack {
        void onResult(String json);
    }

    enum SCAN_STATE {
        IDLE, WORKING
    }


}

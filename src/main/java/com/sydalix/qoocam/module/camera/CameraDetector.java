/*
 * Finds cameras on the local network by listening for multicast announcements. startDetect clears
 * the found cameras and, when no scan is running, starts a ScanCamera task. That task installs a
 * listener on Multicast and blocks in its receive loop until stopDetect ends it. Each announcement
 * carrying "MAC:" becomes a Camera keyed by that text. The map is shared between the listener
 * thread and callers, so every access to it locks the map itself.
 */
package com.sydalix.qoocam.module.camera;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class CameraDetector {
    private static final String TAG = "CameraDetector";

    private static CameraDetector instance;
    private Map<String, Camera> mCameraMap = new HashMap<>();
    ExecutorService mExecutor;
    enum SCAN_STATE{IDLE, WORKING};
    SCAN_STATE mSCAN_STATE = SCAN_STATE.IDLE;

    private CameraDetector(){
        mCameraMap.clear();
    }

    public static CameraDetector getInstance(){
        if (instance == null){
            instance = new CameraDetector();
        }
        return instance;
    }


    public void startDetect(IDetectCallBack callBack){
        Log.d(TAG, "start detect mSCAN_STATE " + mSCAN_STATE);
        // The map is cleared even when a scan is already running, so that scan keeps filling the
        // fresh map.
        synchronized (mCameraMap) {
            mCameraMap.clear();
        }

        if (mSCAN_STATE == SCAN_STATE.IDLE){
            new ScanCamera().execute(callBack);
        }

    }

    public class ScanCamera extends AsyncTask<Object, Void, Integer> {
        IDetectCallBack callBack;

        @Override
        protected Integer doInBackground(Object... params) {
            callBack = (IDetectCallBack) params[0];
            // The state flips to WORKING only once the task is running in the background.
            mSCAN_STATE = SCAN_STATE.WORKING;
            int result = 0;
            Log.d(TAG, " ScanCamera task");

            Multicast.setOnMultiCastListener(new Multicast.IMultiCastListener() {
                @Override
                public void receiveMsg(String msg, String ip) {
                    Log.d(TAG, "cameraMsg " + msg + " ip " + ip);
                    String cameraName = null;
                    int length = msg.length();

                    // Drops one trailing newline, then keeps everything from "MAC:" to the end as
                    // the name, so "cam MAC:01\n" becomes "MAC:01". A repeated announcement
                    // overwrites the earlier entry with the same name.
                    if (msg.endsWith("\n")){
                        length = length - 1;
                    }
                    if (msg.contains("MAC:")){
                        cameraName = msg.substring(msg.indexOf("MAC:"), length);
                        Camera camera = new Camera();
                        camera.setName(cameraName);
                        camera.setIP(ip);
                        synchronized (mCameraMap) {
                            mCameraMap.put(cameraName, camera);
                        }
                    }

                }
            });

            // Blocks until Multicast.stopReceive is called, and returns early if the socket cannot
            // be set up.
            Multicast.startReciveMulticast();
            Log.d(TAG, "scan finish");
            Multicast.removeCurrentListener();

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs after the receive loop has ended, marking the detector free for another scan
            // and always reporting "end".
            mSCAN_STATE = SCAN_STATE.IDLE;
            if (callBack != null) callBack.onResult("end");
        }

    }

    public void stopDetect(){
        // Only raises the stop flag; the loop notices it after the current receive returns or
        // times out, so the callback comes later.
        Multicast.stopReceive();
        mSCAN_STATE = SCAN_STATE.IDLE;
    }


    public List<Camera> getCameraList(){
        // Returns a new list of the cameras found so far, in the map's iteration order; the list
        // is empty when none were found.
        List<Camera> result = new ArrayList<>();
        synchronized (mCameraMap) {
            if (mCameraMap.size() > 0){
                Iterator it = mCameraMap.keySet().iterator();
                while (it.hasNext()){
                    Object key = it.next();
                    result.add(mCameraMap.get(key));
                }
            }
        }
        return result;
    }

    public int getCameraListSize(){
        synchronized (mCameraMap) {
            return mCameraMap.size();
        }
    }

    public interface IDetectCallBack{
        void onResult(String ret);
    }

}

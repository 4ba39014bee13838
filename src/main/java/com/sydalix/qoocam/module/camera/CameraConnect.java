/*
 * Connects the app to a camera and tracks whether that connection is up. ConnectCamera starts a
 * background task on a single-thread executor. The task waits for the fixed camera address to
 * answer, prepares an SDK session and checks the socket. It then initialises the camera, reads the
 * three lens strings into the shared application camera, restarts the messenger and loads
 * settings, and the outcome code reaches the caller's CallBack on the main thread.
 * disConnectCamera clears the flag and the session, and checkUpgrade decides whether an upgrade
 * may start, storing a reason when it may not.
 */
package com.sydalix.qoocam.module.camera;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.lannotix.sbcapp.AppInfo.AppInfo;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraFixedInfo;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.sbcapp.SdkApi.CameraState;
import com.lannotix.sbcapp.SdkApi.VersionManager;
import com.lannotix.sbcapp.Tools.InetAddressUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.Constants;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraConnect {

    private final String TAG = "CameraConnect";
    private ConnectCamera mConnectCamera = null;
    /**
     * Singleton instance, created on the first getInstance call.
     */
    private static CameraConnect instance;
    private final String defaultIP = "192.168.1.1";
    /**
     * Starts true and is only ever set to false, by getLensParam, so one bad lens read keeps it
     * false for the rest of the singleton's life.
     */
    private boolean isParamValid = true;
    private boolean mCameraConnected = false;
    private boolean mFirstGetHeartBeat = false;
    private String mUpgradeErrorMessage = "";

    /**
     * One worker thread, so connection tasks handed to it run strictly one after another.
     */
    ExecutorService mExecutor = Executors.newSingleThreadExecutor(); //单线程执行
    private CameraConnect(){
    }

    public static CameraConnect getInstance(){
        if (instance == null){
            instance = new CameraConnect();
        }
        return instance;
    }

    /**
     * mConnectCamera is non-null while a task is pending or running and is cleared in
     * onPostExecute. A call made during that time only logs, and its callback is never invoked.
     */
    public void ConnectCamera(CallBack callBack){
        Log.d(TAG, "ConnectCamera  " + mConnectCamera);
        mFirstGetHeartBeat = false;
        if (mConnectCamera == null){
            mConnectCamera = new ConnectCamera();
            mConnectCamera.executeOnExecutor(mExecutor, callBack);
        } else {
            Log.e(TAG, "ConnectCamera   there is a connect ");
        }
    }

    /**
     * With shutDownSocket false the messenger keeps running; only the flag is cleared and the
     * current SDK session, if a current camera exists, is destroyed.
     */
    public void disConnectCamera(boolean shutDownSocket){
        LogU.i("disConnectCamera");
        mCameraConnected = false;
        if (shutDownSocket){
            CameraMessenger.getInstance().stopSendCmd();
            CameraMessenger.getInstance().disconnect();
        }
        MyCamera currentCamera = GlobalInfo.getInstance().getCurrentCamera();
        if (currentCamera != null){
            currentCamera.getSDKsession().destroySession();
        }
    }

    public boolean isCameraConnected(){
        return mCameraConnected;
    }

    public void setCameraConnected(boolean flag){
        mCameraConnected = flag;
    }

    private class ConnectCamera extends AsyncTask<Object, Void, Integer> {
        CallBack callBack ;
        @Override
        protected Integer doInBackground(Object... params) {
            int result = -1;
            boolean isReachable = false;
            callBack = (CallBack) params[0];
            Log.d(TAG, "ConnectCamera doInBackground ");
            // Tries the fixed address up to 20 times with 100 ms sleeps, so giving up takes at
            // least about 2 s plus the ping time.
            for (int i = 0; i < 20; i ++){
                isReachable = pingNetWork();
                if (isReachable){
                    break;
                }else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An unreachable network or a failed session preparation returns -1 before any global
            // state is touched.
            if (!isReachable){
                Log.e(TAG, "wifi连接 ping不通 ");
                return result;
            }
            MyCamera myCamera = new MyCamera();
            boolean prepare = myCamera.getSDKsession().prepareSession();
            if (!prepare){
                Log.e(TAG, "prepare Session failed ");
                return result;
            }

            myCamera.ipAddress = AppInfo.CameraIP;
            // When the socket check fails, result stays -1 and no camera is stored.
            boolean isSocketOk = myCamera.getSDKsession().checkWifiConnection();

            if (isSocketOk) {
                GlobalInfo.getInstance().setCurrentCamera(myCamera);
                myCamera.initCamera();
                if(CameraProperties.getInstance().hasFuction(20497)){
                    CameraProperties.getInstance().setCameraDate();
                }
                myCamera.setMyMode(0x0001);
                // A failed lens read clears isParamValid but does not stop the connection, which
                // still reports 0.
                getLensParam("", 0);
                getLensParam("", 1);
                getLensParam("", 2);
                CameraMessenger.getInstance().releaseInstance();
                // Pauses 300 ms between releasing the old messenger instance and connecting the
                // new one.
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CameraMessenger.getInstance().connectService();
                GlobalSetting.getInstance().initCameraData();

                result = 0;
                String curFirmVersion = CameraFixedInfo.getInstance().getCameraVersion();
                // A version string that is not a plain integer leaves 9999: "V1.2" gives 9999,
                // while "120" gives 120.
                int curFirm = 9999;
                try {
                    curFirm = Integer.parseInt(curFirmVersion);
                } catch (NumberFormatException e) {
                }
                myCamera.setCurFirmwareVersion(curFirm);
                VersionManager.initVersionManagerData(curFirm);
                // Only a parsed version below -1 gives -2, and by then the version manager has
                // already been initialised with it.
                if (curFirm < -1) {
                    return -2;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Any result other than -1 counts as connected, including -2 from the firmware check.
            mCameraConnected = (result != null && result != -1);
            // Clearing the reference lets the next ConnectCamera call start a new task.
            mConnectCamera = null;
            Log.d(TAG, "onPostExecute result " + result);

            if (callBack != null) {
                callBack.handleMsg(result, null);
            }
        }

    }
    @SuppressLint("DefaultLocale")
    private void getLensParam(String exception,int localIndex) {
        String lens = "";
        int lensProperty = 0;
        switch (localIndex){
            case 0:
                lensProperty = 55298;
                break;

            case 1:
                lensProperty = 55299;
                break;

            case 2:
                lensProperty = 55300;
                break;
            default:break;
        }

        lens = CameraProperties.getInstance().getCurrentStringPropertyValue(lensProperty);


        Log.d(TAG, "getLensParam cameraIndex " + localIndex + " lens= " + lens);
        if (lens != null && lens.length() == 227){
            XemeApplication.mCamera.setLensParams(localIndex, lens);
        } else {
            isParamValid = false;
            Log.e(TAG, "invalid lens params");
        }

    }

    public boolean isParamValid(){
        return isParamValid;
    }

    public interface CallBack {
        void handleMsg(int errorCode, String message);
    }

    public boolean pingNetWork() {
        // Always probes the fixed default address, not the IP stored in AppInfo.
        return InetAddressUtils.isReachable(defaultIP);
    }

    public String getUpgradeErrorMessage(){
        return mUpgradeErrorMessage;
    }

    /**
     * Checks run in order: battery, then recording, then SD card, and only the first failing check
     * sets mUpgradeErrorMessage. For example, a battery below Constants.LOW_POWER_THRESHOL with no
     * SD card reports only low power.
     */
    public boolean checkUpgrade(){
        //低电量不能升级
        boolean ret = false;
        int batteryNum = CameraMessenger.getInstance().getBatteryNum();
        if(batteryNum < Constants.LOW_POWER_THRESHOL){
            mUpgradeErrorMessage = Util.getStringById(R.string.low_power);
        }else if(CameraState.getInstance().isMovieRecording()){
            mUpgradeErrorMessage = Util.getStringById(R.string.qoocam_shooting);
        }else if(!CameraMessenger.getInstance().isSDCard()){
            mUpgradeErrorMessage = Util.getStringById(R.string.notice_no_SD);
        }else {
            ret = true;
        }
        return ret;
    }

}

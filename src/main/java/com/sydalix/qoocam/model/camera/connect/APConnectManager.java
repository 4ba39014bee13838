/*
 * Provides one shared access point connection helper that picks its IConnectApService when it is
 * built: the Android Q variant on API 29 and up, the older one below. Connect, SSID and Wi-Fi
 * queries are passed on to that service. The SSID the service reports is mapped to a camera type
 * by prefix, and checkConnectedQooCamAp also records that SSID and updates GlobalSetting flags.
 * mListSavedWifi caches a JSON list kept in SharedPreferences: getListSavedWifi loads it once, and
 * saveConnectedCameraWifi appends to the cached copy before writing the whole list back.
 */
package com.sydalix.qoocam.model.camera.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.bean.WifiInfo;
import com.sydalix.qoocam.model.configure.GlobalSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * APConnectManager 连接管理类
 */
public class APConnectManager {
    private final String TAG = "HiConnectManager";
    //SharedPreferences 存储wiif列表key
    private static final String SP_FILE_NAME = "saved_wifi_list";
    private static final String ALL_SAVED_WIFI = "all_saved_wifi";
    private Context mContext = null;
    private IConnectApService mConnectApService = null;
    /**
     * Stays null until a non-empty stored list is read or a first SSID is saved, so callers of
     * getListSavedWifi can receive null.
     */
    private List<WifiInfo> mListSavedWifi = null;

    //是否需要重新切换相机
    private boolean mNeedChangeCamera = false;


    private APConnectManager() {
        mContext = Util.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            mConnectApService = new ConnectAndroidQApService(mContext);
        }else{
            mConnectApService = new ConnectApService(mContext);
        }


    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * constructor runs once and the service choice is made then.
     */
    private static class SingletonHolder {
        private static final APConnectManager instance = new APConnectManager();
    }

    public static APConnectManager getInstance() {
        return APConnectManager.SingletonHolder.instance;
    }


    public void connectAp(final String ssid, final String passWord, final IConnectApCallBack apCallBack) {
        // Reset before each new connection attempt; only setNeedChangeCamera can set it to true.
        mNeedChangeCamera = false;
        mConnectApService.connectAp( ssid,passWord,apCallBack);
    }

    public void setConnectApCallBack(final IConnectApCallBack apCallBack){
        mConnectApService.setConnectApCallBack(apCallBack);
    }
    
    // Returns the camera type for the connected QooCam AP, or -1 if none
    public int checkConnectedQooCamAp() {
        String qooCamSSID = mConnectApService.getApSSID();
        if (qooCamSSID != null) {
            //保存成功连接的相机wifi
            saveConnectedCameraWifi(qooCamSSID, "12345678");
            GlobalSetting.getInstance().setRemoteControlEnable(false);
            GlobalSetting.getInstance().setStaModeEnable(false);

            // The prefix match is case-insensitive. For example, "QooCam 8K xyz" gives
            // UNICORN_CAMERA_WIFI with equipment type 1, and "QooCam EGO xyz" gives EGO_CAMERA
            // with type 3. Any other SSID the service reports keeps XEME_CAMERA with type 0.
            int cameraType = CameraManager.XEME_CAMERA;
            if (qooCamSSID.toUpperCase().startsWith("QOOCAM 8K")) {
                cameraType = CameraManager.UNICORN_CAMERA_WIFI;
                GlobalSetting.getInstance().setCommonEquipmentType(1);
            } else if (qooCamSSID.toUpperCase().startsWith("QOOCAM EGO")) {
                cameraType = CameraManager.EGO_CAMERA;
                GlobalSetting.getInstance().setCommonEquipmentType(3);
            } else {
                GlobalSetting.getInstance().setCommonEquipmentType(0);
            }
            GlobalSetting.getInstance().setRemoteControlEnable(false);
            return cameraType;
        }
        return -1;
    }

    /**
     * Uses the same prefix mapping as checkConnectedQooCamAp but saves nothing and leaves
     * GlobalSetting alone; returns -1 when the service reports no SSID.
     */
    public int getCameraTypeBySSID() {
        int cameraType = -1;
        String qooCamSSID = mConnectApService.getApSSID();
        if (qooCamSSID != null) {
            cameraType = CameraManager.XEME_CAMERA;
            if (qooCamSSID.toUpperCase().startsWith("QOOCAM 8K")) {
                cameraType = CameraManager.UNICORN_CAMERA_WIFI;
            } else if (qooCamSSID.toUpperCase().startsWith("QOOCAM EGO")) {
                cameraType = CameraManager.EGO_CAMERA;
            }
        }
        return cameraType;
    }

    public boolean checkNeedChangeCamera() {
        return mNeedChangeCamera;
    }

    public void setNeedChangeCamera(boolean need) {
        mNeedChangeCamera = need;
    }


    public String getApSSID() {
        return mConnectApService.getApSSID();
    }


    public boolean openWifi(){
        return  mConnectApService.openWifi();
    }



    public List<WifiInfo> getListSavedWifi() {
        if (mListSavedWifi == null) {
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                    SP_FILE_NAME, Context.MODE_PRIVATE);
            String strSavedWifiList = sharedPreferences.getString(ALL_SAVED_WIFI, null);
            // An absent or empty stored string leaves the cache null, so the preferences are read
            // again on the next call.
            if (strSavedWifiList != null && !strSavedWifiList.isEmpty()) {
                mListSavedWifi = gson.fromJson(strSavedWifiList, new TypeToken<List<WifiInfo>>() {
                }.getType());
            }
        }
        return mListSavedWifi;
    }

    public void saveConnectedCameraWifi(String ssid, String passWard) {
        // The stored list is loaded first; a new list is used only when nothing has been saved.
        getListSavedWifi();
        if (null == this.mListSavedWifi) {
            this.mListSavedWifi = new ArrayList<>();
        }
        boolean curWifiIsSaved = false;
        // Duplicates are found by exact, case-sensitive SSID equality. A known SSID returns early,
        // so its stored password is never replaced and nothing is written.
        if (ssid != null && this.mListSavedWifi.size() > 0) {
            for (WifiInfo tmpWifiInfo : this.mListSavedWifi) {
                if (ssid.equals(tmpWifiInfo.getSsid())) {
                    curWifiIsSaved = true;
                }
            }
        }
        if (curWifiIsSaved) {
            return;
        }
        // The full list, not just the new entry, is serialized back under one key; apply() writes
        // it asynchronously.
        this.mListSavedWifi.add(new WifiInfo(ssid, passWard));
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(ALL_SAVED_WIFI, gson.toJson(mListSavedWifi));
        editor.apply();
    }


}

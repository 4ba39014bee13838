/*
 * Holds the camera's stored Wi-Fi hotspot list and the SSID and password the UI edits, and reports
 * each outcome to the UI as an integer code on mRoutingUIEvent. getListRoutings clears the list
 * and asks the camera for option 4407; the reply is parsed into RoutingBean entries and
 * REFRESH_WIFI_LIST is posted. Joining a network, from typed values or from a stored entry, goes
 * through enterSTAMode, which checks the password length, records the target in mCurRouting and
 * asks the camera to enter STA mode. Deleting sends the SSID under option 4405 and drops the entry
 * only when the camera reports success.
 */
package com.sydalix.qoocam.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sydalix.bean.GetInfo;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.adapter.bean.RoutingBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutingModeModel extends ViewModel {

    /**
     * Codes posted to mRoutingUIEvent. Callbacks use postValue, which delivers the value on the
     * main thread, so they may run on any thread.
     */
    public static final int NO_UI_OPERATING = 0;
    public static final int SHOW_CHANGE_MODE_DIALOG_EVENT = 1;
    public static final int SHOW_WAIT_CAMERA_CONNECT_UI = 2;
    public static final int SHOW_WIFI_CONNECT_FAILURE = 3;
    public static final int SHOW_INPUT_PASSWORD_FAILURE = 4;
    public static final int REFRESH_WIFI_LIST = 5;
    // UI event，用于跟UI交互
    public MutableLiveData<Integer> mRoutingUIEvent = null;
    // 暂存WIFI SSID用于跟UI交互
    public MutableLiveData<String> mWifiSSID = null;
    // 暂存WIFI PASSWORD 用于跟UI交互
    public MutableLiveData<String> mWifiPassWord = null;
    // Wi-Fi列表
    private List<RoutingBean> mListRoutings = new ArrayList<RoutingBean>();
    // 当前正在连接的Wi-Fi热点
    private RoutingBean mCurRouting = null;

    public RoutingModeModel() {
        initData();
    }

    private void initData() {
        mWifiSSID = new MutableLiveData<>();
        mWifiPassWord = new MutableLiveData<>();
        mRoutingUIEvent = new MutableLiveData<>();
    }

    /**
     * 获取Wi-Fi热点列表
     */
    private void loadRoutings() {
        CameraManager.getInstance().getCamera()
                .getOptionValue((error, msg, result) -> {
                    if (result != null && result instanceof GetInfo) {
                        GetInfo getInfo = (GetInfo) result;
                        parseGetWifiInfo(getInfo);
                    }
                    // REFRESH_WIFI_LIST is posted even when the reply is not a GetInfo, so the UI
                    // redraws with whatever the list holds, possibly nothing.
                    mRoutingUIEvent.postValue(REFRESH_WIFI_LIST);
                }, 4407);
    }

    /**
     * 获取存储热点列表
     */
    public List<RoutingBean> getListRoutings() {
        // The list is cleared and returned at once. loadRoutings fills this same list object later
        // from the camera callback, and REFRESH_WIFI_LIST marks when it has been filled.
        mListRoutings.clear();
        loadRoutings();
        return mListRoutings;
    }

    /**
     * 添加Wi-Fi热点
     **/
    public void addWifiHotSpot() {
        // Either value may be null; enterSTAMode turns a null password into an empty one.
        enterSTAMode(mWifiSSID.getValue(), mWifiPassWord.getValue());
    }

    /**
     * 删除Wi-Fi热点
     **/
    public void deleteWifiHostSpot(final int index) {
        // index must be valid for the current list or get throws; the same index is removed later
        // inside the callback.
        RoutingBean bean = mListRoutings.get(index);
        List<String> args = new ArrayList<>();
        String pwd = bean.wifiPassword;
        args.add(pwd);
        // When the camera is not connected nothing is sent and no event is posted.
        if (CameraManager.getInstance().checkCameraConnect()) {
            JSONArray array = new JSONArray();
            array.put(bean.wifiSSID);

            int prop = 4405;
            CameraManager.getInstance().getCamera().setOptionValue(
                    prop, array, (error, msg, result) -> {
                        if (error >= 0) {
                            // The entry is removed only on a non-negative code, and then the UI is
                            // told to refresh.
                            mListRoutings.remove(index);
                            mRoutingUIEvent.postValue(REFRESH_WIFI_LIST);
                        }
                    });
        }
    }

    /**
     * 解析获取到的Wi-Fi列表
     **/
    private void parseGetWifiInfo(GetInfo getInfo) {
        if (getInfo.value != null) {
            try {
                // A value that is not a JSON object throws JSONException, which is caught and
                // printed, leaving the list unchanged. Entries are appended, and getListRoutings
                // clears the list before the load that leads here.
                JSONObject object = new JSONObject(getInfo.value);
                JSONArray array = object.optJSONArray("WifiList");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        RoutingBean bean = new RoutingBean();
                        JSONObject wifiInfo = array.optJSONObject(i);
                        // Missing ssid or Password keys become empty strings.
                        bean.wifiSSID = wifiInfo.optString("ssid", "");
                        bean.wifiPassword = wifiInfo.optString("Password", "");
                        mListRoutings.add(bean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 给相机设置Wi-Fi热点
     *
     * @param position 已经保存的Wi-Fi热点的列表index
     **/
    public void setWifiHostSpotForCamera(final int position) {
        // An index at or past the list size is ignored with no event; a negative index makes get
        // throw.
        if (position < mListRoutings.size()) {
            RoutingBean bean = mListRoutings.get(position);
            enterSTAMode(bean.wifiSSID, bean.wifiPassword);
        }
    }

    /**
     * 进入STA模式并配置相机Wi-Fi热点
     */
    private void enterSTAMode(String ssid, String pwd) {
        if (pwd == null) {
            pwd = "";
        }
        if (checkWifiInfolegality(ssid, pwd)) {
            // 记录当前正在选择的WIFI
            if (mCurRouting == null) {
                // One RoutingBean is reused and overwritten on each attempt. It is updated before
                // the connection check, so getCurRouting shows the last attempt even when nothing
                // was sent.
                mCurRouting = new RoutingBean();
            }
            mCurRouting.wifiSSID = ssid;
            mCurRouting.wifiPassword = pwd;
            // 请求配置相机STAMode
            if (CameraManager.getInstance().checkCameraConnect()) {
                CameraManager.getInstance().getCamera().enterSTAMode(ssid, pwd, (iError, s, o) -> {
                    // A non-negative code means the camera accepted the request, so the UI moves
                    // to waiting for the camera to reconnect.
                    if (iError >= 0) {
                        mRoutingUIEvent.postValue(SHOW_WAIT_CAMERA_CONNECT_UI);
                    } else {
                        mRoutingUIEvent.postValue(SHOW_WIFI_CONNECT_FAILURE);
                    }
                });
            }
        } else {
            mRoutingUIEvent.postValue(SHOW_INPUT_PASSWORD_FAILURE);
        }
    }

    /**
     * 检查用户填入的Wi-Fi信息是否合法
     *
     * @param ssid     Wi-Fi的SSID
     * @param password Wi-Fi的密码
     */
    private boolean checkWifiInfolegality(String ssid, String password) {
        if (ssid == null && password == null) {
            return false;
        }
        // An empty password passes, 1 to 7 characters fail, and 8 or more pass. For example "abc"
        // has length 3, so this returns false and enterSTAMode posts SHOW_INPUT_PASSWORD_FAILURE.
        return !(password.length() > 0 && (password.length() < 8));
    }

    public RoutingBean getCurRouting() {
        return mCurRouting;
    }

}

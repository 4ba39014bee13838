/*
 * Lazily created singleton that hands every firmware question to an ICheckFirmwareUpdate
 * implementation chosen by the current equipment type, and runs the app-version check itself.
 * checkAppUpdate records the installed version code, then queries the update endpoint on a
 * two-thread pool. When the server reports a higher version_code, the main thread sets the
 * app-update flag and posts event 203. The firmware delegate is chosen only at construction and in
 * changeInstance, so changeInstance must be called after the equipment type changes.
 */
package com.sydalix.qoocam.model.update;

import android.os.AsyncTask;
import android.util.Pair;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.update.updateImpl.EgoFirmwareUpdate;
import com.sydalix.qoocam.model.update.updateImpl.ICheckFirmwareUpdate;
import com.sydalix.qoocam.model.update.updateImpl.RhinoFirmwareUpdate;
import com.sydalix.qoocam.model.update.updateImpl.UnicornFirmwareUpdate;
import com.sydalix.qoocam.model.update.updateImpl.XemeFirmwareUpdate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CheckUpdateNew {


    private static CheckUpdateNew mInstance = null;
    /**
     * Public and static, so other code can queue work on it too; at most two tasks run at once and
     * the rest wait.
     */
    public static ExecutorService LIMITED_TASK_EXECUTOR_2 = Executors.newFixedThreadPool(2);
    /**
     * Updated on the calling thread just before each check, so the background comparison uses the
     * currently installed version.
     */
    private int mLocalAppVersionCode = 0;
    private boolean mAppUpdateState = false;
    private String mAppVersionName = "";
    private boolean mUpdateReminded = false;
    private boolean appUpgrade = false;

    private ICheckFirmwareUpdate mCheckFirmwareUpdate = null;


    private CheckUpdateNew() {
    	initFirmwareUpdate();
    }
    
    private void initFirmwareUpdate() {
        // Equipment types 0 to 3 each select their own implementation; any other value falls back
        // to the one used for 0.
        switch (GlobalSetting.getInstance().getCommonEquipmentType()) {
            case 0:
                mCheckFirmwareUpdate = new XemeFirmwareUpdate();
                break;
            case 1:
                mCheckFirmwareUpdate = new UnicornFirmwareUpdate();
                break;
            case 2:
                mCheckFirmwareUpdate = new RhinoFirmwareUpdate();
                break;
            case 3:
                mCheckFirmwareUpdate = new EgoFirmwareUpdate();
                break;
            default:
                mCheckFirmwareUpdate = new XemeFirmwareUpdate();
                break;

        }
    }

    /**
     * Builds a new delegate for the current equipment type; whatever state the old delegate held
     * is discarded with it.
     */
    public void changeInstance() {
        mCheckFirmwareUpdate = null;
        initFirmwareUpdate();
    }

    public static CheckUpdateNew getInstance() {
        if (mInstance == null) {
            mInstance = new CheckUpdateNew();
        }
        return mInstance;
    }

    /**
     * This and the firmware methods below forward to the delegate, so their results depend on the
     * implementation picked for the equipment type.
     */
    public boolean isFirmwareUpdateState() {
        return mCheckFirmwareUpdate.isFirmwareUpdateState();
    }

    /**
     * Set to true only in onPostExecute and never cleared in this class, so it stays true once an
     * update has been seen.
     */
    public boolean isAppUpdateState() {
        return mAppUpdateState;
    }

    public String getDownloadUrl() {
        return mCheckFirmwareUpdate.getDownloadUrl();
    }


    public String getFirmwareSavePath() {
        return mCheckFirmwareUpdate.getFirmwareSavePath();
    }


    public String getFirmwareLocalpath() {
        return mCheckFirmwareUpdate.getFirmwareLocalpath();
    }


    public String getVersionName() {
        return mCheckFirmwareUpdate.getVersionName();
    }

    /**
     * Stays empty until a check gets a reply; it is then taken from the server's version_name on
     * the background thread.
     */
    public String getAppVersionName() {
        return mAppVersionName;
    }


    public int getSeviceUpdateCode() {
        return mCheckFirmwareUpdate.getSeviceUpdateCode();
    }


    public String getDescription() {
        return mCheckFirmwareUpdate.getDescription();
    }


    public void savefirmwareInfo() {
        mCheckFirmwareUpdate.savefirmwareInfo();
    }

    public void checkFirmwareAvailable() {
        mCheckFirmwareUpdate.checkFirmwareAvailable();
    }

    public int getLocalFirmwareVersionCode() {
        return mCheckFirmwareUpdate.getLocalFirmwareVersionCode();
    }


    public boolean isBurn() {
        return mCheckFirmwareUpdate.isBurn();
    }


    public int getMinFirmwareVersion() {
        return mCheckFirmwareUpdate.getMinFirmwareVersion();
    }

    public void saveMinFirmwareVersion() {
        mCheckFirmwareUpdate.saveMinFirmwareVersion();
    }


    public void saveBurn() {
        mCheckFirmwareUpdate.saveBurn();
    }

    public String getLocalUpgradeInfo() {
        return mCheckFirmwareUpdate.getLocalUpgradeInfo();
    }

    public void checkAppUpdate() {
        mLocalAppVersionCode = Util.getAppVersionCode();
        new CheckingUpdateTask().executeOnExecutor(LIMITED_TASK_EXECUTOR_2);
    }

    private class CheckingUpdateTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {

        public CheckingUpdateTask() {
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            try {
                return ifUpdate(String.format("/app/v1/check/update?title=QooCam&language=%s&p=android",
                        Util.getLanguageCode()));
            } catch (ServiceException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            // Runs on the main thread; the flag and event 203 follow only when the server version
            // is higher and a URI string is present.
            if (result != null && result.first && result.second != null) {
                mAppUpdateState = true;
                EventBusUtil.sendEvent(203, null);// 后台检测到更新消息
            }
        }

        /**
         * With a null reply, version_code stays 0, so the result is false for any non-negative
         * local code; with server 42 and local 41 it is (true, release_uri).
         */
        public Pair<Boolean, String> ifUpdate(String url) throws ServiceException {
            BaseModelManager api = new BaseModelManager();
            JSONObject json = api.fetchData(url, null);
            int version_code = 0;
            String uri = "";
            if (json != null) {
                version_code = json.optInt("version_code");
                uri = json.optString("release_uri");
                json.optString("description");
                String version_name = json.optString("version_name");//最新的App版本号
                // Written on the pool thread while getAppVersionName may read it from another
                // thread.
                mAppVersionName = version_name;
            }
            return new Pair<Boolean, String>(version_code > mLocalAppVersionCode, uri);
        }

    }

    public void setServerFileName(String version) {
        mCheckFirmwareUpdate.setServerFileName(version);
    }

    public void checkUpgradeRemind(int version) {
        mCheckFirmwareUpdate.checkUpgradeRemind(version);
    }

    public boolean isUpgradeRemind() {
        return mCheckFirmwareUpdate.isUpgradeRemind();
    }

    public boolean isUpdateReminded() {
        return mUpdateReminded;
    }

    public void setUpdateReminded(boolean updateReminded) {
        mUpdateReminded = updateReminded;
    }
    public boolean isAppUpgrade() { return appUpgrade;}
    public void setAppUpgrade(boolean appUpgrade) { this.appUpgrade = appUpgrade; }
}

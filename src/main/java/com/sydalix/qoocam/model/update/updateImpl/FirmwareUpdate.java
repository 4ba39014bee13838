/*
 * Checks a firmware update server for newer camera firmware and keeps track of the downloaded
 * package on local storage. The constructor calls the overridable configureFirmwareInformation.
 * There each subclass sets its project code, product code and preference keys, and the base then
 * builds the config and firmware paths. checkFirmwareAvailable records the local version code,
 * then runs a background task that queries the server and stores the returned version,
 * description, minimum version and burn flag in fields. That task then posts a firmware-update
 * event saying whether a newer version exists. After a download, savefirmwareInfo records the
 * package name and description so getFirmwareLocalpath and getLocalUpgradeInfo can read them back
 * later.
 */
package com.sydalix.qoocam.model.update.updateImpl;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.update.BaseModelManager;
import com.sydalix.qoocam.model.update.ServiceException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class FirmwareUpdate implements ICheckFirmwareUpdate {

    /**
     * The %s is filled with PRODUCT_CODE, so for "QooCam8K" firmware goes to ROOT_DIR +
     * "/Upgrade/QooCam8K/firmware/"; the config directory below follows the same pattern.
     */
    public static String UPGRADE_FIRMWARE_DIR = FileUtils.ROOT_DIR + "/Upgrade/%s/firmware/";
    public static String UPGRADE_CONFIG_DIR = FileUtils.ROOT_DIR + "/Upgrade/%s/config/";
    /**
     * Static, so the update checks of every instance share these two threads.
     */
    public static ExecutorService LIMITED_TASK_EXECUTOR_2 = Executors.newFixedThreadPool(2);

    // init when configureFirmwareInformation
    protected String PROJECT_CODE = null;
    protected String PRODUCT_CODE = null;
    protected String CONFIG_PATH = null;
    protected String UPGRADE_INFO_PATH = null;
    protected String mUpgradePackageMatchName = null;  //固件版本tag
    protected String mUpgradeFirmwareDir = null;
    /**
     * minVersion, burn and localVersion hold preference key names; the values stored under them
     * are read and written through SettingSharedPreferences.
     */
    protected String minVersion = null;
    protected String burn = null;
    protected String localVersion = "";
    private String mDownloadUrl = null;
    /**
     * This field and the ones through mVersionName stay at their defaults until a server reply
     * arrives.
     */
    private int mSeviceUpdateVersionCode = 0;
    private String mDescription = "";
    private int mLocalUpdateVersionCode = 0;
    private boolean mFirmwareUpdateState = false;
    private String mVersionName = "";
    private boolean mUpgradeRemind = false;
    /**
     * These hold the last reply's min_ver and is_burn until saveMinFirmwareVersion and saveBurn
     * persist them.
     */
    private int minVer, isBurn;
    public String serverFileName = "";

    /**
     * configureFirmwareInformation runs inside this constructor, before any subclass field
     * initializers would run, so whatever it sets must live in fields of this class, as in the
     * shown subclasses.
     */
    public FirmwareUpdate() {
        configureFirmwareInformation();
    }

    @Override
    public void checkFirmwareAvailable() {
        // Read on the calling thread, so ifUpdate compares against the version as it was when the
        // check started.
        mLocalUpdateVersionCode = getLocalFirmwareVersionCode();
        new CheckingUpdateTask().executeOnExecutor(LIMITED_TASK_EXECUTOR_2);
    }

    @Override
    public void checkUpgradeRemind(int sdkVersion) {
        // The comparison is strict, so equal versions clear the flag: local 345 with sdkVersion
        // 340 sets it, while 340 with 340 clears it.
        if (getLocalFirmwareVersionCode() > sdkVersion) {
            mUpgradeRemind = true;
        } else {
            mUpgradeRemind = false;
        }
    }

    @Override
    public boolean isUpgradeRemind() {
        return mUpgradeRemind;
    }

    @Override
    public boolean isFirmwareUpdateState() {
        return mFirmwareUpdateState;
    }

    @Override
    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    @Override
    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public int getSeviceUpdateCode() {
        return mSeviceUpdateVersionCode;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getFirmwareSavePath() {
        // Built from the current server reply, because the file name depends on the version name
        // or code. getFirmwareLocalpath instead uses the name stored in Config.txt.
        return mUpgradeFirmwareDir + getFirmWareFileName();
    }

    @Override
    public void savefirmwareInfo() {
        // Config.txt is written first so the cleanup below reads back the new name and deletes the
        // other files in the firmware folder. Call this only while the server reply fields still
        // describe the downloaded package.
        FileUtils.saveStringToFile(CONFIG_PATH, getFirmWareFileName());
        FileUtils.saveStringToFile(UPGRADE_INFO_PATH, mDescription);
        SettingSharedPreferences.saveInt(localVersion, mSeviceUpdateVersionCode);

        FileUtils.delUselessFilesByFilterName(mUpgradeFirmwareDir, FileUtils.getFileFirstRowContent(CONFIG_PATH));
    }

    @Override
    public String getFirmwareLocalpath() {
        // Uses the file name last stored by savefirmwareInfo, so it points at the previously
        // downloaded package even before a new check.
        return mUpgradeFirmwareDir + FileUtils.getFileFirstRowContent(CONFIG_PATH);
    }

    @Override
    public String getLocalUpgradeInfo() {
        return FileUtils.getFileContent(UPGRADE_INFO_PATH);
    }

    protected void configureFirmwareInformation() {
        // The subclass override must set PRODUCT_CODE before calling this; the paths are fixed
        // from then on.
        String config_dir = String.format(UPGRADE_CONFIG_DIR, PRODUCT_CODE);
        CONFIG_PATH = config_dir + "Config.txt";
        UPGRADE_INFO_PATH = config_dir + "Upgrade.txt";
        mUpgradeFirmwareDir = String.format(UPGRADE_FIRMWARE_DIR, PRODUCT_CODE);

        FileUtils.createFolder(config_dir);
        FileUtils.createFolder(mUpgradeFirmwareDir);
    }

    @Override
    public boolean isBurn() {
        return SettingSharedPreferences.getBoolean(burn, false);
    }

    @Override
    public int getMinFirmwareVersion() {
        return SettingSharedPreferences.getInt(minVersion);
    }

    @Override
    public void saveMinFirmwareVersion() {
        SettingSharedPreferences.saveInt(minVersion, minVer);
    }

    @Override
    public void saveBurn() {
        // Only an is_burn value of 1 is stored as true; the 0 from a missing field stores false.
        SettingSharedPreferences.saveBoolean(burn, isBurn == 1);
    }

    protected abstract String getFirmWareFileName();


    private class CheckingUpdateTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            try {
                // check Qoocam_ego camera version code
                String cam_version_code = "";
                // Only equipment type 3 sends its last stored camera version as current_ver; other
                // types send it empty.
                int type = GlobalSetting.getInstance().getCommonEquipmentType();
                if (type == 3) {
                    cam_version_code = String.valueOf(SettingSharedPreferences.getLastQoocamEgoVersionCode());
                }
                // check firmware update
                String urlTail = String.format("/app/v1/check/update?title=%s&language=%s&p=%s&current_ver=%s&app_version=%s",
                        PROJECT_CODE, Util.getLanguageCode(), "CAMERA", cam_version_code, Util.getAppVersionNumber());
                LogU.d(" CheckingUpdateTask" + urlTail);

                return ifUpdate(urlTail);

            } catch (ServiceException e) {
                e.printStackTrace();
            }

            // A ServiceException yields null, and onPostExecute then posts no event.
            return null;
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            // Runs on the main thread. The update flag and download URL change only when the reply
            // had a release_uri. The event is posted whenever the request did not fail.
            if (result != null) {
                if (!result.second.isEmpty()) {
                    mFirmwareUpdateState = result.first;
                    mDownloadUrl = result.second;
                }
                EventBus.getDefault().post(new EventBusUtil.ObjectEvent("bus_event_firmware_update", result.first));
            }
        }

        // true have new verson
        public Pair<Boolean, String> ifUpdate(String urlTail) throws ServiceException {
            BaseModelManager baseModelManager = new BaseModelManager();

            // optInt and optString below return 0 and "" for missing keys, so a reply without
            // version_code counts as no update.
            JSONObject result = baseModelManager.fetchData(urlTail, null);

            LogU.i("result");
            boolean haveNewVersion = false;
            int version_code = 0;
            String release_uri = "";
            if (result != null) {
                version_code = result.optInt("version_code");
                release_uri = result.optString("release_uri");
                String description = result.optString("description");
                String version_name = result.optString("version_name");
                minVer = result.optInt("min_ver");
                isBurn = result.optInt("is_burn");
                // These fields are written on the background thread before onPostExecute posts the
                // event.
                mSeviceUpdateVersionCode = version_code;
                mDescription = description;
                mVersionName = version_name;
            }
            //Get the ego version
            int type = GlobalSetting.getInstance().getCommonEquipmentType();
            if (type == 3) {
                Log.d("lzh", "EgoVersion: " + SettingSharedPreferences.getLastQoocamEgoVersionCode());
                // A server code of 120 against a stored ego code of 115 gives true, and a server
                // code of 0 never counts as an update. Other types compare with the value recorded
                // in checkFirmwareAvailable.
                haveNewVersion = version_code != 0 && (version_code > SettingSharedPreferences.getLastQoocamEgoVersionCode());
            } else haveNewVersion = version_code > mLocalUpdateVersionCode;
            Pair<Boolean, String> pair = new Pair<>(haveNewVersion, release_uri);
            LogU.d(" ifUpdate " + pair);
            return pair;
        }
    }
}

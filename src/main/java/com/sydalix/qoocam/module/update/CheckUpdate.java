/*
 * Holds the results of update checks for the camera firmware and for the app in one shared
 * instance. checkUpdate and checkAppUpdate record the local version code and queue a
 * CheckingUpdateTask on a two-thread pool. The task queries UpdateModelManager for its mode and,
 * on the main thread, sets the matching flag and sends a broadcast when an update is reported.
 * checkUpgradeRemind separately compares the local firmware code with the version the camera
 * reports.
 */
package com.sydalix.qoocam.module.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;

import com.lannotix.sbcapp.SdkApi.CameraFixedInfo;
import com.sydalix.qoocam.util.Util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckUpdate {

    private Context mContext = null;
    private String mDownloadUrl = null;
    /**
     * Created by the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    private static CheckUpdate mInstance = null;
    /**
     * At most two checks run at once; any further tasks wait in the pool's queue.
     */
    public static ExecutorService LIMITED_TASK_EXECUTOR_2 = (ExecutorService) Executors
            .newFixedThreadPool(2);

    private int mSeviceUpdateVersionCode = 0;
    private String mDescription = "";
    private int mLocalUpdateVersionCode = 0;
    private int mLocalAppVersionCode = 0;

    private boolean mFirmwareUpdateState = false;
    private boolean mAppUpdateState = false;

    private String mVersionName = "";
    private String mAppVersionName = "";
    private boolean mUpgradeRemind = false;

    private CheckUpdate(Context context) {
        mContext = context;
    }

    public static CheckUpdate getInstance(Context context) {
        if (mInstance == null)
            mInstance = new CheckUpdate(context);
        return mInstance;
    }

    public boolean isFirmwareUpdateState() {
        return mFirmwareUpdateState;
    }

    public void setFirmwareUpdateState(boolean firmwareUpdateState) {
        this.mFirmwareUpdateState = firmwareUpdateState;
    }

    public boolean isAppUpdateState() {
        return mAppUpdateState;
    }

    public void setAppUpdateState(boolean appUpdateState) {
        this.mAppUpdateState = appUpdateState;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public void setAppVersionName(String name) {
        mAppVersionName = name;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public int getSeviceUpdateCode() {
        return mSeviceUpdateVersionCode;
    }

    public void setSeviceUpdateCode(int seviceUpdateVersionCode) {
        this.mSeviceUpdateVersionCode = seviceUpdateVersionCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void checkUpdate() {
        mLocalUpdateVersionCode = Util.getLocalUpdateVersionCode();
        // Codes below -1 are clamped, so a local code of -5 is sent as version_code=-1.
        if (mLocalUpdateVersionCode < -1) {
            mLocalUpdateVersionCode = -1;
        }
        // Mode 2 selects the firmware query in CheckingUpdateTask.
        new CheckingUpdateTask(2)
                .executeOnExecutor(LIMITED_TASK_EXECUTOR_2, new Void[0]);
    }


    public void checkAppUpdate() {
        mLocalAppVersionCode = Util.getAppVersionCode();
        // Mode 1 selects the app query, which has no version in its URL; the code reaches
        // UpdateModelManager instead.
        new CheckingUpdateTask(1)
                .executeOnExecutor(LIMITED_TASK_EXECUTOR_2,
                        new Void[0]);
    }

    private class CheckingUpdateTask extends
            AsyncTask<Void, Void, Pair<Boolean, String>> {

        private Exception mException = null;
        /**
         * A value of 2 means the firmware check; any other value is treated as the app check.
         */
        private int mCheckMode = 1;

        public CheckingUpdateTask(int getInfoMode) {
            mCheckMode = getInfoMode;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            try {
                String strUrl = null;
                int versionCode = 0;
                if (mCheckMode == 2) {
                    strUrl = String.format("/app/v1/check/update?title=%s&version_code=%d&language=%s", "XEME", mLocalUpdateVersionCode, Util.getLanguageCode());
                    versionCode = mLocalUpdateVersionCode;
                } else {
                    strUrl = String.format("/app/v1/check/update?title=QooCam&language=%s&p=android", Util.getLanguageCode());
                    versionCode = mLocalAppVersionCode;
                }
                UpdateModelManager mModelManager = new UpdateModelManager(mContext, mCheckMode, versionCode);
                return mModelManager.ifUpdate(strUrl);
            } catch (ServiceException e) {
                mException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            // Nothing changes unless the first value is true and the second is non-null. Flags are
            // never cleared here, so a flag set to true by an earlier check stays true.
            if (result == null || !result.first)
                return;
            if (result.second == null)
                return;
            if (mCheckMode == 2) {
                mFirmwareUpdateState = true;
                // Only the firmware check stores the second value as the download URL; the app
                // check sets its flag and ignores that value.
                mDownloadUrl = result.second;
                // Both modes send the same broadcast action, so a receiver must read
                // isFirmwareUpdateState or isAppUpdateState to tell them apart.
                Intent intent = new Intent(" latest_version_is_detected");
                mContext.sendBroadcast(intent);
            } else {
                mAppUpdateState = true;
                Intent intent = new Intent(" latest_version_is_detected");
                mContext.sendBroadcast(intent);
            }
        }
    }

    public void checkUpgradeRemind() {
        String nowversion = CameraFixedInfo.getInstance().getCameraVersion();
        // Used when the camera version is missing or not an integer, so a reminder then needs a
        // local code above 100000000.
        int nowversionInt = 100000000;
        if (nowversion != null) {
            try {
                nowversionInt = Integer.parseInt(nowversion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int versionCode = Util.getLocalUpdateVersionCode();

        // For example, a camera version of "120" with a local code of 130 sets the reminder, while
        // equal codes clear it.
        if (versionCode > nowversionInt) {
            mUpgradeRemind = true;
        } else {
            mUpgradeRemind = false;
        }
    }

    public boolean isUpgradeRemind() {
        return mUpgradeRemind;
    }

    public void setUpgradeRemind(boolean mUpgradeRemind) {
        this.mUpgradeRemind = mUpgradeRemind;
    }
}

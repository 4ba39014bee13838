/*
 * Firmware update settings for the XEME project, which stores packages as "XEME_<server
 * code>_.bin" under the QooCam folders. The local version is the larger of the code in the stored
 * package name and the last camera version saved for QOOCAM_DEVICE. checkUpgradeRemind refreshes
 * that saved camera version.
 */
package com.sydalix.qoocam.model.update.updateImpl;

import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;

public class XemeFirmwareUpdate extends FirmwareUpdate {
    @Override
    protected void configureFirmwareInformation() {
        PROJECT_CODE = "XEME";
        PRODUCT_CODE = "QooCam";
        mUpgradePackageMatchName = "XEME_%d_.bin";
        minVersion = PRODUCT_CODE + "minVersion";
        burn = PRODUCT_CODE + "burn";
        localVersion = PRODUCT_CODE + "localVersion";
        super.configureFirmwareInformation();
    }

    @Override
    public int getLocalFirmwareVersionCode() {
        return getLocalUpdateVersionCode();
    }

    // from file first row content get version code
    private int getLocalUpdateVersionCode() {
        String firstRow = FileUtils.getFileFirstRowContent(CONFIG_PATH);
        File file = new File(getFirmwareLocalpath());
        int local_version_code = 0;
        if (file.exists() && firstRow != null && firstRow.length() > 0) {
            // "XEME_210_.bin" splits into "XEME", "210" and ".bin", giving 210.
            String[] versions = firstRow.split("_");
            if (versions.length > 1) {
                local_version_code = Integer.parseInt(versions[1]);
            }
        }
        int lastcameraversion = GlobalSetting.getInstance().getLastCameraVersion(GlobalSetting.QOOCAM_DEVICE);
        // A stored package of 210 and a last camera version of 215 return 215, so the newer of the
        // two is what gets compared with the server code.
        if (local_version_code < lastcameraversion) {
            return lastcameraversion;
        }
        return local_version_code;
    }

    @Override
    public void checkUpgradeRemind(int sdkVersion) {
        // The remind flag is computed from the previously saved camera version before sdkVersion
        // replaces it.
        super.checkUpgradeRemind(sdkVersion);
        GlobalSetting.getInstance().saveLastCameraVersion(GlobalSetting.QOOCAM_DEVICE, sdkVersion);
    }

    @Override
    protected String getFirmWareFileName() {
        // Named from the server code, so it matches what the split above reads back.
        return String.format(mUpgradePackageMatchName, getSeviceUpdateCode());
    }
}

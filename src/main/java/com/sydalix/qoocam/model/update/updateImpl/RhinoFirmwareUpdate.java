/*
 * Firmware update settings for the Rhino project. The package name is "R0U" plus the server's
 * version name plus ".bin", and the local version code is read back from digits in that stored
 * name.
 */
package com.sydalix.qoocam.model.update.updateImpl;

import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;

public class RhinoFirmwareUpdate extends FirmwareUpdate {

    @Override
    public void configureFirmwareInformation() {
        PROJECT_CODE = "Rhino";
        PRODUCT_CODE = "QooCamFun";
        mUpgradePackageMatchName = "R0U%s.bin";
        minVersion = PRODUCT_CODE + "minVersion";
        burn = PRODUCT_CODE + "burn";
        localVersion = PRODUCT_CODE + "localVersion";
        super.configureFirmwareInformation();
    }

    @Override
    public int getLocalFirmwareVersionCode() {
        String firstRow = FileUtils.getFileFirstRowContent(CONFIG_PATH);
        File file = new File(getFirmwareLocalpath());
        int local_version_code = 0;
        // Stays 0 when the package file is missing or Config.txt is empty.
        if (file.exists() && firstRow != null && firstRow.length() > 0) {
            // Takes characters 3 to 5 of the stored name, so "R0U123.bin" gives "123" and then
            // 123; a non-numeric slice leaves 0.
            String version_code = firstRow.substring(3, 6);
            if (version_code.length() > 1) {
                try {
                    local_version_code = Integer.parseInt(version_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return local_version_code;
    }

    @Override
    protected String getFirmWareFileName() {
        // Uses the version name string rather than the numeric server code.
        return String.format(mUpgradePackageMatchName, getVersionName());
    }

    @Override
    public String getFirmwareSavePath() {
        return mUpgradeFirmwareDir + getFirmWareFileName();
    }
}

/*
 * Ego variant that fills in the Ego identifiers and key names before the parent configuration
 * runs. It reads the local version from shared preferences instead of a config file.
 */
package com.sydalix.qoocam.model.update.updateImpl

import com.sydalix.qoocam.model.configure.SettingSharedPreferences

class EgoFirmwareUpdate : BaseFirmwareUpdate() {
    override fun setServerFileName(serverFileName: String) {
        this.serverFileName = serverFileName
    }

    override fun getFirmwareSavePath(): String {
        return mUpgradeFirmwareDir + serverFileName
    }

    override fun configureFirmwareInformation() {
        PROJECT_CODE = "EAGLE"
        PRODUCT_CODE = "EGO"
        mUpgradePackageMatchName = "update_Ego%d.eagle"
        // Each key is prefixed with the product code, so this one becomes "EGOminVersion".
        minVersion = PRODUCT_CODE + "minVersion"
        burn = PRODUCT_CODE + "burn"
        localVersion = PRODUCT_CODE + "localVersion"
        // Called last, so anything the parent does with these fields sees the Ego values.
        super.configureFirmwareInformation()
    }

    override fun getLocalFirmwareVersionCode(): Int {
        return SettingSharedPreferences.getInt(localVersion)
    }
}

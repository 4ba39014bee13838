/*
 * Works out where the firmware file is saved and turns dotted firmware version strings into
 * integers. The installed version comes from the first row of the config file at CONFIG_PATH, and
 * only when the file at firmwareLocalpath exists. The version text is cut from that row and passed
 * to parseNewDeviceFirmwareVersionCode.
 */
package com.sydalix.qoocam.model.update.updateImpl

import com.sydalix.qoocam.model.media.manage.FileUtils
import java.io.File

open class BaseFirmwareUpdate : FirmwareUpdate() {

    override fun getFirmwareSavePath(): String {
        return mUpgradeFirmwareDir + getFirmWareFileName()
    }

    override fun getFirmWareFileName(): String {
        return serverFileName
    }

    /**
     * Only the first three parts are used, and later one-character parts are padded to two digits.
     * For example, "v1.2.13" becomes "1"+"02"+"13", which is 10213. Null or "" returns
     * Int.MAX_VALUE. A non-numeric part throws NumberFormatException.
     */
    fun parseNewDeviceFirmwareVersionCode(strFirmwareVersion: String?): Int {
        if (strFirmwareVersion != null) {
            val formatStr = strFirmwareVersion
                    .replace("v", "")
                    .replace("V", "")
            val items = formatStr.split(".").toTypedArray()
            val codeBuilder = StringBuilder("")
            var j = 0
            while (j < items.size && j < 3) {
                val item = if (j != 0 && items[j].length < 2) String.format("%02d", Integer.parseInt(items[j])) else items[j]
                codeBuilder.append(item)
                j++
            }
            if (codeBuilder.isNotEmpty()) {
                return Integer.parseInt(codeBuilder.toString())
            }
        }
        return Int.MAX_VALUE
    }

    /**
     * Returns 0 if the file is missing, the row is empty, or parsing inside the try fails.
     */
    override fun getLocalFirmwareVersionCode(): Int {
        val firmwareLocal = FileUtils.getFileFirstRowContent(CONFIG_PATH)
        var currentCode = 0
        if (File(firmwareLocalpath).exists()) {
            if (firmwareLocal.isNotEmpty()) {
                // Takes the text between "update_" and the last dot. For example,
                // "update_v1.2.3.img" gives "v1.2.3", which parses to 10203.
                val currentPointVersion = firmwareLocal
                        .substring(firmwareLocal.indexOf("update_") + "update_".length, firmwareLocal.lastIndexOf("."))
                if (currentPointVersion.isNotEmpty()) {
                    try {
                        currentCode = parseNewDeviceFirmwareVersionCode(currentPointVersion)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return currentCode
    }
}

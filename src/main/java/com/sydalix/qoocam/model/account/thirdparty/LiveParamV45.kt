/*
 * Holds the option lists for a live stream, each with the index the user chose, plus the push URL.
 * Its methods turn the chosen display labels into the strings the camera uses. Each chosen index
 * must lie inside its list, or the lookup throws IndexOutOfBoundsException.
 */
package com.sydalix.qoocam.model.account.thirdparty

/**
 * 干嘛的：   直播参数数据类
 *
 */
data class LiveParamV45 @JvmOverloads constructor(
    val platform: String,

    val resolutionNFpses: List<String>,  // 分辨率和帧数参数集合[用户UI显示]
    var resolutionNFpsChosenIndex: Int,      // 已选择的分辨率和帧数


    val mbpses: List<String>,
    var mbpsChosenIndex: Int,      // 已选择的码率

    val encoders: List<String>,     // H.264 H.265
    var encoderChosenIndex: Int,    // 已选择的编码格式

    var pushUrl: String = ""  // 推流地址
) {

    ///////////////////////////////////////////////////////////////////////////
    // 成员方法，非必须
    ///////////////////////////////////////////////////////////////////////////
    fun toCamResolutionNFps(): String {
        val resolutionNFps = resolutionNFpses[resolutionNFpsChosenIndex]
        // For example, "8K@25" becomes "7680x3840@25". Any label not listed, including "2K@30",
        // becomes "1920x1920@30".
        val camResolutionNFps = when(resolutionNFps) {
            "4K@24" -> "3840x1920@24"
            "4K@25" -> "3840x1920@25"
            "4K@30" -> "3840x1920@30"
            "8K@24" -> "7680x3840@24"
            "8K@25" -> "7680x3840@25"
            "8K@30" -> "7680x3840@30"
            "2K@30" -> "1920x1920@30"
            else -> "1920x1920@30"
        }
        return camResolutionNFps
    }

    fun toCamResolutionNFps180(): String {
        val resolutionNFps = resolutionNFpses[resolutionNFpsChosenIndex]
        // All three 2160P frame rates map to "@24". An unknown label becomes "3840x3840@24".
        val camResolutionNFps = when(resolutionNFps) {
            "2160P@24", "2160P@25", "2160P@30" -> "2160x2160@24"
            "4K@24" -> "3840x3840@24"
            "4K@25" -> "3840x3840@25"
            "4K@30" -> "3840x3840@30"
            "2880P@24" -> "2880x2880@24"
            "2880P@25" -> "2880x2880@25"
            "2880P@30" -> "2880x2880@30"
            else -> "3840x3840@24"
        }
        return camResolutionNFps
    }

    fun toCamMbps(): String {
        val mbps = mbpses[mbpsChosenIndex]

       // For example, "20Mb/s" becomes "20". Only that exact suffix text is removed.
       val camMbps=mbps.replace("Mb/s","");
        return camMbps;
    }

    fun toCamEncoder(): String {
        val encoder = encoders[encoderChosenIndex]
        // Matching is exact, so any other text, such as "h265" in lower case, falls back to
        // "h264".
        val camEncoder = when(encoder) {
            "H.264" -> "h264"
            "H.265" -> "h265"
            else -> "h264"
        }
        return camEncoder
    }
}

/*
 * Declares one getter per live mode and a flag for 8K resolution. The getters are declared
 * nullable, and an implementation may narrow them to non-null, as CompatPlatformSingleton does.
 */
package com.sydalix.qoocam.model.account.thirdparty

/**
 * 干嘛的：  为方便使用，使用单例模式理cm45的直播参数
 *
 */
interface IPlatformLiveParamV45 {
     fun getLiveParamV45Mode_app_vlog(): LiveParamV45?

     fun getLiveParamV45Mode_app_360(): LiveParamV45?

     fun getLiveParamV45Mode_cam_180(): LiveParamV45?

     fun getLiveParamV45Mode_cam_360_4k(): LiveParamV45?

     fun getLiveParamV45Mode_cam_360_4k_10bit(): LiveParamV45?

     fun getLiveParamV45Mode_cam_360_8k(): LiveParamV45?

     fun getLiveParamV45Mode_cam_360_8k_10bit(): LiveParamV45?

     fun is8KResolution(): Boolean

     fun set8KResolution(is8KResolution: Boolean)

}

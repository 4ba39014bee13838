/*
 * Caches one LiveParamV45 for each live mode. Each is built by the PlatformLiveParamV45 factory on
 * the first call to its getter and reused afterwards. Changes a caller makes to a cached object's
 * chosen indexes or pushUrl are therefore seen by every later caller for the life of the process.
 * The 8K flag is stored separately and none of the getters here read it.
 */
package com.sydalix.qoocam.model.account.thirdparty

/**
 * 干嘛的： 单例，各模式的直播参数懒加载后缓存
 *
 */
object CompatPlatformSingleton : IPlatformLiveParamV45 {

    private var liveParamV45Mode_app_vlog: LiveParamV45? = null
    override fun getLiveParamV45Mode_app_vlog(): LiveParamV45 {
        // The null check makes creation lazy: the first call builds the object and every later
        // call returns that same instance.
        if (liveParamV45Mode_app_vlog == null) {
            liveParamV45Mode_app_vlog = PlatformLiveParamV45.newCompatLiveParamV45_app_vlog()
        }
        return liveParamV45Mode_app_vlog!!
    }

    /**
     * The same lazy pattern repeats for each mode, with its own field and its own factory method,
     * so modes never share one object.
     */
    private var liveParamV45Mode_app_360: LiveParamV45? = null
    override fun getLiveParamV45Mode_app_360(): LiveParamV45 {
        if (liveParamV45Mode_app_360 == null) {
            liveParamV45Mode_app_360 = PlatformLiveParamV45.newCompatLiveParamV45_app_360()
        }
        return liveParamV45Mode_app_360!!
    }

    private var liveParamV45Mode_cam_180: LiveParamV45? = null
    override fun getLiveParamV45Mode_cam_180(): LiveParamV45 {
        if (liveParamV45Mode_cam_180 == null) {
            liveParamV45Mode_cam_180 = PlatformLiveParamV45.newCompatLiveParamV45_cam_180()
        }
        return liveParamV45Mode_cam_180!!
    }

    private var liveParamV45Mode_cam_360_4k: LiveParamV45? = null
    override fun getLiveParamV45Mode_cam_360_4k(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_4k == null) {
            liveParamV45Mode_cam_360_4k = PlatformLiveParamV45.newCompatLiveParamV45_cam_360_4k()
        }
        return liveParamV45Mode_cam_360_4k!!
    }

    private var liveParamV45Mode_cam_360_4k_10bit: LiveParamV45? = null
    override fun getLiveParamV45Mode_cam_360_4k_10bit(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_4k_10bit == null) {
            liveParamV45Mode_cam_360_4k_10bit =
                PlatformLiveParamV45.newCompatLiveParamV45_cam_360_4k_10bit()
        }
        return liveParamV45Mode_cam_360_4k_10bit!!
    }

    private var liveParamV45Mode_cam_360_8k: LiveParamV45? = null
    override fun getLiveParamV45Mode_cam_360_8k(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_8k == null) {
            liveParamV45Mode_cam_360_8k = PlatformLiveParamV45.newCompatLiveParamV45_cam_360_8k()
        }
        return liveParamV45Mode_cam_360_8k!!
    }

    private var liveParamV45Mode_cam_360_8k_10bit: LiveParamV45? = null
    override fun getLiveParamV45Mode_cam_360_8k_10bit(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_8k_10bit == null) {
            liveParamV45Mode_cam_360_8k_10bit =
                PlatformLiveParamV45.newCompatLiveParamV45_cam_360_8k_10bit()
        }
        return liveParamV45Mode_cam_360_8k_10bit!!
    }


    /**
     * Starts false. It only changes through set8KResolution, and nothing in this object derives it
     * from the cached parameters.
     */
    private var is8KResolution = false

    override fun set8KResolution(is8KResolution: Boolean) {
        this.is8KResolution = is8KResolution
    }

    override fun is8KResolution(): Boolean {
        return is8KResolution
    }
}

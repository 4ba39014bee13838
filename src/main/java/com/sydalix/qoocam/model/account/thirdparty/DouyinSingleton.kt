/*
 * Wraps the Douyin live SDK so the app can bind a Douyin account, open and close a broadcast, and
 * report SDK errors to the screen that registered last. The SDK is initialised once when the
 * object is first touched, and the cached user name is restored only when the SDK still reports
 * authorization. Binding logs in through the SDK, fetches the account nickname off the main thread
 * and persists it. startLive asks the SDK for an RTMP push URL and stores it on the Douyin live
 * parameters in LiveManager, and stopLive closes the room using the openRoomId kept from the last
 * successful start. The object also builds each platform live-parameter set lazily, and keeps the
 * option lists and cache keys for the settings screens.
 */
package com.sydalix.qoocam.model.account.thirdparty

import android.app.Activity
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.bytedance.android.openlive.broadcast.AccountAuthCallback
import com.bytedance.android.openlive.broadcast.DouyinLiveApi
import com.bytedance.android.openlive.broadcast.model.CamType
import com.bytedance.android.openlive.broadcast.model.LiveAngle
import com.sydalix.common.util.LogU
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.model.common.IntegerCallback
import com.sydalix.qoocam.model.configure.Constants
import com.sydalix.qoocam.model.live.LiveManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections

/**
 * As a Kotlin object there is one instance per process, so openRoomId, the error listeners and the
 * lazily built parameter sets are shared by every caller.
 */
object DouyinSingleton : AbsThirdParty(), IPlatformLiveParamV45 {
    const val TAG = "DouyinSingleton"

    /**
     * Settings for 180-degree streaming on the 8K enterprise camera: a cache key, a default, and
     * the allowed values. Each default appears in its own list, so a picker can always select it.
     */
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_180_RESOLUTION_FPS = "CACHE_KEY_PARAM_IN_CAM_8K_EP_180_RESOLUTION_FPS"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_180_RESOLUTION_FPS_DEFAULT = "4K@30"
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_180_RESOLUTION_FPS = arrayOf("4K@24", "4K@25", "4K@30", "2880P@24", "2880P@25", "2880P@30", "2160P@24", "2160P@25", "2160P@30")
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_180_BITRATE = "CACHE_KEY_PARAM_IN_CAM_8K_EP_180_BITRATE"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_180_BITRATE_DEFAULT = 4
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_180_BITRATE = arrayOf(3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 40, 50, 60, 80)
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_180_ENCODER = "CACHE_KEY_PARAM_IN_CAM_8K_EP_180_ENCODER"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_180_ENCODER_DEFAULT = "H.264"
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_180_ENCODER = arrayOf("H.264")
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_180_RTMP_URL = "CACHE_KEY_PARAM_IN_CAM_8K_EP_180_RTMP_URL"
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_180_ROOMID = "CACHE_KEY_PARAM_IN_CAM_8K_EP_180_ROOMID"

    /**
     * Settings for 360-degree 8K enterprise streaming. Unlike the 180 and in-app groups, the
     * encoder list also offers H.265, and resolutions go up to 8K.
     */
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_360_RESOLUTION_FPS = "CACHE_KEY_PARAM_IN_CAM_8K_EP_360_RESOLUTION_FPS"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_360_RESOLUTION_FPS_DEFAULT = "4K@30"
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_360_RESOLUTION_FPS = arrayOf("4K@24", "4K@25", "4K@30", "8K@24", "8K@25", "8K@30")
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_360_BITRATE = "CACHE_KEY_PARAM_IN_CAM_8K_EP_360_BITRATE"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_360_BITRATE_DEFAULT = 4
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_360_BITRATE = arrayOf(3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 40, 50, 60, 80)
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_360_ENCODER = "CACHE_KEY_PARAM_IN_CAM_8K_EP_360_ENCODER"
    const val CACHE_VALUE_PARAM_IN_CAM_8K_EP_360_ENCODER_DEFAULT = "H.264"
    val CACHE_VALUES_PARAM_IN_CAM_8K_EP_360_ENCODER = arrayOf("H.264", "H.265")
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_360_RTMP_URL = "CACHE_KEY_PARAM_IN_CAM_8K_EP_360_RTMP_URL"
    const val CACHE_KEY_PARAM_IN_CAM_8K_EP_360_ROOMID = "CACHE_KEY_PARAM_IN_CAM_8K_EP_360_ROOMID"
    

    /**
     * Settings for streaming from the app itself: one fixed resolution, one encoder, and a bitrate
     * list that stops at 30 instead of 80.
     */
    const val CACHE_KEY_PARAM_IN_APP_RESOLUTION_FPS = "CACHE_KEY_PARAM_IN_APP_RESOLUTION_FPS"
    const val CACHE_VALUE_PARAM_IN_APP_RESOLUTION_FPS_DEFAULT = "2K@30"
    val CACHE_VALUES_PARAM_IN_APP_RESOLUTION_FPS = arrayOf("2K@30")
    const val CACHE_KEY_PARAM_IN_APP_BITRATE = "CACHE_KEY_PARAM_IN_APP_BITRATE"
    const val CACHE_VALUE_PARAM_IN_APP_BITRATE_DEFAULT = 4
    val CACHE_VALUES_PARAM_IN_APP_BITRATE = arrayOf(3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30)
    const val CACHE_KEY_PARAM_IN_APP_ENCODER = "CACHE_KEY_PARAM_IN_APP_ENCODER"
    const val CACHE_VALUE_PARAM_IN_APP_ENCODER_DEFAULT = "H.264"
    val CACHE_VALUES_PARAM_IN_APP_ENCODER = arrayOf("H.264")
    const val CACHE_KEY_PARAM_IN_APP_RTMP_URL = "CACHE_KEY_PARAM_IN_APP_RTMP_URL"
    const val CACHE_KEY_PARAM_IN_APP_ROOMID = "CACHE_KEY_PARAM_IN_APP_ROOMID"

    /**
     * Template push URL and the site suffix that goes with it. No method in this object reads
     * either value.
     */
    const val FAKE_PUSH_URL_FOR_OTHER = "rtmp://push-rtmp-l26.douyincdn.com/third/stream-STREAM_ID_PLACEHOLDER?expire=EXPIRE_PLACEHOLDER&sign=SIGN_PLACEHOLDER"
    const val FAKE_PUSH_URL_FOR_OTHER_SITE = ".douyincdn.com"

    /**
     * Sent to callbacks and error listeners when the failure comes from this code rather than from
     * a status code the SDK returned.
     */
    private const val ERR_DEFAULT = -1
    /**
     * Starts out true in init, and only set8KResolution changes it.
     */
    private var is8KResolution : Boolean
    /**
     * Ordered list of screens that want SDK errors. Only the last entry is notified, so the order
     * decides who shows the error.
     */
    private var errorListeners: MutableList<ErrorListener>
    init {
        // Runs once, on the first access to the object. The SDK must be initialised before the
        // isAuthorized call below and before any other DouyinLiveApi call in this file.
        DouyinLiveApi.init(Utils.getApp(), 0L, 0L, AppUtils.getAppVersionCode().toLong(), "YOUR_DOUYIN_CLIENT_KEY")
        // A cached name is restored only while the SDK still holds an authorization. Otherwise the
        // in-memory name starts as null, so isBound returns false.
        mUserName = if (DouyinLiveApi.isAuthorized()) {
            ThirdPartyUtil.loadDouyinUserName()
        } else {
            null
        }
        errorListeners = ArrayList<ErrorListener>()
        is8KResolution = true
    }

    /**
     * Updates the in-memory name every time, but persists it only when it is non-empty. A null or
     * empty name therefore never overwrites the stored one.
     */
    override fun setUserName(userName: String?) {
        mUserName = userName
        LogU.i( TAG,"setUserName:${userName}")
        if (!TextUtils.isEmpty(userName)) {
            ThirdPartyUtil.saveDouyinUserName(userName)
        }
    }

    /**
     * With a null activity the method returns without invoking the callback, so the caller gets
     * neither success nor failure.
     */
    override fun bind(activity: Activity?, callback: IntegerCallback?) {
        if (null == activity) {
            return
        }
        // Recorded before the login starts, so other code can tell which platform the pending bind
        // belongs to.
        Constants.currBindLivePlatform = 2
        // The SDK reports the login result through this callback. Success leads on to the account
        // fetch, and failure passes the SDK error code through unchanged.
        DouyinLiveApi.login(activity, object : AccountAuthCallback {
            override fun onSuccess() {
                getAccountInfoOnSuccess(callback)
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                getAccountInfoOnFailed(errorCode, errorMsg, callback)
            }
        })
    }

    /**
     * Login alone does not bring the nickname in, so it is fetched on an IO thread. The callback
     * then runs on the main thread, with onFailed(-1) if getAccountInfo or the logging throws.
     */
    private fun getAccountInfoOnSuccess(callback: IntegerCallback?) {
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    val accountInfo = DouyinLiveApi.getAccountInfo()
                    LogU.i(TAG,"avatarThumb:${accountInfo.avatarThumb}")
                    LogU.i(TAG,"nickName:${accountInfo.nickName}")
                    // Goes through setUserName, so a non-empty nickname is also persisted and
                    // later launches restore it in init.
                    setUserName(accountInfo.nickName)
                    accountInfo//已经获取到用户信息AccountInfo主要含(头像,昵称等)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback?.onSuccess()
                }, {
                    LogU.e(TAG,"getAccountInfoOnSuccess error:$it")
                    callback?.onFailed(ERR_DEFAULT)//主要捕获异常
                })
    }

    /**
     * The only job of this method is to deliver the SDK failure code to the callback on the main
     * thread.
     */
    private fun getAccountInfoOnFailed(errorCode: Int, errorMsg: String, callback: IntegerCallback?) {
        Observable.just(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback?.onFailed(errorCode)
                }, {
                    LogU.e(TAG,"getAccountInfoOnFailed error:$it")
                    callback?.onFailed(ERR_DEFAULT)//主要捕获异常
                })
    }

    /**
     * setUserName(null) skips persisting because the name is empty. The explicit save with null is
     * what clears the stored name before the SDK logout.
     */
    override fun unbind() {
        setUserName(null)
        ThirdPartyUtil.saveDouyinUserName(null)
        DouyinLiveApi.quitLogin()

    }

    /**
     * Bound means both that the SDK holds an authorization and that a non-empty nickname is known.
     * An authorized session whose account fetch failed therefore counts as unbound.
     */
    override fun isBound(): Boolean {
        val isAuthorized = DouyinLiveApi.isAuthorized()//主要是获取判断用户是否授权
        val userNameNull = TextUtils.isEmpty(userName)
        LogU.d(TAG,"isBound:isAuthorized:${isAuthorized},usernameEmpty:${userNameNull}")
        return isAuthorized && !userNameNull
    }

    /**
     * Set by a successful startLive and read by stopLive. An empty value makes stopLive fail
     * without calling the SDK.
     */
    var openRoomId: String = ""

    /**
     * Chooses the camera type and angle from the connected camera and the LiveManager mode, then
     * starts the broadcast. For example, a connected 8K enterprise camera with captureMode 5 and
     * liveMode 100 yields (ANGLE_360, CAM).
     */
    fun startLive(callback: (Int, String, String, String) -> Unit) {
        val cm = CameraManager.getInstance()
        val camera = if (cm.checkCameraConnect()) {
            cm.curCamera
        } else {
            null
        }
        // These defaults cover the case with no camera connected, which starts an APP broadcast at
        // STANDARD angle.
        var camType = CamType.APP
        var liveAngle = LiveAngle.STANDARD//兜底为 Vlog 模式
        camera.apply {
            if(null != this){
                // Only the enterprise branch switches to CAM. Every other connected camera keeps
                // APP and differs only in angle.
                if(LiveManager.getInstance().is8kEnterprise()){//8K行业版
                    camType = CamType.CAM
                    val state = getState(null)
                    if(null != state){
                        // With captureMode 8 the angle comes from isLivePro180 alone, and liveMode
                        // is ignored.
                        if (state.captureMode == 8) {
                            if(LiveManager.getInstance().isLivePro180()){//是否 直播画像 Pro 180(行业版 8K 视频 180 度)
                                LogU.d(TAG, "直播模式为8K行业版 直播Pro 180")
                                liveAngle = LiveAngle.ANGLE_180
                            }else{
                                LogU.d(TAG, "直播模式为8K行业版 直播Pro 360")
                                liveAngle = LiveAngle.ANGLE_360
                            }
                        } else {
                            // Only liveMode 100 selects 360. Both 101 and any unknown value fall
                            // back to STANDARD.
                            when (LiveManager.getInstance().liveMode) {
                                100 -> {
                                    LogU.d(TAG, "直播模式为8K行业版 直播 360")
                                    liveAngle = LiveAngle.ANGLE_360
                                }
                                101 -> {
                                    LogU.d(TAG, "直播模式为8K行业版 直播 Vlog")
                                    liveAngle = LiveAngle.STANDARD
                                }
                                else -> {//兜底按照 Vlog
                                    LogU.d(TAG, "直播模式为8K行业版 没有命中 选择默认 Vlog (1)")
                                    liveAngle = LiveAngle.STANDARD
                                }
                            }
                        }
                    }else{
                        // With no state available, camType stays CAM while the angle falls back to
                        // STANDARD.
                        liveAngle = LiveAngle.STANDARD
                    }
                }else{//通常模式 Vlog 和 360 两种模式
                    when(LiveManager.getInstance().liveMode) {
                        100 -> {
                            LogU.d(TAG, "直播模式为 直播 360")
                            liveAngle = LiveAngle.ANGLE_360
                        }
                        101 -> {
                            LogU.d(TAG, "直播模式为 直播 Vlog")
                            liveAngle = LiveAngle.STANDARD
                        }
                        else -> {//兜底按照 Vlog
                            LogU.d(TAG, "直播模式为 没有命中 选择默认 Vlog (3)")
                            liveAngle = LiveAngle.STANDARD
                        }
                    }
                }
            }else{
                LogU.d(TAG, "相机未连接 选择默认 Vlog")
                liveAngle = LiveAngle.STANDARD
            }
        }
        // startBroadcast is a blocking SDK call, so it runs on an IO thread. Results, LiveManager
        // updates and the callback all happen on the main thread.
        Observable.just(Pair(liveAngle, camType))
                .subscribeOn(Schedulers.io())
                .map {
                    DouyinLiveApi.startBroadcast(it.first, it.second)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    if (resp != null && !TextUtils.isEmpty(resp.rtmpPushUrl)) {
                        // A non-empty push URL counts as success whatever the statusCode is. The
                        // room id is kept here so stopLive can close this room later.
                        openRoomId = resp.openRoomId
                        val statusCode = resp.statusCode
                        val prompts = resp.prompts
                        val pushUrl = resp.rtmpPushUrl
                        val douyinUserName = userName
                        LogU.d(TAG, "douyin statusCode:$statusCode")
                        // Only the part of the URL before '?' is logged, which keeps the query
                        // parameters out of the log.
                        LogU.d(TAG, "douyin pushUrl:${pushUrl.substringBefore('?')}")
                        LogU.d(TAG, "douyin userName:$douyinUserName")
                        LogU.d(TAG, "douyin openRoomId:$openRoomId")

                        // The push URL is stored on the Douyin entry in LiveManager, looked up by
                        // its localized name, so the streaming side reads it from there.
                        LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = pushUrl
                        callback.invoke(statusCode, prompts, pushUrl, douyinUserName)
                    } else {
                        val statusCode = resp.statusCode
                        val prompts = resp.prompts

                        // A zero status without a URL is passed to the callback but raises nothing
                        // to the error listeners.
                        if (statusCode != 0) {
                            errorOccurs(statusCode, prompts)
                        }

                        LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = ""
                        callback.invoke(statusCode, prompts, "", "")
                    }
                }, {
                    // If the SDK call throws, the stored push URL is cleared and the caller gets
                    // -1 with a generic message, just as listeners do.
                    LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = ""
                    LogU.e(TAG, "douyin startLive error: $it")
                    val errMsg = StringUtils.getString(R.string.str_error_reason_unknown_error)
                    errorOccurs(ERR_DEFAULT, errMsg)
                    callback.invoke(ERR_DEFAULT, errMsg, "", "")
                })
    }

    /**
     * Same result handling as the other overload, but the caller supplies the camera type and
     * angle, so no camera or mode detection runs.
     */
    fun startLive(camType: CamType, liveAngle: LiveAngle, callback: (Int, String, String, String) -> Unit) {
        Observable.just(Pair(liveAngle, camType))
                .subscribeOn(Schedulers.io())
                .map {
                    DouyinLiveApi.startBroadcast(it.first, it.second)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    if (resp != null && !TextUtils.isEmpty(resp.rtmpPushUrl)) {
                        openRoomId = resp.openRoomId
                        val statusCode = resp.statusCode
                        val prompts = resp.prompts
                        val pushUrl = resp.rtmpPushUrl
                        val douyinUserName = userName
                        LogU.d(TAG, "douyin statusCode:$statusCode")
                        LogU.d(TAG, "douyin pushUrl:${pushUrl.substringBefore('?')}")
                        LogU.d(TAG, "douyin userName:$douyinUserName")
                        LogU.d(TAG, "douyin openRoomId:$openRoomId")

                        LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = pushUrl
                        LogU.d("hhhhqq>", "pushUrl douyin:${pushUrl.substringBefore('?')}")
                        callback.invoke(statusCode, prompts, pushUrl, douyinUserName)
                    } else {
                        val statusCode = resp.statusCode
                        val prompts = resp.prompts

                        if (statusCode != 0) {
                            errorOccurs(statusCode, prompts)
                        }

                        LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = ""
                        callback.invoke(statusCode, prompts, "", "")
                    }
                }, {
                    LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin)).pushUrl = ""
                    LogU.e(TAG, "douyin startLive error: $it")
                    val errMsg = StringUtils.getString(R.string.str_error_reason_unknown_error)
                    errorOccurs(ERR_DEFAULT, errMsg)
                    callback.invoke(ERR_DEFAULT, errMsg, "", "")
                })
    }

    /**
     * Closes the room stored in openRoomId on an IO thread and reports (statusCode, prompts) on
     * the main thread. A non-zero status also goes to the last registered error listener.
     */
    fun stopLive(callback: (Int, String) -> Unit) {

        // A blank or empty room id never reaches the SDK. It becomes (-1, the empty-room-id
        // message) and goes through the same reporting path as an SDK failure.
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    (if (openRoomId.isNotEmpty() && openRoomId.isNotBlank()) {
                        openRoomId
                    } else {
                        null
                    })?.let {
                        // Both branches return the SDK's own status and prompts unchanged, so the
                        // caller sees exactly what turnOffBroadcast reported.
                        val resp = DouyinLiveApi.turnOffBroadcast(it)
                        with(resp) {
                            val statusCode = this.statusCode
                            val prompts = this.prompts
                            if (this == null || this.statusCode != 0) {
                                Pair(statusCode, prompts)
                            } else {
                                Pair(statusCode, prompts)
                            }
                        }
                    }
                            ?:
                            Pair(ERR_DEFAULT, StringUtils.getString(R.string.str_error_reason_empty_roomid))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    val statusCode = pair.first
                    val prompts = pair.second
                    LogU.d(TAG, "statusCode:$statusCode,prompts:$prompts")
                    // Only non-zero codes reach the listeners, while the callback always receives
                    // the result, including success.
                    if (statusCode != 0) {
                        errorOccurs(statusCode, prompts)
                    }
                    callback.invoke(statusCode, prompts)
                }, {
                    val errMsg = StringUtils.getString(R.string.str_error_reason_unknown_error)
                    errorOccurs(ERR_DEFAULT, errMsg)
                    callback.invoke(ERR_DEFAULT, errMsg)
                })
    }

    /**
     * Sends the error to the most recently registered listener only. With no listeners the error
     * is dropped.
     */
    private fun errorOccurs(statusCode: Int, msg: String) {
        // For status 30012 whose prompt contains this fixed phrase, a fixed hint is appended to
        // the message before it is delivered.
        if (statusCode == 30012 && msg.contains("完成实名认证")) {
            val err30012Msg = "(若已实名,请在10分钟后再试)"
            (if (errorListeners.isNotEmpty()) errorListeners else null)?.apply {
                this.last().run {
                    onError(statusCode, msg + err30012Msg)
                }
            }
        } else {
            (if (errorListeners.isNotEmpty()) errorListeners else null)?.apply {
                this.last().run {
                    onError(statusCode, msg)
                }
            }
        }

    }

    /**
     * Makes the given listener the last entry so it receives the next error. For example,
     * registering A into [A, B, C] swaps indexes 0 and 2, giving [C, B, A].
     */
    fun registerErrorListener(errorListener: ErrorListener) {
        // When the list holds fewer than two entries, the listener is appended directly.
        if (errorListeners.size > 1) {
            val indexOf = errorListeners.indexOf(errorListener)
            if (indexOf >= 0) {
                if (indexOf != errorListeners.lastIndex) {
                    LogU.d(TAG, "registerErrorListener:$errorListener,交换")
                    // A swap, not a move, so the listener that was last takes the registering
                    // listener's old position.
                    Collections.swap(errorListeners, errorListeners.lastIndex, indexOf)
                } else {
                    LogU.d(TAG, "registerErrorListener:$errorListener,已经在最后")
                }
            } else {
                LogU.d(TAG, "registerErrorListener:$errorListener,添加")
                errorListeners.add(errorListener)
            }
        } else {
            LogU.d(TAG, "registerErrorListener:$errorListener,添加")

            errorListeners.add(errorListener)
        }
    }

    /**
     * Besides the given listener, this also removes every registered Activity that is finishing or
     * destroyed, so screens that never unregistered stop receiving errors.
     */
    fun unregisterErrorListener(errorListener: ErrorListener) {
        errorListeners.remove(errorListener)
        LogU.d(TAG, "unregisterErrorListener")
        // Matches are collected into a separate list first and removed afterwards. Removing during
        // the for loop over errorListeners would throw ConcurrentModificationException.
        mutableListOf<ErrorListener>().also {
            for (testObj in errorListeners) {
                // Only listeners that are Activities can be pruned. Any other listener type stays
                // until it is unregistered explicitly.
                if (testObj is Activity) {
                    if (testObj.isFinishing || testObj.isDestroyed) {
                        it.add(testObj)
                    }
                }
            }
        }.apply {
            for (i in this) {
                errorListeners.remove(i)
            }
        }
    }

    /**
     * Receives the SDK status code and the prompt text, which may carry the appended 30012 hint.
     */
    interface ErrorListener {
        fun onError(statusCode: Int, prompts: String)
    }

    /**
     * One cached parameter set per live mode. Each stays null until its getter first runs.
     */
    private var liveParamV45Mode_app_vlog: LiveParamV45? = null
    private var liveParamV45Mode_app_360: LiveParamV45? = null
    private var liveParamV45Mode_cam_180: LiveParamV45? = null
    private var liveParamV45Mode_cam_360_4k: LiveParamV45? = null
    private var liveParamV45Mode_cam_360_8k: LiveParamV45? = null
    private var liveParamV45Mode_cam_360_4k_10bit : LiveParamV45? = null
    private var liveParamV45Mode_cam_360_8k_10bit : LiveParamV45? = null

    /**
     * Builds the set on first call and then returns that same instance, so changes made by callers
     * last for the rest of the process. Each getter below follows this pattern.
     */
    override fun getLiveParamV45Mode_app_vlog(): LiveParamV45 {
        if (liveParamV45Mode_app_vlog == null) {
            liveParamV45Mode_app_vlog = PlatformLiveParamV45.newDouyinLiveParamV45_app_vlog()
        }
        return liveParamV45Mode_app_vlog!!
    }

    override fun getLiveParamV45Mode_app_360(): LiveParamV45 {
        if (liveParamV45Mode_app_360 == null) {
            liveParamV45Mode_app_360 = PlatformLiveParamV45.newDouyinLiveParamV45_app_360()
        }
        return liveParamV45Mode_app_360!!
    }

    override fun getLiveParamV45Mode_cam_180(): LiveParamV45 {
        if (liveParamV45Mode_cam_180 == null) {
            liveParamV45Mode_cam_180 = PlatformLiveParamV45.newDouyinLiveParamV45_cam_180()
        }
        return liveParamV45Mode_cam_180!!
    }

    override fun getLiveParamV45Mode_cam_360_4k(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_4k == null) {
            liveParamV45Mode_cam_360_4k = PlatformLiveParamV45.newDouyinLiveParamV45_cam_360_4k()
        }
        return liveParamV45Mode_cam_360_4k!!
    }

    override fun getLiveParamV45Mode_cam_360_4k_10bit(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_4k_10bit == null) {
            liveParamV45Mode_cam_360_4k_10bit = PlatformLiveParamV45.newDouyinLiveParamV45_cam_360_4k_10bit()
        }
        return liveParamV45Mode_cam_360_4k_10bit!!
    }

    override fun getLiveParamV45Mode_cam_360_8k(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_8k == null) {
            liveParamV45Mode_cam_360_8k = PlatformLiveParamV45.newDouyinLiveParamV45_cam_360_8k()
        }
        return liveParamV45Mode_cam_360_8k!!
    }

    override fun getLiveParamV45Mode_cam_360_8k_10bit(): LiveParamV45 {
        if (liveParamV45Mode_cam_360_8k_10bit == null) {
            liveParamV45Mode_cam_360_8k_10bit = PlatformLiveParamV45.newDouyinLiveParamV45_cam_360_8k_10bit()
        }
        return liveParamV45Mode_cam_360_8k_10bit!!
    }

    /**
     * Only stores the flag. No method in this object reads it except is8KResolution.
     */
    override fun set8KResolution(boolean: Boolean) {
        is8KResolution = boolean
    }

    override fun is8KResolution(): Boolean {
        return is8KResolution
    }

}

/*
 * Lazily created singleton for a YouTube live account. Binding is handed to a LiveAddressManage,
 * which is held weakly between uses and strongly while a request is pending; its success or error
 * is passed on to the caller's callback. The user name is kept in mUserName and in preferences,
 * along with the time it was saved. isOver30Day uses that time to expire the account, while a
 * separate permanent name outlives unbinding. Seven per-mode parameter sets are built on first
 * request and cached.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.live.LiveAddressManage;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.live.LiveParameter;
import com.sydalix.qoocam.model.live.LiveUtil;

import java.lang.ref.WeakReference;

public class YoutubeSingleton extends AbsThirdParty implements IPlatformLiveParamV45 {
    private static final String TAG = YoutubeSingleton.class.getName();
    /**
     * Held weakly so the singleton alone does not keep the manager alive. bind, unbind and
     * onActivityResult each check whether it has been collected.
     */
    private WeakReference<LiveAddressManage> mLiveAddressManageWr;
    /**
     * Strong reference kept only while a bind request is pending, so the manager survives until it
     * reports back.
     */
    private LiveAddressManage mPendingLiveAddressManage;
    /**
     * Each cache starts null, is filled by its getter on the first call and is reused afterwards.
     */
    private LiveParamV45 liveParamV45Mode_app_vlog = null;
    private LiveParamV45 liveParamV45Mode_app_360 = null;
    private LiveParamV45 liveParamV45Mode_cam_180 = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k_10bit = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k_10bit = null;
    private boolean is8KResolution = false;

    private static class SingletonHolder {
        private static final YoutubeSingleton INSTANCE = new YoutubeSingleton();
    }

    public static YoutubeSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Restores the saved name, or null if none; the save time is not checked here.
     */
    private YoutubeSingleton() {
        this.mUserName = ThirdPartyUtil.loadYoutubeUserName();
    }

    /**
     * Every call stamps the current time, even for null, and saves the name. The permanent name
     * changes only for a non-empty value, so getForeverUserName keeps the last real account.
     */
    public void setUserName(String userName) {
        this.mUserName = userName;
        LogU.i(TAG, "setUserName:" + userName);
        ThirdPartyUtil.saveYoutubeTime(TimeUtils.getNowString());
        ThirdPartyUtil.saveYoutubeUserName(userName);
        if (!StringUtils.isEmpty(userName)) {
            ThirdPartyUtil.saveYoutubePermanentlyUserName(userName);
        }
    }

    /**
     * Returns true when the account should count as expired: either there is no saved time, or the
     * saved time is 29 or more days from now in either direction.
     */
    public boolean isOver30Day() {
        String youtubeSaveTime = ThirdPartyUtil.loadYoutubeSaveTime();
        if (!StringUtils.isEmpty(youtubeSaveTime)) {
            // span measured in days (unit of 86400000 ms)
            long difDay = TimeUtils.getTimeSpanByNow(youtubeSaveTime, 86400000);
            LogU.i(TAG, "isOver30Day :" + Math.abs(difDay) + " ,saveTime=" + youtubeSaveTime);
            // Example: a name saved 30 days ago gives a span of magnitude 30, and 30 >= 29, so the
            // account is cleared. A name saved 10 days ago returns false and stays bound.
            if (Math.abs(difDay) >= 29) {
                LogU.i(TAG, "isOver30Day 已经超过时间:");
                setUserName(null);
                // Needed because setUserName(null) just stamped the current time. Clearing it
                // makes the next call take the no-time branch and return true at once.
                ThirdPartyUtil.saveYoutubeTime(null);
                ThirdPartyUtil.saveYoutubeUserName(null);
                LiveUtil.putValueInSharedPreferences("youtube_live_path", null);
                return true;
            }
            return false;
        }
        // A missing save time also counts as expired, but nothing is cleared in this branch.
        return true;
    }

    /**
     * Reuses the manager while it is still reachable, otherwise creates one for this activity. The
     * pending strong reference keeps it from being collected until success or error clears it. No
     * user name is set here.
     */
    public void bind(Activity activity, final IntegerCallback bindCallback) {
        LogU.i(TAG, "bind:");
        LiveAddressManage liveAddressManage = this.mLiveAddressManageWr == null ? null : this.mLiveAddressManageWr.get();
        if (liveAddressManage == null) {
            liveAddressManage = new LiveAddressManage(activity, false);
            this.mLiveAddressManageWr = new WeakReference<>(liveAddressManage);
        }
        this.mPendingLiveAddressManage = liveAddressManage;
        // Installed before the request starts, so a result is never reported with no listener. On
        // a reused manager this replaces any earlier callback, so only the latest bindCallback is
        // told. The last three callbacks do nothing.
        liveAddressManage.setCallBackLiveAddress(new LiveAddressManage.CallBackLiveAddress() {
            public void obtainLiveAddressSuccess(String liveUrl, String livePlanUrl) {
                mPendingLiveAddressManage = null;
                bindCallback.onSuccess();
            }

            public void obtainLiveAddressError(int errorCode) {
                mPendingLiveAddressManage = null;
                bindCallback.onFailed(Integer.valueOf(errorCode));
            }

            public void startObtainLiveAddress() {
            }

            public void obtainLiveAddressErrorContent(String content) {
            }

            public void showLiveUserName(String userName) {
            }
        });
        liveAddressManage.obtainYoutubeLiveAddress("");
    }

    /**
     * Clears the name, which also stamps a save time, then resets the platform's live parameter
     * and stored paths. Finally it asks the manager to unbind if it still exists; if the manager
     * was collected, only local state is reset.
     */
    public void unbind() {
        LogU.i(TAG, "unbind:");
        setUserName(null);
        LiveParameter liveParameter = LiveManager.getInstance().getLiveParameterByPlatform("youtube");
        if (liveParameter != null) {
            liveParameter.setLiveProUserName("QooCamUser");
            liveParameter.setLiveDescription(null);
            liveParameter.setLiveProUrl(null);
            liveParameter.setLivePlaneUrl(null);
        }
        LiveUtil.setLivePlanePathByPlatform(Constants.LIVE_PLATFORM_YOUTUBE, "");
        LiveUtil.setLivePathByPlatform(Constants.LIVE_PLATFORM_YOUTUBE, "");
        if (this.mLiveAddressManageWr != null && this.mLiveAddressManageWr.get() != null) {
            LogU.i(TAG, "unbind11:");
            this.mLiveAddressManageWr.get().unbind(Constants.LIVE_PLATFORM_YOUTUBE);
        }
    }

    /**
     * Bound status comes from the persisted name, not the field; the field is only logged.
     */
    public boolean isBound() {
        LogU.i(TAG, "isBound: username=" + this.mUserName + " ,saveUsername=" + ThirdPartyUtil.loadYoutubeUserName());
        return !TextUtils.isEmpty(ThirdPartyUtil.loadYoutubeUserName());
    }

    public String getUserName() {
        return super.getUserName();
    }

    /**
     * The last non-empty name ever set, still available after unbind or expiry.
     */
    public String getForeverUserName() {
        return ThirdPartyUtil.loadYoutubePermanentlyUserName();
    }

    /**
     * Forwarded only while the manager is reachable; otherwise the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mLiveAddressManageWr != null && this.mLiveAddressManageWr.get() != null) {
            this.mLiveAddressManageWr.get().onActivityResult(requestCode, resultCode, data);
        }
    }

    public LiveParamV45 getLiveParamV45Mode_app_vlog() {
        if (this.liveParamV45Mode_app_vlog == null) {
            this.liveParamV45Mode_app_vlog = PlatformLiveParamV45.newYoutubeLiveParamV45_app_vlog();
        }
        return this.liveParamV45Mode_app_vlog;
    }

    public LiveParamV45 getLiveParamV45Mode_app_360() {
        if (this.liveParamV45Mode_app_360 == null) {
            this.liveParamV45Mode_app_360 = PlatformLiveParamV45.newYoutubeLiveParamV45_app_360();
        }
        return this.liveParamV45Mode_app_360;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_180() {
        if (this.liveParamV45Mode_cam_180 == null) {
            this.liveParamV45Mode_cam_180 = PlatformLiveParamV45.newYoutubeLiveParamV45_cam_180();
        }
        return this.liveParamV45Mode_cam_180;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_4k() {
        if (this.liveParamV45Mode_cam_360_4k == null) {
            this.liveParamV45Mode_cam_360_4k = PlatformLiveParamV45.newYoutubeLiveParamV45_cam_360_4k();
        }
        return this.liveParamV45Mode_cam_360_4k;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_4k_10bit() {
        if (this.liveParamV45Mode_cam_360_4k_10bit == null) {
            this.liveParamV45Mode_cam_360_4k_10bit = PlatformLiveParamV45.newYoutubeLiveParamV45_cam_360_4k_10bit();
        }
        return this.liveParamV45Mode_cam_360_4k_10bit;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_8k() {
        if (this.liveParamV45Mode_cam_360_8k == null) {
            this.liveParamV45Mode_cam_360_8k = PlatformLiveParamV45.newYoutubeLiveParamV45_cam_360_8k();
        }
        return this.liveParamV45Mode_cam_360_8k;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_8k_10bit() {
        if (this.liveParamV45Mode_cam_360_8k_10bit == null) {
            this.liveParamV45Mode_cam_360_8k_10bit = PlatformLiveParamV45.newYoutubeLiveParamV45_cam_360_8k_10bit();
        }
        return this.liveParamV45Mode_cam_360_8k_10bit;
    }

    /**
     * Only stored and returned; no cached set here depends on it.
     */
    public void set8KResolution(boolean is8KResolution) {
        this.is8KResolution = is8KResolution;
    }

    public boolean is8KResolution() {
        return this.is8KResolution;
    }
}

/*
 * Lazily created singleton for one live-streaming account. The user name lives in mUserName and is
 * mirrored to shared preferences through ThirdPartyUtil, so it survives restarts and decides
 * isBound. bind only starts a Facebook SDK login that asks for video-publish permission. unbind
 * clears the name, resets the platform's live parameters and stored paths, and then logs out.
 * Seven parameter sets, one per capture mode, are built on first request and cached for reuse.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.live.LiveParameter;
import com.sydalix.qoocam.model.live.LiveUtil;

import java.util.Collections;
import java.util.List;

public class FacebookSingleton extends AbsThirdParty implements IPlatformLiveParamV45 {
    private static final String TAG = FacebookSingleton.class.getName();
    /**
     * Each of these caches starts null. Its getter fills it on the first call and returns the same
     * object afterwards.
     */
    private LiveParamV45 liveParamV45Mode_app_vlog = null;
    private LiveParamV45 liveParamV45Mode_app_360 = null;
    private LiveParamV45 liveParamV45Mode_cam_180 = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k_10bit = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k_10bit = null;
    /**
     * This value is only stored and returned here; nothing in this class reads it to choose a
     * parameter set.
     */
    private boolean is8KResolution = false;

    private static class SingletonHolder {
        private static final FacebookSingleton INSTANCE = new FacebookSingleton();
    }

    public static FacebookSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Restores the name saved by the last setUserName, or null if none was saved.
     */
    private FacebookSingleton() {
        this.mUserName = ThirdPartyUtil.loadFacebookUserName();
    }

    /**
     * Passing null clears both the field and the stored value, which makes isBound return false.
     */
    public void setUserName(String userName) {
        LogU.i(TAG, "setUserName userName=" + userName);
        this.mUserName = userName;
        ThirdPartyUtil.saveFacebookUserName(userName);
    }

    /**
     * bindCallback is not used and no user name is set here, so isBound stays false until
     * setUserName is called with a non-empty name.
     */
    public void bind(Activity activity, IntegerCallback bindCallback) {
        LogU.i(TAG, "bind");
        List<String> permissionNeeds = Collections.singletonList("publish_video");
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissionNeeds);
    }

    public void unbind() {
        LogU.i(TAG, "unbind");
        setUserName(null);
        LiveParameter liveParameter = LiveManager.getInstance().getLiveParameterByPlatform("facebook");
        // The live parameter may not exist for this platform; in that case only the stored paths
        // are cleared and the SDK is logged out.
        if (liveParameter != null) {
            liveParameter.setLiveProUserName("QooCamUser");
            liveParameter.setLiveDescription(null);
            liveParameter.setLiveProUrl(null);
            liveParameter.setLivePlaneUrl(null);
        }
        LiveUtil.setLivePlanePathByPlatform(Constants.LIVE_PLATFORM_FACEBOOK, "");
        LiveUtil.setLivePathByPlatform(Constants.LIVE_PLATFORM_FACEBOOK, "");
        LoginManager.getInstance().logOut();
    }

    /**
     * The account counts as bound when the in-memory name is non-empty; the preference value is
     * only logged for comparison.
     */
    public boolean isBound() {
        LogU.i(TAG, "isBound=" + getUserName() + " ,saveUser=" + ThirdPartyUtil.loadFacebookUserName());
        return !TextUtils.isEmpty(getUserName());
    }

    /**
     * Overridden only to log the value before returning it.
     */
    public String getUserName() {
        LogU.i(TAG, "getUserName=" + this.mUserName);
        return super.getUserName();
    }

    public LiveParamV45 getLiveParamV45Mode_app_vlog() {
        if (this.liveParamV45Mode_app_vlog == null) {
            this.liveParamV45Mode_app_vlog = PlatformLiveParamV45.newFacebookLiveParamV45_app_vlog();
        }
        return this.liveParamV45Mode_app_vlog;
    }

    public LiveParamV45 getLiveParamV45Mode_app_360() {
        if (this.liveParamV45Mode_app_360 == null) {
            this.liveParamV45Mode_app_360 = PlatformLiveParamV45.newFacebookLiveParamV45_app_360();
        }
        return this.liveParamV45Mode_app_360;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_180() {
        if (this.liveParamV45Mode_cam_180 == null) {
            this.liveParamV45Mode_cam_180 = PlatformLiveParamV45.newFacebookLiveParamV45_cam_180();
        }
        return this.liveParamV45Mode_cam_180;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_4k() {
        if (this.liveParamV45Mode_cam_360_4k == null) {
            this.liveParamV45Mode_cam_360_4k = PlatformLiveParamV45.newFacebookLiveParamV45_cam_360_4k();
        }
        return this.liveParamV45Mode_cam_360_4k;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_4k_10bit() {
        if (this.liveParamV45Mode_cam_360_4k_10bit == null) {
            this.liveParamV45Mode_cam_360_4k_10bit = PlatformLiveParamV45.newFacebookLiveParamV45_cam_360_4k_10bit();
        }
        return this.liveParamV45Mode_cam_360_4k_10bit;
    }

    /**
     * The 8K getters build their own sets. set8KResolution changes none of the cached sets, so the
     * caller decides which getter to call.
     */
    public LiveParamV45 getLiveParamV45Mode_cam_360_8k() {
        if (this.liveParamV45Mode_cam_360_8k == null) {
            this.liveParamV45Mode_cam_360_8k = PlatformLiveParamV45.newFacebookLiveParamV45_cam_360_8k();
        }
        return this.liveParamV45Mode_cam_360_8k;
    }

    public LiveParamV45 getLiveParamV45Mode_cam_360_8k_10bit() {
        if (this.liveParamV45Mode_cam_360_8k_10bit == null) {
            this.liveParamV45Mode_cam_360_8k_10bit = PlatformLiveParamV45.newFacebookLiveParamV45_cam_360_8k_10bit();
        }
        return this.liveParamV45Mode_cam_360_8k_10bit;
    }

    public void set8KResolution(boolean is8KResolution) {
        this.is8KResolution = is8KResolution;
    }

    public boolean is8KResolution() {
        return this.is8KResolution;
    }
}

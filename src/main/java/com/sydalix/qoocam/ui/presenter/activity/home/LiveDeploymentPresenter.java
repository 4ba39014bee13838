/*
 * Drives a live-stream settings screen: it keeps a working LiveParameter for the selected
 * platform, turns its stored resolution, bitrate and encoder strings into positions in option
 * arrays, and shows them as three ItemSettingBean rows. User choices come back through
 * setSelected, onActivityResult and the set* methods, which write into the parameter and then
 * re-derive every position from it. Binding, unbinding and push-address requests go to platform
 * singletons and LiveAddressManage, whose callbacks feed syncLiveParamFromLiveParamV45ToCur and
 * saveLiveParameter. Saving either sends the parameter to the camera through
 * LiveManager.setLivePlatform or stores it locally, and reports the outcome to the view on the UI
 * thread. The constructor must finish building the option arrays and rows before any view callback
 * runs, because most methods index into them.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.CompatPlatformSingleton;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.LiveParamV45;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.live.LiveAddressManage;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.live.LiveParameter;
import com.sydalix.qoocam.model.live.LiveUtil;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.LiveDeploymentCallBack;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the live deployment view; platform indices 0 to 4 stand for facebook, youtube,
 * douyin, kwai and other throughout, and mode 0 uses the phone option lists while mode 1 uses the
 * camera ("pro") fields.
 */
public class LiveDeploymentPresenter extends BasePresenter<LiveDeploymentCallBack> {

    private static final String TAG = "LiveDeploymentPresenter";
    /**
     * Encoder ids used both as keys of mEncodeMap and as positions in aLiveEncodeList, so the
     * encoder array is read with 0 meaning H.264 and 1 meaning H.265.
     */
    public static final int ENCODE_H264 = 0;
    public static final int ENCODE_H265 = 1;
    private Context mContext = null;
    /**
     * Cleared by the first onResume so that the initial view refresh and the optional forced
     * Facebook bind happen only once per presenter.
     */
    private boolean isFirstLoad = true;
    private LiveAddressManage mLiveAddressManage = null;
    /**
     * Working parameter edited by every setter here; it is replaced on platform switch and unbind,
     * and reaches LiveManager only through setCurLiveParameter or setLivePlatform in the save
     * paths.
     */
    private LiveParameter mCurLiveParameter = null;
    /**
     * Starts at 0, so with no stored parameter or an unknown platform string the screen opens on
     * facebook.
     */
    private int mCurLivePlatform = 0;
    private LiveManager mLiveManager = null;
    /**
     * Set by setCoverBmp and written to the Kwai cover path just before a Kwai address request.
     */
    private Bitmap mLiveCoverBmp;
    /**
     * Filled once in initParaMap; getIdByValue looks it up in reverse to turn a stored encoder
     * string into its id.
     */
    private Map<Integer, String> mEncodeMap = new HashMap<>();
    /**
     * Platform index to the platform string under which LiveManager keeps each LiveParameter; used
     * by setCurLivePlatform.
     */
    private Map<Integer, String> mLivePlatform = new HashMap<>();

    /**
     * Display strings for the resolution row, read position by position alongside
     * mListResolutionValue.
     */
    private String[] aResolutionUIList = null;
    private String[] aLive8kBitrateList = null;
    private String[] aLive4KBitrateList = null;
    private String[] aLivePhone4kBitrateList = null;
    /**
     * The bitrate array in effect; it starts as the 8K array and getLiveBitrateIndex swaps it by
     * mode and resolution position, so every bitrate position refers to whichever array was last
     * chosen.
     */
    private String[] aLiveBitrateList = null;
    private String[] aLiveEncodeList = null;
    /**
     * 0 selects the phone bitrate field and phone lists; 1 selects the camera fields and always
     * counts as a 360 push path in is360LivePath.
     */
    private int mCurLiveMode;
    /**
     * Positions recomputed from mCurLiveParameter by initItemIndex on each refreshConfigParameter,
     * so writing them directly lasts only until the next refresh.
     */
    private int mCurResolutionIndex = 0;
    private int mCurLiveBitrateIndex = 0;
    private int mCurLiveEncodeIndex = 0;
    /**
     * Set from the constructor argument and consumed once in onResume, where it triggers a forced
     * facebook bind if that platform is current.
     */
    private boolean mNeedBindFacebook;
    /**
     * Position of the row last tapped; it doubles as the item id because initSettingItems adds the
     * rows in id order 0, 1, 2.
     */
    private int mCurSelectedItem = 0;
    private List<ItemSettingBean> mListSettingItems = null;
    /**
     * Read from LiveManager once in initData and not refreshed, so they fix which resolution lists
     * this presenter uses for its whole life.
     */
    private boolean mIs180LivePro = false;
    private boolean mIsLive10Bit = false;

    /**
     * Resolution values in "WIDTHxHEIGHT@FPS" form, stored in the parameter; position i must
     * describe the same choice as aResolutionUIList[i].
     */
    private String[] mListResolutionValue = null;
    /**
     * When true with platform 1, a successful address callback only reports the user name and
     * skips saving.
     */
    private boolean isOnlyBindYoutube = false;
    /**
     * 直播参数 分辨率 IndexId
     */
    public static final int LIVE_RESOLUTION = 0;
    /**
     * 直播参数 码率 IndexId
     */
    public static final int LIVE_BIT_RATE = 1;
    /**
     * 直播参数 编码 IndexId
     */
    public static final int LIVE_ENCODE = 2;
    public static final int LIVE_10BIT_SWITCH = 3;
    /**
     * Request code that onActivityResult treats as a result from the parameter-choice screen; any
     * other code goes to LiveAddressManage.
     */
    public static final int LIVE_PARAMS_SETING_ACTIVITY_CALL_BACK = 0x0000006f;
    public static final int BIT_RATE_30 = 0;

    /**
     * Runs initData at once, before a view may be attached; the paths it takes reach the view only
     * through the null-checked refreshData.
     */
    public LiveDeploymentPresenter(Context context, int liveMode, boolean needBindFacebook) {
        this.mCurLiveMode = liveMode;
        this.mContext = context;
        this.mNeedBindFacebook = needBindFacebook;
        initData();
    }

    /**
     * 初始化映射表
     */
    private void initParaMap() {

        // For 180 models the nine square resolutions are used whether or not 10-bit is on.
        if (mIs180LivePro) { // 支持 180 的机型
            if (mIsLive10Bit) {
                mListResolutionValue = new String[]{
                        "3840x3840@24", "3840x3840@25", "3840x3840@30",
                        "2880x2880@24", "2880x2880@25", "2880x2880@30",
                        "2160x2160@24", "2160x2160@25", "2160x2160@30"};
                aResolutionUIList = Util.getStringArray(R.array.live_180_resolution_list);
            } else {
                mListResolutionValue = new String[]{
                        "3840x3840@24", "3840x3840@25", "3840x3840@30",
                        "2880x2880@24", "2880x2880@25", "2880x2880@30",
                        "2160x2160@24", "2160x2160@25", "2160x2160@30"};
                aResolutionUIList = Util.getStringArray(R.array.live_180_resolution_list);
            }

        } else {
            // Only camera mode on a body that reports the "key_live_10_bit" capability gets the
            // 24/25/30 fps lists.
            if (GlobalCameraParameter.getInstance().checkSupportByKey("key_live_10_bit") && mCurLiveMode == 1) {
                if (mIsLive10Bit) {
                    // Under 10-bit the @30 entries are dropped, which is why
                    // getResolutionIndexByValue and createLiveParameter rewrite 8K@30 to 8K@25.
                    mListResolutionValue = new String[]{
                            "3840x1920@24", "3840x1920@25",
                            "7680x3840@24", "7680x3840@25"};
                    aResolutionUIList = Util.getStringArray(R.array.live_10bit_resolution_list);
                } else {
                    mListResolutionValue = new String[]{
                            "3840x1920@24", "3840x1920@25", "3840x1920@30",
                            "7680x3840@24", "7680x3840@25", "7680x3840@30"};
                    aResolutionUIList = Util.getStringArray(R.array.live_resolution_list);

                }
            } else {
                // Phone mode offers exactly two values; getPhoneDefaultResolutionIndex picks
                // between them.
                if (mCurLiveMode == 0) {
                    mListResolutionValue = new String[]{"3840x1920@30", "1920x1920@30"};
                    aResolutionUIList = Util.getStringArray(R.array.live_phone_resolution_list);

                } else {
                    mListResolutionValue = new String[]{"3840x1920@30", "7680x3840@30"};
                    aResolutionUIList = Util.getStringArray(R.array.live_old_resolution_list);

                }
            }
        }
        // Platform and encoder maps are filled once here since initParaMap runs only from
        // initData.
        mEncodeMap.put(ENCODE_H264, "h264");
        mEncodeMap.put(ENCODE_H265, "h265");

        mLivePlatform.put(0, "facebook");
        mLivePlatform.put(1, "youtube");
        mLivePlatform.put(4, "other");
        mLivePlatform.put(3, "kwai");
        mLivePlatform.put(2, "douyin");

        // The three bitrate arrays are loaded together so getLiveBitrateIndex can switch between
        // them without reloading resources.
        aLive8kBitrateList = Util.getStringArray(R.array.live_8k_bit_rate_list);
        aLive4KBitrateList = Util.getStringArray(R.array.live_4k_bit_rate_list);
        aLivePhone4kBitrateList = Util.getStringArray(R.array.live_phone_4k_bit_rate_list);

        // Placeholder choice; getLiveBitrateIndex replaces it during initItemIndex before any row
        // is built.
        aLiveBitrateList = aLive8kBitrateList;
        aLiveEncodeList = Util.getStringArray(R.array.live_encode_list);
    }

    /**
     * 配置初始化
     */
    private void initData() {
        // Order matters: the 180 and 10-bit flags pick the resolution lists in initParaMap, and
        // those lists must exist before initPlatformData looks up positions.
        mLiveManager = LiveManager.getInstance();
        mIs180LivePro = mLiveManager.isLivePro180();
        mIsLive10Bit = mLiveManager.isLive10BitSwitch();
        initParaMap();
        // Keeps clone() of the manager's current parameter; a null here makes setLiveParameter
        // create a fresh one for the default platform.
        LiveParameter liveParameter = mLiveManager.getCurLiveParameter();
        if (liveParameter != null) {
            mCurLiveParameter = liveParameter.clone();
        }

        // The address manager is set up after the parameter so that is360LivePath, which it
        // receives at construction, reflects the loaded mode.
        initPlatformData();
        initLiveAddressManager();
        // Applies the resolution lock for the starting platform once the rows exist.
        checkPlatformParameter(mCurLivePlatform);
    }

    /**
     * Returns the position of the 360 value ("3840x1920@30") or the square value ("1920x1920@30");
     * with the phone list these are 0 and 1, and any value not present falls back to 0.
     */
    public int getPhoneDefaultResolutionIndex() {
        String key = mLiveManager.is360Live()?"3840x1920@30":"1920x1920@30";
        for (int i = 0; i < mListResolutionValue.length; i++) {
            if (mListResolutionValue[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }
    /**
     * 配置信息初始化。
     */
    private void initPlatformData() {
        // Platform must be resolved and the parameter present before positions are derived, and
        // positions before the rows that display them.
        setLiveParameter();
        initItemIndex();
        initSettingItems();
    }

    /**
     * 地址管理器初始化。
     */
    private void initLiveAddressManager() {
        // The 360-or-plane flag is fixed when the manager is created, so a later mode change would
        // not reach it.
        mLiveAddressManage = new LiveAddressManage(mContext, is360LivePath());
        mLiveAddressManage.setCallBackLiveAddress(new LiveAddressManage.CallBackLiveAddress() {
            @Override
            public void startObtainLiveAddress() {
                // Shows the wait dialog that every other callback here dismisses.
                getView().showWaitDialog();
            }

            @Override
            public void obtainLiveAddressError(int errorCode) {
                // The view is null-checked because these callbacks may arrive after it has
                // detached.
                if (getView() != null) {
                    getView().dismissWaitDialog();
                    LogU.i("netWork bind --11--");
                    getView().getLivePathError(errorCode);
                }
            }

            @Override
            public void obtainLiveAddressErrorContent(String errorContent) {
                if (getView() != null) {
                    getView().dismissWaitDialog();
                    LogU.i("netWork bind --11--");
                    getView().getLivePathErrorMessage(errorContent);
                }
            }

            @Override
            public void obtainLiveAddressSuccess(String livePath, String liveUserName) {
                // Pulls the platform's chosen resolution, bitrate, encoder and push URL from
                // LiveParamV45 before the returned address overwrites the URL field.
                syncLiveParamFromLiveParamV45ToCur();
                mCurLiveParameter.setLiveProUserName(liveUserName);
                // YouTube in bind-only mode just reports the account name and saves nothing.
                if (mCurLivePlatform == 1 && isOnlyBindYoutube) {
                    if (getView() != null) {
                        getView().dismissWaitDialog();
                        getView().getLiveUserNameSuccess(liveUserName);
                    }
                } else {
                    // A 360 path stores the address in the pro URL, otherwise in the plane URL,
                    // and persists it per platform so createLiveParameter can restore it later.
                    if (is360LivePath()) {
                        mCurLiveParameter.setLiveProUrl(livePath);
                        LiveUtil.setLivePathByPlatform(mCurLivePlatform, livePath);
                    } else {
                        mCurLiveParameter.setLivePlaneUrl(livePath);
                        LiveUtil.setLivePlanePathByPlatform(mCurLivePlatform, livePath);
                    }
                    // saveLiveParameter dismisses the wait dialog through setSaveParameterState
                    // and reports success or failure.
                    saveLiveParameter();
                }
            }

            @Override
            public void showLiveUserName(String UserName) {
                // Updates the working parameter even when the view is gone, so the name survives
                // until the next refresh.
                mCurLiveParameter.setLiveProUserName(UserName);
                if (getView() != null) {
                    getView().dismissWaitDialog();
                    getView().getLiveUserNameSuccess(UserName);
                }
            }

        });
    }

    /**
     * Copies the current tab's LiveParamV45 choices into mCurLiveParameter; the tab-to-platform
     * mapping depends on whether douyin is available, matching adapterChinaOrForeign.
     */
    private void syncLiveParamFromLiveParamV45ToCur() {
        LiveManager mgr = LiveManager.getInstance();
        LiveParamV45 liveParamV45 = null;
        String platformStr = "";
        // With douyin available the tabs are 0 facebook, 1 youtube, 2 douyin, 3 kwai, 4 other.
        if (mgr.isPlatformAvailable("douyin")) {
            int curTabPlatform = mgr.getCurTabPlatform();
            LogU.d("hhhhqq>", "getCurTabPlatform:" + curTabPlatform);
            switch (curTabPlatform) {
                case 0:
                    mCurLiveParameter.setLiveProPlatform("facebook");
                    platformStr = StringUtils.getString(R.string.str_facebook);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;
                case 1:
                    mCurLiveParameter.setLiveProPlatform("youtube");
                    platformStr = StringUtils.getString(R.string.str_youtube);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;
                case 2:
                    mCurLiveParameter.setLiveProPlatform("douyin");
                    platformStr = StringUtils.getString(R.string.str_douyin);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;
                case 3:
                    mCurLiveParameter.setLiveProPlatform("kwai");
                    platformStr = StringUtils.getString(R.string.str_kwai);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;

                case 4:
                    mCurLiveParameter.setLiveProPlatform("other");
                    platformStr = StringUtils.getString(R.string.str_other);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    // For the other platform the push URL comes from the view's input and is put
                    // into LiveParamV45 first, null becoming an empty string, so it is picked up
                    // below.
                    String pushUrl = getView().getOtherPlatformPushUrl();
                    liveParamV45.setPushUrl(pushUrl == null ? "" : pushUrl);
                    break;
            }
        } else {
            // Without douyin there are four tabs: 0 facebook, 1 youtube, 2 kwai, 3 other.
            int curTabPlatform = mgr.getCurTabPlatform();
            LogU.d("hhhhqq>", "getCurTabPlatform:" + curTabPlatform);
            switch (curTabPlatform) {
                case 0:
                    mCurLiveParameter.setLiveProPlatform("facebook");
                    platformStr = StringUtils.getString(R.string.str_facebook);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;

                case 1:
                    mCurLiveParameter.setLiveProPlatform("youtube");
                    platformStr = StringUtils.getString(R.string.str_youtube);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;

                case 2:
                    mCurLiveParameter.setLiveProPlatform("kwai");
                    platformStr = StringUtils.getString(R.string.str_kwai);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    break;

                case 3:
                    mCurLiveParameter.setLiveProPlatform("other");
                    platformStr = StringUtils.getString(R.string.str_other);
                    liveParamV45 = mgr.getOperatingLiveParamV45(platformStr);
                    String pushUrl = getView().getOtherPlatformPushUrl();
                    liveParamV45.setPushUrl(pushUrl == null ? "" : pushUrl);
                    break;
            }
        }

        // An unmatched tab leaves liveParamV45 null, so only the platform string may have changed.
        if (liveParamV45 != null) {
            String livePhoneBitrate = liveParamV45.toCamMbps();
            LogU.d("hhhhqq>", "--------------------------------");
            LogU.d("hhhhqq>", "livePhoneBitrate " + platformStr + ":" + livePhoneBitrate);
            String pushUrl = liveParamV45.getPushUrl();

            LogU.d("hhhhqq>", "--------------------------------");
            LogU.d("hhhhqq>", "pushUrl " + platformStr + ":" + pushUrl);
            LogU.d("hhhhqq>", "--------------------------------");

            // Phone mode takes only bitrate and URL; live mode 101 puts the URL in the plane
            // field, anything else in the pro field, and the bitrate is sent to the camera
            // straight away.
            if (LiveDeploymentPresenter.this.mCurLiveMode == 0) {
                mCurLiveParameter.setLivePhoneBitrate(livePhoneBitrate);
                int liveMode = mgr.getLiveMode();
                if (liveMode == 101) {
                    mCurLiveParameter.setLivePlaneUrl(pushUrl);
                } else {
                    mCurLiveParameter.setLiveProUrl(pushUrl);
                }
                setPhoneLiveBitrate();
            } else {
                // Camera mode writes to the 180 fields or the regular pro fields depending on
                // LiveManager's 180 flag, then always sets the pro URL.
                if (mgr.isLivePro180()) {
                    String livePro180Bitrate = liveParamV45.toCamMbps();
                    String livePro180Encoder = liveParamV45.toCamEncoder();
                    String livePro180Resolution = liveParamV45.toCamResolutionNFps180();

                    LogU.d("hhhhqq>", "--------------------------------");
                    LogU.d("hhhhqq>", "livePro180Bitrate " + platformStr + ":" + livePro180Bitrate);
                    LogU.d("hhhhqq>", "livePro180Encoder " + platformStr + ":" + livePro180Encoder);
                    LogU.d("hhhhqq>", "livePro180Resolution " + platformStr + ":" + livePro180Resolution);
                    LogU.d("hhhhqq>", "--------------------------------");

                    mCurLiveParameter.setLivePro180Bitrate(livePro180Bitrate);
                    mCurLiveParameter.setLivePro180Encoder(livePro180Encoder);
                    mCurLiveParameter.setLivePro180Resolution(livePro180Resolution);
                } else {
                    String liveProBitrate = liveParamV45.toCamMbps();
                    String liveProEncoder = liveParamV45.toCamEncoder();
                    String liveProResolution = liveParamV45.toCamResolutionNFps();

                    LogU.d("hhhhqq>", "--------------------------------");
                    LogU.d("hhhhqq>", "liveProBitrate " + platformStr + ":" + liveProBitrate);
                    LogU.d("hhhhqq>", "liveProEncoder " + platformStr + ":" + liveProEncoder);
                    LogU.d("hhhhqq>", "liveProResolution " + platformStr + ":" + liveProResolution);
                    LogU.d("hhhhqq>", "--------------------------------");

                    mCurLiveParameter.setLiveProBitrate(liveProBitrate);
                    mCurLiveParameter.setLiveProEncoder(liveProEncoder);
                    mCurLiveParameter.setLiveProResolution(liveProResolution);
                }
                mCurLiveParameter.setLiveProUrl(pushUrl);
            }
        }
    }

    /**
     * 保存直播描述；自定义平台时同时保存推流链接。
     */
    public void setLiveDescription(String liveDescription) {
        // Text is passed through StringUtil.replaceBlank for every platform except kwai (3), which
        // keeps it as typed.
        if (mCurLivePlatform != 3)
            liveDescription = StringUtil.replaceBlank(liveDescription);

        // For the other platform the description field is the push URL itself, so it is stored in
        // the pro or plane URL as well.
        if (mCurLivePlatform == 4) {
            if (is360LivePath()) {
                mCurLiveParameter.setLiveProUrl(liveDescription);
            } else {
                mCurLiveParameter.setLivePlaneUrl(liveDescription);
            }
            mCurLiveParameter.setLiveDescription(liveDescription);
            // A URL that names facebook or youtube is checked as platform 0 or 1, which locks
            // camera resolution; any other URL is checked as platform 4.
            if (null != liveDescription) {
                int platform = 4;
                if (liveDescription.contains("facebook")) {
                    platform = 0;
                } else if (liveDescription.contains("youtube")) {
                    platform = 1;
                }

                checkPlatformParameter(platform);
            }
        } else {
            mCurLiveParameter.setLiveDescription(liveDescription);
        }
    }

    /**
     * 设置具体配置索引。
     */
    private void initItemIndex() {
        // Phone mode uses the default resolution position for the current 360 state, reads only
        // the phone bitrate and always uses H.264.
        if (mCurLiveMode == 0) {
            // Resolution must be set first because getLiveBitrateIndex chooses the 4K or 8K
            // bitrate array from mCurResolutionIndex.
            mCurResolutionIndex = getPhoneDefaultResolutionIndex();
            mCurLiveBitrateIndex = getLiveBitrateIndex(mCurLiveParameter.getLivePhoneBitrate());
            mCurLiveEncodeIndex = ENCODE_H264;
        } else {
            if (mIs180LivePro) {
                mCurResolutionIndex = getResolutionIndexByValue(mCurLiveParameter.getLivePro180Resolution());
                mCurLiveBitrateIndex = getLiveBitrateIndex(mCurLiveParameter.getLivePro180Bitrate());
                // Encoder strings unknown to mEncodeMap, or null, come back as 0 (H.264).
                mCurLiveEncodeIndex = getIdByValue(mCurLiveParameter.getLivePro180Encoder(), mEncodeMap);

            } else {
                mCurResolutionIndex = getResolutionIndexByValue(mCurLiveParameter.getLiveProResolution());
                mCurLiveBitrateIndex = getLiveBitrateIndex(mCurLiveParameter.getLiveProBitrate());
                mCurLiveEncodeIndex = getIdByValue(mCurLiveParameter.getLiveProEncoder(), mEncodeMap);
            }
        }
    }

    /**
     * Reuses the list object so the adapter holding it from getListSettingItems sees the rebuilt
     * rows.
     */
    private void initSettingItems() {
        if (mListSettingItems == null) {
            mListSettingItems = new ArrayList<>();
        } else {
            mListSettingItems.clear();
        }

        // Rows are added in the order LIVE_RESOLUTION, LIVE_BIT_RATE, LIVE_ENCODE, so list
        // position equals item id; setSelected and checkClickState depend on that.
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.live_resolution), aResolutionUIList, mCurResolutionIndex, LIVE_RESOLUTION, ItemSettingBean.LIVE_PARAM_ITEM_STYLE));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.live_bitrate), aLiveBitrateList, mCurLiveBitrateIndex, LIVE_BIT_RATE, ItemSettingBean.LIVE_PARAM_ITEM_STYLE));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.live_encoding_format), aLiveEncodeList, mCurLiveEncodeIndex, LIVE_ENCODE, ItemSettingBean.LIVE_PARAM_ITEM_STYLE));
        // Click states are applied right after building, since they can also force the encoder
        // value.
        checkClickState();
    }

    /**
     * Out-of-range positions fall back to the first value rather than failing.
     */
    private String getResolutionValueByIndex(int index) {
        String strResolution;
        if (index >= 0 && index < mListResolutionValue.length) {
            strResolution = mListResolutionValue[index];
        } else {
            strResolution = mListResolutionValue[0];
        }
        LogU.d(TAG, "strResolution:" + strResolution);
        return strResolution;
    }

    /**
     * Maps a stored value to its position, returning 0 for null or for values not in the current
     * list.
     */
    private int getResolutionIndexByValue(String resolution) {
        if (resolution == null) {
            return 0;
        }
        // Example: with 10-bit on and no 180 support, a stored "7680x3840@30" is read as
        // "7680x3840@25", position 3 in the four-entry list, since the 10-bit list has no @30.
        if (!mIs180LivePro && mIsLive10Bit && resolution.equals("7680x3840@30")) {
            resolution = "7680x3840@25";
        }
        for (int i = 0; i < mListResolutionValue.length; i++) {
            if (mListResolutionValue[i].equals(resolution)) {
                return i;
            }
        }
        return 0;
    }

    public List<ItemSettingBean> getListSettingItems() {
        return mListSettingItems;
    }


    /**
     * 处理 Adapter 选中的子 item。
     */
    public void setSelected(int position) {
        // Also records which row the coming result belongs to, for setSelectedItemParameter.
        this.mCurSelectedItem = position;
        ItemSettingBean item = mListSettingItems.get(position);
        String[] currentList = null;
        int currentIndexId = 0;
        // Each option list comes from the LiveParamV45 of the platform the view reports; any
        // exception on the way, such as a null entity, falls back to this presenter's own array
        // and position.
        switch (item.mItemIndex) {
            case LIVE_RESOLUTION:
                try {
                    String platformStr = getView().getSelectedPlatform();
                    LiveParamV45 liveParamV45 = getOperatingLiveParamV45AndSet(platformStr);
                    currentList = liveParamV45.getResolutionNFpses().toArray(new String[0]);
                    currentIndexId = liveParamV45.getResolutionNFpsChosenIndex();
                } catch (Exception e) {
                    currentList = aResolutionUIList;
                    currentIndexId = mCurResolutionIndex;
                }
                break;
            case LIVE_BIT_RATE:
                try {
                    String platformStr = getView().getSelectedPlatform();
                    LiveParamV45 liveParamV45 = getOperatingLiveParamV45AndSet(platformStr);
                    currentList = liveParamV45.getMbpses().toArray(new String[0]);
                    currentIndexId = liveParamV45.getMbpsChosenIndex();
                } catch (Exception e) {
                    currentList = aLiveBitrateList;
                    currentIndexId = mCurLiveBitrateIndex;
                }
                break;
            case LIVE_ENCODE:
                try {
                    String platformStr = getView().getSelectedPlatform();
                    LiveParamV45 liveParamV45 = getOperatingLiveParamV45AndSet(platformStr);
                    currentList = liveParamV45.getEncoders().toArray(new String[0]);
                    currentIndexId = liveParamV45.getEncoderChosenIndex();
                } catch (Exception e) {
                    currentList = aLiveEncodeList;
                    currentIndexId = mCurLiveEncodeIndex;
                }
                break;
        }

        // The choice screen opens only when there is more than one option; single-choice or
        // non-list rows just refresh.
        if (currentList != null && currentList.length > 1) {
            if (item.mViewType == ItemSettingBean.DEFAULT_STYLE || item.mViewType == ItemSettingBean.LIVE_PARAM_ITEM_STYLE) {
                getView().startCameraParamsSettingActivity(item.mItemIndex, item.mItemName, currentIndexId, currentList);
            } else {
                refreshData();
            }
        } else {
            refreshData();
        }
    }

    /**
     * 获取 LiveParamV45 实体。
     *
     * @return LiveParamV45
     */
    private LiveParamV45 getOperatingLiveParamV45AndSet(String platformStr) {
        // Delegates to LiveManager, which both returns the entity and records it as the one being
        // edited, so onActivityResult can later read it with getOperatingLiveParamV45().
        return LiveManager.getInstance().getOperatingLiveParamV45AndSet(platformStr);
    }

    /**
     * 获取分辨率内容。
     */
    private String[] getResolutions() {
        // The 8K enterprise build and camera mode show the full resolution array; phone mode shows
        // a single entry, entry 1 of the phone list under live mode 101 and entry 0 otherwise.
        if (LiveManager.getInstance().is8kEnterprise()) {
            return aResolutionUIList;
        } else if (1 == mCurLiveMode) {
            return aResolutionUIList;
        } else {
            if (LiveManager.getInstance().getLiveMode() == 101) {
                String[] strings = StringUtils.getStringArray(R.array.live_phone_resolution_list);
                return new String[]{
                        strings[1],
                };
            } else {
                String[] strings = StringUtils.getStringArray(R.array.live_phone_resolution_list);
                return new String[]{
                        strings[0],
                };
            }
        }
    }

    /**
     * 刷新 Adapter。
     */
    private void refreshData() {
        // Null-checked so it is safe to call before the view attaches, as happens during
        // construction.
        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }

    /**
     * 根据当前直播参数确定平台，没有参数时新建。
     */
    private void setLiveParameter() {
        // Turns the platform string into mCurLivePlatform; an unknown string leaves the previous
        // index.
        if (mCurLiveParameter != null) {
            String livePlatform = mCurLiveParameter.getLiveProPlatform();
            LogU.d(livePlatform);
            if (livePlatform != null) {
                switch (livePlatform) {
                    case "facebook":
                        mCurLivePlatform = 0;
                        break;
                    case "youtube":
                        mCurLivePlatform = 1;
                        break;
                    case "douyin":
                        mCurLivePlatform = 2;
                        break;
                    case "kwai":
                        mCurLivePlatform = 3;
                        break;
                    case "other":
                        mCurLivePlatform = 4;
                        // For the other platform the description shown to the user is the push
                        // URL, taken from the pro or plane field by path type.
                        if (is360LivePath()) {
                            mCurLiveParameter.setLiveDescription(mCurLiveParameter.getLiveProUrl());
                        } else {
                            mCurLiveParameter.setLiveDescription(mCurLiveParameter.getLivePlaneUrl());
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Created for the current index, which is 0 (facebook) on first load.
            mCurLiveParameter = createLiveParameter();
        }
    }

    /**
     * 获取最后 4k 分辨率的位置。
     *
     * @return 分辨率的 index
     */
    private int getLast4kResolutionIndex() {
        // For 180 models the boundary is the whole UI array; otherwise half of it. Example: a
        // six-entry array gives 3, so positions 0 to 2 count as 4K and 3 to 5 as 8K, matching the
        // value lists where the 3840x1920 entries come first.
        return mIs180LivePro ? aResolutionUIList.length : aResolutionUIList.length / 2;
    }

    /**
     * 根据码率数值获取码率列表 index id。
     */
    private int getLiveBitrateIndex(String strValue) {
        // Side effect: picks the bitrate array in effect, so the returned position is only
        // meaningful in the array chosen here.
        if (mCurLiveMode == 0) {
            aLiveBitrateList = aLivePhone4kBitrateList;
        } else {
            if (mCurResolutionIndex < getLast4kResolutionIndex()) {
                aLiveBitrateList = aLive4KBitrateList;
            } else {
                aLiveBitrateList = aLive8kBitrateList;
            }
        }
        int bitRateIndex = -1;
        if (strValue != null) {
            // Adding "M" stops short values from matching longer ones: stored "6" gives prefix
            // "6M" and does not match an entry "60Mb/s", while "60" does.
            String prefix = strValue + "M";
            for (int i = 0; i < aLiveBitrateList.length; i++) {
                if (aLiveBitrateList[i].startsWith(prefix)) {
                    bitRateIndex = i;
                    break;
                }
            }
        }
        // No match, including a null value, falls back to the default and writes that bitrate back
        // into the parameter through setBitRate.
        if (bitRateIndex == -1) {
            bitRateIndex = getDefaultBitRateIndex();
            setBitRate(bitRateIndex);
        }
        return bitRateIndex;
    }

    /**
     * 获取码率的默认值。
     *
     * @return 默认码率
     */
    private int getDefaultBitRateIndex() {
        // Default positions: 1 in the phone array, 9 in the camera 4K array, 0 in the camera 8K
        // array.
        if (mCurLiveMode == 0) {
            return 1;
        } else {
            if (mCurResolutionIndex < getLast4kResolutionIndex()) {
                return 9;
            } else {
                return 0;
            }
        }
    }

    /**
     * Reverse lookup of a map value; null or an absent value gives 0.
     */
    private int getIdByValue(String value, Map<Integer, String> map) {
        if (value == null || !map.containsValue(value)) {
            return 0;
        }
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * 是否是 360 推流路径。
     */
    private boolean is360LivePath() {
        // Camera mode always counts as a 360 path; phone mode does only when LiveManager reports
        // 360 live.
        return mLiveManager.is360Live() || mCurLiveMode == 1;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Builds a parameter for mCurLivePlatform, filling stored URLs, defaults and the saved account
     * name.
     */
    private LiveParameter createLiveParameter() {
        LiveParameter liveParameter = new LiveParameter();
        switch (mCurLivePlatform) {
            case 0:
                liveParameter.setLiveProPlatform("facebook");
                break;
            case 1:
                liveParameter.setLiveProPlatform("youtube");
                break;
            case 2:
                liveParameter.setLiveProPlatform("douyin");
                break;
            case 3:
                liveParameter.setLiveProPlatform("kwai");
                break;
            // The other platform restores its last plane URL and, outside the 8K enterprise build,
            // its last pro URL from LiveUtil's per-platform store.
            case 4:
                liveParameter.setLiveProPlatform("other");
                liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(mCurLivePlatform));
                if (!mLiveManager.is8kEnterprise()) {
                    liveParameter.setLiveProUrl(LiveUtil.getLivePathByPlatform(mCurLivePlatform));
                }
                // 360 paths default to 8K and bitrate "60"; 10-bit uses @25 because the 10-bit
                // list has no 8K@30, and the description mirrors the pro URL so the URL field
                // shows it.
                if (is360LivePath()) {
                    if (mIsLive10Bit) {
                        liveParameter.setLiveProResolution("7680x3840@25");
                    } else {
                        liveParameter.setLiveProResolution("7680x3840@30");
                    }
                    liveParameter.setLiveProBitrate("60");
                    liveParameter.setLiveDescription(liveParameter.getLiveProUrl());
                } else {
                    liveParameter.setLiveDescription(liveParameter.getLivePlaneUrl());
                }
                break;

        }
        // A saved account name is applied only when not empty, leaving the field null for unbound
        // platforms.
        String curPlatformUserName = LiveUtil.getAccountNameByPlatform(mCurLivePlatform);
        LogU.d("FacebookSingleton", curPlatformUserName);
        if (!TextUtils.isEmpty(curPlatformUserName)) {
            liveParameter.setLiveProUserName(curPlatformUserName);
        }
        // Outside the 8K enterprise build every platform gets its stored pro URL here, after the
        // per-platform branch.
        if (!mLiveManager.is8kEnterprise()) {
            liveParameter.setLiveProUrl(LiveUtil.getLivePathByPlatform(mCurLivePlatform));
        }
        return liveParameter;
    }

    public void onResume() {
        // Only the first resume pushes the loaded description and user name to the view.
        if (isFirstLoad) {
            isFirstLoad = false;
            getView().refreshLiveConfig(mCurLiveParameter.getLiveDescription(), mCurLiveParameter.getLiveProUserName());

            // The forced bind runs at most once and only when facebook is the current platform.
            if (mNeedBindFacebook) {
                mNeedBindFacebook = false;
                if (mCurLivePlatform == 0) {
                    bind(0, true);
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogU.i("YoutubeSingleton", "onActivityResult-00 requestCode=" + requestCode + "  ,resultCode=" + resultCode);
        if (requestCode == LIVE_PARAMS_SETING_ACTIVITY_CALL_BACK) {
            LogU.i("YoutubeSingleton", "onActivityResult-11 requestCode=");
            // resultCode carries the chosen position; it is applied to the working parameter
            // first, then mirrored into LiveParamV45 below.
            setSelectedItemParameter(resultCode);

            // The row title sent back by the choice screen selects which LiveParamV45 index to
            // update, compared against the same string resources used to build the rows.
            String title = data.getStringExtra("title");
            String resolution = StringUtils.getString(R.string.live_resolution);
            String bitrate = StringUtils.getString(R.string.live_bitrate);
            String encoder = StringUtils.getString(R.string.live_encoding_format);

            LiveParamV45 liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45();
            if (resolution.equals(title)) {
                List<String> resolutionNFpses = liveParamV45.getResolutionNFpses();
                String newResolution = resolutionNFpses.get(resultCode);
                String oldResolustion = resolutionNFpses.get(liveParamV45.getResolutionNFpsChosenIndex());
                // Moving between below-8K and 8K entries is handled separately because douyin and
                // other keep a dedicated 8K LiveParamV45; moves within the same class update the
                // chosen index directly.
                if (newResolution.startsWith("8K@")) {
                    if (oldResolustion.startsWith("8K@")) {
                        liveParamV45.setResolutionNFpsChosenIndex(resultCode);
                    } else {
                        // Switching into 8K: for douyin or other the matching entry is selected in
                        // that platform's 8K entity (the 10-bit one when the switch is on) and the
                        // platform is flagged 8K; an unmatched string selects entry 0.
                        LogU.d("hhhhhhhhhhq>>>", mCurLivePlatform + " - 11 从 <8K 切换到8K");
                        if (LiveManager.getInstance().isPlatformAvailable("douyin")) {
                            if (mCurLivePlatform == 2) {
                                LiveParamV45 liveParam8K = null;
                                if (LiveManager.getInstance().isLive10BitSwitch()) {
                                    liveParam8K = DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k_10bit();
                                } else {
                                    liveParam8K = DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k();
                                }
                                List<String> resolutionNFpses8K = liveParam8K.getResolutionNFpses();
                                int target = 0;
                                for (int i = 0; i < resolutionNFpses8K.size(); i++) {
                                    if (newResolution.equals(resolutionNFpses8K.get(i))) {
                                        target = i;
                                        break;
                                    }
                                }
                                liveParam8K.setResolutionNFpsChosenIndex(target);
                                DouyinSingleton.INSTANCE.set8KResolution(true);
                            } else if (mCurLivePlatform == 4) {
                                LiveParamV45 liveParam8K = null;
                                if (LiveManager.getInstance().isLive10BitSwitch()) {
                                    liveParam8K = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k_10bit();
                                } else {
                                    liveParam8K = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k();
                                }
                                List<String> resolutionNFpses8K = liveParam8K.getResolutionNFpses();
                                int target = 0;
                                for (int i = 0; i < resolutionNFpses8K.size(); i++) {
                                    if (newResolution.equals(resolutionNFpses8K.get(i))) {
                                        target = i;
                                        break;
                                    }
                                }
                                liveParam8K.setResolutionNFpsChosenIndex(target);
                                CompatPlatformSingleton.INSTANCE.set8KResolution(true);
                            }
                        } else {
                            // Without douyin only the other platform has an 8K entity to switch
                            // to.
                            if (mCurLivePlatform == 4) {
                                LiveParamV45 liveParam8K = null;
                                if (LiveManager.getInstance().isLive10BitSwitch()) {
                                    liveParam8K = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k_10bit();
                                } else {
                                    liveParam8K = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k();
                                }
                                List<String> resolutionNFpses8K = liveParam8K.getResolutionNFpses();
                                int target = 0;
                                for (int i = 0; i < resolutionNFpses8K.size(); i++) {
                                    if (newResolution.equals(resolutionNFpses8K.get(i))) {
                                        target = i;
                                        break;
                                    }
                                }
                                liveParam8K.setResolutionNFpsChosenIndex(target);
                                CompatPlatformSingleton.INSTANCE.set8KResolution(true);
                            }
                        }
                    }
                } else {
                    // Switching out of 8K clears the 8K flag for douyin or other; the operating
                    // entity's chosen index is not changed on this path.
                    if (oldResolustion.startsWith("8K@")) {
                        LogU.d("hhhhhhhhhhq>>>", mCurLivePlatform + " - 22 从8K切换到 <8K");
                        if (LiveManager.getInstance().isPlatformAvailable("douyin")) {
                            switch (mCurLivePlatform) {
                                case 2:
                                    DouyinSingleton.INSTANCE.set8KResolution(false);
                                    break;
                                case 4:
                                    CompatPlatformSingleton.INSTANCE.set8KResolution(false);
                                    break;
                            }
                        } else {
                            if (mCurLivePlatform == 4) {
                                CompatPlatformSingleton.INSTANCE.set8KResolution(false);
                            }
                        }
                    } else {
                        liveParamV45.setResolutionNFpsChosenIndex(resultCode);
                    }
                }
            } else if (bitrate.equals(title)) {
                liveParamV45.setMbpsChosenIndex(resultCode);
            } else if (encoder.equals(title)) {
                liveParamV45.setEncoderChosenIndex(resultCode);
            }
        } else {
            LogU.i("YoutubeSingleton", "onActivityResult-22 requestCode=");
            // Other request codes come from account login screens handled by the address manager;
            // a cancel closes the wait dialog opened by bind or updateLiveParameter.
            mLiveAddressManage.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                mView.dismissWaitDialog();
            }
        }
    }

    public void bind(int platform, boolean force) {
        // Binding proceeds when forced or when the current user name equals the literal
        // "QooCamUser"; any other non-null name, or a null one without force, does nothing.
        String curLiveProUserName = mCurLiveParameter.getLiveProUserName();
        if ((curLiveProUserName != null && curLiveProUserName.equals("QooCamUser")) || force) {
            // Offline binding reports error -100 without showing the wait dialog.
            if (!NetworkUtil.isNetworkAvailable(mContext)) {
                LogU.i("netWork bind --00--");
                getView().getLivePathError(-100);
                return;
            }
            // Shared by all platforms; on success the user name is read from the platform's
            // singleton, and platforms outside 0 to 3 report null.
            IntegerCallback callback = new IntegerCallback() {
                @Override
                public void onSuccess() {
                    if (getView() != null) {
                        getView().dismissWaitDialog();
                        String userName = null;
                        switch (platform) {
                            case 0:
                                userName = FacebookSingleton.getInstance().getUserName();
                                break;
                            case 1:
                                userName = YoutubeSingleton.getInstance().getUserName();
                                break;
                            case 2:
                                userName = DouyinSingleton.INSTANCE.getUserName();
                                break;
                            case 3:
                                userName = KwaiSocialSingleton.getInstance().getUserName();
                                break;
                        }
                        getView().getLiveUserNameSuccess(userName);
                    }
                }

                @Override
                public void onFailed(Integer errorCode) {
                    super.onFailed(errorCode);
                    if (getView() != null) {
                        getView().dismissWaitDialog();
                        LogU.i("netWork bind --22--=" + errorCode);
                        getView().getLivePathError(errorCode);
                    }
                }
            };
            // The view is cast to Activity, so it must be one; platform 4 starts no bind and opens
            // no dialog.
            switch (platform) {
                case 0:
                    getView().showWaitDialog();
                    // Tells the address manager this facebook login is for binding only.
                    mLiveAddressManage.setIsOnlyBindFb(true);
                    FacebookSingleton.getInstance().bind((Activity) getView(), callback);
                    break;
                case 1:
                    getView().showWaitDialog();
                    YoutubeSingleton.getInstance().bind((Activity) getView(), callback);
                    break;
                case 2:
                    getView().showWaitDialog();
                    DouyinSingleton.INSTANCE.bind((Activity) getView(), callback);
                    break;
                case 3:
                    getView().showWaitDialog();
                    KwaiSocialSingleton.getInstance().bind((Activity) getView(), callback);
                    break;

            }
        }
    }

    public void unBind(int platform) {
        LogU.i("FacebookSingleton", "livePlatform=" + platform);

        // On the 8K enterprise build the platform is deleted on the camera first and the local
        // unbind runs in that call's callback; the rest of this method does not wait for it.
        if (mLiveManager.is8kEnterprise()) {
            LogU.i("FacebookSingleton", "livePlatform  is8kEnterprise=");
            mLiveManager.deleteLivePlatform(mCurLiveParameter.getLiveProPlatform(), (code, msg, object) -> {
                mLiveManager.unbindByPlatform(platform);
            });
        } else {
            LogU.i("FacebookSingleton", "livePlatform  is8kEnterprise null=");
            mLiveManager.unbindByPlatform(platform);
        }
        LogU.i("FacebookSingleton", "livePlatform  11=");
        // Clearing the parameter makes initPlatformData create a fresh one for the same platform
        // index, dropping edited settings.
        mLiveAddressManage.unbind(platform);
        mCurLiveParameter = null;
        LogU.i("FacebookSingleton", "livePlatform  22=");
        initPlatformData();
        LogU.i("FacebookSingleton", "unBind getLiveProUserName=" + mCurLiveParameter.getLiveProUserName());
        getView().refreshLiveConfig(mCurLiveParameter.getLiveDescription(), mCurLiveParameter.getLiveProUserName());
        refreshData();
        getView().unBindSuccess(true);
        // Reapplied because the fresh parameter may carry a different URL or resolution.
        checkPlatformParameter(mCurLivePlatform);
    }

    public void updateLiveParameter() {
        // Facebook, youtube and kwai need a bound account and network, then request a push address
        // whose callback saves; offline gives -107 and unbound shows the not-bound notice.
        switch (mCurLivePlatform) {
            case 0:
                if (FacebookSingleton.getInstance().isBound()) {
                    //检查网络
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogU.i("netWork bind --55--");
                        getView().getLivePathError(-107);
                        return;
                    }
                    mLiveAddressManage.obtainFaceBookLiveAddress(mCurLiveParameter.getLiveDescription());
                } else {
                    getView().showNotBind();
                }
                break;
            case 1:
                if (YoutubeSingleton.getInstance().isBound()) {
                    //检查网络
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogU.i("netWork bind --66--");
                        getView().getLivePathError(-107);
                        return;
                    }
                    mLiveAddressManage.obtainYoutubeLiveAddress(mCurLiveParameter.getLiveDescription());
                } else {
                    getView().showNotBind();
                }
                break;
            case 2:
                if (DouyinSingleton.INSTANCE.isBound()) {
                    //检查网络
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogU.i("netWork bind --77--");
                        getView().getLivePathError(-107);
                        return;
                    }
                    // Douyin needs no address request: current tab settings are copied in and
                    // published to LiveManager straight away.
                    syncLiveParamFromLiveParamV45ToCur();
                    String livePlatform = mCurLiveParameter.getLiveProPlatform();
                    mLiveManager.setCurLiveParameter(livePlatform, mCurLiveParameter);
                    setPhoneLiveBitrate();

                    // On the 8K enterprise build in camera mode the camera receives a copy marked
                    // "other" with a fixed template pro URL, while the stored parameter keeps its
                    // douyin identity.
                    if (mLiveManager.is8kEnterprise() && mCurLiveMode == 1) {
                        LogU.d("DouyinSingleton", "设置机内平台");
                        if (getView() != null) {
                            getView().showWaitDialog();
                        }
                        LiveParameter livePlatformParameter = mCurLiveParameter.clone();

                        LogU.d("抖音推到机内先设为其他", "111");
                        livePlatformParameter.setLiveProPlatform("other");
                        livePlatformParameter.setLiveProUrl("rtmp://push-rtmp-l26.douyincdn.com/third/stream-STREAM_ID?expire=EXPIRE&sign=SIGNATURE");

                        LiveManager.getInstance().setLivePlatform(livePlatformParameter, (code, msg, object) -> {
                            if (code >= 0) {
                                LogU.d("抖音推到机内先设为其他", "设置到机内成功");
                                // URLs are saved per platform only after the camera accepts the
                                // copy; a negative code reports failure.
                                LiveUtil.setLivePathByPlatform(mCurLivePlatform, mCurLiveParameter.getLiveProUrl());
                                LiveUtil.setLivePlanePathByPlatform(mCurLivePlatform, mCurLiveParameter.getLivePlaneUrl());
                                setSaveParameterState(true);
                                LogU.d("DouyinSingleton", "设置机内平台 1");
                            } else {
                                LogU.d("DouyinSingleton", "设置机内平台 2");
                                setSaveParameterState(false);
                            }
                        });
                    } else {
                        LogU.d("DouyinSingleton", "不设置机内平台");
                        setSaveParameterState(true);
                    }
                } else {
                    getView().showNotBind();
                }
                break;
            // The other platform, and any index outside 0 to 3, is copied from the tab settings
            // and saved directly, without network or bind checks.
            default:
                syncLiveParamFromLiveParamV45ToCur();
                saveLiveParameter();
                break;

            case 3:
                if (KwaiSocialSingleton.getInstance().isBound()) {

                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        LogU.i("netWork bind --33--");
                        getView().getLivePathError(-107);
                        return;
                    }
                    // Kwai limits the title by GB2312 byte count: encoding to GB2312 then decoding
                    // as ISO-8859-1 gives one char per byte, so 13 Chinese characters (26 bytes)
                    // pass and 14 (28 bytes) report -204.
                    String description = mCurLiveParameter.getLiveDescription();

                    try {
                        if (description != null) {
                            String tmp = new String(description.getBytes("GB2312"), "ISO-8859-1");
                            if (tmp.length() > 26) {
                                LogU.i("netWork bind --44--");
                                getView().getLivePathError(-204);
                                return;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogU.e(TAG, e.getMessage());
                    }

                    // The cover is written as PNG to the Kwai cover path before the request; a
                    // write failure is only logged and the request still goes out.
                    File sizedFile = new File(KwaiSocialSingleton.LIVE_COVER_PATH);
                    try {
                        FileUtils.savePNGImage(mLiveCoverBmp, sizedFile.getAbsolutePath(), false);
                    } catch (IOException e) {
                        LogU.e(TAG, e.getMessage());
                    }
                    // Screen type 2 is sent for 360 paths and 0 otherwise; an empty title is
                    // replaced by the welcome string.
                    int screenType = is360LivePath() ? 2 : 0;
                    description = TextUtils.isEmpty(description) ? Util.getStringById(R.string.welcome_to_my_stream) : description;
                    mLiveAddressManage.obtainKwaiLiveAddress(description, screenType, sizedFile);
                } else {
                    getView().showNotBind();
                }

                break;
        }
    }

    public void saveLiveParameter() {
        // Only URLs beginning "rtmp" or "srt" are accepted; anything else, including null, reports
        // failure without storing.
        String livePath = is360LivePath() ? mCurLiveParameter.getLiveProUrl() : mCurLiveParameter.getLivePlaneUrl();
        if (livePath == null || !(livePath.startsWith("rtmp") || livePath.startsWith("srt"))) {
            setSaveParameterState(false);
        } else {

            // The accepted URL is also written as the push URL of the "other" LiveParamV45,
            // whatever the current platform.
            LiveParamV45 liveParamV45 = LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_other));
            liveParamV45.setPushUrl(livePath);

            // Enterprise 360 saves go to the camera asynchronously and are recorded locally only
            // when the camera answers with a non-negative code.
            if (mLiveManager.is8kEnterprise() && is360LivePath()) {
                if (getView() != null) {
                    getView().showWaitDialog();
                }
                LiveManager.getInstance().setLivePlatform(mCurLiveParameter, (code, msg, object) -> {
                    if (code >= 0) {
                        mLiveManager.setCurLiveParameter(mCurLiveParameter.getLiveProPlatform(), mCurLiveParameter);
                        LiveUtil.setLivePathByPlatform(mCurLivePlatform, mCurLiveParameter.getLiveProUrl());
                        LiveUtil.setLivePlanePathByPlatform(mCurLivePlatform, mCurLiveParameter.getLivePlaneUrl());
                        setSaveParameterState(true);
                    } else {
                        setSaveParameterState(false);
                    }
                });
                // Phone-mode bitrate is sent immediately, not after the camera answers.
                if (mCurLiveMode == 0) {
                    setPhoneLiveBitrate();
                }
            } else {
                String livePlatform = mCurLiveParameter.getLiveProPlatform();
                LogU.d(TAG, is360LivePath() + ", livePathIs:::" + livePath + ",\nliveProPlatform:" + livePlatform + ",\nmCurLiveParameter:" + mCurLiveParameter);

                // Non-enterprise saves publish the parameter and persist only the URL kind used by
                // the current path.
                mLiveManager.setCurLiveParameter(livePlatform, mCurLiveParameter);
                if (is360LivePath()) {
                    LiveUtil.setLivePathByPlatform(mCurLivePlatform, livePath);
                } else {
                    LiveUtil.setLivePlanePathByPlatform(mCurLivePlatform, livePath);
                }
                setPhoneLiveBitrate();
                setSaveParameterState(true);
            }
        }

        // The analytics click point is added whether the save succeeded or not.
        FillingPointUtil.addClickPoint("liveplatform_click", "liveplatform", mCurLiveParameter.getLiveProPlatform());
    }

    private void setPhoneLiveBitrate() {
        int livePhoneBitRate;
        // Null falls back to 4; otherwise the string is converted with StringUtil.stringToInt, and
        // the value is sent to the camera only when one is connected.
        String livePhoneBitrate = mCurLiveParameter.getLivePhoneBitrate();
        if (livePhoneBitrate != null) {
            livePhoneBitRate = StringUtil.stringToInt(livePhoneBitrate);
        } else {
            livePhoneBitRate = 4;
        }
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().getCamera().setOptionValue(4372, livePhoneBitRate, null);
        }
    }

    public void setCoverBmp(Bitmap bmp) {
        mLiveCoverBmp = bmp;
    }

    private void setSaveParameterState(boolean isSuccess) {
        // Posted to the UI thread so it can be called from setLivePlatform callbacks as well as
        // the main thread; the view is checked at run time since it may have detached.
        ThreadUtils.postOnUiThread(() -> {
            if (getView() != null) {
                getView().dismissWaitDialog();
                getView().saveLiveParameterState(isSuccess);
            }
        });
    }

    public int getCurLivePlatform() {
        return mCurLivePlatform;
    }

    public void setCurLivePlatform(int curLivePlatform) {
        mCurLivePlatform = curLivePlatform;

        // An index missing from mLivePlatform gives a null key; with no stored parameter for the
        // platform a new one is created.
        String curLiveplatformString = mLivePlatform.get(curLivePlatform);
        LiveParameter liveParameter = mLiveManager.getLiveParameterByPlatform(curLiveplatformString);
        LogU.i(TAG, "changeBindUIByAccountName --33-- curLivePlatformIndex:" + curLivePlatform);

        if (liveParameter == null) {
            LogU.i(TAG, "changeBindUIByAccountName -44-- curLivePlatformIndex:" + curLivePlatform);
            liveParameter = createLiveParameter();
        }
        mCurLiveParameter = liveParameter;
        LogU.i(TAG, "changeBindUIByAccountName --66--setCurLivePlatform liveParameter=" + GsonUtils.toJson(liveParameter));
        // The view is refreshed before positions are re-derived, then every row is updated and the
        // resolution lock reapplied.
        getView().refreshLiveConfig(mCurLiveParameter.getLiveDescription(), mCurLiveParameter.getLiveProUserName());
        refreshConfigParameter(true);
        checkPlatformParameter(mCurLivePlatform);
    }

    /**
     * activity的onDestory生命周期。
     */
    public void onDestroy() {
        // Stops address callbacks from reaching this presenter after the view is destroyed.
        mLiveAddressManage.unregisterCallback();
    }

    public void setResolution(int position) {
        if (mIs180LivePro) {
            // 180 models store into the 180 resolution field, others into the pro field; the
            // position itself is re-derived from this value on the next refresh.
            mCurLiveParameter.setLivePro180Resolution(getResolutionValueByIndex(position));
        } else {
            mCurLiveParameter.setLiveProResolution(getResolutionValueByIndex(position));
        }
        (getListSettingItems().get(LIVE_RESOLUTION)).setChildSelectedIndex(position);
    }

    public void setBitRate(int position) {
        String currentBitRate;
        // Example: "60Mb/s" is stored as "60"; a position outside the current array stores "30".
        if (position >= 0 && position < aLiveBitrateList.length) {
            currentBitRate = aLiveBitrateList[position].replace("Mb/s", "");
        } else {
            currentBitRate = "30";
        }
        // Phone mode writes only the phone bitrate; camera mode writes the 180 or pro field by
        // model.
        if (mCurLiveMode == 0) {
            LogU.d(TAG, "iBitRate:" + position + ",strBitRate:" + currentBitRate);
            mCurLiveParameter.setLivePhoneBitrate(currentBitRate);
        } else {
            if (mIs180LivePro) {
                mCurLiveParameter.setLivePro180Bitrate(currentBitRate);
            } else {
                mCurLiveParameter.setLiveProBitrate(currentBitRate);
            }
        }
        mCurLiveBitrateIndex = position;
        // The row is updated only when the bitrate row was the one selected, which keeps calls
        // from getLiveBitrateIndex during construction away from the list.
        if (mCurSelectedItem == LIVE_BIT_RATE) {
            (getListSettingItems().get(LIVE_BIT_RATE)).setChildSelectedIndex(position);
        }
    }

    public void setEncodeFormat(int position) {
        // Position 0 stores "h264", 1 stores "h265", and any other position stores whatever
        // mEncodeMap returns for it, null.
        if (mIs180LivePro) {
            mCurLiveParameter.setLivePro180Encoder(mEncodeMap.get(position));
        } else {
            mCurLiveParameter.setLiveProEncoder(mEncodeMap.get(position));
        }
        mCurLiveEncodeIndex = position;
        if (mCurSelectedItem == LIVE_ENCODE) {
            (getListSettingItems().get(LIVE_ENCODE)).setChildSelectedIndex(position);
        }
    }

    private void checkPlatformParameter(int platformIndex) {
        // Applies only in camera mode on non-180 models; phone mode and 180 models are left
        // untouched.
        if (mCurLiveMode == 1 && mIs180LivePro == false) {
            boolean lockResolution = true;
            // Platforms lock resolution by default; other unlocks unless its pro URL names
            // facebook or youtube, and douyin always unlocks.
            if (platformIndex == 4) {
                String planeUrl = mCurLiveParameter.getLiveProUrl();
                if (planeUrl != null && (planeUrl.contains("facebook") || planeUrl.contains("youtube"))) {
                    lockResolution = true;
                } else {
                    lockResolution = false;
                }
            }
            if (platformIndex == 2) {
                lockResolution = false;
            }
            // A lock forces the resolution to "3840x1920@30" and disables the row, then
            // refreshConfigParameter re-derives the position from that string, position 2 in the
            // six-entry list and 0 in the four-entry 10-bit list, where it is absent.
            if (lockResolution) {
                mCurResolutionIndex = 0;
                mCurLiveParameter.setLiveProResolution("3840x1920@30");
                mListSettingItems.get(0).isCanClick = false;
                mListSettingItems.get(0).mItemValue = "4k@30";
                refreshConfigParameter(true);
                refreshData();
            } else {
                // An unlock only makes the row clickable and keeps the chosen resolution.
                mListSettingItems.get(LIVE_RESOLUTION).isCanClick = true;
                refreshData();
            }
        }
    }

    public void setSelectedItemParameter(int position) {
        // mCurSelectedItem, set by setSelected, decides which setter receives the returned
        // position.
        switch (mCurSelectedItem) {
            case LIVE_RESOLUTION:
                setResolution(position);
                break;
            case LIVE_BIT_RATE:
                setBitRate(position);
                break;
            case LIVE_ENCODE:
                setEncodeFormat(position);
                break;
        }
        // Only the selected row's text is refreshed, then the lock rules run again since a new
        // resolution can change them.
        refreshConfigParameter(false);
        checkPlatformParameter(mCurLivePlatform);
    }

    private void refreshConfigParameter(boolean settingAll) {
        // Positions are re-read from the parameter first, so the rows show what was actually
        // stored, including fallbacks such as a default bitrate.
        initItemIndex();
        if (settingAll) {
            for (int i = 0; i < mListSettingItems.size(); i++) {
                int index = mListSettingItems.get(i).mItemIndex;
                refreshItemValue(index, i);
            }
        } else {
            // Relies on list position equalling item id.
            int index = mListSettingItems.get(mCurSelectedItem).mItemIndex;
            refreshItemValue(index, mCurSelectedItem);
        }
        checkClickState();
        refreshData();
    }

    private void refreshItemValue(int itemIndex, int setPosition) {
        switch (itemIndex) {
            case LIVE_RESOLUTION:
                // Each row's text is updated only when its position is inside its array, leaving
                // the previous text otherwise.
                if (mCurResolutionIndex >= 0 && mCurResolutionIndex < aResolutionUIList.length) {
                    mListSettingItems.get(setPosition).mItemValue = aResolutionUIList[mCurResolutionIndex];
                }
                break;
            case LIVE_BIT_RATE:
                if (mCurLiveBitrateIndex >= 0 && mCurLiveBitrateIndex < aLiveBitrateList.length) {
                    mListSettingItems.get(setPosition).mItemValue = aLiveBitrateList[mCurLiveBitrateIndex];
                }
                break;
            case LIVE_ENCODE:
                if (mCurLiveEncodeIndex >= 0 && mCurLiveEncodeIndex < aLiveEncodeList.length) {
                    mListSettingItems.get(setPosition).mItemValue = aLiveEncodeList[mCurLiveEncodeIndex];
                }
                break;
        }
    }

    private void checkClickState() {
        // Phone mode lets the user change only the bitrate.
        if (mCurLiveMode == 0) {
            mListSettingItems.get(LIVE_RESOLUTION).isCanClick = false;
            mListSettingItems.get(LIVE_BIT_RATE).isCanClick = true;
            mListSettingItems.get(LIVE_BIT_RATE).mItemValue = aLiveBitrateList[mCurLiveBitrateIndex];
            mListSettingItems.get(LIVE_ENCODE).isCanClick = false;
        } else {
            // Camera mode starts with resolution and bitrate clickable and derives the encoder
            // rule from the resolution class.
            mListSettingItems.get(LIVE_RESOLUTION).isCanClick = true;
            mListSettingItems.get(LIVE_BIT_RATE).isCanClick = true;
            mListSettingItems.get(LIVE_BIT_RATE).mItemValue = aLiveBitrateList[mCurLiveBitrateIndex];
            // At 8K positions every platform except other gets a locked H.265 row; the pro encoder
            // is set to "h265" and the 180 encoder to "h264".
            if (mCurResolutionIndex >= getLast4kResolutionIndex()) {
                if (mCurLivePlatform != 4) {
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = false;

                    mCurLiveEncodeIndex = ENCODE_H265;
                    mListSettingItems.get(LIVE_ENCODE).mItemValue = "H.265";

                    if (mCurLiveParameter != null) {
                        mCurLiveParameter.setLiveProEncoder("h265");
                        mCurLiveParameter.setLivePro180Encoder("h264");
                    }
                } else {
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = true;
                }
            } else {
                // Below 8K, other and douyin may choose the encoder; all other platforms are
                // locked to H.264 in both encoder fields.
                if (mCurLivePlatform == 4) {
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = true;
                } else if (mCurLivePlatform == 2) {
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = true;
                } else {
                    mListSettingItems.get(LIVE_ENCODE).mItemValue = "H.264";
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = false;

                    mCurLiveEncodeIndex = ENCODE_H264;
                    mCurLiveParameter.setLivePro180Encoder("h264");
                    mCurLiveParameter.setLiveProEncoder("h264");

                }
            }
        }
        // In camera mode the resolution row ends clickable whatever the branches above decided.
        if (1 == mCurLiveMode) {
            mListSettingItems.get(LIVE_RESOLUTION).isCanClick = true;
            // With douyin available, douyin selected on both the platform and the current tab also
            // gets a clickable encoder row.
            if (LiveManager.getInstance().isPlatformAvailable("douyin")) {
                if (mCurLivePlatform == 2 && LiveManager.getInstance().getCurTabPlatform() == 2) {
                    mListSettingItems.get(LIVE_ENCODE).isCanClick = true;
                }

            }
        }
    }

    /**
     * Turns a tab position into a platform index: without douyin, tabs after youtube shift up by
     * one, so tab 2 becomes 3 (kwai) and tab 3 becomes 4 (other); with douyin the position is
     * returned unchanged.
     */
    public int adapterChinaOrForeign(int selectedIndex) {
        LiveManager mgr = LiveManager.getInstance();
        if (!mgr.isPlatformAvailable("douyin")) {
            if (selectedIndex > 1) selectedIndex++;
        }
        return selectedIndex;
    }
}

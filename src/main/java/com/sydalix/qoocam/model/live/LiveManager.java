/*
 * Keeps the app-wide live-streaming state: a map of LiveParameter entries keyed by platform name,
 * the current platform and parameter, the pro, 180, 10-bit and live-mode flags, and a country code
 * that decides whether "douyin" is offered. initLivePlatform builds the current parameter in one
 * of two ways: from the camera, through parseListLivePlatform, when the serial number starts with
 * "QE" and pro mode is on; or else from the locally stored platform selection and accounts. The
 * chosen parameter is normally committed through setCurLiveParameter, which saves the selection,
 * clears URLs that lack the platform's keyword and stores the entry in the map.
 * getCurLiveParameter and getCurPlatform run initLivePlatform lazily while no current parameter
 * exists. A platform saved by cacheOnPausePlatform is restored by the next initialization and then
 * cleared. getOperatingLiveParamV45 picks an encoding preset from the platform singletons by mode,
 * angle, bit depth and resolution.
 */
package com.sydalix.qoocam.model.live;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.GetInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.CompatPlatformSingleton;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.LiveParamV45;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.bean.GeoInfo;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveManager {
    public static final int KWAI_LIVE_MODE_PLANE = 0;
    public static final int KWAI_LIVE_MODE_PANO = 2;
    public static final int LIVE_MODE_360 = 100;
    public static final int LIVE_MODE_PLANE = 101;

    /**
     * Keys are the platform names "facebook", "youtube", "other", "douyin" and "kwai". Entries are
     * added by parseLivePlatform and setCurLiveParameter, and removed by unbindByPlatform or by a
     * device response that contains "douyin".
     */
    private Map<String, LiveParameter> mListLiveParameter = new HashMap<>();
    private LiveParameter mCurLiveParameter = null;
    /**
     * Overwritten by setCurLiveParameter and by the "curPlatform" field of the camera's JSON. The
     * initial value matters only until one of them runs.
     */
    private String mCurPlatform = "facebook";
    private boolean is8kEnterprise = false;
    private int mCurLiveMode = LIVE_MODE_PLANE; // 默认平面直播

    private boolean mIsLivePro180 = false;
    private boolean mIsLive10BitSwitch = false;

    private boolean mIsLivePro = false;
    private boolean mLiveOn = false;
    /**
     * Empty means nothing to restore. Both initLivePlatform and parseListLivePlatform read a
     * non-empty value once and then reset it to "".
     */
    private String mOnPausePlatform = "";
    public String getOnPausePlatform() {
        return mOnPausePlatform;
    }

    /**
     * Snapshot of mCurPlatform, not of the current parameter's own platform field. The next
     * initialization uses it to reselect the same platform.
     */
    public void cacheOnPausePlatform() {
        LogU.d("前后台>>", "cacheOnPausePlatform:" + mCurPlatform);
        mOnPausePlatform = mCurPlatform;
    }
    public boolean isLiveOn() {
        return mLiveOn;
    }

    public void setLiveOn(boolean liveOn) {
        this.mLiveOn = liveOn;
    }

    /**
     * Holds the last preset chosen by getOperatingLiveParamV45AndSet. It may be null when that
     * platform string matched no branch.
     */
    private LiveParamV45 operatingLiveParamV45 = null;

    public static LiveManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class loads, and so builds the single instance, only when getInstance is first
     * called.
     */
    private static class SingletonHolder {
        private static final LiveManager INSTANCE = new LiveManager();
    }

    private LiveManager() {
        LogU.d("hhq>", "live:network registerNetworkStatusChangedListener");
        // The listener stays registered for the life of the singleton. Each reconnect starts a new
        // country-code lookup, so douyin availability can change after a network switch.
        NetworkUtils.registerNetworkStatusChangedListener(new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override public void onDisconnected() {
                LogU.d("hhq>", "live:network onDisconnected");
            }
            @Override public void onConnected(NetworkUtils.NetworkType networkType) {
                LogU.d("hhq>", "live:network onConnected:" + networkType);
                updateCountryCode();
            }
        });
        // Without this call, a device that is already online would keep an empty country code
        // until its next connectivity change. isPlatformAvailable("douyin") would then stay false.
        if (NetworkUtils.isConnected()) {
            updateCountryCode();
        }
    }

    /**
     * Fallback when the current platform cannot be determined. In a Chinese environment it picks
     * "douyin" if the country code allows it, otherwise "kwai"; everywhere else it picks
     * "facebook". It only renames the parameter and does not store it in the map.
     */
    private void resetLivePlatform(LiveParameter liveParameter) {
        if (Util.isChineseEnvironment()) {
            if (isPlatformAvailable("douyin")) {
                liveParameter.setLiveProPlatform("douyin");
            } else {
                liveParameter.setLiveProPlatform("kwai");
            }
        } else {
            liveParameter.setLiveProPlatform("facebook");
        }
    }

    public void initLivePlatform() {
        // Any serial number that starts with "QE" marks the enterprise camera, and only that
        // camera reads its 10-bit switch. The switch result arrives asynchronously, so
        // mIsLive10BitSwitch may still hold its old value right after this method returns.
        DeviceInfoItem info = CameraManager.getInstance().getCamera().getInfo();
        if (info != null && info.serialNumber != null  && info.serialNumber.startsWith("QE")) {
            is8kEnterprise = true;
            getLive10BitSwitch();
        } else {
            is8kEnterprise = false;
        }
        if (is8kEnterprise && isLivePro()) {
            // A fresh parameter is installed before the asynchronous camera read. Callers of
            // getCurLiveParameter therefore never see null while the response is pending, and the
            // callback may replace it later.
            mCurLiveParameter = new LiveParameter();
            setCurLiveParameter(mCurLiveParameter.getLiveProPlatform(), mCurLiveParameter);
            LogU.d("DouyinSingleton", "8kEP 初始化 mCurLiveParameter:" + mCurLiveParameter.hashCode());

            // 8K 企业版机器：从机内读取已保存的直播平台参数
            LogU.d("直播过程中获取平台", "request");
            // On success the device JSON becomes the map and the current platform. On any other
            // response the placeholder parameter only gets a default platform name.
            CameraManager.getInstance().getCamera().getLivePlatformParameter((i, v, object) -> {
                if (object instanceof GetInfo) {
                    LogU.d("直播过程中获取平台", "succ");
                    GetInfo getInfo = (GetInfo) object;
                    parseListLivePlatform(getInfo.value);
                    LogU.d("lzh", "getInfo: " + getInfo.value);
                } else {
                    LogU.d("直播过程中获取平台", "fail");
                    resetLivePlatform(mCurLiveParameter);
                }
            });
        } else {
            // Non-enterprise path: everything comes from values stored on the phone, keyed by the
            // saved platform name.
            String livePlatform = LiveUtil.getSelectedLivePlatform();

            LiveParameter liveParameter = new LiveParameter();
            liveParameter.setLiveProPlatform(livePlatform);

            int platformIndex;
            // Maps the saved name to a storage index. "douyin" and any unknown name fall to 0, so
            // the account and path lookups below use index 0 for them.
            switch (livePlatform) {
                case "facebook":
                    platformIndex = Constants.LIVE_PLATFORM_FACEBOOK;
                    break;
                case "youtube":
                    platformIndex = Constants.LIVE_PLATFORM_YOUTUBE;
                    break;
                case "kwai":
                    platformIndex = Constants.LIVE_KWAI_SOCIAL;
                    break;
                case "other":
                    platformIndex = Constants.LIVE_PLATFORM_OTHER;
                    break;
                default:
                    platformIndex = 0;
                    break;
            }
            LogU.d("mOnPausePlatform:", mOnPausePlatform);
            String onPausePlatform = mOnPausePlatform;
            // Restoring after a pause takes priority over the stored accounts. The freshly built
            // liveParameter is used only when the map has no entry for the paused platform, so
            // existing entries keep their URLs.
            if (!TextUtils.isEmpty(onPausePlatform)) {
                mCurPlatform = onPausePlatform;
                if (mListLiveParameter.get(onPausePlatform) == null) {
                    liveParameter.setLiveProPlatform(onPausePlatform);
                    mListLiveParameter.put(onPausePlatform, liveParameter);
                }
                if(onPausePlatform.equals("douyin")) {
                    // The cached platform always has an entry here; a missing one was filled
                    // above with the built parameter, renamed to that platform.
                    mCurLiveParameter = mListLiveParameter.get(onPausePlatform);
                    setCurLiveParameter(onPausePlatform,mCurLiveParameter);
                }else {
                    // mCurPlatform was set to onPausePlatform just above, so this branch also
                    // reads and commits the entry under the paused platform's key.
                    mCurLiveParameter = mListLiveParameter.get(mCurPlatform);
                    setCurLiveParameter(mCurPlatform,mCurLiveParameter);
                }

                LogU.d("前后台>>", "清空mOnPausePlatform 22 清空前值：" + onPausePlatform);
                mOnPausePlatform = "";
            } else {
                // The "other" platform has no account: both URLs come from storage, and the
                // description repeats the pro URL so the address can be shown as text.
                if (platformIndex == Constants.LIVE_PLATFORM_OTHER) {
                    String livePathByPlatform = LiveUtil.getLivePathByPlatform(platformIndex);
                    liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(platformIndex));
                    liveParameter.setLiveProUrl(livePathByPlatform);
                    liveParameter.setLiveDescription(livePathByPlatform);
                } else {
                    String accountName = LiveUtil.getAccountNameByPlatform(platformIndex);
                    // With no stored account name, the parameter carries only its platform name,
                    // and both URLs stay at their LiveParameter defaults.
                    if (!TextUtils.isEmpty(accountName)) {
                        liveParameter.setLiveProUserName(accountName);
                        liveParameter.setLiveProUrl(LiveUtil.getLivePathByPlatform(platformIndex));

                        liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(platformIndex));
                    }
                }
                // setCurLiveParameter also checks the URL keywords and saves the platform name
                // back through LiveUtil.setSelectedLivePlatform.
                mCurLiveParameter = liveParameter;
                setCurLiveParameter(liveParameter.getLiveProPlatform(), mCurLiveParameter);
            }
        }
    }
    public boolean isLivePro180() {
        return mIsLivePro180;
    }
    public boolean isLive10BitSwitch() {
        return mIsLive10BitSwitch;
    }
    public void setLive10BitSwitch(boolean is10BitSwitch) {
        mIsLive10BitSwitch = is10BitSwitch;
    }
    public void setIsLivePro180(boolean isLivePro180) {
        mIsLivePro180 = isLivePro180;
    }
    public boolean isLivePro() {
        return mIsLivePro;
    }
    public void setLivePro(boolean isLivePro) {
        mIsLivePro = isLivePro;
    }
    public LiveParamV45 getOperatingLiveParamV45() {
        return operatingLiveParamV45;
    }

    private void setOperatingLiveParamV45(LiveParamV45 operatingLiveParamV45) {
        this.operatingLiveParamV45 = operatingLiveParamV45;
    }

    /**
     * 解析机内保存的直播平台参数列表（JSON），并确定当前平台
     *
     * @param livePlatformParameter 机内返回的平台参数 JSON 字符串
     */
    private void parseListLivePlatform(String livePlatformParameter) {
        // A null string or malformed JSON leaves the map, mCurPlatform and mCurLiveParameter
        // unchanged. Only the parse exception is printed and no fallback platform is set.
        if (livePlatformParameter != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(livePlatformParameter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                // The map is cleared only when the response contains a "douyin" section.
                // Otherwise, entries for platforms missing from this response survive from earlier
                // calls.
                boolean isDouyin = jsonObject.has("douyin");
                if (isDouyin) {
                    mListLiveParameter.clear();
                }
                LogU.i("LiveDeploymentPresenter", "jsonObject =" + jsonObject.toString());
                // optString returns "" when "curPlatform" is absent. The lookup below then finds
                // no entry and resetLivePlatform picks a default.
                mCurPlatform = jsonObject.optString("curPlatform");
                if (jsonObject.has("facebook")) {
                    JSONObject facebookJson = jsonObject.optJSONObject("facebook");
                    parseLivePlatform("facebook", facebookJson);
                }

                if (jsonObject.has("youtube")) {
                    JSONObject youtubeJson = jsonObject.optJSONObject("youtube");
                    parseLivePlatform("youtube", youtubeJson);
                }

                if (jsonObject.has("other")) {
                    JSONObject otherJson = jsonObject.optJSONObject("other");
                    if (AppUtils.isAppDebug())
                        LogU.d("直播过程中获取平台", "OTHER_PLATFORM:" + otherJson.toString());
                    parseLivePlatform("other", otherJson);
                }

                // Each section that is present replaces the map entry for its platform, while
                // sections absent from the JSON are skipped. Example:
                // {"curPlatform":"youtube","youtube":{...}} adds or replaces only the "youtube"
                // entry.
                if (isDouyin) {
                    JSONObject douyinJson = jsonObject.optJSONObject("douyin");
                    parseLivePlatform("douyin", douyinJson);
                }

                if (jsonObject.has("kwai")) {
                    JSONObject kwaiJson = jsonObject.optJSONObject("kwai");
                    parseLivePlatform("kwai", kwaiJson);
                }

                // Nothing is selected when no platform section was parsed and the map stays empty.
                // In that case mCurLiveParameter keeps whatever it held before.
                if (mListLiveParameter.size()>0) {
                    LiveParameter liveParameter = mListLiveParameter.get(mCurPlatform);
                   if(liveParameter!= null) {
                       String livePlatform = liveParameter.getLiveProPlatform();
                       if (!TextUtils.isEmpty(livePlatform==null?"":livePlatform)) {
                           mCurLiveParameter = liveParameter;
                           Log.d("lzh",liveParameter.getLiveProPlatform()+"setCurLiveParameter ");
                           // Restores the "douyin" name on the entry, since that name is not
                           // guaranteed by parseJsonToObject alone. This branch does not go
                           // through setCurLiveParameter, so the URL keyword check is not applied
                           // to it.
                           if(mCurPlatform.equals("douyin")) {
                               mCurLiveParameter.setLiveProPlatform("douyin");
                           }else {
                               String onPausePlatform = mOnPausePlatform;

                               // A pending paused platform is consumed here and cleared at the
                               // end, so the restore happens only once per cached value.
                               if (!TextUtils.isEmpty(onPausePlatform)) {
                                   LogU.d("前后台>>","清空mOnPausePlatform前mCurPlatform值："+mCurPlatform);
                                   LogU.d("前后台>>", "清空mOnPausePlatform 11 清空前值：" + onPausePlatform);
                                   if("douyin".equals(onPausePlatform)) {
                                       // The camera reports "other", but the app was paused on
                                       // "douyin". If the stored "other" pro URL points at a
                                       // ".douyincdn.com" host, the stream is treated as douyin.
                                       if ("other".equals(mCurPlatform)) {
                                           liveParameter = mListLiveParameter.get("other");
                                           String liveProUrl;
                                           if (liveParameter!=null&&
                                                   !TextUtils.isEmpty(liveProUrl = liveParameter.getLiveProUrl())&&
                                                   liveProUrl.contains(".douyincdn.com")) { // 检测抖音假地址
                                               LogU.d("直播过程中获取平台","检测到假地址命中抖音");
                                               liveParameter = mListLiveParameter.get("douyin");
                                               mCurPlatform = "douyin";
                                               mCurLiveParameter = liveParameter;
                                               // The douyin entry is committed under "douyin". Its
                                               // bitrate, resolution and encoder are then taken
                                               // from the douyin preset for the current mode flags.
                                               setCurLiveParameter(onPausePlatform,liveParameter);
                                               // The preset is looked up by the localized string
                                               // resource, not by the key "douyin".
                                               // getOperatingLiveParamV45 compares against those
                                               // resource strings.
                                               LiveParamV45 douyin = getOperatingLiveParamV45(StringUtils.getString(R.string.str_douyin));
                                               mCurLiveParameter.setLivePro180Bitrate(douyin.toCamMbps());
                                               mCurLiveParameter.setLiveProBitrate(douyin.toCamMbps());
                                               mCurLiveParameter.setLiveProResolution(douyin.toCamResolutionNFps());
                                               mCurLiveParameter.setLivePro180Resolution(douyin.toCamResolutionNFps180());
                                               mCurLiveParameter.setLiveProEncoder(douyin.toCamEncoder());
                                           }else {
                                               liveParameter = mListLiveParameter.get(mCurPlatform);
                                               mCurLiveParameter = liveParameter;
                                               setCurLiveParameter(mCurPlatform,liveParameter);
                                           }
                                       }else {
                                           liveParameter = mListLiveParameter.get(mCurPlatform);
                                           mCurLiveParameter = liveParameter;
                                           setCurLiveParameter(mCurPlatform,liveParameter);
                                       }
                                   }else {
                                       liveParameter = mListLiveParameter.get(mCurPlatform);
                                       mCurLiveParameter = liveParameter;
                                       setCurLiveParameter(mCurPlatform,liveParameter);
                                   }
                                   mOnPausePlatform = "";
                               }else {
                                   // No paused platform: the entry is renamed to the
                                   // device-reported current platform and committed. This also
                                   // saves the selection locally and applies the URL keyword
                                   // check.
                                   mCurLiveParameter.setLiveProPlatform(mCurPlatform);
                                   setCurLiveParameter(liveParameter.getLiveProPlatform(), mCurLiveParameter);
                               }
                           }
                       }
                   } else {
                       resetLivePlatform(mCurLiveParameter);
                   }
                }
            }
        }
    }

    /**
     * Builds one map entry from a platform section, and a null section is ignored. The "other",
     * "youtube" and "facebook" entries take their plane URL from phone storage instead of the
     * JSON. "douyin" and "kwai" keep whatever the JSON held.
     */
    private void parseLivePlatform(String platform, JSONObject jsonObject) {
        if (jsonObject != null) {
            LiveParameter liveParameter = new LiveParameter();
            liveParameter.parseJsonToObject(jsonObject);
            switch (platform) {
                case "kwai":
                    if (!KwaiSocialSingleton.getInstance().isBound()) {
                        // An unbound kwai account gets the placeholder user name "QooCamUser", the
                        // same one setCurLiveParameter applies.
                        liveParameter.setLiveProUserName("QooCamUser");
                    }
                    break;
                case "other":
                    liveParameter.setLiveDescription(liveParameter.getLiveProUrl());
                    liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(Constants.LIVE_PLATFORM_OTHER));
                    break;
                case "youtube":
                    liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(Constants.LIVE_PLATFORM_YOUTUBE));
                    break;
                case "facebook":
                    liveParameter.setLivePlaneUrl(LiveUtil.getLivePlanePathByPlatform(Constants.LIVE_PLATFORM_FACEBOOK));
                    break;
                default:
                    break;
            }

            mListLiveParameter.put(platform, liveParameter);
        }
    }

    /**
     * May start initLivePlatform. On the enterprise path the returned object is a placeholder that
     * the asynchronous camera response can replace later.
     */
    public LiveParameter getCurLiveParameter() {
        initCurrParamInstanceIfNeeded();
        return mCurLiveParameter;
    }

    /**
     * Commits a parameter as current. It sets mCurPlatform, persists the selection and applies the
     * kwai placeholder user name. It then clears any non-empty URL that lacks the platform's
     * keyword and stores the result under platform. Example: for "facebook", a pro URL without the
     * substring "facebook" becomes "". For "youtube" both keys are empty, so no URL is cleared.
     */
    public void setCurLiveParameter(String platform, LiveParameter liveParameter) {
        mCurPlatform = platform;
        LiveUtil.setSelectedLivePlatform(mCurPlatform);
        if ("kwai".equals(mCurPlatform) && !KwaiSocialSingleton.getInstance().isBound()) {
            liveParameter.setLiveProUserName("QooCamUser");
        }
        mCurLiveParameter = liveParameter;

        // 地址中必须包含的关键字，不匹配则清空
        String liveProCheckKey = "";
        String liveProPlaneCheckKey = "";
        if ("facebook".equals(platform)) {
            liveProCheckKey = "facebook";
            liveProPlaneCheckKey = "facebook";
        }
        else if ("youtube".equals(platform)) {
            liveProCheckKey = "";
        }
        else if ("douyin".equals(platform)) {
            liveProCheckKey = "douyin";
            liveProPlaneCheckKey = "douyin";
        }
        else if ("kwai".equals(platform)) {
            liveProCheckKey = "kwai";
            liveProPlaneCheckKey = "kwai";
        }
        else {
            // Any platform without its own branch, including "other", requires both URLs to
            // contain "rtmp".
            liveProCheckKey = "rtmp";
            liveProPlaneCheckKey = "rtmp";
        }

        if(mCurLiveParameter != null){
            if(!TextUtils.isEmpty(liveProCheckKey)){
                String liveProUrl = mCurLiveParameter.getLiveProUrl();
                if(!TextUtils.isEmpty(liveProUrl) && !liveProUrl.contains(liveProCheckKey)){
                    mCurLiveParameter.setLiveProUrl("");
                }
            }

            if(!TextUtils.isEmpty(liveProPlaneCheckKey)){
                String livePlaneUrl = mCurLiveParameter.getLivePlaneUrl();
                if(!TextUtils.isEmpty(livePlaneUrl) && !livePlaneUrl.contains(liveProPlaneCheckKey)){
                    mCurLiveParameter.setLivePlaneUrl("");
                }
            }
        }

        // The map entry is the same object as mCurLiveParameter, so later changes to the current
        // parameter also show up in getLiveParameterByPlatform.
        mListLiveParameter.put(platform, mCurLiveParameter);
    }

    public LiveParameter getLiveParameterByPlatform(String platform) {
        return mListLiveParameter.get(platform);
    }

    /**
     * Sends the parameter's JSON to the camera. When the parameter is null or no camera is
     * connected, nothing is sent and the callback is never invoked.
     */
    public void setLivePlatform(LiveParameter liveParameter, ICommandCallBack commandCallBack) {
        if (liveParameter != null) {
            LogU.d("设置的机内平台:" + liveParameter.getLiveProPlatform());
            if (CameraManager.getInstance().checkCameraConnect()) {
                CameraManager.getInstance().getCamera().setLivePlatformParameter(liveParameter.getJsonObject(), commandCallBack);
            }
        }
    }

    /**
     * The platform name is sent as the value of option 4400. As with setLivePlatform, the callback
     * is not invoked when the camera is disconnected.
     */
    public void deleteLivePlatform(String platform, ICommandCallBack iCommandCallBack) {
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().getCamera().setOptionValue(4400, platform, iCommandCallBack);
        }
    }

    public boolean is8kEnterprise() {
        return is8kEnterprise;
    }

    /**
     * With a current parameter, this returns that parameter's own platform field, which can differ
     * from mCurPlatform. Without one, it returns the same default resetLivePlatform would choose
     * and then starts initLivePlatform. It returns that computed default, not whatever the
     * initialization selects.
     */
    public String getCurPlatform() {
        if (mCurLiveParameter != null) {
            LogU.d("lzh", mCurLiveParameter.getLiveProPlatform()+"getCurPlatform");
            return mCurLiveParameter.getLiveProPlatform();
        }
        String strPlatform = Util.isChineseEnvironment() ? (LiveManager.getInstance().isPlatformAvailable("douyin") ?
                "douyin" : "kwai") : "facebook";
        LogU.d("test_fei==strPlatform==="+strPlatform);
        initCurrParamInstanceIfNeeded();
        return strPlatform;
    }

    private void initCurrParamInstanceIfNeeded() {
        if (mCurLiveParameter == null) {
            initLivePlatform();
        }
    }

    /**
     * -1 until setCurTabPlatform is called; it holds only the UI tab index.
     */
    private int selectedTabIndex = -1;
    public int getCurTabPlatform(){
        LogU.d("hhq>", "getCurTabPlatform:" + selectedTabIndex);
        return selectedTabIndex;
    }
    public void setCurTabPlatform(int selectedTabIndex){
        LogU.d("hhq>", "getCurTabPlatform:" + selectedTabIndex);
        this.selectedTabIndex = selectedTabIndex;
    }

    /**
     * Empty until a geo lookup succeeds, and reset to empty on any failed lookup.
     */
    private String countryCode = "";
    /**
     * Asynchronous: the value changes when the geo response arrives, not when this method returns.
     * A response code other than 200, or an error, resets the country code to "".
     */
    public void updateCountryCode() {
        new AccountApi().getGeoInfoSingleThread().subscribe(new Consumer<DefaultResp<GeoInfo>>() {
            @Override public void accept(DefaultResp<GeoInfo> r) throws Exception {
                if (r.getCode() == 200) {
                    GeoInfo result = r.getResult();
                    countryCode = result.getIso_code();
                    LogU.d("hhq>", "updateCountryCode:" + countryCode);
                } else {
                    LogU.d("hhq>", "updateCountryCode:求响应失败");
                    countryCode = "";
                }
            }
        }, new Consumer<Throwable>() {
            @Override public void accept(Throwable throwable) throws Exception {
                LogU.e("hhq>","updateCountryCode:"+throwable);
                countryCode = "";
            }
        });

    }

    /**
     * Only "douyin" is restricted, and it needs the country code "cn" in any letter case.
     * platformId must not be null, because equals is called on it.
     */
    public boolean isPlatformAvailable(String platformId) {
        if (platformId.equals("douyin")) {
            return "cn".equalsIgnoreCase(countryCode);
        }
        return true;
    }

    public int getLiveMode() {
        return mCurLiveMode;
    }
    public boolean is360Live() {
        return mCurLiveMode == LIVE_MODE_360;
    }

    public void setLiveMode(int mode) {
        mCurLiveMode = mode;
    }

    /**
     * Named platforms unbind through their account singletons. Any other index clears the stored
     * account name and both stored paths for that index. Afterwards the map entry for the current
     * parameter's platform is removed, not the entry for the index passed in.
     */
    public void unbindByPlatform(int livePlatform) {
        switch (livePlatform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                FacebookSingleton.getInstance().unbind();
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                YoutubeSingleton.getInstance().unbind();
                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                DouyinSingleton.INSTANCE.unbind();
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                KwaiSocialSingleton.getInstance().unbind();
                break;
            default:
                LiveUtil.setAccountNameByPlatform(livePlatform, null);
                LiveUtil.setLivePlanePathByPlatform(livePlatform,"");
                LiveUtil.setLivePathByPlatform(livePlatform,"");
                break;
        }
        LiveParameter liveParameter = mCurLiveParameter;
        if(liveParameter!=null){
            String curPlatform = liveParameter.getLiveProPlatform();
            mListLiveParameter.remove(curPlatform);
        }
    }

    /**
     * isLive selects which URL is nulled: the pro URL when true, the plane URL when false. For
     * "kwai" the matching stored path is also cleared, so initLivePlatform will not reload it. The
     * parameter's platform must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public void clearLiveParameter(LiveParameter liveParameter, boolean isLive) {
        if (isLive) {
            liveParameter.setLiveProUrl(null);
        }
        else {
            liveParameter.setLivePlaneUrl(null);
        }

        String platform = liveParameter.getLiveProPlatform();
        switch (platform) {
            case "kwai":
                if (isLive) {
                    LiveUtil.setLivePathByPlatform(Constants.LIVE_KWAI_SOCIAL, null);
                }
                else {
                    LiveUtil.setLivePlanePathByPlatform(Constants.LIVE_KWAI_SOCIAL, null);
                }

                break;
        }
    }

    /**
     * Reads option 4404 from the camera. Only the value "on" turns the switch on; any other value,
     * or a missing response, turns it off. Without a camera connection the flag keeps its previous
     * value.
     */
    private void getLive10BitSwitch() {
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().getCamera().getOptionValue(new ICommandCallBack() {
                @Override public void onResult(int i, float v, Object object) {
                    if (object!= null && object instanceof GetInfo) {
                        GetInfo getInfo = (GetInfo) object;
                        if (getInfo.value != null && getInfo.value.equals("on")) {
                            mIsLive10BitSwitch = true;
                        } else {
                            mIsLive10BitSwitch = false;
                        }
                    }else {
                        mIsLive10BitSwitch = false;
                    }
                }
            }, 4404);
        }
    }

    /**
     * Same lookup as getOperatingLiveParamV45, but the result, null included, is also kept for
     * getOperatingLiveParamV45.
     */
    public LiveParamV45 getOperatingLiveParamV45AndSet(String strPlatform) {
        LiveParamV45 resultV45AndSet = getOperatingLiveParamV45(strPlatform);
        setOperatingLiveParamV45(resultV45AndSet);
        return resultV45AndSet;
    }
    /**
     * strPlatform must be a localized platform string from resources, such as R.string.str_douyin,
     * not a map key like "douyin". A string that matches no resource returns null. Pro mode
     * chooses between camera presets, using either the 180 preset or the 360 preset by resolution
     * and 10-bit switch. Otherwise the 360 or vlog app preset is chosen from the live mode.
     */
    public LiveParamV45 getOperatingLiveParamV45(String strPlatform) {
        LiveParamV45 result = null;
        if (LiveManager.getInstance().isLivePro()) {
            if (LiveManager.getInstance().isLivePro180()) {
                if (strPlatform.equals(StringUtils.getString(R.string.str_facebook))) {
                    result = FacebookSingleton.getInstance().getLiveParamV45Mode_cam_180();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_youtube))) {
                    result = YoutubeSingleton.getInstance().getLiveParamV45Mode_cam_180();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_douyin))) {
                    result = DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_180();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_kwai))) {
                    result = KwaiSocialSingleton.getInstance().getLiveParamV45Mode_cam_180();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_other))) {
                    result = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_180();
                }

            }
            else {
                // Example: a pro 360 stream with the 10-bit switch on and a platform reporting
                // is8KResolution() true gets getLiveParamV45Mode_cam_360_8k_10bit(). With the
                // switch off, it gets getLiveParamV45Mode_cam_360_8k().
                boolean res = LiveManager.getInstance().isLive10BitSwitch();
                if (strPlatform.equals(StringUtils.getString(R.string.str_facebook))) {
                    result = FacebookSingleton.getInstance().is8KResolution() ?
                            (res ? FacebookSingleton.getInstance().getLiveParamV45Mode_cam_360_8k_10bit() :FacebookSingleton.getInstance().getLiveParamV45Mode_cam_360_8k()):
                            (res ? FacebookSingleton.getInstance().getLiveParamV45Mode_cam_360_4k_10bit() :FacebookSingleton.getInstance().getLiveParamV45Mode_cam_360_4k());
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_youtube))) {
                    result = YoutubeSingleton.getInstance().is8KResolution() ?
                            (res ? YoutubeSingleton.getInstance().getLiveParamV45Mode_cam_360_8k_10bit() : YoutubeSingleton.getInstance().getLiveParamV45Mode_cam_360_8k()):
                            (res ? YoutubeSingleton.getInstance().getLiveParamV45Mode_cam_360_4k_10bit() : YoutubeSingleton.getInstance().getLiveParamV45Mode_cam_360_4k());
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_douyin))) {
                    result = DouyinSingleton.INSTANCE.is8KResolution() ?
                            (res ? DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k_10bit() : DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k()):
                            (res ? DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_4k_10bit() : DouyinSingleton.INSTANCE.getLiveParamV45Mode_cam_360_4k());
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_kwai))) {
                    result = KwaiSocialSingleton.getInstance().is8KResolution() ?
                            (res ? KwaiSocialSingleton.getInstance().getLiveParamV45Mode_cam_360_8k_10bit() : KwaiSocialSingleton.getInstance().getLiveParamV45Mode_cam_360_8k()):
                            (res ? KwaiSocialSingleton.getInstance().getLiveParamV45Mode_cam_360_4k_10bit() : KwaiSocialSingleton.getInstance().getLiveParamV45Mode_cam_360_4k());
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_other))) {
                    result = CompatPlatformSingleton.INSTANCE.is8KResolution() ?
                            (res ? CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k_10bit() : CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_8k()):
                            (res ? CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_4k_10bit() : CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_cam_360_4k());
                }

            }
        }
        else {
            // Outside pro mode only LIVE_MODE_360 selects the 360 app preset. Every other mode
            // value, including the default LIVE_MODE_PLANE, gets the vlog preset.
            if (LiveManager.getInstance().getLiveMode() == LIVE_MODE_360) {
                if (strPlatform.equals(StringUtils.getString(R.string.str_facebook))) {
                    result = FacebookSingleton.getInstance().getLiveParamV45Mode_app_360();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_youtube))) {
                    result = YoutubeSingleton.getInstance().getLiveParamV45Mode_app_360();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_douyin))) {
                    result = DouyinSingleton.INSTANCE.getLiveParamV45Mode_app_360();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_kwai))) {
                    result = KwaiSocialSingleton.getInstance().getLiveParamV45Mode_app_360();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_other))) {
                    result = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_app_360();
                }
            } else {
                if (strPlatform.equals(StringUtils.getString(R.string.str_facebook))) {
                    result = FacebookSingleton.getInstance().getLiveParamV45Mode_app_vlog();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_youtube))) {
                    result = YoutubeSingleton.getInstance().getLiveParamV45Mode_app_vlog();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_douyin))) {
                    result = DouyinSingleton.INSTANCE.getLiveParamV45Mode_app_vlog();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_kwai))) {
                    result = KwaiSocialSingleton.getInstance().getLiveParamV45Mode_app_vlog();
                }
                else if (strPlatform.equals(StringUtils.getString(R.string.str_other))) {
                    result = CompatPlatformSingleton.INSTANCE.getLiveParamV45Mode_app_vlog();
                }
            }
        }
        return result;
    }


}

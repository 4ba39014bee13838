/*
 * Holds app-wide camera and export settings in one lazily built singleton whose constructor loads
 * most values from SettingSharedPreferences, so later reads come from memory. Most setters update
 * the field and then write the value back through the matching SettingSharedPreferences call. Some
 * flags (remote control and STA enable, long exposure, outside-entry, live, vlog and 360-call
 * modes, selected media, params holder) live only in memory and start over on a new instance.
 * Changing the API id resets the event bus state, the server URL pushed to HttpManager and
 * BaseModelManager, and Constants.mCurPK. Changing the equipment index makes CheckUpdateNew
 * rebuild its instance, and that index also gates proxy download and the camera name.
 */
package com.sydalix.qoocam.model.configure;

import com.blankj.utilcode.util.LogUtils;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.backend.HttpManager;
import com.sydalix.qoocam.model.camera.Camera;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.update.BaseModelManager;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;

public class GlobalSetting {
    /**
     * Time-lapse shoot modes stored in mCurTimeLapseShootMode; hyperlapse can be set at runtime
     * but is not kept across a reload, see initData.
     */
    public final static int TIMELAPSE_PHOTO = 0;
    public final static int TIMELAPSE_VIDEO = 1;
    public final static int TIMELAPSE_HYPERLAPSE = 2;

    /**
     * Equipment indices used by mCommonEquipmentIndex, the firmware version store and
     * getCurCameraCode.
     */
    public static final int QOOCAM_DEVICE=0,QOOCAM_8K_DEVICE=1,RHINO_DEVICE=2,EAGLE_DEVICE = 3;
    /**
     * Static and public, so every caller shares this one Camera; setCamera swaps the reference for
     * all of them at once.
     */
    public static Camera mCamera = new Camera();

    /**
     * Grade index read by getExportBitrate, not a bitrate itself.
     */
    private int mCurExportBitrateGrade = 1;
    private int mCurTimeLapseShootMode = 0;
    /**
     * Starts at 1 (the 8K index) until initData replaces it with the stored value.
     */
    private int mCommonEquipmentIndex=1;
    private boolean mVrVideoExportTipFlag = true;
    private boolean m2DVideoExportTipFlag = false;
    private boolean mGenerateQrCode = false;
    private int mSuperSteadyMode = 0; //0 标准，1 优质自拍，2 关闭
    private boolean mAWBSwitch = true;
    private boolean mHdrSynthesisSwitch = false;
    private boolean mLongEXPFlag=false;
    private boolean mPlaneWatermarkSwitch = true;
    private boolean mVrWatermarkSwitch = true;
    private boolean mGpsSwitch = true;
    private boolean mShootShakeSwitch = true;
    private int mApiId = 0;
    private Media mCurSelectedMedia = null;
    private boolean mFormOutside = false;
    private boolean mDownloadProxyFileSwitch=true;
    private boolean mIs4KPlaneVideo =true;
    private boolean mPrompt8kQuickEdit = true;

    private boolean mAgreePrivacyPolicy = false;
    private boolean isLiveModeOn=false;
    private boolean isVlogModeOn=false;
    private boolean is360Call = false;

    private boolean mRemoteControlEnable=false;
    private boolean mStaModeEnable=false;
    private String mRemoteControlIp=null;
    private String mCameraStaIp = null;

    private BaseParamsSetHolder mParamsSetHolder=null;

    private boolean isFirstUse=true;

    /**
     * Private so the only instance is the one SingletonHolder creates; every field is filled from
     * storage before getInstance returns.
     */
    private GlobalSetting(){
        initData();
    }

    private void initData(){
        mApiId = SettingSharedPreferences.getApiID();
        LogU.i("mApiId initData="+mApiId);
        mCurExportBitrateGrade = SettingSharedPreferences.readVideoBitrate();
        mHdrSynthesisSwitch = SettingSharedPreferences.readHdrSynthesisSwitch();
        mVrVideoExportTipFlag = SettingSharedPreferences.readVrVideoExportTipFlag();
        mCommonEquipmentIndex = SettingSharedPreferences.readCommonEquipmentIndex();
        // Forced false on every load even though set2DVideoExportTipFlag saves the flag, so the
        // stored value is never read back here.
        m2DVideoExportTipFlag = false;

        mCurTimeLapseShootMode = SettingSharedPreferences.readTimeLapseShootMode();
        // Any stored value above TIMELAPSE_VIDEO falls back to photo; for example a saved 2
        // (hyperlapse) becomes 0. Negative values are not clamped.
        if(mCurTimeLapseShootMode > TIMELAPSE_VIDEO){
            mCurTimeLapseShootMode = TIMELAPSE_PHOTO;
        }
        mGenerateQrCode = SettingSharedPreferences.readGenerateQrCodeFlag();
        mSuperSteadyMode = SettingSharedPreferences.readSuperSteadyMode();
        mPlaneWatermarkSwitch = SettingSharedPreferences.readPlaneWatermarkSwitch();
        mVrWatermarkSwitch = SettingSharedPreferences.readVrWatermarkSwitch();
        // Only the IPs are restored; the matching enable flags stay false until set again.
        mRemoteControlIp = SettingSharedPreferences.readRemoteControlIp();
        mCameraStaIp = SettingSharedPreferences.readStaModeIp();
        mGpsSwitch = SettingSharedPreferences.readGpsSwitch();
        mAWBSwitch = SettingSharedPreferences.readAWBSwitch();
        mShootShakeSwitch = SettingSharedPreferences.readShootShakeSwitch();
        mDownloadProxyFileSwitch = SettingSharedPreferences.readDownloadProxyFileSwitch();
        mPrompt8kQuickEdit = SettingSharedPreferences.readPromptQuickEditFile();
        mAgreePrivacyPolicy = SettingSharedPreferences.readAgreePrivacyPolicy();
        mIs4KPlaneVideo = SettingSharedPreferences.readIs4KPlaneVideo();
        isFirstUse = SettingSharedPreferences.readFirstUse();
    }

    /**
     * The JVM initializes this nested class, and so runs the constructor, once, on the first
     * getInstance call.
     */
    private static class SingletonHolder{
        private static final GlobalSetting instance = new GlobalSetting();
    }

    public static GlobalSetting getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Static setter on the shared camera; it does not touch the singleton instance.
     */
    public static void setCamera(Camera camera) {
        mCamera = camera;
    }

    public int getCurExportBitrateGrade(){
        return mCurExportBitrateGrade;
    }

    public boolean isAgreePrivacyPolicy() {
        return mAgreePrivacyPolicy;
    }

    public void setAgreePrivacyPolicy(boolean mAgreePrivacyPolicy) {
        this.mAgreePrivacyPolicy = mAgreePrivacyPolicy;
        SettingSharedPreferences.saveAgreePrivacyPolicy(mAgreePrivacyPolicy);
    }

    /**
     * 是否是首次使用
     * @param isFirst
     */
    public void setFirstUse(boolean isFirst){
        isFirstUse = isFirst;
        SettingSharedPreferences.saveFirstUse(isFirst);
    }
    public boolean isFirstUse(){
        return isFirstUse;
    }

    public void setCurExportBitrateGrade(int mCurExportBitrateGrade) {
        this.mCurExportBitrateGrade = mCurExportBitrateGrade;
        SettingSharedPreferences.saveVideoBitrate(mCurExportBitrateGrade);
    }

    public boolean isRemoteControlEnable() {
        return mRemoteControlEnable;
    }

    /**
     * Not written to storage, unlike the IP in setRemoteControlIp.
     */
    public void setRemoteControlEnable(boolean mRemoteControlEnable) {
        this.mRemoteControlEnable = mRemoteControlEnable;
    }

    public String getRemoteControlIp() {
        return mRemoteControlIp;
    }

    public void setRemoteControlIp(String mRemoteControlIp) {
        this.mRemoteControlIp = mRemoteControlIp;
        SettingSharedPreferences.saveRemoteControlIp(mRemoteControlIp);
    }

    public String getCameraStaIp() {
        return mCameraStaIp;
    }

    public void setCameraStaIp(String mCameraStaIp) {
        this.mCameraStaIp = mCameraStaIp;
        SettingSharedPreferences.saveStaModeIp(mCameraStaIp);
    }


    public boolean isStaModeEnable() {
        return mStaModeEnable;
    }

    /**
     * In memory only; the STA IP is persisted separately by setCameraStaIp.
     */
    public void setStaModeEnable(boolean mStaModeEnable) {
        this.mStaModeEnable = mStaModeEnable;
    }

    public boolean isHdrSynthesisSwitch() {
        return mHdrSynthesisSwitch;
    }

    public void setHdrSynthesisSwitch(boolean mHdrSynthesisSwitch) {
        this.mHdrSynthesisSwitch = mHdrSynthesisSwitch;
        SettingSharedPreferences.saveHdrSynthesisSwitch(mHdrSynthesisSwitch);
    }
    /**
     * The field is assigned first because initApiUrl switches on mApiId rather than on the
     * argument. Only id 1 opens EventBusUtil events; any other id closes them. The id is saved
     * last, after the URL has been pushed out.
     */
    public void setApiId(int Id){
        this.mApiId=Id;
        LogU.i("mApiId setApiId="+mApiId);
        if(mApiId == 1){
            EventBusUtil.openEvent();
        }else{
            EventBusUtil.closeEvent();
        }
        KwaiSocialSingleton.setApiId(Id);
        initApiUrl();
        SettingSharedPreferences.setApiId(Id);
    }

    public int getApiId(){
        LogU.i("mApiId getApiId="+mApiId);
        return mApiId;
    }
    public int getCurTimeLapseShootMode(){
        return mCurTimeLapseShootMode;
    }

    /**
     * No range check here, so a hyperlapse value is kept in memory and saved, but initData turns
     * it back into photo on the next load.
     */
    public void setCurTimeLapseShootMode(int mMode){
        mCurTimeLapseShootMode = mMode;
        SettingSharedPreferences.saveTimeLapseShootMode(mCurTimeLapseShootMode);
    }

    public int getCommonEquipmentType(){
        return mCommonEquipmentIndex;
    }

    /**
     * Marks that a camera has connected, then writes the index and asks CheckUpdateNew to rebuild
     * its instance only when the type really changes, so repeating the same type costs one flag
     * read and nothing more.
     */
    public void setCommonEquipmentType(int type){
        LogUtils.dTag("固件版本",type+"存储版本");
        if(!SettingSharedPreferences.readAlreadyConnect()){
            SettingSharedPreferences.saveAlreadyConnect(true);
        }
        if(mCommonEquipmentIndex!=type){
            mCommonEquipmentIndex=type;
            SettingSharedPreferences.saveCommonEquipmentIndex(mCommonEquipmentIndex);
            CheckUpdateNew.getInstance().changeInstance();
        }
    }

    /**
     * 保存最新固件版本号
     * @param productIndex 相机型号编号
     * @param versionCode  版本号
     */
    public void saveLastCameraVersion(int productIndex,int versionCode){
        // Only the first two device indices have a version slot; rhino, eagle and unknown indices
        // are ignored and nothing is stored.
        switch (productIndex){
            case QOOCAM_DEVICE:
                SettingSharedPreferences.saveLastQoocamVersionCode(versionCode);
                break;
            case QOOCAM_8K_DEVICE:
                SettingSharedPreferences.saveLastQoocam8KVersionCode(versionCode);
                break;
            case RHINO_DEVICE:
                break;
            case EAGLE_DEVICE:
                break;
            default:
                break;
        }
    }

    /**
     * 获取最新固件版本号
     * @param productIndex 相机型号编号
     */
    public int getLastCameraVersion(int productIndex){
        // Stays 0 for device indices with no stored version, so callers get 0 rather than an error
        // for rhino or eagle.
        int versionCode = 0;
        switch (productIndex){
            case QOOCAM_DEVICE:
                versionCode = SettingSharedPreferences.getLastQoocamVersionCode();
                break;
            case QOOCAM_8K_DEVICE:
                versionCode = SettingSharedPreferences.getLastQoocam8KVersionCode();
                break;
            case RHINO_DEVICE:
                break;
            case EAGLE_DEVICE:
                break;
            default:
                break;
        }
        return versionCode;
    }

    public boolean getVrVideoExportTipFlag(){
        return mVrVideoExportTipFlag;
    }

    public void setVrVideoExportTipFlag(boolean flag){
        mVrVideoExportTipFlag = flag;
        SettingSharedPreferences.saveVrVideoExportTipFlag(mVrVideoExportTipFlag);
    }

    public boolean get2DVideoExportTipFlag(){
        return m2DVideoExportTipFlag;
    }

    public void set2DVideoExportTipFlag(boolean flag){
        m2DVideoExportTipFlag = flag;
        SettingSharedPreferences.save2DVideoExportTipFlag(m2DVideoExportTipFlag);
    }

    /**
     * Stabilization counts as on for every steady mode except the off constant.
     */
    public boolean isStablizationSwitch() {
        return mSuperSteadyMode != Constants.SUPER_STEADY_OFF;
    }

    public int getSuperSteadyMode(){
        return mSuperSteadyMode;
    }
    public void setSuperSteadyMode(int mode){
        this.mSuperSteadyMode = mode;
        SettingSharedPreferences.setSuperSteadyMode(mode);
    }
    public boolean isPlaneWatermarkSwitch() {
        // Outside entry hides the plane watermark even when the user switch is on; the stored
        // switch itself is left as it was.
        return mPlaneWatermarkSwitch && !mFormOutside;
    }
    public void setPlaneWatermarkSwitch(boolean mPlaneWatermarkSwitch) {
        this.mPlaneWatermarkSwitch = mPlaneWatermarkSwitch;
        SettingSharedPreferences.savePlaneWatermarkSwitch(mPlaneWatermarkSwitch);
    }

    public boolean isFormOutside() {
        return mFormOutside;
    }

    public void setFormOutside(boolean mFormOutside) {
        this.mFormOutside = mFormOutside;
    }

    public boolean isGpsSwitch() {
        return mGpsSwitch;
    }

    public void setGpsSwitch(boolean mGpsSwitch) {
        this.mGpsSwitch = mGpsSwitch;
        SettingSharedPreferences.saveGpsSwitch(mGpsSwitch);
    }

    public boolean isShootShakeSwitch() {
        return mShootShakeSwitch;
    }

    public void setShootShakeSwitch(boolean mShootShakeSwitch) {
        this.mShootShakeSwitch = mShootShakeSwitch;
        SettingSharedPreferences.saveShootShakeSwitch(mShootShakeSwitch);
    }

    public boolean isDownloadProxyFileSwitch() {
        // The stored choice only applies while the 8K index is current; for any other device this
        // returns false but keeps the saved value for later.
        if(mCommonEquipmentIndex!=QOOCAM_8K_DEVICE){
            return false;
        }else{
            return mDownloadProxyFileSwitch;
        }
    }

    public void setDownloadProxyFileSwitch(boolean mDownloadProxyFileSwitch) {
        this.mDownloadProxyFileSwitch = mDownloadProxyFileSwitch;
        SettingSharedPreferences.saveDownloadProxyFileSwitch(mDownloadProxyFileSwitch);
    }

    public boolean is4KPlaneVideo() {
        return mIs4KPlaneVideo;
    }

    public void set4KPlaneVideo(boolean is4KPlaneVideo) {
        this.mIs4KPlaneVideo = is4KPlaneVideo;
        SettingSharedPreferences.saveIs4KPlaneVideo(is4KPlaneVideo);
    }

    public boolean isPrompt8kQuickEdit() {
        return mPrompt8kQuickEdit;
    }

    public void setPrompt8kQuickEdit(boolean mPrompt8kQuickEdit) {
        this.mPrompt8kQuickEdit = mPrompt8kQuickEdit;
        SettingSharedPreferences.savePromptQuickEditFile(mPrompt8kQuickEdit);
    }

    public boolean isAWBSwitch() {
        return mAWBSwitch;
    }

    public void setAWBSwitch(boolean mAWBSwitch) {
        this.mAWBSwitch = mAWBSwitch;
        SettingSharedPreferences.saveAWBSwitch(mAWBSwitch);
    }

    /**
     * Maps the grade to megabits and returns bits per second: grade 0 gives 60,000,000, grade 2
     * gives 15,000,000, and grade 1 or any unknown grade gives 30,000,000.
     */
    public int getExportBitrate(){
        int bitrate=0;
        switch (mCurExportBitrateGrade){
            case 0:{
                bitrate=60;
            }
            break;
            case 1:{       //默认
                bitrate=30;
            }
            break;
            case 2:{
                bitrate=15;
            }
            break;
            default:{
                bitrate=30;
            }

        }
        return bitrate*1000000;
    }

    public boolean isGenerateQrCode() {
        return mGenerateQrCode;
    }

    public void setGenerateQrCode(boolean mGenerateQrCode) {
        this.mGenerateQrCode = mGenerateQrCode;
        SettingSharedPreferences.saveGenerateQrCodeFlag(mGenerateQrCode);
    }

    public boolean isLongEXPFlag() {
        return mLongEXPFlag;
    }

    public void setLongEXPFlag(boolean mLongEXPFlag) {
        this.mLongEXPFlag = mLongEXPFlag;
    }

    /**
     * Read straight from storage on every call instead of being cached in a field.
     */
    public int getCacheModeIndex(){
        return SettingSharedPreferences.getCacheDirIndex();
    }
    public void setCacheIndex(int index){
        // The index is saved before FileUtils is pointed at AppConstant.ROOT_DIR_PATH.
        SettingSharedPreferences.setCacheDirIndex(index);
        FileUtils.setRootDir(AppConstant.ROOT_DIR_PATH);
    }

    /**
     * Chooses the server for the current mApiId and sends the same URL to HttpManager and
     * BaseModelManager. Ids 0, 1 and 2 also set Constants.mCurPK; an unknown id gets the same URL
     * as id 0 but leaves mCurPK at whatever it was before.
     */
    public void initApiUrl(){
        String url;
        switch(mApiId){
            case 0:{
                Constants.mCurPK = 11;
                url = "https://api.vendor.example";
            }break;
            case 1:{
                Constants.mCurPK = 15;
                url = "https://precms.vendor.example";
            }break;
            case 2:{
                Constants.mCurPK = 15;
                url = "http://cms-test.vendor.example";
            }
            break;
            default:{
                url = "https://api.vendor.example";
            }break;
        }
        LogU.i("mApiId initApiUrl="+url);
        HttpManager.getInstance().setServerUrl(url);
        BaseModelManager.setServerUrl(url);
    }

    public Media getCurSelectedMedia() {
        return mCurSelectedMedia;
    }

    /**
     * Shared reference, not saved; it is null until something sets it.
     */
    public void setCurSelectedMedia(Media mCurSelectedMedia) {
        this.mCurSelectedMedia = mCurSelectedMedia;
    }

    public void setLiveModeOn(boolean isModeOn){
        this.isLiveModeOn=isModeOn;
    }

    public boolean isLiveModeOn(){
        return isLiveModeOn;
    }
    public boolean isVLogModeOn(){
        return isVlogModeOn;
    }

    /**
     * 设置水印文件名
     * @param uri  以原始图片资源名为基础的加密名
     * @param equi 以变形图片资源名为基础的加密名
     */
    public void setBottomLogoFileName(String uri,String equi){
        // Both names are written unchecked; the getters below do the filtering.
        SettingSharedPreferences.saveBottomLogoSource(uri);
        SettingSharedPreferences.saveBottomLogoEqui(equi);
    }

    /**
     * 获取摄像头原始视角底部显示的水印资源
     */
    public String getBottomLogoSource(){
        String source = SettingSharedPreferences.readBottomLogoSource();
        // A stored name is only returned if it ends with ".png", so null, an empty string or a
        // name such as "logo.jpg" all give null.
        if(source == null||!source.endsWith(".png")){
            return null;
        }
        return source;
    }

    /**
     * 获取摄像头变形视角底部显示的水印资源
     */
    public String getBottomLogoEqui(){
        // Same ".png" filter as getBottomLogoSource, applied to the equirect name.
        String source = SettingSharedPreferences.readBottomLogoEqui();
        if(source == null||!source.endsWith(".png")){
            return null;
        }
        return source;
    }


    /**
     * 设置Live水印文件名
     * @param uri  以原始图片资源名为基础的加密名
     * @param equi 以变形图片资源名为基础的加密名
     */
    public void setLiveBottomLogoFileName(String uri,String equi){
        // Stores the live-mode pair in separate keys from setBottomLogoFileName, so one pair does
        // not overwrite the other.
        SettingSharedPreferences.saveLiveBottomLogoSource(uri);
        SettingSharedPreferences.saveLiveBottomLogoEqui(equi);
    }

    /**
     * 获取Live摄像头原始视角底部显示的水印资源
     */
    public String getLiveBottomLogoSource(){
        // Live variant of the ".png" check; anything else, including null, returns null.
        String source = SettingSharedPreferences.readLiveBottomLogoSource();
        if(source == null||!source.endsWith(".png")){
            return null;
        }
        return source;
    }

    /**
     * 获取Live摄像头变形视角底部显示的水印资源
     */
    public String getLiveBottomLogoEqui(){
        // Live equirect name, filtered the same way: non-".png" or missing values give null.
        String source = SettingSharedPreferences.readLiveBottomLogoEqui();
        if(source == null||!source.endsWith(".png")){
            return null;
        }
        return source;
    }


    /**
     * Vlog, live and 360-call flags are independent booleans; nothing here clears one when another
     * is turned on.
     */
    public void setVlogModeOn(boolean isModeOn){
        this.isVlogModeOn=isModeOn;
    }
    public void set360CallModeOn(boolean isModeOn){
        this.is360Call=isModeOn;
    }
    public boolean is360CallMode(){
        return is360Call;
    }

    public BaseParamsSetHolder getParamsSetHolder() {
        return mParamsSetHolder;
    }

    /**
     * The holder is kept only in this field and replaced on each call.
     */
    public void setParamsSetHolder(BaseParamsSetHolder mParamsSetHolder) {
        this.mParamsSetHolder = mParamsSetHolder;
    }

    /**
     * The default label sits on the first case, so unknown indices return the same name as index
     * 0. The eagle case breaks out of the switch and reaches the final return, which gives that
     * same default name.
     */
    public String getCurCameraCode(){
        switch (mCommonEquipmentIndex){
            default:
            case QOOCAM_DEVICE:{
                return "QooCam";
            }
            case QOOCAM_8K_DEVICE:{
                return "QooCam 8K";
            }
            case RHINO_DEVICE:{
                return "QooCam Fun";
            }
            case EAGLE_DEVICE:{

            }break;
        }
        return "QooCam";
    }

}

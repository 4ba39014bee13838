/*
 * Keeps app-wide capture, export and network settings in one lazily created GlobalSetting
 * instance, which loads stored values from SettingSharedPreferences when first built. Most setters
 * update the in-memory field and then write it back at once, so later reads never touch storage
 * again. The photo timer and flicker index are not stored; initCameraData refills them from the
 * current camera's settings. The class also turns stored choices into concrete values: a bitrate
 * in bits, a server address handed to HttpManager and BaseModelManager, and a cache root given to
 * FileUtils.
 */
package com.sydalix.qoocam.module.util;

import android.os.Environment;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Tools.StorageUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.http.HttpManager;
import com.sydalix.qoocam.module.update.BaseModelManager;
import com.sydalix.qoocam.util.Util;

public class GlobalSetting {
    private static GlobalSetting instance;

    public static final int TIMELAPSE_PHOTO = 0;
    public static final int TIMELAPSE_VIDEO = 1;
    public static final int TIMELAPSE_HYPERLAPSE = 2;

    /**
     * Grade index read by getExportBitrate; 0, 1 and 2 map to 60, 30 and 15 million.
     */
    private int mCurExportBitrateGrade = 1;



    /**
     * Index into the R.array.array_format_photo_timer strings, kept in memory only and set from
     * the camera by initCaptureDelay.
     */
    private int mCurPhotoTimerIndex = 0;


    private int mCurTimeLapseShootMode = TIMELAPSE_PHOTO;

    /**
     * Mains-frequency setting taken from the camera in initLightFreqency, never negative after
     * that call.
     */
    private int mPerventFlashIndex = 0;

    private boolean mVrVideoExportTipFlag = true;
    private boolean m2DVideoExportTipFlag = false;
    private boolean mGenerateQrCode = false;

    private boolean mStablizationSwitch = true;
    private boolean mAWBSwitch = true;
    private boolean mLongEXPFlag = false;
    private boolean mPlaneWatermarkSwitch = true;
    private boolean mVrWatermarkSwitch = true;
    private boolean mGpsSwitch = true;

    /**
     * Selects which server address initApiUrl uses.
     */
    private int mApiId = 0;
    /**
     * In-memory selection only; nothing here persists it.
     */
    private Media mCurSelectedMedia = null;


    private GlobalSetting()
    {
        initData();
    }

    private void initData(){
        mApiId = SettingSharedPreferences.getApiID();
        mCurExportBitrateGrade = SettingSharedPreferences.readVideoBitrate();
        mVrVideoExportTipFlag = SettingSharedPreferences.readVrVideoExportTipFlag();
        // Starts false on every launch, whatever set2DVideoExportTipFlag saved earlier.
        m2DVideoExportTipFlag = false;
        mCurTimeLapseShootMode = SettingSharedPreferences.readTimeLapseShootMode();
        // Any stored mode above 1, including TIMELAPSE_HYPERLAPSE, is replaced by TIMELAPSE_PHOTO
        // when loading.
        if(mCurTimeLapseShootMode > 1){
            mCurTimeLapseShootMode = TIMELAPSE_PHOTO;
        }
        mGenerateQrCode = SettingSharedPreferences.readGenerateQrCodeFlag();
        mStablizationSwitch = SettingSharedPreferences.readStablizationSwitch();
        mPlaneWatermarkSwitch = SettingSharedPreferences.readPlaneWatermarkSwitch();
        mVrWatermarkSwitch = SettingSharedPreferences.readVrWatermarkSwitch();
        mGpsSwitch = SettingSharedPreferences.readGpsSwitch();
        mAWBSwitch = SettingSharedPreferences.readAWBSwitch();
    }

    /**
     * The instance is created on first call, and that triggers the preference reads in initData.
     */
    public static GlobalSetting getInstance()
    {
        if(instance == null)
        {
            instance = new GlobalSetting();
        }
        return instance;
    }

    public int getCurExportBitrateGrade()
    {
        return mCurExportBitrateGrade;
    }

    public void setCurExportBitrateGrade(int index)
    {
        mCurExportBitrateGrade = index;
        SettingSharedPreferences.saveVideoBitrate(index);
    }

    public void setApiId(int id){
        // The field must be set before initApiUrl, because initApiUrl switches on mApiId.
        mApiId = id;
        initApiUrl();
        SettingSharedPreferences.setApiId(id);
    }

    public int getCurPhotoTimerIndex()
    {
        return mCurPhotoTimerIndex;
    }

    public void setCurPhotoTimerIndex(int mCurPhotoTimerIndex)
    {
        this.mCurPhotoTimerIndex = mCurPhotoTimerIndex;
    }

    public int getCurTimeLapseShootMode()
    {
        return mCurTimeLapseShootMode;
    }

    public void setCurTimeLapseShootMode(int mCurTimeLapseShootMode)
    {
        this.mCurTimeLapseShootMode = mCurTimeLapseShootMode;
        SettingSharedPreferences.saveTimeLapseShootMode(this.mCurTimeLapseShootMode);
    }

    public int getPerventFlashIndex()
    {
        return mPerventFlashIndex;
    }

    public void setPerventFlashIndex(int mPerventFlashIndex)
    {
        this.mPerventFlashIndex = mPerventFlashIndex;
    }

    public boolean getVrVideoExportTipFlag(){
        return mVrVideoExportTipFlag;
    }


    public void setVrVideoExportTipFlag(boolean flag){
        mVrVideoExportTipFlag = flag;
        SettingSharedPreferences.saveVrVideoExportTipFlag(flag);
    }

    public boolean get2DVideoExportTipFlag(){
        return m2DVideoExportTipFlag;
    }


    public void set2DVideoExportTipFlag(boolean flag){
        m2DVideoExportTipFlag = flag;
        SettingSharedPreferences.save2DVideoExportTipFlag(flag);
    }

    public boolean isStablizationSwitch(){
        return mStablizationSwitch;
    }

    public void setStablizationSwitch(boolean open){
        mStablizationSwitch = open;
        SettingSharedPreferences.saveStablizationSwitch(mStablizationSwitch);
    }

    public boolean isPlaneWatermarkSwitch(){
        return mPlaneWatermarkSwitch;
    }

    public void setPlaneWatermarkSwitch(boolean open){
        mPlaneWatermarkSwitch = open;
        SettingSharedPreferences.savePlaneWatermarkSwitch(open);
    }

    public boolean isVrWatermarkSwitch(){
        return mVrWatermarkSwitch;
    }

    public void setVrWatermarkSwitch(boolean open){
        mVrWatermarkSwitch = open;
        SettingSharedPreferences.saveVrWatermarkSwitch(mVrWatermarkSwitch);
    }

    public boolean isGpsSwitch(){
        return mGpsSwitch;
    }

    public void setGpsSwitch(boolean open){
        mGpsSwitch = open;
        SettingSharedPreferences.saveGpsSwitch(mGpsSwitch);
    }

    public boolean isAWBSwitch(){
        return mAWBSwitch;
    }

    public void setAWBSwitch(boolean open){
        mAWBSwitch = open;
        SettingSharedPreferences.saveAWBSwitch(mAWBSwitch);
    }



    //Unit: bit
    public int getExportBitrate()
    {
        // Default covers grades other than 0, 1 and 2, so an out-of-range grade yields 30,000,000.
        int bitrate = 30;
        switch (mCurExportBitrateGrade){
            case 0:
                bitrate = 60;
                break;
            case 1:
                bitrate = 30;
                break;
            case 2:
                bitrate = 15;
                break;
        }
        // Converts millions to bits, e.g. grade 2 gives 15*1000*1000 = 15,000,000.
        return bitrate*1000*1000;
    }

    /**
     * Needs GlobalInfo to hold a current camera, since both helpers call methods on it directly.
     */
    public void initCameraData()
    {
        initCaptureDelay();
        initLightFreqency();
    }

    private void initLightFreqency()
    {
        mPerventFlashIndex = GlobalInfo.getInstance().getCurrentCamera().getElectricityFrequency().getCurrentValue();
        // A negative camera value is clamped to index 0.
        if(mPerventFlashIndex < 0)
        {
            mPerventFlashIndex = 0;
        }
    }

    private void initCaptureDelay()
    {
        String[] strTimelapseModes = Util.getStringArray(R.array.array_format_photo_timer);
        String strCurShootingTimelapseMode = GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().getCurrentUiStringInPreview();
        // Compares the camera's preview label with each timer label; with no break, the last match
        // wins, and with no match mCurPhotoTimerIndex keeps its old value.
        for(int i = 0; i < strTimelapseModes.length; i++)
        {
            if(strTimelapseModes[i].equals(strCurShootingTimelapseMode))
            {
                mCurPhotoTimerIndex = i;
            }
        }
    }

    public boolean isGenerateQrCode(){
        return mGenerateQrCode;
    }

    public void setGenerateQrCode(boolean generateQrCode){
        mGenerateQrCode = generateQrCode;
        SettingSharedPreferences.saveGenerateQrCodeFlag(mGenerateQrCode);
    }


    /**
     * Kept in memory only, unlike the switches above, so it starts false on each launch.
     */
    public boolean isLongEXPFlag(){
        return mLongEXPFlag;
    }

    public void setLongEXPFlag(boolean longEXPFlag){
        mLongEXPFlag = longEXPFlag;
    }

    /**
     * Read straight from preferences each time rather than cached in a field.
     */
    public int getCacheModeIndex(){
        return SettingSharedPreferences.getCacheDirIndex();
    }

    public void setCacheIndex(int index){
        SettingSharedPreferences.setCacheDirIndex(index);
        // Index 0 roots files in external storage; any other index uses the SD card path from
        // StorageUtil.
        FileUtils.setRootDir((index == 0 ? Environment.getExternalStorageDirectory().getAbsolutePath() : StorageUtil.getSdCardPath(Util.getContext())));
    }

    public void initApiUrl(){
        // Default address, kept when mApiId is not 0, 1 or 2.
        String serverUrl = "https://api.vendor.example";
       switch (mApiId){
           case 0:
               serverUrl = "https://api.vendor.example";
               break;
           case 1:
               serverUrl = "http://203.0.113.10:8900/";
               break;
           case 2:
               serverUrl = "http://cms-test.vendor.example";
               break;
       }
        // The same address goes to both HttpManager and BaseModelManager, keeping the two clients
        // on one server.
        HttpManager.getInstance().setServerUrl(serverUrl);
        BaseModelManager.setServerUrl(serverUrl);
    }

    public Media getCurSelectedMedia(){
        return mCurSelectedMedia;
    }

    public void setCurSelectedMedia(Media media){
        mCurSelectedMedia = media;
    }

}

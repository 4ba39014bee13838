/*
 * Manages video export settings that are stored in the global setting object, not on the camera.
 * initItemIndex copies the current values into the row indexes before the rows are built. The
 * 8K-download row is added only for equipment type 1. setSelected either toggles the row state in
 * place or registers this holder and opens the child screen. setChildSelected then writes the
 * chosen position back to the global setting and to the row recorded in mCurSelectedItemIndex.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

/**
 * 视频参数的presenter
 */

public class VideoSetHolder extends BaseParamsSetHolder{

    public static final int PLANE_WATERMARK_SWITCH = 0;     //平面视频水印开关
    public static final int STABILIZATION_SWITCH = 1;   //防抖级别
    public static final int VIDEO_BITRATE = 2;          //平面视频码率
    public static final int PROXY_SWITCH = 3;           //平面视频8K下载开关
    public static final int PLANE_VIDEO_RES = 4;        //平面视频导出分辨率
    /**
     * Labels for the 8K-download choice, where index 0 means enabled and 1 means disabled.
     */
    private String[] mJudgmentList = null;

    private String[] mPlaneVideoResolutionList = null;

    private String[] mListVideoBitrate = null;

    private String[] mListSuperSteadyList = null;

    private int mVideoBitrateIndex = 0;

    private int mProxyIndex = 0;

    /**
     * The initial 1 is always overwritten by initItemIndex before it is used.
     */
    private int mPlaneVideoResIndex = 1;

    private int mSuperSteadyIndex = 0;

    @Override
    protected void initSettingItems() {
        initItemIndex();
        mJudgmentList = Util.getStringArray(R.array.judgment_list);

        // Fixed labels where index 0 is 2K and 1 is 4K, matching the mapping in initItemIndex and
        // setChildSelected.
        mPlaneVideoResolutionList = new String[]{"2K","4K"};
        mListVideoBitrate = Util.getStringArray(R.array.array_video_bitrate);

        mListSuperSteadyList = Util.getStringArray(R.array.array_super_steady);

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.video_bitrate),
                mListVideoBitrate, mVideoBitrateIndex, VIDEO_BITRATE));

        // Rows are addressed by option through getRealIndex, so the optional row does not disturb
        // the other cases.
        if(mGlobalSetting.getCommonEquipmentType() == 1){
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.whether_enable_8k), mJudgmentList,
                    mProxyIndex, PROXY_SWITCH));
        }

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.plane_export_res),
                mPlaneVideoResolutionList, mPlaneVideoResIndex, PLANE_VIDEO_RES));

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_super_steady),
                mListSuperSteadyList, mSuperSteadyIndex, STABILIZATION_SWITCH));
    }

    private void initItemIndex(){
        mVideoBitrateIndex = mGlobalSetting.getCurExportBitrateGrade();
        // Enabled maps to 0 and disabled to 1. setChildSelected reverses this: 0 sets true, 1 sets
        // false.
        mProxyIndex = mGlobalSetting.isDownloadProxyFileSwitch() ? 0 : 1;
        mPlaneVideoResIndex = mGlobalSetting.is4KPlaneVideo() ? 1 : 0;
        mSuperSteadyIndex = mGlobalSetting.getSuperSteadyMode();
    }

    @Override
    public void setChildSelected(int position, ISetParamsCallBack setParamsCallBack) {

        switch (getRealIndex()){
            case STABILIZATION_SWITCH:
                mGlobalSetting.setSuperSteadyMode(position);
                // The chosen position is also stored on the selected row so the list shows the new
                // choice.
                mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(position);
                break;
            case VIDEO_BITRATE:
                mGlobalSetting.setCurExportBitrateGrade(position);
                mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(position);
                break;
            case PROXY_SWITCH:
                // Positions other than 0 or 1 leave the global setting unchanged but still set the
                // row index.
                if(position == 0){
                    mGlobalSetting.setDownloadProxyFileSwitch(true);
                }else if(position == 1){
                    mGlobalSetting.setDownloadProxyFileSwitch(false);
                }
                mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(position);
                break;
            case PLANE_VIDEO_RES:
                // As with the proxy row, unmatched positions change only the row's index.
                switch (position){
                    case 0:
                        mGlobalSetting.set4KPlaneVideo(false);
                        break;
                    case 1:
                        mGlobalSetting.set4KPlaneVideo(true);
                        break;
                }
                mListSettingItems.get(mCurSelectedItemIndex).setChildSelectedIndex(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSelected(int position) {
        super.setSelected(position);
        switch (getRealIndex()){
            case PLANE_WATERMARK_SWITCH:
                ItemSettingBean settingBean = mListSettingItems.get(position);
                // The state is flipped, saved globally and stored on the row before the list is
                // redrawn.
                boolean switchState = !settingBean.mSwitchState;
                mGlobalSetting.setPlaneWatermarkSwitch(switchState);
                settingBean.mSwitchState = switchState;
                mViewCallBack.notifyData();
                break;
            default:
                // Registers this holder before opening the child screen so the choice can come
                // back through setChildSelected.
                mGlobalSetting.setParamsSetHolder(this);
                mViewCallBack.startChildParamsSetActivity();
                break;
        }
    }
}

/*
 * Maps a SettingPresenter view-type constant to a newly created settings holder, so every call
 * returns a fresh instance with its own state. Any type not listed here returns null.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.qoocam.ui.presenter.activity.setting.SettingPresenter;

/**
 * 设置界面 holder 工厂类
 */

public class SetHolderFactory {

    /**
     * 根据类型返回相应的 BaseParamsSetHolder
     */
    public static BaseParamsSetHolder getParamsSetHolderByType(int viewType){
        // Stays null for unknown view types, and that null is what the method returns.
        BaseParamsSetHolder baseParamsSetHolder = null;
        switch (viewType){
            case SettingPresenter.LOW_POWER_SET:
                // Holders for LOW_POWER_SET, LIVE_SET and WIFI_CONNECTED capture the current
                // camera in their constructors, so the instance reflects the camera at the moment
                // it is created.
                baseParamsSetHolder = new LowPowerSetHolder();
                break;
            case SettingPresenter.IMAGE_SETTINGS:
                baseParamsSetHolder = new ImageSetHolder();
                break;
            case SettingPresenter.VIDEO_SET:
                baseParamsSetHolder = new VideoSetHolder();
                break;
            case SettingPresenter.GENERAL_SET:
                baseParamsSetHolder = new GeneralSetHolder();
                break;
            case SettingPresenter.LIVE_SET:
                baseParamsSetHolder = new LiveSetHolder();
                break;
            case SettingPresenter.BOTTOM_LOGO:
                baseParamsSetHolder = new BottomLogoHolder();
                break;
            case SettingPresenter.FORMAT_SD:
                baseParamsSetHolder = new FormatSdcradHolder();
                break;
            case SettingPresenter.WIFI_CONNECTED:
                baseParamsSetHolder = new WirelessConnectHolder();
                break;
            case SettingPresenter.PRIVACY_SERVICE:
                baseParamsSetHolder = new PrivacyServiceHolder();
                break;
            default:
                break;
        }
        return baseParamsSetHolder;
    }
}

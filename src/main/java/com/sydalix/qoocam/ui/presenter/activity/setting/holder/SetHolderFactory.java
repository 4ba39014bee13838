package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

/**
 * 设置界面 holder 工厂类
 */

public class SetHolderFactory {

    /**
     * 根据类型返回相应的 BaseParamsSetHolder
     */
    public static BaseParamsSetHolder getParamsSetHolderByType(int viewType){
        BaseParamsSetHolder baseParamsSetHolder = null;
        switch (viewType){
            // The numbers are view types from the settings list and must match those used by its
            // adapter.
            case 4:
                baseParamsSetHolder = new LowPowerSetHolder();
                break;
            case 3:
                baseParamsSetHolder = new ImageSetHolder();
                break;
            case 9:
                baseParamsSetHolder = new VideoSetHolder();
                break;
            case 12:
                baseParamsSetHolder = new GeneralSetHolder();
                break;
            case 5:
                baseParamsSetHolder = new LiveSetHolder();
                break;
            case 10:
                baseParamsSetHolder = new BottomLogoHolder();
                break;
            case 6:
                baseParamsSetHolder = new FormatSdcradHolder();
                break;
            case 19:
                baseParamsSetHolder = new WirelessConnectHolder();
                break;
            case 13:
                baseParamsSetHolder = new PrivacyServiceHolder();
                break;
            default:
                break;
        }
        return baseParamsSetHolder;
    }
}

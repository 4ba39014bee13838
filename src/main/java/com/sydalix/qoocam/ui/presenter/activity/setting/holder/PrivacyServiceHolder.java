/*
 * Shows two rows with no choices, privacy policy and service agreement, and opens the matching
 * page through the view callback when one is tapped.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

/**
 * 隐私政策及服务协议的presenter
 */

public class PrivacyServiceHolder extends BaseParamsSetHolder {

    public static final int PRIVACY_POLICY = 0;

    public static final int SERVICE_AGREEMENT = 1;

    @Override
    protected void initSettingItems() {
        // The null options and 0 index mark rows that open a page rather than offer a choice.
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.privacy_policy),
                null, 0, PRIVACY_POLICY));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.service_agreement),
               null, 0, SERVICE_AGREEMENT));
    }

    /**
     * Left empty because these rows never open a child options screen.
     */
    @Override
    public void setChildSelected(int position, ISetParamsCallBack setParamsCallBack) {
        
    }

    /**
     * 打开对应的页面
     * @param position 当前的position
     */
    @Override
    public void setSelected(final int position) {
        super.setSelected(position);

        // getRealIndex turns the tapped row into PRIVACY_POLICY or SERVICE_AGREEMENT. Any other
        // value does nothing.
        switch (getRealIndex()){
            case PRIVACY_POLICY:
                mViewCallBack.startPrivacyPolicyActivity();
                break;
            case SERVICE_AGREEMENT:
                mViewCallBack.startServiceAgreementActivity();
                break;
            default:
                break;
        }
    }
}

/*
 * Lets WeChat return its results to the app. onCreate builds an API handle and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. onResp
 * turns a successful result into an EventBus post for subscribers elsewhere and then closes the
 * activity.
 */
package com.sydalix.xeme.qoocam.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sydalix.common.util.EventBusUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the sign-in and share results from WeChat. A granted sign-in hands its code to the
 * account screens (MessageEvent 201); of the share results only the panoramic-call transaction is
 * acted on; anything else is ignored.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Dispatches the launching intent's payload to onReq or onResp of this handler.
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // Any error code posts nothing, but the activity still finishes below.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new EventBusUtil.MessageEvent(EventBusUtil.MessageEvent.WECHAT_CODE, ((SendAuth.Resp) baseResp).code));
            }
            this.finish();
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            final SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
            final String transaction = resp.transaction;
            switch (transaction) {
                case WeChatConstants.TRANSACTION_PANORAMIC_CALL:
                    // Only errCode 0 posts the success event; the activity finishes either way.
                    if (resp.errCode == 0) {
                        EventBus.getDefault().post(new EventBusUtil.ObjectEvent("bus_event_share_panoramic_call_to_wechat_success"));
                    }
                    this.finish();
                    break;
                // Share results for any other transaction leave the activity open.
                default:
                    break;
            }
        }
    }

    /**
     * resp.transaction is matched against these strings, so the share request must carry the same
     * tag to reach its case above.
     */
    public interface WeChatConstants {
        String TRANSACTION_PANORAMIC_CALL = "wechat_transaction_panoramic_call";
    }
}

// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): an authorisation request and answer.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE = 2;

    public static class Request extends BaseReq {
        public String scope;
        public String state;
        public String callerLocalEntry;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}

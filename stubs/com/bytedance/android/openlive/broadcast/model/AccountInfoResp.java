// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// answer of the signed-in user's info call.
package com.bytedance.android.openlive.broadcast.model;

public class AccountInfoResp {
    public int statusCode;
    public String prompts;
    public String nickName;
    public String avatarThumb;
    public String avatarMedium;
    public String avatarLarge;
}

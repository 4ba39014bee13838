// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// answer of the room-create call.
package com.bytedance.android.openlive.broadcast.model;

public class StartLiveResp {
    public int statusCode;
    public String prompts;
    public String openRoomId;
    public String rtmpPushUrl;
}

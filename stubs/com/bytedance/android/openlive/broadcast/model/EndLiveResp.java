// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive):
// answer of the room-close call.
package com.bytedance.android.openlive.broadcast.model;

public class EndLiveResp {
    public int statusCode;
    public String prompts;
}

// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive).
package com.bytedance.android.openlive.broadcast.model;

public enum CamType { CAM, APP }

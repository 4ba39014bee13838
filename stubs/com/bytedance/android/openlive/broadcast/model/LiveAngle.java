// Stands in for the missing part of the Douyin live-broadcast SDK fragment (com.bytedance.android.openlive).
package com.bytedance.android.openlive.broadcast.model;

public enum LiveAngle { STANDARD, ANGLE_180, ANGLE_360 }

package com.baidu.vr.terra;

/**
 * 分享类型
 */
public interface ShareType {
    /** 普通分享 */
    int PIC_PANO = 0;
    /** 360分享 */
    int PIC_360 = 1;
    /** 720分享 */
    int PIC_720 = 2;
    /** 360视频分享 */
    int VIDEO_PANO = 3;
}

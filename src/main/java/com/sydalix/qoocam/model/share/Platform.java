/*
 * Two integer codes that tell video sharing (0) from image sharing (1).
 */
package com.sydalix.qoocam.model.share;

public class Platform {
    public static final int SHARE_VIDEO = 0;
    public static final int SHARE_IMAGE = 1;
}
